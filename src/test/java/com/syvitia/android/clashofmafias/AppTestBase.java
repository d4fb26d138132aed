/*
 * Base class for the Robolectric tests. Before each test it starts and empties the fake game
 * servers and turns payment acceptance off. It then grants phone-state permission, sets the Wi-Fi
 * MAC, IMEI and Android ID, and only after that builds and resumes col. Doing it in this order
 * means col.onCreate and every helper it initialises already see these device ids. Subclasses use
 * app, controller and activity, plus the await helper for work that finishes on other threads.
 */
package com.syvitia.android.clashofmafias;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import example.GameServers;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

/** Starts the server stand-in, gives the device its ids and starts col, as the player does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Fixed device ids that tests compare against what the app reads and sends.
	 */
	static final String MAC = "a4:5e:60:c1:22:3b";
	static final String IMEI = "356938035643809";
	static final String ANDROID_ID = "f3e2d1c0b9a89786";

	Application app;
	ActivityController<col> controller;
	col activity;

	@Before
	public void startCol() throws Exception {
		GameServers.start();
		// Clearing after start drops requests recorded by an earlier test, so counts in each test
		// start at zero.
		GameServers.clear();
		GameServers.acceptPayments = false;
		app = RuntimeEnvironment.getApplication();
		// Without this permission the IMEI cannot be read from the telephony service.
		shadowOf(app).grantPermissions(permission.READ_PHONE_STATE);
		setMac(MAC);
		setDeviceId(IMEI);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		// setup runs create, start and resume, so onCreate's shortcut broadcast, GCM lookup and
		// log sending happen here.
		controller = Robolectric.buildActivity(col.class).setup();
		activity = controller.get();
	}

	void setMac(String mac) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(mac);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	void setDeviceId(String id) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
	}

	/** Waits up to 10 seconds until done holds, running the main looper's tasks meanwhile. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of 100 ms, or 10 seconds. On timeout it returns quietly, so callers
		// assert the condition again afterwards.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}
}
