/*
 * Stand-in for the LINE free coins ad SDK's receiver, which cannot be had here: it logs the install
 * referrer it is handed.
 */
package jp.naver.line.freecoins.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LineFreeCoinsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("LineFreeCoinsReceiver", "referrer " + intent.getStringExtra("referrer"));
	}
}
