/*
 * Registers and unregisters this device with a push server over HTTP, always off the calling
 * thread. init must store the col instance first: registration reads its GCM registration id and
 * unregistration reads its m_regId field. Registration gathers the GCM id, the advertising id,
 * locale and device identifiers from CommonUtility and DeviceUuidFactory. It URL-encodes them into
 * a form body and posts that body with NetTool.httpPost. Unregistration builds a GET URL and hands
 * it to httpGetNewThread, which fetches it with a new HttpClient each time.
 */
package com.syvitia.android.clashofmafias;

import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ColNotify {
	/**
	 * Shared by all static methods; null until init is called, and both registration paths
	 * dereference it.
	 */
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
		
		// Runs on a new thread because the GCM lookup, the advertising-id call and the post all
		// block. The caller gets no result and no error.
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
			  	
			// Without a GCM registration id there is nothing to register, so the method returns
			// before collecting anything or sending a request.
			if (gcmId == null || "".equals(gcmId)) 
			{
				return;
			}
			else
			{
				Log.v("my regid is", " my regid is " + gcmId);
			}
			
			String sTimeZone = CommonUtility.getTimeZone();
			String sCountry  = CommonUtility.getCountry();
			
			String adid = "";
			
			// The advertising id is optional. If Play services are missing, need repair or fail
			// with an I/O error, adid stays empty and registration goes on.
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
		
			// Every value passes through URLEncoder.encode, which throws on null. A null from any
			// getter therefore ends in the outer catch and nothing is posted, which is why
			// android_id is replaced with an empty string above. d_type is always 3.
			String  sData = "iggid=" + URLEncoder.encode(iggid, "UTF-8") 
						+ "&g_id=" + URLEncoder.encode(gameid, "UTF-8")
						+ "&d_type=3"
						+ "&d_regid=" + URLEncoder.encode(gcmId, "UTF-8")	
						+ "&tz_timezone="+ URLEncoder.encode(sTimeZone, "UTF-8")
						+ "&d_country=" + URLEncoder.encode(sCountry, "UTF-8")
						+ "&d_language=" + URLEncoder.encode(CommonUtility.getLanguage(), "UTF-8")
						+ "&d_adid=" + URLEncoder.encode(adid, "UTF-8")
						+ "&d_android_id=" + URLEncoder.encode(android_id, "UTF-8") 
						+ "&d_imei=" + URLEncoder.encode(CommonUtility.getImei(), "UTF-8")
						+ "&d_serial_id="+ URLEncoder.encode(CommonUtility.getSerialNumber(), "UTF-8")
						+ "&d_wifi_address=" + URLEncoder.encode(CommonUtility.getWifiAddress(), "UTF-8")
						+ "&d_bluetooth_address=" + URLEncoder.encode(CommonUtility.getBlueAddress(), "UTF-8")
						+ "&d_model=" + URLEncoder.encode(CommonUtility.getDeviceModel(), "UTF-8")
						+ "&d_manufacturer="+ URLEncoder.encode(CommonUtility.getFacturer(), "UTF-8")
						+ "&d_os_version=" + URLEncoder.encode(CommonUtility.getDeciveVersion(), "UTF-8")
						+ "&d_operator_code=" + URLEncoder.encode(CommonUtility.getOperCode(), "UTF-8")
						+ "&d_operator_name=" + URLEncoder.encode(CommonUtility.getOperName(), "UTF-8");
			
			sData +=  "&d_line_number=" + URLEncoder.encode(CommonUtility.getPhoneNumber(), "UTF-8");
			
			Log.v("registerNotify", "url is " + url);
			Log.v("registerNotify", "url  data length is " + sData.length());
			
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
		// Tells the server which registration to drop by sending the iggid and the registration id
		// held on the col instance as query parameters.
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
		// A fresh client is made per request. Its connection manager is shut down after the try
		// block, so it is released whether the request succeeded, failed or threw. The response
		// body is logged only for status 200.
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
		httpClient.getConnectionManager().shutdown();
	}
}
