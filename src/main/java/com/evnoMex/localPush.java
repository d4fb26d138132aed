/*
 * Schedules local notifications from a text file. pushBeg first cancels earlier alarms, then reads
 * lines of the form time&text through getPushData. For each time still in the future, it sets a
 * wakeup alarm that broadcasts the text to AlarmReceiver. init must run first, because push and
 * clearPush reach the context and the alarm service only through the stored col.
 */
package com.evnoMex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.syvitia.android.clashofmafias.CommonUtility;
import com.syvitia.android.clashofmafias.col;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 本地推送类
 */
public class localPush 
{
	private static Object m_lock     = new Object();
    private static String m_sNotiFile = "/mnt/sdcard/external-sd/mafia_notify_file.txt";
	
	final public static String m_sTid = "pusgstr";  // 推送传递的值
	
	static col m_com   = null;
	/**
	 * Separator between the fire time and the text on each line. Any text after a second & is
	 * dropped, because only the second field is kept.
	 */
	private static String m_splitNotify = "&";
	
	// 初始化
	public static void init(col con) {
		m_com = con;
	}

	/**
	 * Swallows any exception, including the null pointer that clearPush raises when init has not
	 * run.
	 */
	public static void pushClear() {
		try {
			clearPush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void pushBeg() {
		try {
			clearPush();
			
			ArrayList<PushData> notifyList = getPushData();
            if (notifyList == null || notifyList.isEmpty()) {
                return;
            }

            Date   nowDate = new Date();
            
            // Epoch seconds, the same unit as iPushTime.
            long timeNow = (nowDate.getTime()/1000);

            for(int i=0;i<notifyList.size();i++)
            {
                PushData aData = notifyList.get(i);
                
                Log.v("MainStadyService","当前手机时间  "+Long.toString(timeNow)+"当前队列时间 "+Long.toString(aData.iPushTime)+"队列内容 "+aData.sPushTxt);
                
                // Seconds left until the entry fires. For example, time 1000 at now 940 gives 60.
                // Past or current times give zero or less and are skipped.
                long  nDis =aData.iPushTime-timeNow;
                if( nDis > 0){
                	 // The list index becomes the alarm's request code, so the first ten entries
                	 // get codes 0 to 9, which clearPush cancels.
                	 push((int)nDis, aData.sPushTxt,i);
               	}  
             }
               
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	private static void push(int nTime, String strMessage, int id) {
		if (m_com == null) {
			return;
		}

		// Adds five seconds, so an entry 60 seconds away fires after 65.
		int delay = nTime + 5;// +5秒

		Intent intent = new Intent(m_com.getApplicationContext(),AlarmReceiver.class);
		
		intent.putExtra(m_sTid, strMessage);
		
		Calendar calendar = Calendar.getInstance();
		// Starts from the boot-relative clock, to match ELAPSED_REALTIME_WAKEUP. A delay of 65
		// gives elapsedRealtime plus 65000 ms.
		calendar.setTimeInMillis(SystemClock.elapsedRealtime());
		calendar.add(Calendar.SECOND, delay);

		// 根据闹钟时间创建一个延时Intent
		AlarmManager manager = (AlarmManager) m_com.getSystemService(Context.ALARM_SERVICE);
		
		// FLAG_UPDATE_CURRENT reuses a pending intent with the same code and target and replaces
		// its text extra. Rescheduling an index therefore overwrites the old alarm.
		PendingIntent sender = PendingIntent.getBroadcast( m_com.getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,calendar.getTimeInMillis(), sender);
		
		Log.v("MainStadyService", "生成推送  time"+delay+" text:"+strMessage+" id:"+id);
	}

	private static void clearPush() {

		Intent intent = new Intent(m_com.getApplicationContext(),AlarmReceiver.class);
		AlarmManager manager = (AlarmManager) m_com.getSystemService( Context.ALARM_SERVICE);
		PendingIntent sender;
		// Cancels request codes 0 to 9. A match depends on the code and target class, not on the
		// text extra.
		for (int i = 0; i < 10; i++) {
			sender = PendingIntent.getBroadcast( m_com.getApplicationContext(), i, intent,PendingIntent.FLAG_UPDATE_CURRENT);
			manager.cancel(sender);
		}

	}
	
	private static  ArrayList<PushData> getPushData(){
		
		// Serialises reads of the notification file among callers.
		synchronized(m_lock)
        {
			try{
				String sSplit       = System.getProperty("line.separator");
				String[] fileLineArr = CommonUtility.getFileBySplit(m_sNotiFile,sSplit); 
				if( fileLineArr== null ){
					return null;
				}
				
				ArrayList<PushData> list = new ArrayList<PushData>();
				list.clear();
				
				for(String sLine:fileLineArr){
					String[] sPush = sLine.split(m_splitNotify);
					
					PushData aPush = new PushData();
					// A line without & or with a non-integer time throws here. The catch then
					// returns null, so no entry from the file is scheduled.
					aPush.iPushTime = Integer.parseInt(sPush[0]);
					aPush.sPushTxt  = sPush[1];
					
					list.add(aPush);
					
				}
				return list;
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
        }
	}
	
}
