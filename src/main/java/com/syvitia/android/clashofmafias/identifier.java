/*
 * Builds device identity strings and reports each device identifier to a server once per new
 * value. getDeviceID joins up to four identifiers with commas: the device ID, the MAC address, the
 * Android ID and the advertising ID. It skips any that are missing. getIMSI turns the device UUID
 * into UTF-8 bytes. autoIGGAccountHttpDo walks the same four identifiers. For each one not already
 * stored in preferences, it signs a request with getMD5, passes the URL to
 * ColNotify.httpGetNewThread and stores the value. init must run first, because the preference
 * calls use the stored m_action.
 */
package com.syvitia.android.clashofmafias;

import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class identifier {

	/**
	 * Preference keys under which autoIGGAccountHttpDo records the last identifier it reported for
	 * each kind. A stored value that contains the current identifier suppresses a repeat request.
	 */
	static final String autoIGGAccountHttpDo_deviceid = "autoIGGAccountHttpDo_deviceid";
	static final String autoIGGAccountHttpDo_mac = "autoIGGAccountHttpDo_mac";
	static final String autoIGGAccountHttpDo_android = "autoIGGAccountHttpDo_android";
	static final String autoIGGAccountHttpDo_advid = "autoIGGAccountHttpDo_advid";
	
	/**
	 * Set by init and passed to PreferencesUtils as the context for reading and writing the
	 * reported identifiers. It stays null until init runs.
	 */
	static col m_action = null;
	public static void init(col aCol){
		m_action = aCol;
	}
	
	/**
	 * Hashes the string's bytes in the platform default charset and returns the 16-byte digest as
	 * 32 lowercase hex characters via getString.
	 */
	public static String getMD5(String val) throws NoSuchAlgorithmException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(val.getBytes());
		byte[] m = md5.digest();
		return getString(m);
	}

	private static String getString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xff stops negative bytes from sign-extending, and %02x pads to two
			// digits. So byte -1 prints as "ff" and byte 10 as "0a".
			sb.append(String.format("%02x", b[i] & 0xff));
		}
		return sb.toString();
	}
	
		/**
		 * Returns the text form of the device UUID from DeviceUuidFactory as bytes. If UTF-8
		 * encoding threw, the result would be null.
		 */
		public static byte[] getIMSI() {
			UUID uuidDevice = DeviceUuidFactory.getDeviceUuid();
			String strUuid = uuidDevice.toString();
			Log.v("uuidDevice seccess do--------", strUuid);
			byte[] bs = null;
			try {
				bs = strUuid.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			return bs;
		}
		
		//for getting a device ID
				public static String getDeviceID() {

					// Starts empty so each later part adds a leading comma only when something is
					// already present. For example, device ID "a", no MAC and Android ID "b" yield
					// "a,b".
					String strDeviceID = "";	
					
					String strDeviceIDNew = DeviceUuidFactory.getDeviceID();
					
					if(strDeviceIDNew != null && !strDeviceIDNew.isEmpty()){
						strDeviceID = strDeviceID + strDeviceIDNew;
					}
					
					String sMacNew = DeviceUuidFactory.getLocalMacAddress();
			        // A MAC value containing this zero pattern is treated as unavailable and left
			        // out.
			        String sMacNull = "00:00:00:00:00";
					if(sMacNew != null && !sMacNew.isEmpty() && !sMacNew.contains(sMacNull)){
						if(!strDeviceID.isEmpty()){
							strDeviceID = strDeviceID + ",";
						}
						strDeviceID = strDeviceID + sMacNew;
					}
					
					String sAndNew = DeviceUuidFactory.getAndroidID();
					if(sAndNew != null && !sAndNew.isEmpty()){
						if(!strDeviceID.isEmpty()){
							strDeviceID = strDeviceID + ",";
						}
						strDeviceID = strDeviceID + sAndNew;				
					}
					
					// getAdvertisingId returns an empty string when the lookup fails, so a failure
					// simply drops this part.
					String sAdvNew = getAdvertisingId();
					if(sAdvNew != null && !sAdvNew.isEmpty()){
						if(!strDeviceID.isEmpty()){
							strDeviceID = strDeviceID + ",";
						}
						strDeviceID = strDeviceID + sAdvNew;				
					}
					
					return strDeviceID;
				}
		//for getting countryCode
		public static String getCountry() {

			return CommonUtility.getCountry();
		}
	
	/**
	 * Queries the advertising ID using col.getContext(). Any of the four caught failures leaves
	 * the result empty. The library throws IllegalStateException when called on the main thread,
	 * and that case also yields an empty string here.
	 */
	public static String getAdvertisingId()
	{
		String adid = "";
		try {	
		    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(col.getContext());
		    adid = adInfo.getId();		 
		}	 
		catch (IllegalStateException e){
			e.printStackTrace();
		}
		catch (GooglePlayServicesRepairableException e){
			e.printStackTrace();				
		}
		catch (IOException e){
			e.printStackTrace();			
		}
		catch (GooglePlayServicesNotAvailableException e){
			e.printStackTrace();			
		}
				
		return adid;
	}
	
	/**
	 * Each request signs with the MD5 of the access key, the identifier, sPublicKey, the Unix time
	 * in seconds and the type. It then appends these as query parameters directly to sUrl, so sUrl
	 * must already end with its own separator.
	 */
	public static void autoIGGAccountHttpDo(String sUrl, String sAccesskey) throws NoSuchAlgorithmException{
		
        String sType = "guest";
        String sPublicKey = "YOUR_PUBLIC_KEY";
        //当前时间
        long timeSecond = (System.currentTimeMillis()/1000);
        
        // One timestamp is shared by every request made in a single call, both as the m_key
        // parameter and inside each hash.
        String sKey =  Long.toString(timeSecond);
        
        String sData = sAccesskey;
        
        //device id
		String strDeviceIDNew = DeviceUuidFactory.getDeviceID();
		String strDeviceIDOld = PreferencesUtils.getString(m_action, autoIGGAccountHttpDo_deviceid);
		// A request goes out only when the stored value is empty or does not contain the new ID.
		// Because the check uses contains, a new ID that is a substring of the stored one is also
		// skipped.
		if(strDeviceIDNew != null && !strDeviceIDNew.isEmpty() && (strDeviceIDOld.isEmpty() || !strDeviceIDOld.contains(strDeviceIDNew))){
			
			// At this point sData still equals sAccesskey, so this hash has the same inputs as the
			// later blocks that use sAccesskey directly.
			sData = getMD5(sData + strDeviceIDNew + sPublicKey + sKey + sType);
			String sUrlRet = new StringBuilder().append(sUrl)
                    .append("signed_key=").append(sAccesskey)
                    .append("&b_key=").append(strDeviceIDNew)
                    .append("&s_type=").append(sType)
                    .append("&m_key=").append(sKey)
                    .append("&m_data=")
                    .append(sData)
                    .toString();
			
			ColNotify.httpGetNewThread(sUrlRet);
			// The preference is written as soon as httpGetNewThread returns, with no result from
			// the request. A later call therefore never resends this ID.
			PreferencesUtils.putString(m_action, autoIGGAccountHttpDo_deviceid, strDeviceIDNew);
			
	        
		}
        
        //mac		
		String sMacOld = PreferencesUtils.getString(m_action, autoIGGAccountHttpDo_mac);
        String sMacNew = DeviceUuidFactory.getLocalMacAddress();
        String sMacNull = "00:00:00:00:00";
        // Applies the same zero-address filter as getDeviceID before comparing with the stored
        // MAC.
        if(sMacNew != null && !sMacNew.isEmpty() && !sMacNew.contains(sMacNull) && (sMacOld.isEmpty() || !sMacOld.contains(sMacNew))){
        	sData = getMD5(sAccesskey + sMacNew + sPublicKey + sKey + sType);
        	String sUrlRet = new StringBuilder().append(sUrl)
                    .append("signed_key=").append(sAccesskey)
                    .append("&b_key=").append(sMacNew)
                    .append("&s_type=").append(sType)
                    .append("&m_key=").append(sKey)
                    .append("&m_data=")
                    .append(sData)
                    .toString();
			
			ColNotify.httpGetNewThread(sUrlRet);
			PreferencesUtils.putString(m_action, autoIGGAccountHttpDo_mac, sMacNew);
        }
        
        //android id
        String sAndOld = PreferencesUtils.getString(m_action, autoIGGAccountHttpDo_android);
        String sAndNew = DeviceUuidFactory.getAndroidID();
        if(sAndNew != null && !sAndNew.isEmpty() && (sAndOld.isEmpty() || !sAndOld.contains(sAndNew))){
        	sData = getMD5(sAccesskey + sAndNew + sPublicKey + sKey + sType);
        	String sUrlRet = new StringBuilder().append(sUrl)
                    .append("signed_key=").append(sAccesskey)
                    .append("&b_key=").append(sAndNew)
                    .append("&s_type=").append(sType)
                    .append("&m_key=").append(sKey)
                    .append("&m_data=")
                    .append(sData)
                    .toString();
			
			ColNotify.httpGetNewThread(sUrlRet);
			PreferencesUtils.putString(m_action, autoIGGAccountHttpDo_android, sAndNew);
        }
        
        //adv id
        String sAdvOld = PreferencesUtils.getString(m_action, autoIGGAccountHttpDo_advid);
        String sAdvNew = getAdvertisingId();
        // An empty result from a failed advertising ID lookup skips this block.
        if(!sAdvNew.isEmpty() && (sAdvOld.isEmpty() || !sAdvOld.contains(sAdvNew))){
        	sData = getMD5(sAccesskey + sAdvNew + sPublicKey + sKey + sType);
        	String sUrlRet = new StringBuilder().append(sUrl)
                    .append("signed_key=").append(sAccesskey)
                    .append("&b_key=").append(sAdvNew)
                    .append("&s_type=").append(sType)
                    .append("&m_key=").append(sKey)
                    .append("&m_data=")
                    .append(sData)
                    .toString();
			
        	ColNotify.httpGetNewThread(sUrlRet);
        	PreferencesUtils.putString(m_action, autoIGGAccountHttpDo_advid, sAdvNew);
        }
        
	}
}
