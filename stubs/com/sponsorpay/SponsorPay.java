/*
 * Stand-in for the SponsorPay ad SDK, which cannot be had here: it logs the player id it starts with.
 */
package com.sponsorpay;

import android.content.Context;
import android.util.Log;

public class SponsorPay {
	public static void start(Context context, String userId) {
		Log.v("SponsorPay", "start user " + userId);
	}
}
