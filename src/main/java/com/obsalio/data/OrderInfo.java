/*
 * Order details packed into a Parcel so they can travel in an Intent extra to the payment screen.
 * Fields are set through setters; strings may stay null, and PayFragment replaces them with empty
 * strings. The Parcel constructor must read in exactly the order writeToParcel writes, or the
 * values shift into the wrong fields.
 */
package com.obsalio.data;

import android.os.Parcel;
import android.os.Parcelable;

/** 订单信息, 经 KEY_FMT_EXTRAS 传给支付界面 */
public class OrderInfo implements Parcelable {
    private double price;
    private String serverId, productName, productDesc, callbackUrl, attach;
    private int serverNum;

    public OrderInfo() {
    }

    /**
     * Reads price, the five strings, then serverNum, mirroring writeToParcel.
     */
    private OrderInfo(Parcel in) {
        price = in.readDouble();
        serverId = in.readString();
        productName = in.readString();
        productDesc = in.readString();
        callbackUrl = in.readString();
        attach = in.readString();
        serverNum = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Any field added here must also be read at the same position in the Parcel constructor.
        out.writeDouble(price);
        out.writeString(serverId);
        out.writeString(productName);
        out.writeString(productDesc);
        out.writeString(callbackUrl);
        out.writeString(attach);
        out.writeInt(serverNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by getParcelableExtra and getParcelable to rebuild the order in SDKActivity and
     * PayFragment.
     */
    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public int getServerNum() {
        return serverNum;
    }

    public void setServerNum(int serverNum) {
        this.serverNum = serverNum;
    }
}
