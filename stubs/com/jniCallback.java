/*
 * Stand-in for the game's native side, which is not part of this Java layer: each call is logged
 * and its last value kept, so that a run can read what reached the game.
 */
package com;

import android.util.Log;

public class jniCallback {
	private static final String TAG = "jniCallback";

	public volatile String googleAccountsInfo;
	public volatile String googleToken;
	public volatile String googleTokenErrMsg;

	public void setGoogleAccountsInfo(String accounts) {
		Log.v(TAG, "setGoogleAccountsInfo " + accounts);
		googleAccountsInfo = accounts;
	}

	public void setGoogleToken(String token) {
		Log.v(TAG, "setGoogleToken");
		googleToken = token;
	}

	public void setGoogleTokenErrMsg(String message) {
		Log.v(TAG, "setGoogleTokenErrMsg " + message);
		googleTokenErrMsg = message;
	}
}
