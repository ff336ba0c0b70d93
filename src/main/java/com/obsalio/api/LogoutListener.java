/*
 * Callback pair for the outcome of logging out.
 */
package com.obsalio.api;

public interface LogoutListener {
	void onLogoutSuccess();

	void onLogoutError(String msg);
}
