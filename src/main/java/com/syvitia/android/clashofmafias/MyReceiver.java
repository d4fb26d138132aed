/*
 * Handles a tap on a push notification. It starts the game activity with the push's qid and line
 * extras, then reports the push as opened on a background thread.
 */
package com.syvitia.android.clashofmafias;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Takes the tap on a push notification (see CommonUtility.putNotification2): opens the game and
 * reports the push as opened.
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String sid = intent.getStringExtra("m_qid");
		String sLine = intent.getStringExtra("m_line");
		Log.v("MyReceiver", "onReceive the m_qid is " + sid + " m_line is " + sLine);

		Intent gameIntent = new Intent(context, col.class);
		// Starting an activity from a receiver's context, rather than from an activity, needs a
		// new task.
		gameIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		gameIntent.putExtra("m_qid", sid);
		gameIntent.putExtra("m_line", sLine);
		context.startActivity(gameIntent);

		// Status 5 marks the push as opened. A missing qid is concatenated as the text "null".
		final String url = "http://push.example/api/set_msg_opened.php?qid=" + sid + "&q_status=5";
		// onReceive runs on the main thread, so the blocking GET is done on its own thread and its
		// result is only logged.
		new Thread() {
			public void run() {
				String r = NetTool.executeHttpGet(url);
				Log.v("MyReceiver", "onReceive url result is " + r);
			}
		}.start();
	}
}
