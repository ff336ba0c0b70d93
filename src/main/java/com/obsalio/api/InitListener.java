/*
 * Callback pair for the end of SDK initialisation.
 */
package com.obsalio.api;

public interface InitListener {
	void onInitComplete();

	void onInitError();
}
