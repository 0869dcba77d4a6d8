/*
 * Stand-in for the Facebook Android SDK (com.facebook), a sign-in and sharing service that cannot
 * be had here. Hears how a Facebook operation (here a share) ended.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
