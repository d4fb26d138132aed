/*
 * Stand-in for the Tapjoy ad SDK, which cannot be had here: it logs the player id it connects with.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class Tapjoy {
	public static void connect(Context context, String userId) {
		Log.v("Tapjoy", "connect user " + userId);
	}
}
