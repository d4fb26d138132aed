/*
 * Stand-in for the AdX ad SDK, which cannot be had here: it logs the install referrer it is handed
 * and the player id that col reports.
 */
package com.AdX.tag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AdXAppTracker extends BroadcastReceiver {
	private static final String TAG = "AdXAppTracker";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, "referrer " + intent.getStringExtra("referrer"));
	}

	public static void reportEvent(Context context, String event, String data) {
		Log.v(TAG, "event " + event + " " + data);
	}
}
