/*
 * Generic callback that carries a status code with a payload of type T.
 */
package com.obsalio.api;

/** 结果回调 (status 2000 成功, 2001 失败, 2002 取消) **/
public interface CallbackListener<T> {
	void callback(int status, T data);
}
