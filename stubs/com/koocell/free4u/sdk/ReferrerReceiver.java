/*
 * Stand-in for the free4u ad SDK's referrer receiver, which cannot be had here: it logs the install
 * referrer it is handed.
 */
package com.koocell.free4u.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("ReferrerReceiver", "referrer " + intent.getStringExtra("referrer"));
	}
}
