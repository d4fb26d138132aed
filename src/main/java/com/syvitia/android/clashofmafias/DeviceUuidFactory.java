/*
 * Produces a persistent device identifier in two forms, both cached in private shared preferences
 * so later calls return the first stored value. deviceUuid turns the id from getPhoneID into a
 * UUID kept in one file, while getDeviceIdAndDofile keeps the raw id string in a second file under
 * the same key. getPhoneID tries the Wi-Fi MAC, then the telephony device id, then the Android id,
 * each helper returning null for values it rejects; if all three fail, a random UUID is used.
 * Every lookup reads s_OpenglActivity, so init must be called first, and both cache methods lock
 * on the class so concurrent first calls store one value.
 */
package com.syvitia.android.clashofmafias;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUuidFactory {

    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";
    protected static final String MAC_FILE = "mac_id.xml";
    /**
     * Set by init and read by every lookup; null before init.
     */
    private static Activity s_OpenglActivity = null;// opengl Activyt

    public static void init(Activity activity){
    	s_OpenglActivity = activity;
    }
    /**
     * nameUUIDFromBytes makes a name-based UUID from the UTF-8 bytes, so the same phone id always
     * yields the same UUID and a wiped cache is rebuilt to the same value; a random fallback is
     * only repeatable through the stored copy.
     */
    public static UUID deviceUuid(){
        UUID uuid = null;
        synchronized (DeviceUuidFactory.class) {
            final SharedPreferences prefs = s_OpenglActivity.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            final String id = prefs.getString(PREFS_DEVICE_ID, null);
            

            if (id != null) {
                // Use the ids previously computed and stored in the prefs file
                uuid = UUID.fromString(id);

            } else {

                // Derive the uuid from the phone id, or fall back on a random one
                    final String sPhoneID = getPhoneID();
                    try {
                        if (sPhoneID != null) {
                            uuid = UUID.nameUUIDFromBytes(sPhoneID.getBytes("utf8"));
                        } else {
                            uuid = UUID.randomUUID();
                        }
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is supported by every Java runtime, so this branch is not expected
                        // to run.
                        throw new RuntimeException(e);
                    }

                // Write the value out to the prefs file
                prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
            }
        }
        return uuid;
    }
    /**
     * 手机串号
     * @return
     */
    public static String getDeviceIdAndDofile(){
    	synchronized (DeviceUuidFactory.class) {
    		 final SharedPreferences macId = s_OpenglActivity.getSharedPreferences(MAC_FILE, Context.MODE_PRIVATE);
             String strPhoneId = macId.getString(PREFS_DEVICE_ID, null);
             if (strPhoneId == null) {
				strPhoneId = getPhoneID();
				if (strPhoneId==null) {
					strPhoneId = UUID.randomUUID().toString();
				}
				// strPhoneId is non-null here on every path, because the random fallback always
				// yields a string.
				if (strPhoneId!=null) {
					 macId.edit().putString(PREFS_DEVICE_ID, strPhoneId).commit();
				}
			}
			return strPhoneId;
		}
    }

    public static String getPhoneID(){
    	// Order matters: a device with an accepted MAC always gets the MAC. Changing the order
    	// only affects devices with nothing cached yet, since stored values are returned first.
    	String sPhoneID = getLocalMacAddress();
    	if (sPhoneID==null) {
			sPhoneID = getDeviceID();
		}
    	if (sPhoneID==null) {
			sPhoneID = getAndroidID();
		}
    	
    	return sPhoneID;
    }
    /**
     * Does nothing before init; it only turns Wi-Fi on and never turns it back off.
     */
    public static void openWifi(){
    	if(s_OpenglActivity!=null){
    		WifiManager wm = (WifiManager)s_OpenglActivity.getSystemService(Context.WIFI_SERVICE);
    		if (!wm.isWifiEnabled()) {
				wm.setWifiEnabled(true);
			}
    	}
    }
    /**
     * 取得wifimac
     * @return
     */
    public static String getLocalMacAddress() {  
    	
    	WifiManager wifi = (WifiManager)s_OpenglActivity.getSystemService(Context.WIFI_SERVICE);

        WifiInfo info =wifi.getConnectionInfo();
        String sMac= info.getMacAddress();
        // Only when the MAC is missing and Wi-Fi is off is Wi-Fi switched on and polled up to 10
        // times, 500 ms apart, so the caller can block for about 5 seconds; Wi-Fi stays on
        // afterwards.
        if(sMac == null && !wifi.isWifiEnabled()) {
        	
        	System.out.println("Mac is Null try to Get MacAddress");
			wifi.setWifiEnabled(true);
			for (int i = 0; i < 10; i++) {
				System.out.println("Try Times:" + i);
				info = wifi.getConnectionInfo();
				sMac = info.getMacAddress();
				if (sMac != null) {
					break;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
        }

     
        String sStr = null;
        // Values of 8 characters or fewer are rejected, and so is the fixed placeholder that newer
        // platforms give every app. The MAC is lowercased so one device always yields the same string.
        if (sMac != null && sMac.length() > 8 && !"02:00:00:00:00:00".equals(sMac)) {
			sMac = sMac.toLowerCase();
			Log.d("getLocalMacAddress", "seccess");
			sStr = sMac;
		}else {
			Log.d("getLocalMacAddres", "error");
		}

        return sStr;

    }
    /**
     * 取得deviceid
     * @return
     */
    public static String getDeviceID(){
    	// Has no catch, so a failure here, such as a refused permission, propagates through
    	// getPhoneID to its caller.
    	String  deviceId = ((TelephonyManager) s_OpenglActivity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    	
    	String sStr = null;
        // Ids of 8 characters or fewer are treated as invalid and give null, so getPhoneID moves
        // on to its next source.
        if (deviceId != null && deviceId.length() > 8) {
			
			Log.d("getDeviceID", "seccess");
			sStr = deviceId;
		}else {
			Log.d("getDeviceID", "error");
		}
        return  sStr;
    }
    /**
     * 取得androidId
     * @return
     */
    public static String getAndroidID(){
    	String androidId = Settings.Secure.getString(s_OpenglActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    	String sStr = null;
    	// reject a known value shared by many devices
        if (androidId != null && androidId.length() > 8&&!("9774d56d682e549c".equals(androidId))) {
			Log.d("getAndroidID", "seccess");
			sStr = androidId;
		}else {
			Log.d("getAndroidID", "error");
		}
		return sStr;		
    }

    /**
     * Same result as deviceUuid.
     */
    public static UUID getDeviceUuid(){
    	
		return deviceUuid();
    	
    }
}
