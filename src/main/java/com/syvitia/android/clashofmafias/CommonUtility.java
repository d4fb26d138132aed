/*
 * Static helpers for a game client: small file I/O (create a directory, delete a file, read a text
 * file whole or split), device and locale lookups returned as strings or UTF-8 bytes, status-bar
 * notifications, a blocking HTTP POST, and checks for foreground state, root binaries and network
 * type. The Wi-Fi, SIM, phone-number, version and connection lookups read system services through
 * the col instance stored by init, so init must run before them. Most methods catch their own
 * exceptions, print the stack trace and return a fallback of false, null or an empty string.
 * isTopActivity and getConnectState have no catch, so their failures reach the caller.
 */
package com.syvitia.android.clashofmafias;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class CommonUtility {
	/**
	 * Shared by every method that needs a context of its own; it stays null until init is called,
	 * and until then those methods hit a null reference, so the ones with a catch return their
	 * fallback.
	 */
	private static col s_col = null;
	
	public static void init(col activity){
		s_col = activity;
	}
	 /**
	  * Returns true when the path already exists or mkdirs created it together with any missing
	  * parent directories; false when creation fails or throws.
	  */
	 public static boolean mkDir(String dirPath)
	 {
		 boolean bRet = false;
	     
	     try
	     {
			 File docPath = new File(dirPath);
			 //判断文件夹是否存在,如果不存在则创建文件夹
			 if (!docPath.exists()) 
			 {
			     //创建文件夹
				 bRet = docPath.mkdirs();
			 }
			 else
			 {
				 bRet = true;
			 }
	     }
	     catch(Exception e)
         {
		 	e.printStackTrace();
         }   

		 return bRet;
	 }
		/**
		 * Returns the result of File.delete: false when the path is missing, is a non-empty
		 * directory or cannot be removed, and also false when an exception is thrown.
		 */
		public static boolean delFile(String sPath) 
		{
			boolean bFlag = false;
			
			try{
				
				File aFile = new File(sPath);
				bFlag = aFile.delete();//删除这个文件
			} catch (Exception e) {

				e.printStackTrace();
			}
			
			return bFlag;
		}
	 /**
	  * Reads the file line by line and rejoins the lines with the platform line separator, so line
	  * endings are normalized and a trailing newline is dropped: lines "a" and "b" give "a" +
	  * separator + "b". A missing file or a read failure gives null, and an empty file gives an
	  * empty string.
	  */
	 public static String getFileText(File aFile)
     {
		 String sRet = null;
      String sLine = null;

      if (aFile.exists())
      {
          try
        {              	    
        	BufferedReader br = new BufferedReader(new FileReader(aFile));
        	StringBuffer sb = new StringBuffer();
       
             String sSplit = System.getProperty("line.separator");
             do
             {
                 sLine = br.readLine();
                 if (sLine == null)
                 {
                     break;
                 }
                 // The separator goes only between lines, never before the first one.
                 if (sb.length() == 0)
                 {
                     sb.append(sLine);
                 }
                 else
                 {
                     sb.append(sSplit + sLine);
                 }
             }
             while (true);
             
             br.close();
             sRet = sb.toString();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
      }

      return sRet;
     }
	 /**
	  * Path form of getFileText; a missing file gives null.
	  */
	 public static String getFileText(String sPath)
     {   
       File aFile = new File(sPath);
       if (aFile.exists())
       {
           return getFileText(aFile);
       }

       return null;
     }
	 /**
	  * split is a regular expression as in String.split, so characters such as "|" or "." must be
	  * escaped, and trailing empty pieces are dropped. Returns null when the file cannot be read.
	  */
	 public static String[] getFileBySplit(String sPath,String split){
		 
		 String sTxt = CommonUtility.getFileText(sPath);
		 if (sTxt == null) {
			return null;
		}
		 String[] ret = sTxt.split(split);
		 
		 return ret;
	 }
	 public static String getTimeZone() 
	{
		String sTimeZone = "";
	  try 
	  {
		  TimeZone tz = TimeZone.getDefault();

		  // Raw offset in whole hours, ignoring daylight saving; integer division truncates toward
		  // zero, so UTC+5:30 (19800000 ms) gives "5" and UTC-3:30 (-12600000 ms) gives "-3".
		  int nZoneOffSet = tz.getRawOffset()/3600000;
		  
		  sTimeZone = String.valueOf(nZoneOffSet);
		  
	  } 
	  catch (Exception e) 
	  {
		  e.printStackTrace();
	  }
	  
	  return sTimeZone;
	}
	/**
	 * 取得手机语言
	 */
	public static String getLanguage()
	{
		String sLanguage = "";
	  try 
	  {
		  Locale language = Locale.getDefault(); 
		  // Two-letter ISO code such as "en", or an empty string when the locale has no language.
		  sLanguage = language.getLanguage();
		  if (sLanguage == null) 
		  {
			  sLanguage = "";
		  }
	  } 
	  catch (Exception e) 
	  {
		  e.printStackTrace();
	  }
	  
	  return sLanguage;
	}

	/**
	 * 取得手机的国家地区
	 * @return
	 */
	public static String getCountry()
	{
		String sCountry = "";
      try 
      {
	      Locale locale = Locale.getDefault(); 
	      // ISO country code such as "US", or an empty string when the locale names no country.
	      sCountry = locale.getCountry(); 
	      
      } 
      catch (Exception e) 
      {
    	  e.printStackTrace();
      }
      
      return sCountry;
	}

	/**
	 * 取得手机的IMEI
	 */
	public static String getImei()
	{
		String sImei = "";
      try 
      {
	      // Unlike the other telephony lookups, this goes through the static col.getContext()
	      // rather than s_col; any failure, including a refused permission, leaves the empty
	      // string.
	      sImei = ((TelephonyManager)col.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	      if (sImei == null) 
	      {
	    	  sImei = "";
	      }
      } 
      catch (Exception e) 
      {
    	  e.printStackTrace();
      }
      
      return sImei;
	}
	
	/**
	 * 取得手机的序列号
	 * @return
	 */
	public static String getSerialNumber()
	{
		String sSerialNumber = "";
		
		try 
		{
			// Build fields are static platform constants, so this lookup and the model,
			// manufacturer and release lookups below work before init.
			sSerialNumber = Build.SERIAL;
			if (sSerialNumber == null) 
			{
				sSerialNumber = "";
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return sSerialNumber;
	}
	
	 /**取得wifi mac address
	 * 
	 */
	public static String getWifiAddress()
	{
		String sWifimac = "";
       try 
       {
    	   // Needs init; returns the MAC address as the platform reports it, or the empty string
    	   // when it is null or the lookup throws.
    	   WifiManager wifi = (WifiManager)s_col.getSystemService(Context.WIFI_SERVICE);
    	   WifiInfo info = wifi.getConnectionInfo();
    	   
			sWifimac = info.getMacAddress();
			if (sWifimac == null) 
			{
				sWifimac = "";
			}
       }
       catch (Exception e) 
       {
    	   e.printStackTrace();
       }
       
       return sWifimac;
	}
	
	/**
	 * 取得bluetooth mac address
	 * 
	 */
	public static String getBlueAddress()
	{
		String sBluetoothmac = "";
		
      try 
      {
			// getDefaultAdapter returns null on a device without Bluetooth, so the next call
			// throws and the empty string is returned.
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			sBluetoothmac = adapter.getAddress();
			if (sBluetoothmac == null) 
			{
				sBluetoothmac = "";
			}
      }
      catch (Exception e) 
      {
    	  e.printStackTrace();
      }
      
      return sBluetoothmac;
	}
	
	/*
	 * 手机型号
	 * Build.MODEL
	 */
	public static String getDeviceModel(){
		
		String sType = "";
       try 
       {
           sType = Build.MODEL;
           if (sType == null) {
        	   sType = "";
           }
           
       }
       catch (Exception e) 
       {
      	 e.printStackTrace();
       }

       return sType;
    
	}
	
	/**
	 * 手机制造商
	 * Build.MANUFACTURER
	 * @return
	 */
	public static String getFacturer()
	{
		String sType = "";
       try 
       {
           sType = Build.MANUFACTURER;
           if (sType == null) {
        	   sType = "";
           }
           
       }
       catch (Exception e) 
       {
      	 e.printStackTrace();
       }

       return sType;
    
	}
	
	/**
	 * 手机软件版本
	 * Build.VERSION.RELEASE
	 * @return
	 */
	public static String getDeciveVersion()
	{
		String sType = "";
       try 
       {
           sType = Build.VERSION.RELEASE;
           if (sType == null) {
        	   sType = "";
           }
           
       }
       catch (Exception e) 
       {
      	 e.printStackTrace();
       }

       return sType;
	}

	/*
	 * 手机运营商代号
	 * MobileCountryCd+MobileNetworkCd
	 * GSM:SIM卡MCC+MNC
	 * CDMA:运营商MCC+MNC

	 */
	public static String getOperCode()
	{
		String sType = "";
		
       try {
            // getSimOperator gives the SIM's mobile country code followed by its network code as
            // digits, for example "310" and "260" give "310260".
            TelephonyManager tel = ((TelephonyManager)s_col.getSystemService(Context.TELEPHONY_SERVICE));
            if (tel != null) 
               {
            	   sType = tel.getSimOperator();
               }

            // Checked after the service check because getSimOperator itself can return null.
            if (sType == null) 
            {
            	sType = "";
            }
            
       }
       catch (Exception e) 
       {
      	 e.printStackTrace();
       }

       return sType;
	}

	/*
	 * 手机运营商名字
	 */
	public static String getOperName()
	{
		String sType = "";
       try 
       {
            TelephonyManager tel = (TelephonyManager)s_col.getSystemService(Context.TELEPHONY_SERVICE);

            if (tel != null) 
            {
            	sType = tel.getSimOperatorName();
            }

           if (sType == null) 
           {
        	   sType = "";
           }
       }
       catch (Exception e) 
       {
      	 e.printStackTrace();
       }

       return sType;
	}
	
	/*
	 * 手机号
	 * TelephonyManager.getLine1Number()
	 */
	public static String getPhoneNumber()
	{
		String sType = "";
       try 
       {
            TelephonyManager tel = (TelephonyManager)s_col.getSystemService(Context.TELEPHONY_SERVICE);

            if (tel != null) 
            {
            	// getLine1Number may return null when the number is not stored on the SIM; null is
            	// mapped to the empty string.
            	sType = tel.getLine1Number();
            }

           if (sType == null) 
           {
        	   sType = "";
           }
       }
       catch (Exception e) 
       {
      	 e.printStackTrace();
       }

       return sType;
	}
	/**
	 * 获得一个通知消息 不用点击tag
	 * @param iconID
	 * @param sMessage
	 */
	public static void putNotification(Context context,int iconID,String sMessage){
		int icon = R.drawable.icon;
        try {
			long when = System.currentTimeMillis();
			
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		    Notification notification = new Notification(icon, sMessage, when);
		    CharSequence title = context.getString(R.string.app_name);

	        String pkgName = context.getPackageName();
			// The component is built from the runtime package name, so the target class must be
			// named col and sit at the top level of that package.
			ComponentName comp = new ComponentName(context.getPackageName(), pkgName+".col");
	        Intent notificationIntent = new Intent(Intent.ACTION_MAIN).setComponent(comp);

	        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	        // With request code 0 and no flags, an equal pending intent that already exists is
	        // reused as it is.
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	        notification.setLatestEventInfo(context, title, sMessage, contentIntent);
	        // Only the light default is enabled, so there is no sound or vibration; the flags
	        // field is assigned rather than combined, leaving FLAG_AUTO_CANCEL as the only flag.
	        notification.defaults = Notification.DEFAULT_LIGHTS;
	        notification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(iconID, notification);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Builds the same notification as putNotification, but a tap sends a broadcast to MyReceiver
	 * carrying sid in m_qid and the string given as sGameLine in m_line.
	 */
	public static void putNotification2(Context context,int iconID,String sMessage,String sid,String sGameLine){
		int icon = R.drawable.icon;
        try {
			long when = System.currentTimeMillis();
			
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		    Notification notification = new Notification(icon, sMessage, when);
		    CharSequence title = context.getString(R.string.app_name);

	        Intent notificationIntent = new Intent(context,MyReceiver.class);
	       
	        notificationIntent.putExtra("m_qid", sid);
	        notificationIntent.putExtra("m_line", sGameLine);
	        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	        
	        // Every call uses request code 0 and the same intent target, so all notifications from
	        // this method share one pending intent; FLAG_UPDATE_CURRENT replaces its extras, and a
	        // tap on any of them delivers the latest m_qid and m_line.
	        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
	        notification.setLatestEventInfo(context, title, sMessage, contentIntent);
	        notification.defaults = Notification.DEFAULT_LIGHTS;
	        notification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(iconID, notification);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 发送http post
	 * @param url
	 * @param httpEnt
	 * @return
	 */
	public static HttpResponse httpPostDo(String url,HttpEntity httpEnt){
		HttpResponse r = null;
		try{

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(httpEnt);
			
			r = httpclient.execute(httppost);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * Needs init; returns the app's versionName from the package manager as UTF-8 bytes, or null
	 * on any failure, including a missing versionName.
	 */
	public static byte[] getVersion(){
		byte[] b = null;
		try{
            PackageInfo packageInfo;
            packageInfo = s_col.getPackageManager().getPackageInfo(s_col.getPackageName(), 0); 
            b = packageInfo.versionName.getBytes("UTF-8");
		}catch (Exception e) {
				
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * 判端当前app 是否在最前
	 * @param context
	 * @return
	 */
	public static boolean isTopActivity(Context context){
		boolean bRet = false;
		 String packageName = "com.syvitia.android.clashofmafias";
		
		    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		    // Asks for at most one task, the one currently in front.
		    List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		    if (tasksInfo.size() > 0) {
		    	System.out.println("---------------包名-----------"+tasksInfo.get(0).topActivity.getPackageName());
		        if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName()))
		        	bRet=true;
		    }
		    return bRet;
	}

	/**
	 * 取得手机当前时间
	 *
	 */
	public static byte[] getPhoneTime(){
		byte[] b = null;
		try{
		     Date      nowDate      =    new   Date(); 
		     long timeDist = nowDate.getTime();
		     String sTime = Long.toString(timeDist);
		     Log.v("MainStadyService","getPhoneTime is " + sTime);
		     b = sTime.getBytes("UTF-8");
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return b;
	}

	/**
	 * True when an su binary exists at either of the two paths below; the check is by file
	 * existence alone.
	 */
	public static boolean isRoot(){	
		boolean sType = false;
		File file = null;
		try{
			
			file = new File("/system/bin/su");
			if (file.exists()) {
			     sType = true;
			    }

			    // Try the other possible location
			    file = new File("/system/xbin/su");
			    // The second path only matters when the first was not found.
			    if (!sType && file.exists()) {
			    	sType = true;
			    }

		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return sType;
	}
	
	/*
	 * 链接状态，取得是wifi还是line
	 */
	public static byte[] getConnectState() throws UnsupportedEncodingException{
		String sType = "";
		


			ConnectivityManager con=(ConnectivityManager)s_col.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo.State wifi =con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
	        
	        if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING){
	        	sType = "wifi";
	        }else {
	            // A Wi-Fi-only device has no mobile network info at all.
	            NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	            NetworkInfo.State mobile = mobileInfo == null ? NetworkInfo.State.UNKNOWN : mobileInfo.getState();
	            if(mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING){
	            	sType = "mobile";
	            }else {
					sType = "not connect";
				}
	            
	        }
	       return sType.getBytes("UTF-8");
	}

}
