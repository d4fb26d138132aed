package com.syvitia.android.clashofmafias;

import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ColNotify {
	private static col s_OpenglActivity = null;
	
	public static void init( col activity )
	{
		s_OpenglActivity = activity;
	}
	
	/**
	 * 注册通知功能
	 * @param iggid
	 * @param gameid
	 */
	public static void registerNotify(final String iggid,final String gameid){
		
		new Thread() {
			public void run() {
				registerNotifyThread(iggid, gameid);
			}
		}.start();
	}
	
	/**
	 * 开线程, 注册通知功能
	 * @param iggid
	 * @param gameid
	 */
	private static void registerNotifyThread(final String iggid,final String gameid){

		try
		{
			//获得GCM注册ID信息
			String gcmId = GCMRegistrar.getRegistrationId(s_OpenglActivity);
			  	
			if (gcmId == null || "" == gcmId) 
			{
				return;
			}
			else
			{
				Log.v("my regid is", " my regid is " + gcmId);
			}
			
			String sTimeZone = CommonUtility.getTimeZone();
			String sSountry  = CommonUtility.getCountry();
			
			String adid = "";
			
			try 
			{				
				
				AdvertisingIdClient.Info adInfo =AdvertisingIdClient.getAdvertisingIdInfo(col.getContext());
				adid =  adInfo.getId();
				
			} 
			catch ( IllegalStateException e) 
			{    				
				e.printStackTrace();  	    			
			} 
			catch ( GooglePlayServicesRepairableException e ) 
			{   				
				e.printStackTrace();   		
			} 
			catch ( IOException e ) 
			{   			
				e.printStackTrace();   	    		
			} 
			catch ( GooglePlayServicesNotAvailableException e ) 
			{    			
				e.printStackTrace(); 
			}
			
			String android_id = DeviceUuidFactory.getAndroidID();
			
			if( null == android_id)
			{
				android_id = "";
			}
			
			Log.v("registerNotify", "iggid:" +iggid + " gameid:" +gameid);
			String url ="http://push.notify.example/api/register_device.php";   	
		
			String  sData = "iggid=" + iggid 
						+ "&g_id=" + gameid
						+ "&d_type=3"
						+ "&d_regid=" + gcmId	
						+ "&tz_timezone="+ sTimeZone
						+ "&d_country=" + sSountry
						+ "&d_language=" + CommonUtility.getLanguage()
						+ "&d_adid=" + adid
						+ "&d_android_id=" + android_id 
						+ "&d_imei=" + CommonUtility.getImei()
						+ "&d_serial_id="+ CommonUtility.getSerialNumber()
						+ "&d_wifi_address=" + CommonUtility.getWifiAddress()
						+ "&d_bluetooth_address=" + CommonUtility.getBlueAddress()
						+ "&d_model=" + CommonUtility.getDeviceModel()
						+ "&d_manufacturer="+ CommonUtility.getFacturer()
						+ "&d_os_version=" + CommonUtility.getDeciveVersion()
						+ "&d_operator_code=" + CommonUtility.getOperCode()
						+ "&d_operator_name=" + CommonUtility.getOperName();
			
			sData +=  "&d_line_number=" + CommonUtility.getPhoneNumber();
			
			Log.v("registerNotify", "url is " + url);
			Log.v("registerNotify", "url  data is " +sData);
			
			String result = NetTool.httpPost(url, sData);   				
			Log.v("registerNotify", "result is " +result);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * 停止通知功能
	 * @param iggid
	 */
	public static void unRegisterNotify(final String iggid) {
		Log.v("unRegisterNotify", "iggid:" +iggid );
		String url = "http://push.notify.example/api/unregister_device.php?iggid=" + iggid+"&d_regid="+s_OpenglActivity.m_regId;   			
		Log.v("unRegisterNotify", "url is " + url);
		
		httpGetNewThread(url);
	}
	
	/**
	 * 在新线程中发送Http GET请求
	 * @param url
	 */
	public static void httpGetNewThread(final String url)
	{
		new Thread() {
			public void run() {
				httpGet(url);
			}
		}.start();
	}
	/**
	 * Http GET请求
	 * @param url
	 */
	private static void httpGet(final String url)
	{
		HttpClient httpClient = new DefaultHttpClient();			
		HttpGet getUrl = new  HttpGet(url);
				
		try
		{
			HttpResponse httpResponse = httpClient.execute(getUrl);
			
			if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				
				HttpEntity entity = httpResponse.getEntity();
				String result = EntityUtils.toString(entity);
				Log.v("httpGet", "httpGet is " + result);
				
			}
			
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
