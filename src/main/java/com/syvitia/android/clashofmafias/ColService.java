/*
 * A background service that shows scheduled local notifications, read from a file, while the game
 * is not in front. All schedule state is static and guarded by m_lock. onStartCommand records the
 * start time and, on a worker thread, loads the file into m_notifyList; starNotify then calls
 * notifyDo every m_sleepTime seconds. Each tick handles at most the head of the list, showing it
 * if it is due and allowed. The service stops itself once the list is empty or the game's activity
 * is on top, and onDestroy sets the stop flag that the loop checks.
 */
package com.syvitia.android.clashofmafias;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evnoMex.PushData;

import java.util.ArrayList;
import java.util.Date;

public class ColService extends Service {
	private static boolean m_bServiceStop = false;
	private static int count = 1;
	/**
	 * Seconds between ticks: 2*60 = 120. A due entry can wait up to two minutes, and each tick
	 * removes at most one entry.
	 */
	private static int m_sleepTime = 2*60; 
	
	private static String m_sNotiFile = "";
	private static String m_splitNotify  = "&";
	private static Object m_lock = new Object();
	
	/**
	 * Unix time in seconds when the worker thread started. Entries scheduled at or before it are
	 * dropped without being shown.
	 */
	private static long m_TimeBegin = 0;	// 程序开始时间
	
	private static ArrayList<PushData>	m_notifyList = new ArrayList<PushData>(); // 推送列表	
	
	public static col m_col = null;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	public static void init(col colActivity)
	{
		m_col = colActivity;
	}
	
	/**
	 * getNotifyFromFile rebuilds the same path from the service's own files directory, so the
	 * value set here is replaced once the service starts.
	 */
	public static void initNotifyFilePath()
	{
		m_sNotiFile = m_col.getFilesDir().getAbsolutePath() + "/mafia_notify_file.txt";
	}
	
    @Override  
    public void onCreate()  
    {  
		super.onCreate();
    }
    
    @Override  
    public int onStartCommand(Intent intent, int flags, int startId)  
    {
        new Thread(new Runnable() {  
            @Override  
            public void run() {  
            	// Taken under m_lock because notifyDo and onDestroy read and write these same
            	// fields.
            	synchronized (m_lock) {
            		m_bServiceStop = false;
            		
            		 Date nowDate = new Date();
            		 m_TimeBegin = nowDate.getTime();
            		 m_TimeBegin = m_TimeBegin/1000;
				}
            	 try {
            		 Log.v("MainStadyService", "休眠2秒开始");
 					Thread.sleep(3 * 1000);
 					Log.v("MainStadyService", "休眠2秒结束");
 				} catch (InterruptedException e) {
 					e.printStackTrace();
 				}     
            	 Log.v("MainStadyService", "服务初始化");
            	 starNotify();
            }  
  
        }).start();  
          
        /**
         * 参数说明： 
         * START_STICKY :会调用onStartCommand()方法，会再次执行服务; 
         * START_NOT_STICKY:不调用onStartCommand()方法;
         * START_REDELIVER_INTENT：使用于需要自行下载等操作，不用担心这期间程序会退出。
         */  
        return START_STICKY;  
    } 
    
	
    @Override
    public void onDestroy() 
    {
    	super.onDestroy();
    	synchronized (m_lock) {  
    		m_bServiceStop = true;
    		m_TimeBegin = 0;
    		Log.v("MainStadyService", "游戏激活 m_gameIsActive = true ");
			
		}
    }

	
	public int getConunt1() 
	{
		return count;
	}

	/**
	 * 开启推送功能
	 
	 */
	private void starNotify() {
		Log.v("MainStadyService", "推送线程开始  "+Long.toString(m_TimeBegin));
		getNotifyFromFile();
		
		// The flag is read on each pass; notifyDo or onDestroy sets it to end the loop. An
		// interrupted sleep is ignored and the loop continues.
		while (!m_bServiceStop)
		{
			try 
			{
				notifyDo();
				//下次去执行任务的间隔 时间(毫秒)
				Thread.sleep(m_sleepTime*1000);	
			}
			catch( InterruptedException e )
			{
			}
		}
	}
	/**
	 * 推送线程执行函数
	 */
	private void notifyDo()
	{
        synchronized (m_lock) {
			boolean  bIsAct = CommonUtility.isTopActivity( getApplicationContext() );
			Log.v("bIsAct is ", Boolean.toString(bIsAct));
			// Stops when the game's activity is on top, so nothing is shown over it, or when every
			// entry has been handled.
			if( bIsAct || m_notifyList.isEmpty())
			{
				Log.v("MainStadyService", "推送数据为空将或游戏在运行状态将退出 ");
				m_bServiceStop = true;
				Log.v("MainStadyService", "stopSelf 服务自动关闭");
				this.stopSelf();
			}
			else
			{
				//推送任务
				Date nowDate = new Date();
				long timeDist = nowDate.getTime();		
				timeDist = timeDist/1000;
				PushData aPush = m_notifyList.get(0);
				Log.v("MainStadyService", "当前手机时间  "+Long.toString(timeDist) + "当前队列时间 " + Long.toString(aPush.iPushTime) + "服务开始时间 " + Long.toString(m_TimeBegin) );
				// Only the head is checked, so the file is expected in ascending time order. For
				// example, with a start at 1000, a head entry at 900 and now 1120, the entry is
				// due but 900 is not after 1000, so it is removed without a notification. An entry
				// that comes due during hour 10 is removed unshown as well.
				if (aPush.iPushTime <= timeDist) // 启动时间已到
				{
					if (bCanPullTime() && aPush.iPushTime > m_TimeBegin) // 推送小时条件
					{
						CommonUtility.putNotification( getApplicationContext(), 1, aPush.sPushTxt);
						Log.v("MainStadyService", "推送发送成功 " + aPush.sPushTxt);
						
					}
					m_notifyList.remove(0);
				}
			
			}
		}
	}
	/**
	 * Returns false for the whole of local hour 10, as given by Date.getHours, and true at any
	 * other hour.
	 */
	private boolean bCanPullTime()
	{
		 Date nowDate = new Date();
		int nHour =  nowDate.getHours();
		Log.v("MainStadyService", "nHour is " +Integer.toString(nHour));
		if (10 == nHour)
		{
			return false;
		}
		return true;
	}
	
	/***
	 * 从文件中获得推送的文字
	 */
	private void getNotifyFromFile()
	{
		// Each line must read seconds&text. The part before the first & must parse as an int, and
		// only the part between the first and second & is kept as text. A null result from
		// getFileBySplit leaves the previous list untouched.
		synchronized (m_lock) {   					
			m_sNotiFile = getFilesDir().getAbsolutePath() + "/mafia_notify_file.txt"; 
			
			String sSplit = System.getProperty("line.separator");  
			String fileLineArr[] = CommonUtility.getFileBySplit(m_sNotiFile, sSplit);
			
			Log.v("Notify", "推送文本路径: ["+m_sNotiFile + "]");               						           						
			if( null != fileLineArr)
			{
				m_notifyList.clear();
				Log.v("Notify", "读取推送数据" + fileLineArr );
					
				for( String sLine : fileLineArr)
				{
					String[] sPush = sLine.split(m_splitNotify);

					PushData aPush = new PushData();
					aPush.iPushTime = Integer.parseInt(sPush[0]);
					aPush.sPushTxt = sPush[1];
					
					m_notifyList.add(aPush);
					Log.v("Notify", "time:["+ sPush[0] + "], val:" + aPush.sPushTxt + "]");
				}
			}
			else
			{
				Log.v("Notify", "推送数据读取失败");
			}
		}
	}
	
	/**
	 *  设置推送消息
	 * @param sMessage
	 */
	private void putNotification( String sMessage )
	{
		// Builds a notification whose tap opens the package's .col activity through a launcher
		// intent. It always uses id 0, so each new notification replaces the last one, and
		// FLAG_AUTO_CANCEL clears it when tapped.
		Context m_context = getApplicationContext();
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		
		NotificationManager notificationManager = (NotificationManager) m_context .
			        getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		
		Notification notification = new Notification(icon,sMessage,when);
		String title = m_context.getString(R.string.app_name);				
					
		ComponentName comp = new ComponentName(m_context.getPackageName(), m_context.getPackageName()+".col");
	    Intent notificationIntent = new Intent(Intent.ACTION_MAIN).setComponent(comp);
	    notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		PendingIntent intent = PendingIntent.getActivity(m_context, 0, notificationIntent, 0);
		notification.setLatestEventInfo(m_context, title, sMessage, intent);
		
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.flags  = Notification.FLAG_AUTO_CANCEL;

		notificationManager.notify(0, notification);
	}
	
}
