/*
 * Launcher activity that wires the game's helpers together in onCreate. It publishes itself
 * through getContext for the static helpers, initialises each helper with itself, and keeps the
 * AppHelp, payV2, GoogleAccount, jniCallback and exception-handler instances in static fields for
 * other classes. It then reads or requests a GCM registration id. Finally it adds the home-screen
 * shortcut, retries stored payments and sends stored crash logs.
 */
package com.syvitia.android.clashofmafias;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.AdX.tag.AdXAppTracker;
import com.evnoMex.localPush;
import com.google.android.gcm.GCMRegistrar;
import com.jniCallback;
import com.sponsorpay.SponsorPay;
import com.tapjoy.Tapjoy;

/**
 * The launcher activity: hands itself to every helper, keeps the helper instances for the game and
 * registers with GCM.
 */
public class col extends Activity {
	private static final String TAG = "col";
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Set at the start of onCreate. getContext and the static report methods below return or use
	 * null until then.
	 */
	private static col s_col = null;

	public static AppHelp m_appHelp = null;
	public static payV2 m_pay = null;
	public static GoogleAccount m_googleAccount = null;
	public static jniCallback m_jniCallback = null;
	public static UncaughtExceptionHandler m_exceptionHandler = null;

	public String m_regId = "";

	public static Context getContext() {
		return s_col;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_col = this;

		// These static helpers get the activity before anything below uses them. The registration
		// and retry steps at the end depend on them being initialised.
		CommonUtility.init(this);
		DeviceUuidFactory.init(this);
		ColNotify.init(this);
		ColService.init(this);
		identifier.init(this);
		url.init(this);
		localPush.init(this);

		m_appHelp = new AppHelp();
		m_appHelp.init(this);
		m_pay = new payV2();
		m_pay.init(this);
		m_jniCallback = new jniCallback();
		m_googleAccount = new GoogleAccount();
		// jniCallback must exist before GoogleAccount, which passes account names and token errors
		// back through it.
		m_googleAccount.init(this, m_jniCallback);
		m_exceptionHandler = new UncaughtExceptionHandler();
		m_exceptionHandler.setContext(this);

		m_regId = GCMRegistrar.getRegistrationId(this);
		if (m_regId.isEmpty()) {
			GCMRegistrar.register(this, GCM_SENDER_ID);
			// The id is read again after register, and whatever the registrar holds now becomes
			// m_regId, possibly still empty. ColNotify sends this value as d_regid.
			m_regId = GCMRegistrar.getRegistrationId(this);
		}
		Log.v(TAG, "GCM regId " + m_regId);

		m_appHelp.createShortCut();
		payV2.starAutoPayByThread(this);
		// Sends crash dumps left from earlier runs, without showing a dialog.
		m_exceptionHandler.autoSendLog();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// ColService posts the stored notifications while the game is away, and stops itself
		// once it is in front again.
		startService(new Intent(this, ColService.class));
	}

	@Override
	protected void onDestroy() {
		// The payment helper is shut down before the activity's own teardown.
		m_pay.onDestoryV3();
		super.onDestroy();
	}

	/**
	 * These static calls pass s_col, so they are only meaningful after onCreate has run.
	 */
	public static void postAdxData(String iggid) {
		AdXAppTracker.reportEvent(s_col, "login", iggid);
	}

	public static void startSponsorpay(String iggid) {
		SponsorPay.start(s_col, iggid);
	}

	public static void tapjoyOfficeInit(String iggid) {
		Tapjoy.connect(s_col, iggid);
	}
}
