/*
 * Stand-in for the billing service, which cannot be had here. It answers unpaid: a purchase is
 * logged as not paid and nothing reaches verification. Only a test's own call to payNextPurchase
 * makes the next purchase paid; that purchase's signed data and its signature then go to
 * payV2.verifyPayment, as the billing service's answer would.
 */
package com.bill;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.syvitia.android.clashofmafias.payV2;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.UUID;

public class BillingManager {
	private static final String TAG = "BillingManager";
	private static final BillingManager s_instance = new BillingManager();

	private String m_iggid = null;
	private boolean m_payNext = false;
	private PrivateKey m_key = null;

	public static BillingManager getInstance() {
		return s_instance;
	}

	public void init(Context context, String iggid) {
		Log.v(TAG, "init iggid " + iggid);
		m_iggid = iggid;
	}

	/** Makes the next purchase paid; for a test's own call only. */
	public synchronized void payNextPurchase() {
		m_payNext = true;
	}

	public synchronized void purchase(Activity activity, String productId, final Context context) {
		if (!m_payNext) {
			Log.v(TAG, "purchase " + productId + " not paid");
			return;
		}
		m_payNext = false;
		final String signedData = "{\"orderId\":\"" + UUID.randomUUID() + "\",\"productId\":\"" + productId
				+ "\",\"developerPayload\":\"" + m_iggid + "\",\"purchaseTime\":" + System.currentTimeMillis() + "}";
		final String signature;
		try {
			if (m_key == null) {
				m_key = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
			}
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(m_key);
			signer.update(signedData.getBytes("UTF-8"));
			signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, "purchase " + productId + " could not be signed", e);
			return;
		}
		Log.v(TAG, "purchase " + productId + " paid");
		new Thread() {
			public void run() {
				payV2.verifyPayment(signedData, signature, context);
			}
		}.start();
	}

	public void onDestory() {
		Log.v(TAG, "onDestory");
	}
}
