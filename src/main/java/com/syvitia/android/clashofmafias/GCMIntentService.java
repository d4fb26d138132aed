/*
 * Receives GCM push callbacks. When a message arrives, it reports a status for the message id to
 * the push server on a separate thread, then shows a notification whose tap goes to MyReceiver
 * with the id and the status. The status is "5" when the app is in front or resetLineTime was
 * called at most 180 seconds earlier, and "2" otherwise. The registration callbacks only log.
 */
package com.syvitia.android.clashofmafias;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.Date;

/**
 * 在qid 有效时间内，提供是否及时唤醒app。否则只代表push成功
 *
 */
public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";
	/**
	 * Millisecond time of the last resetLineTime call; it is 0 until then, so the 180-second
	 * window cannot match before the first reset.
	 */
	private static long s_Time = 0;
	public static void resetLineTime(){
		Date myDate = new Date();
	    long timeStamp = myDate.getTime();
	    s_Time = timeStamp;
	}
	public static long getLineTime(){
		return s_Time;
	}
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
		
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		// Only logs; nothing is sent to a server in either case.
		if (!GCMRegistrar.isRegisteredOnServer(context)) {
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		try {
			//当前app 是否在前台
			boolean bIsAct = CommonUtility.isTopActivity(context);
			Date myDate = new Date();
			
		    long timeDis = myDate.getTime();
		    String q_status = "2";//推送目前成功
		    // Example: a reset 120 s ago gives 120000 <= 180000, so the status is "5"; a reset 200
		    // s ago gives "2" unless the app is in front.
		    if (bIsAct||(timeDis-s_Time)<=180*1000) {
				
				 q_status = "5";//被打开
			}
		    String sid = intent.getStringExtra("m_qid");
		    Log.v("MyReceiver","onMessage the m_qid is "+sid);
		    final String url = "http://push.example/api/set_msg_opened.php?qid="+sid+"&q_status="+q_status;
		    // The report runs on its own thread so the network call does not hold up the
		    // notification; its result is only logged.
		    Thread b = new Thread(){
		    	public void run(){
		    		String r = NetTool.executeHttpGet(url);
				    Log.v("MyReceiver","onMessage url is "+url);
				    Log.v("MyReceiver","onMessage url result is "+r);
		    	};
		    };
		    b.start();
		    String message = intent.getStringExtra("msg");
			// The status is passed on as sGameLine and ends up in the notification's m_line extra.
			generateNotification(context, message,sid,q_status);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
	}

	@Override
	public void onError(Context context, String errorId) {
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message,String sid,String sGameLine) {
		Log.v("google push message is", message);
		
		CommonUtility.putNotification2(context, 0, message,sid,sGameLine);
	}

}
