/*
 * Checks the device-facing helpers against the ids set by AppTestBase. These cover the shortcut
 * broadcast, the "@"-joined device info line, the stored device UUID, the phone id's fallback
 * order, the CommonUtility readers for locale, operator, network and files, and the guest binding
 * that posts once per id. setNetwork builds connected or disconnected network infos so the
 * connection readers can be checked.
 */
package com.syvitia.android.clashofmafias;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import example.GameServers;

import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class DeviceTest extends AppTestBase {

	@Test
	public void shortcutIsBroadcastOnceWithNameIconAndLaunchIntent() {
		// The first broadcast is the one createShortCut sent during onCreate.
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(app.getResources().getResourceName(R.drawable.icon), icon.resourceName);
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(col.class.getName(), launch.getComponent().getClassName());

		col.m_appHelp.createShortCut();
		// Calling it a second time broadcasts nothing more, so the shortcut is added only once.
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void deviceInfoLineJoinsTheDeviceValues() {
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		setNetwork(ConnectivityManager.TYPE_MOBILE, false);
		// The line is split on "@": MAC, then "1" in this setup, then device, maker, release,
		// screen size and network type.
		String[] parts = col.m_appHelp.getCollectDeviceInfo().split("@");
		assertEquals(MAC, parts[0]);
		assertEquals("1", parts[1]);
		assertEquals(Build.DEVICE, parts[2]);
		assertEquals(Build.MANUFACTURER, parts[3]);
		assertEquals(Build.VERSION.RELEASE, parts[4]);
		// The screen size is written as width*height with no leading zero, for example "480*800".
		assertTrue(parts[5], parts[5].matches("[1-9][0-9]*\\*[1-9][0-9]*"));
		// Comes from the type name of the connected network, which setNetwork sets to "WIFI".
		assertEquals("WIFI", parts[6]);
	}

	@Test
	public void deviceUuidIsNameBasedOnThePhoneIdAndKept() throws Exception {
		UUID uuid = DeviceUuidFactory.getDeviceUuid();
		// The UUID is name-based on the UTF-8 bytes of the phone id, which here is the MAC.
		assertEquals(UUID.nameUUIDFromBytes(MAC.getBytes("utf8")), uuid);
		setMac("b8:27:eb:00:11:22");
		// After the MAC changes the same UUID comes back, because it is read from preferences.
		assertEquals(uuid, DeviceUuidFactory.getDeviceUuid());
		assertEquals(uuid.toString(), app.getSharedPreferences("device_id.xml", 0).getString("device_id", null));
		// getIMSI returns the UUID string as UTF-8 bytes.
		assertArrayEquals(uuid.toString().getBytes("UTF-8"), identifier.getIMSI());
	}

	@Test
	public void phoneIdFallsBackOverShortAndKnownBadIds() {
		// A MAC this short is rejected and the IMEI is used instead.
		setMac("02:00:00");
		assertEquals(IMEI, DeviceUuidFactory.getPhoneID());
		setMac("02:00:00:00:00:00");
		assertEquals(IMEI, DeviceUuidFactory.getPhoneID());
		// This IMEI is rejected in turn, and the Android ID is used.
		setDeviceId("12345678");
		assertEquals(ANDROID_ID, DeviceUuidFactory.getPhoneID());
		setDeviceId(null);
		assertEquals(ANDROID_ID, AppHelp.getIMEI(app));
		// With this Android ID rejected as well, no id is left and null is returned.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertNull(DeviceUuidFactory.getPhoneID());
	}

	@Test
	public void identifierJoinsTheIdsFound() throws Exception {
		// The ids found are joined with commas in the order IMEI, MAC, Android ID.
		assertEquals(IMEI + "," + MAC + "," + ANDROID_ID, identifier.getDeviceID());
		assertEquals(MAC, AppHelp.getLocalMacAddress(app));
		assertEquals(ANDROID_ID, AppHelp.getAid(app));
		assertEquals(IMEI, AppHelp.getIMEI(app));
		// This is the standard lowercase hex MD5 digest of "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", identifier.getMD5("abc"));
	}

	@Test
	public void commonUtilityReadsTheDevice() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		Locale locale = Locale.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
			Locale.setDefault(Locale.JAPAN);
			// Only whole hours are kept: GMT+05:30 gives "5".
			assertEquals("5", CommonUtility.getTimeZone());
			assertEquals("JP", CommonUtility.getCountry());
			assertEquals("ja", CommonUtility.getLanguage());
		} finally {
			TimeZone.setDefault(zone);
			Locale.setDefault(locale);
		}
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator("44010");
		shadowOf(tm).setSimOperatorName("docomo");
		assertEquals("44010", CommonUtility.getOperCode());
		assertEquals("docomo", CommonUtility.getOperName());
		assertEquals(IMEI, CommonUtility.getImei());
		assertEquals(MAC, CommonUtility.getWifiAddress());
		assertEquals(Build.MODEL, CommonUtility.getDeviceModel());
		assertEquals("1.0", new String(CommonUtility.getVersion(), "UTF-8"));

		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		assertEquals("wifi", new String(CommonUtility.getConnectState(), "UTF-8"));
		setNetwork(ConnectivityManager.TYPE_WIFI, false);
		setNetwork(ConnectivityManager.TYPE_MOBILE, true);
		assertEquals("mobile", new String(CommonUtility.getConnectState(), "UTF-8"));
		setNetwork(ConnectivityManager.TYPE_MOBILE, false);
		assertEquals("not connect", new String(CommonUtility.getConnectState(), "UTF-8"));
		// A missing network info counts as not connected, the same as a disconnected one.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals("not connect", new String(CommonUtility.getConnectState(), "UTF-8"));
	}

	@Test
	public void fileHelpersReadLinesAndGiveNullForAMissingFile() throws Exception {
		File file = new File(app.getFilesDir(), "lines.txt");
		FileWriter writer = new FileWriter(file);
		writer.write("1&a\n2&b\n");
		writer.close();
		assertArrayEquals(new String[] {"1&a", "2&b"}, CommonUtility.getFileBySplit(file.getPath(), "\n"));
		// The text is returned without the final newline.
		assertEquals("1&a\n2&b", CommonUtility.getFileText(file));
		assertNull(CommonUtility.getFileBySplit(file.getPath() + ".missing", "\n"));
		assertNull(CommonUtility.getFileText(file.getPath() + ".missing"));
		File dir = new File(app.getFilesDir(), "new/dir");
		// mkDir creates missing parent folders too, here both "new" and "dir".
		assertTrue(CommonUtility.mkDir(dir.getPath()));
		assertTrue(dir.isDirectory());
	}

	@Test
	public void guestBindingSendsEachIdOnce() throws Exception {
		identifier.autoIGGAccountHttpDo("http://push.example/api/guest.php?", "key");
		HashSet<String> sent = new HashSet<String>();
		// One request is made per id, so three requests are expected.
		for (GameServers.Request request : GameServers.await("/api/guest.php", 3)) {
			sent.add(request.fields.get("b_key"));
			// m_data is the MD5 of the key, b_key, the fixed public key string, m_key and "guest"
			// concatenated in that order.
			assertEquals(identifier.getMD5("key" + request.fields.get("b_key") + "YOUR_PUBLIC_KEY" + request.fields.get("m_key") + "guest"),
					request.fields.get("m_data"));
		}
		assertEquals(new HashSet<String>(java.util.Arrays.asList(IMEI, MAC, ANDROID_ID)), sent);
		// The bound MAC is stored, and that stored value stops it from being sent again.
		assertEquals(MAC, PreferencesUtils.getString(app, identifier.autoIGGAccountHttpDo_mac));

		setMac("02:00:00:00:00:00"); // a newer platform's placeholder counts as no MAC
		identifier.autoIGGAccountHttpDo("http://push.example/api/guest.php?", "key");
		// After a short wait the count is still 3, so no new request was made.
		Thread.sleep(500);
		assertEquals(3, GameServers.requests("/api/guest.php").size());
	}

	private void setNetwork(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, connected ? NetworkInfo.State.CONNECTED
				: NetworkInfo.State.DISCONNECTED);
		// The type name is set by reflection so that it reads "WIFI" or "MOBILE".
		ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		shadowOf(cm).setNetworkInfo(type, info);
	}
}
