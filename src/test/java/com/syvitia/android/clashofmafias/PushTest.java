/*
 * Covers push registration and delivery, local alarms and the background service. GCM messages are
 * delivered to GCMIntentService, which reports arrival with status 2, or 5 within three minutes of
 * the line time, and posts a notification. Tapping that notification goes through MyReceiver to
 * col. localPush and ColService read "seconds&text" lines from mafia_notify_file.txt and turn the
 * ones still to come into alarms or notifications.
 */
package com.syvitia.android.clashofmafias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evnoMex.AlarmReceiver;
import com.evnoMex.localPush;

import example.GameServers;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class PushTest extends AppTestBase {

	@Test
	public void pushRegistrationPostsTheDeviceWithTheGcmId() throws Exception {
		// An operator name containing "&" must arrive whole as a single field.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("AT&T Mobile");
		ColNotify.registerNotify("1001", "g7");
		Map<String, String> sent = GameServers.await("/api/register_device.php", 1).get(0).fields;
		assertEquals("1001", sent.get("iggid"));
		assertEquals("g7", sent.get("g_id"));
		assertEquals(activity.m_regId, sent.get("d_regid"));
		assertEquals(IMEI, sent.get("d_imei"));
		assertEquals(MAC, sent.get("d_wifi_address"));
		assertEquals(ANDROID_ID, sent.get("d_android_id"));
		assertEquals("AT&T Mobile", sent.get("d_operator_name"));
		for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("registerNotify")) {
			// The IMEI may be sent in the request but never logged under registerNotify.
			assertFalse(line.msg, line.msg.contains(IMEI));
		}

		ColNotify.unRegisterNotify("1001");
		sent = GameServers.await("/api/unregister_device.php", 1).get(0).fields;
		assertEquals("1001", sent.get("iggid"));
		assertEquals(activity.m_regId, sent.get("d_regid"));
	}

	@Test
	public void pushRegistrationWithoutGcmIdSendsNothing() throws Exception {
		// Clearing the GCM preferences removes the stored registration id.
		app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().clear().commit();
		ColNotify.registerNotify("1001", "g7");
		Thread.sleep(500);
		assertTrue(GameServers.requests("/api/register_device.php").isEmpty());
	}

	@Test
	public void pushArrivalReportsAndNotifiesAndTheTapOpensTheGame() throws Exception {
		// With the line time set to 0, the push counts as arriving long after it.
		ReflectionHelpers.setStaticField(GCMIntentService.class, "s_Time", 0L); // no line time yet, as in a new process
		receivePush("q1");
		assertEquals("2", GameServers.await("/api/set_msg_opened.php", 1).get(0).fields.get("q_status"));
		Notification notification = awaitNotification(0);
		assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
		assertEquals("push q1", shadowOf(notification).getContentText());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MyReceiver.class.getName(), tap.getComponent().getClassName());
		assertEquals("q1", tap.getStringExtra("m_qid"));
		// m_line carries the same status that was reported on arrival.
		assertEquals("2", tap.getStringExtra("m_line"));

		shadowOf(app).clearNextStartedActivities();
		// Sending the saved intent runs MyReceiver, which starts col and reports status 5.
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(col.class.getName(), opened.getComponent().getClassName());
		assertEquals("q1", opened.getStringExtra("m_qid"));
		List<GameServers.Request> reports = GameServers.await("/api/set_msg_opened.php", 2);
		assertEquals("q1", reports.get(1).fields.get("qid"));
		assertEquals("5", reports.get(1).fields.get("q_status"));
	}

	@Test
	public void pushArrivingWithinThreeMinutesOfTheLineTimeCountsAsOpened() throws Exception {
		GCMIntentService.resetLineTime();
		// resetLineTime sets the line time to now.
		assertTrue(System.currentTimeMillis() - GCMIntentService.getLineTime() < 1000);
		receivePush("q2");
		assertEquals("5", GameServers.await("/api/set_msg_opened.php", 1).get(0).fields.get("q_status"));
		assertEquals("5", shadowOf(awaitNotification(0).contentIntent).getSavedIntent().getStringExtra("m_line"));
	}

	@Test
	public void localPushSchedulesFutureLinesAndClearsThem() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		new File("/mnt/sdcard/external-sd").mkdirs();
		FileWriter writer = new FileWriter("/mnt/sdcard/external-sd/mafia_notify_file.txt");
		// The line already past is skipped, leaving two alarms: one 100 s ahead and one 200 s
		// ahead.
		writer.write((now - 60) + "&gone\n" + (now + 100) + "&soon\n" + (now + 200) + "&later\n");
		writer.close();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

		localPush.pushBeg();
		assertEquals(2, alarms.getScheduledAlarms().size());
		// Which alarm comes first is not fixed, so either text is accepted.
		alarms.getScheduledAlarms().get(0).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		String text = shadowOf(notifications().getNotification(1)).getContentText().toString();
		assertTrue(text, text.equals("soon") || text.equals("later"));

		localPush.pushClear();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void alarmWithEmptyTextPostsNothing() {
		// Both an empty text and a missing one post no notification.
		new AlarmReceiver().onReceive(app, new Intent().putExtra(localPush.m_sTid, ""));
		new AlarmReceiver().onReceive(app, new Intent());
		assertNull(notifications().getNotification(1));
	}

	@Test
	public void colServicePostsTheLineThatComesDueAndStopsItself() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		int sleep = ReflectionHelpers.getStaticField(ColService.class, "m_sleepTime");
		try {
			// The service posts nothing at 10 o'clock: run it at about noon, local time.
			int offset = (36 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24;
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
			// A one-unit sleep makes the service check its lines quickly.
			ReflectionHelpers.setStaticField(ColService.class, "m_sleepTime", 1);
			FileWriter writer = new FileWriter(new File(app.getFilesDir(), "mafia_notify_file.txt"));
			// The line comes due two seconds from now.
			writer.write((System.currentTimeMillis() / 1000 + 2) + "&come back\n");
			writer.close();

			ServiceController<ColService> service = Robolectric.buildService(ColService.class).create().startCommand(0, 1);
			assertEquals("come back", shadowOf(awaitNotification(1)).getContentText());
			await(() -> shadowOf(service.get()).isStoppedBySelf());
			assertTrue(shadowOf(service.get()).isStoppedBySelf());
		} finally {
			TimeZone.setDefault(zone);
			ReflectionHelpers.setStaticField(ColService.class, "m_sleepTime", sleep);
		}
	}

	@Test
	public void notificationTapOpensTheGame() {
		CommonUtility.putNotification(app, 7, "hello");
		Notification notification = notifications().getNotification(7);
		assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
		// The notification uses the app icon, and tapping it relaunches col like the launcher
		// does.
		assertEquals(R.drawable.icon, notification.icon);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(col.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.hasCategory(Intent.CATEGORY_LAUNCHER));
	}

	private void receivePush(String qid) {
		// This is the GCM receive action, carrying the message text and its qid.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "push " + qid).putExtra("m_qid", qid);
		Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
	}

	private org.robolectric.shadows.ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private Notification awaitNotification(int id) throws InterruptedException {
		await(() -> notifications().getNotification(id) != null);
		return notifications().getNotification(id);
	}
}
