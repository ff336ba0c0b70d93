/*
 * Generic reply wrapper; ret and msg are read through getters, data directly.
 */
package com.obsalio.bean;

/** 服务器应答 {"ret": int, "msg": String, "data": T}; ret 0 为成功 */
public class ObjectBean<T> {
    private int ret;
    private String msg;
    public T data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
