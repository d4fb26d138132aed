/*
 * Tests the payment flow: the player id is stored and reloaded, purchases are verified only once
 * paid, and the retry files under cacheDir/payfile are handled correctly. Each file holds "signed
 * data&signature&try count". A refused verification writes one, the retry thread posts it again
 * and raises the count, and a file that reaches ten tries is deleted without posting.
 */
package com.syvitia.android.clashofmafias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bill.BillingManager;

import example.GameServers;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class PayTest extends AppTestBase {

	@Test
	public void playerIdIsStoredAndHandedOn() throws Exception {
		payV2.setIggID("2002");
		assertEquals("2002", payV2.getIggID());
		// Clearing the static field forces getIggID to read the id back from preferences.
		ReflectionHelpers.setStaticField(payV2.class, "m_IGGID_v2", null); // as after a restart
		assertEquals("2002", payV2.getIggID());
		// Setting the id also registers the device for push with that id.
		assertEquals("2002", GameServers.await("/api/register_device.php", 1).get(0).fields.get("iggid"));
		// Each library hands the id on, and the first log line of each tag ends with it.
		for (String tag : new String[] {"BillingManager", "AdXAppTracker", "SponsorPay", "Tapjoy"}) {
			assertTrue(tag, ShadowLog.getLogsForTag(tag).get(0).msg.endsWith(" 2002"));
		}
	}

	@Test
	public void unpaidPurchaseIsNotVerifiedAndAPaidOneIs() throws Exception {
		payV2.pay("gem1", "2002");
		shadowOf(Looper.getMainLooper()).idle();
		// The billing fake left the first purchase unpaid, so nothing is stored or posted.
		assertEquals(0, payFiles().length);
		Thread.sleep(300);
		assertTrue(GameServers.requests(GameServers.PAY_PATH).isEmpty());

		GameServers.acceptPayments = true;
		// Marks the next purchase as paid, so gem2 goes on to verification.
		BillingManager.getInstance().payNextPurchase();
		payV2.pay("gem2", "2002");
		shadowOf(Looper.getMainLooper()).idle();
		Map<String, String> sent = GameServers.await(GameServers.PAY_PATH, 1).get(0).fields;
		// signed_data is the purchase JSON, which names the product bought.
		assertTrue(sent.get("signed_data").contains("\"productId\":\"gem2\""));
		assertFalse(sent.get("signature").isEmpty());
		assertEquals("2002", PreferencesUtils.getString(app, payV2.IGGID_KEY_ID));
	}

	@Test
	public void acceptedPaymentLeavesNoFile() {
		payV2.setIggID("2002");
		GameServers.acceptPayments = true;
		assertTrue(payV2.verifyPayment("data1", "sig1", activity));
		Map<String, String> sent = GameServers.requests(GameServers.PAY_PATH).get(0).fields;
		assertEquals("data1", sent.get("signed_data"));
		assertEquals("sig1", sent.get("signature"));
		assertEquals("2002", sent.get("u_id"));
		// A verified payment leaves no retry file behind.
		assertEquals(0, payFiles().length);
	}

	@Test
	public void refusedPaymentStaysAndIsRetriedWithItsTryCountRaised() throws Exception {
		assertFalse(payV2.verifyPayment("data2", "sig2", activity));
		// A refused payment is written to a retry file right away.
		assertEquals(1, payFiles().length);
		GameServers.await(GameServers.PAY_PATH, 2);
		// After one retry the file shows a try count of 1.
		await(() -> "data2&sig2&1".equals(CommonUtility.getFileText(payFiles()[0])));
		assertEquals("data2&sig2&1", CommonUtility.getFileText(payFiles()[0]));
	}

	@Test
	public void paymentAtTenTriesIsDroppedWithoutPost() throws Exception {
		File dir = new File(app.getCacheDir(), "payfile");
		dir.mkdirs();
		FileWriter writer = new FileWriter(new File(dir, "old.txt"));
		writer.write("data3&sig3&10");
		writer.close();
		payV2.starAutoPayByThread(app);
		// A file with ten tries is deleted and never posted.
		await(() -> payFiles().length == 0);
		assertEquals(0, payFiles().length);
		assertTrue(GameServers.requests(GameServers.PAY_PATH).isEmpty());
	}

	private File[] payFiles() {
		// listFiles returns null when the folder is missing, and that case counts as no files.
		File[] files = new File(app.getCacheDir(), "payfile").listFiles();
		return files == null ? new File[0] : files;
	}
}
