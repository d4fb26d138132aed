/*
 * Covers crash reporting, link opening, the back key, Google accounts and install referrers. Crash
 * tests write a Java error log (type 0) or a dump file (type 1) and then check three things: the
 * progress dialog, the fields posted to /bugcollect.php, and that sent dumps are moved to a .bak
 * file. The other tests drive url, GoogleAccount and broadcast receivers directly and read the
 * results from started intents, jniCallback fields and log tags.
 */
package com.syvitia.android.clashofmafias;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.util.Base64;

import example.GameServers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class CrashLinksTest extends AppTestBase {
	/**
	 * Folder the crash handler looks in for dump files.
	 */
	static final String DUMPS = "/mnt/sdcard/external-sd/";

	@Test
	public void errorLogIsGzippedAndPostedUnderTheDialog() throws Exception {
		// The handler writes its files only when external storage is reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		col.m_exceptionHandler.sendLogAndCash("java crash message", 0, activity);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.chashTitle), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.chashConten), shadowOf(dialog).getMessage());

		Map<String, String> sent = GameServers.await("/bugcollect.php", 1).get(0).fields;
		assertEquals("1", sent.get("version"));
		assertEquals(IMEI, sent.get("name"));
		assertEquals("java", sent.get("memo"));
		// data holds the log gzipped and then Base64-encoded. Unpacking it must give back the
		// message.
		assertTrue(gunzipped(sent.get("data")).contains("java crash message"));
		File log = new File(Environment.getExternalStorageDirectory(), "data/" + app.getPackageName() + "/debug/live_crash.gz");
		// The posted bytes are exactly the gzip file kept on storage.
		assertArrayEquals(Files.readAllBytes(log.toPath()), Base64.decode(sent.get("data"), Base64.DEFAULT));
		awaitDismissed(dialog);
		// Once the dialog is gone the handler kills its own process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// The game hands a call stack of its own to sendLog: it goes the same way, as the error log.
		String callStack = "java.lang.IllegalStateException: game\n\tat com.game.Main.run(Main.java:7)";
		UncaughtExceptionHandler.sendLog(callStack, activity);
		assertTrue(gunzipped(GameServers.await("/bugcollect.php", 2).get(1).fields.get("data")).contains(callStack));
	}

	@Test
	public void dumpIsZippedThenPostedOrArchived() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dump = writeDump("one.dmp");
		col.m_exceptionHandler.sendLogAndCash(dump.getPath(), 1, activity);
		awaitDismissed((ProgressDialog) ShadowDialog.getLatestDialog());
		assertArchived(dump);
		// The zip is written at the dump folder's path with "live_crash.zip" appended directly.
		ZipFile zip = new ZipFile("/mnt/sdcard/external-sdlive_crash.zip");
		assertNotNull(zip.getEntry("one.dmp"));
		zip.close();

		// A dump is posted only while the clock's milliseconds mod 1024 are under 170: each try starts
		// as that window opens. What is posted is the zip as written.
		for (int i = 0; i < 5 && GameServers.requests("/bugcollect.php").isEmpty(); i++) {
			dump = writeDump("one.dmp");
			// Waits for the start of a 1024 ms cycle. For example, at 1030 ms the value 1030 %
			// 1024 = 6 passes, which leaves about 160 ms of the 170 ms window for the send.
			while (System.currentTimeMillis() % 1024 > 10) {
				Thread.sleep(1);
			}
			// sendCash is private, so it is called by reflection.
			ReflectionHelpers.callStaticMethod(UncaughtExceptionHandler.class, "sendCash",
					ClassParameter.from(String.class, dump.getPath()), ClassParameter.from(Context.class, activity));
		}
		byte[] posted = Base64.decode(GameServers.requests("/bugcollect.php").get(0).fields.get("b_info"), Base64.DEFAULT);
		// b_info carries the zip file Base64-encoded, byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("/mnt/sdcard/external-sdlive_crash.zip")), posted);
	}

	@Test
	public void storedDumpsAreSentWithoutDialog() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File first = writeDump("first.dmp");
		File second = writeDump("second.dmp");
		col.m_exceptionHandler.autoSendLog();
		// Both dumps are archived asynchronously, so the test waits for their .bak files.
		await(() -> new File(first + ".bak").exists() && new File(second + ".bak").exists());
		assertArchived(first);
		assertArchived(second);
		// Dumps sent at startup show no progress dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void linksOpenAViewerOrAMailApp() {
		url.openUrl("market://details?id=com.syvitia.android.clashofmafias");
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The market link opens with a new task because url may start it from a non-activity
		// context.
		assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		url.openUrl("mailto:help@push.example");
		assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
		url.openUrl("http://push.example/news");
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://push.example/news", web.getDataString());
	}

	@Test
	public void backKeyIsInjectedFromTheGameThread() throws Exception {
		// Robolectric's input manager takes the injected key and drops it, so no activity sees it:
		// what shows is that the key went through Instrumentation without an error.
		final Throwable[] error = new Throwable[1];
		Thread game = new Thread() {
			public void run() {
				try {
					// Called from a thread other than the main thread, the way the game calls it.
					url.postMessageBack();
				} catch (Throwable e) {
					error[0] = e;
				}
			}
		};
		game.start();
		game.join(10000);
		assertNull(error[0]);
		// The key injection logs exactly one line under this tag.
		assertEquals(1, ShadowLog.getLogsForTag("postMessageDo").size());
	}

	@Test
	public void googleAccountNamesAndTokenErrorReachTheGame() throws Exception {
		col.m_googleAccount.getAccountNames();
		// With no accounts the game is handed an empty string.
		assertEquals("", col.m_jniCallback.googleAccountsInfo);
		shadowOf(AccountManager.get(app)).addAccount(new Account("a@gmail.com", "com.google"));
		shadowOf(AccountManager.get(app)).addAccount(new Account("b@gmail.com", "com.google"));
		col.m_googleAccount.getAccountNames();
		// Account names are joined with "#" in the order the account manager returns them.
		assertEquals("a@gmail.com#b@gmail.com", col.m_jniCallback.googleAccountsInfo);

		// Without Play services the client library's GoogleAuthException carries no message: the
		// game is handed that null.
		col.m_googleAccount.fetchToken("a@gmail.com");
		// The third jniCallback log line is the token error passed to the game.
		await(() -> ShadowLog.getLogsForTag("jniCallback").size() >= 3);
		assertEquals("setGoogleTokenErrMsg null", ShadowLog.getLogsForTag("jniCallback").get(2).msg);
		assertNull(col.m_jniCallback.googleToken);
	}

	@Test
	public void installReferrerReachesTheThreeAdReceivers() {
		// Setting the package limits the broadcast to this app's receivers.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source=test"));
		shadowOf(Looper.getMainLooper()).idle();
		for (String tag : new String[] {"LineFreeCoinsReceiver", "AdXAppTracker", "ReferrerReceiver"}) {
			// The first log of each receiver tag shows the referrer it received.
			assertEquals(tag, "referrer utm_source=test", ShadowLog.getLogsForTag(tag).get(0).msg);
		}
	}

	private File writeDump(String name) throws Exception {
		// Removes a .bak left by an earlier run so that assertArchived checks this run's move.
		new File(DUMPS + name + ".bak").delete();
		FileWriter writer = new FileWriter(DUMPS + name);
		writer.write("dump " + name);
		writer.close();
		return new File(DUMPS + name);
	}

	private void assertArchived(File dump) {
		assertFalse(dump.exists());
		// The dump's text must now be in the .bak file and the original must be gone. The .bak is
		// then deleted for the next write.
		assertEquals("dump " + dump.getName(), CommonUtility.getFileText(dump + ".bak"));
		new File(dump + ".bak").delete();
	}

	private static String gunzipped(String data) throws Exception {
		GZIPInputStream log = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
		// The \A delimiter matches only at the start of input, so next returns the whole stream as
		// one token.
		return new Scanner(log).useDelimiter("\\A").next();
	}

	private void awaitDismissed(final ProgressDialog dialog) throws InterruptedException {
		await(() -> !dialog.isShowing());
		assertFalse(dialog.isShowing());
	}
}
