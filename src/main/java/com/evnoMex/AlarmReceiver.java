/*
 * Handles the broadcast from alarms that localPush schedules. It reads the message stored under
 * localPush.m_sTid and passes it to CommonUtility.putNotification with id 1. Null or empty text is
 * logged and dropped.
 */
package com.evnoMex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvitia.android.clashofmafias.CommonUtility;

/**
 * 接收 推送
 */

public class AlarmReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		String sTxt = intent.getStringExtra(localPush.m_sTid);
		
		if( sTxt == null || sTxt.isEmpty()){
			Log.v("MainStadyService", "AlarmReceiver 发送错误，推送数据为空");
			return;
		}
		
		CommonUtility.putNotification(context.getApplicationContext(), 1, sTxt);
		
		Log.v("MainStadyService", "onReceive推送发送成功 ");
	}
}
