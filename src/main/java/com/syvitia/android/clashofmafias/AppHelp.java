/*
 * Gathers device and app details for a col screen and asks the launcher to add a home-screen
 * shortcut. init must run first, because createShortCut and getCollectDeviceInfo read the stored
 * col instance; the static helpers only need a Context. createShortCut checks a private preference
 * flag, then the launcher's favorites table (found through getAuthorityFromPermission and
 * hasShortcut), and only then broadcasts an install request. getCollectDeviceInfo joins
 * identifiers, build fields, screen size and network type into one '@'-separated string.
 */
package com.syvitia.android.clashofmafias;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.List;

public class AppHelp
{
	/**
	 * Set by init; the instance methods dereference it, so calling them before init throws
	 * NullPointerException.
	 */
	private col mAppContent = null;
	
	public void init(col activity)
	{
		mAppContent = activity;
	}
	/***
	 * 由权限获得授权标识
	 * @param ctx
	 * @param readPermission
	 * @return
	 */
	private String getAuthorityFromPermission(Context ctx, String readPermission)
	{
		String strRet = null;
		if (!TextUtils.isEmpty(readPermission))
		{
			// Scans every installed package's providers and returns the authority of the first one
			// whose read or write permission equals readPermission. An empty permission or no
			// match yields null.
			final List<PackageInfo> packInfos = ctx.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
			if (packInfos != null)
			{
				for (final PackageInfo info : packInfos)
				{
					final ProviderInfo[] providers = info.providers;
					if (providers != null)
					{
						for (final ProviderInfo provider : providers)
						{
							if (readPermission.equals(provider.readPermission)
									|| readPermission.equals(provider.writePermission))
							{
								return provider.authority;
							}
						}
					}
				}
			}
		}
		return strRet;
	}

	/**
	 * 调用系统接口检查是否已经有快捷方式
	 * @return 是否有快捷键
	 */
	private boolean hasShortcut()
	{
		final String readPermission = "com.android.launcher.permission.READ_SETTINGS";
		// The authority is looked up from the permission instead of being fixed, so whichever
		// installed provider declares that permission is the one queried.
		String AUTHORITY = getAuthorityFromPermission(mAppContent.getApplicationContext(), readPermission);
		String st1 = "content://" + AUTHORITY + "/favorites?notify=true";
		Uri CONTENT_URI = Uri.parse(st1);
		// Any favorites row whose title equals the app name counts as an existing shortcut. A null
		// cursor counts as no shortcut.
		final Cursor c = mAppContent.getContentResolver().query(CONTENT_URI, new String[] { "title"},
				"title=?",
				new String[] {mAppContent.getString(R.string.app_name)},
				null);
		boolean bHas = c != null && c.moveToNext();
		if (c != null)
		{
			c.close();
		}
		return bHas;
	}

	private static final String PREFS_NAME = "MYAPPHELP";
	
	/***
	 * 创建快捷键
	 *
	 */
	public void createShortCut()
	{
		// Any exception, such as a refused provider query, is printed and no shortcut is
		// requested. The flag stays unwritten in that case, so a later call tries again.
		try
		{
			SharedPreferences settings = mAppContent.getSharedPreferences(AppHelp.PREFS_NAME, Context.MODE_PRIVATE);
			// The stored flag is checked first so the provider query is skipped after one request
			// has gone out. The flag is written before the broadcast, so later calls stop here
			// even if the launcher ignored the request.
			if(!settings.getBoolean("hasShortcut", false)&& !hasShortcut() )
			{
				// 写入数据键值对  
				if(settings!=null)
				{
					SharedPreferences.Editor editor = settings.edit();
					if(editor!=null)
					{
						editor.putBoolean("hasShortcut", true);
						// 写入数据  
						editor.commit();
					}
				}
				
				// 增加桌面快捷方式
				Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				// 是否可以有多个快捷方式的副本，参数如果是true就可以生成多个快捷方式，否则就不会重复添加  
				shortcutintent.putExtra("duplicate", false);
				// 获取当前应用名称  
				String title = mAppContent.getString(R.string.app_name);
				// 快捷方式名称  
				shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

				Parcelable icon = Intent.ShortcutIconResource.fromContext(mAppContent.getApplicationContext(), R.drawable.icon);
				shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

				// 快捷方式启动的组件
				ComponentName comp = new ComponentName(mAppContent.getPackageName(), mAppContent.getPackageName() + "." + mAppContent.getLocalClassName() );
				Intent intent3 = new Intent(Intent.ACTION_MAIN).setComponent(comp);
				intent3.addCategory(Intent.CATEGORY_LAUNCHER);

				shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,intent3);

				mAppContent.sendBroadcast(shortcutintent);
			}			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * 收集设备信息
	 * */
	public String getCollectDeviceInfo()
	{
		 try { 
			PackageInfo packageInfo = mAppContent.getPackageManager().getPackageInfo(mAppContent.getPackageName(), 0);
			
			StringBuilder stringBuilder = new StringBuilder();
			// Field order is phone id, version code, device, manufacturer, OS release, screen
			// size, network type. For example, a 1080 by 1920 screen on Wi-Fi ends in
			// '@1080*1920@WIFI'.
			stringBuilder.append(DeviceUuidFactory.getPhoneID()).append("@");
			stringBuilder.append(packageInfo.versionCode + "").append("@");
			stringBuilder.append(android.os.Build.DEVICE).append("@");
			stringBuilder.append(android.os.Build.MANUFACTURER).append("@");
			stringBuilder.append(android.os.Build.VERSION.RELEASE).append("@");
			
			DisplayMetrics dm = new DisplayMetrics();
			mAppContent.getWindowManager().getDefaultDisplay().getMetrics(dm);
			String strPM = dm.widthPixels + "*" + dm.heightPixels;
			stringBuilder.append(strPM).append("@");
			stringBuilder.append(getNetworkAvailable(mAppContent).replace(" ", ""));
			Log.v("getCollectDeviceInfo",stringBuilder.toString() + "success1");
			return stringBuilder.toString();
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		 
		// Reached only when the app's own package info cannot be read; the caller gets an empty
		// string, not null.
		return "";
	}
	
	
	/**
	 * Returns the type name of the first network in CONNECTED state, such as WIFI or MOBILE. It
	 * returns the string 'false' when there is no connectivity service, no network list or no
	 * connected network.
	 */
	private static String getNetworkAvailable(Context ctx) {
		String result = "false";
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return result;
		NetworkInfo[] nis = cm.getAllNetworkInfo();
		if (nis == null)
			return result;
		for (int i = 0; i < nis.length; i++) {
			NetworkInfo ni = nis[i];
			if (ni.getState() != NetworkInfo.State.CONNECTED)
				continue;
			return ni.getTypeName();
		}
		return result;
	}
	
	public static String getAid(Context context)
    {
        ContentResolver cr = context.getContentResolver();
        return Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
    }
	
	public static String getLocalMacAddress(Context context) {   
        		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);   
         		WifiInfo info = wifi.getConnectionInfo();   
        		return info.getMacAddress();   
    }
	
	/**
	 * 获取IMEI
	 * @return
	 */
	public static String getIMEI(Context ctx){
		//默认值
		String auid = "android_id" + "android_id";
		// Tries the telephony device id first. A null or empty result falls back to ANDROID_ID,
		// and if that is also empty the method returns null. When getDeviceId throws
		// SecurityException, auid keeps its initial value and that value is returned.
		TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null)
		{
			try
			{
				auid = tm.getDeviceId();
			}
			catch (SecurityException e)
			{
				e.printStackTrace();
			}
		}
		if ((auid == null || auid.length() == 0) && ctx != null)
		{
			auid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (auid == null || auid.length() == 0 )
		{
			
			auid = null;
		}
		return auid;
	}
}
