/*
 * Passes the install-referrer broadcast to three SDK receivers in a fixed order, giving each new
 * instance the same context and intent. An exception from any of them is caught and logged, and
 * the receivers after it are skipped.
 */
package com.syvitia.android.clashofmafias;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.AdX.tag.AdXAppTracker;
import com.koocell.free4u.sdk.ReferrerReceiver;

import jp.naver.line.freecoins.sdk.LineFreeCoinsReceiver;

public class InstallReferrerReceriver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent i) {
		
		try {
			new LineFreeCoinsReceiver().onReceive(context, i);
			new AdXAppTracker().onReceive(context, i);
			new ReferrerReceiver().onReceive(context, i);
			Log.v("InstallReferrerReceriver", "InstallReferrerReceriver do");
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

}
