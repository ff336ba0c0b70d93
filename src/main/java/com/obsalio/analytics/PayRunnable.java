/*
 * Carries one payment's amount, goods name, coin amount and pay type to a worker thread started by
 * Analytics.onPay and reports them to Umeng.
 */
package com.obsalio.analytics;

import com.umeng.analytics.game.UMGameAgent;

final class PayRunnable implements Runnable {
    PayRunnable(double amount, String goodsName, double coinAmount, int payType) {
        this.amount = amount;
        this.goodsName = goodsName;
        this.coinAmount = coinAmount;
        this.payType = payType;
    }

    private final double amount;
    private final String goodsName;
    private final double coinAmount;
    private final int payType;

    @Override
    public final void run() {
        // The literal 1 is passed for every payment; the other values arrive unchanged from
        // Analytics.onPay.
        UMGameAgent.pay(amount, goodsName, 1, coinAmount, payType);
    }
}
