/*
 * Holds a single status field for a payment method's configuration.
 */
package com.obsalio.bean;

/** 支付方式配置 */
public class CfgBean {
    private int status;

    public int getStatus() {
        return status;
    }
}
