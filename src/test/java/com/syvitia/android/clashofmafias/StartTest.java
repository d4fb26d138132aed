/*
 * Checks in one Robolectric run what starting the activity leaves behind: col bound to the
 * activity with its helpers built, a GCM registration id held by the activity and handed to the
 * registration service it starts, a launcher shortcut broadcast, and a ColService start once the
 * activity is paused and stopped. The activity, col, app and controller are inherited from
 * AppTestBase.
 */
package com.syvitia.android.clashofmafias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void colStartsRegistersAndStartsColServiceWhenItStops() {
		assertSame(activity, col.getContext());
		assertNotNull(col.m_appHelp);
		assertNotNull(col.m_pay);
		assertNotNull(col.m_googleAccount);
		assertNotNull(col.m_exceptionHandler);
		assertFalse(activity.m_regId.isEmpty());
		assertEquals(GCMRegistrar.getRegistrationId(activity), activity.m_regId);
		// Robolectric's getNextStartedService removes the intent it returns, so the call after
		// stop gets the following start, not this one again.
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(activity.m_regId, registration.getStringExtra("registration_id"));

		boolean shortcut = false;
		for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
			shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction());
		}
		assertTrue(shortcut);

		controller.pause().stop();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ColService.class.getName(), service.getComponent().getClassName());
	}
}
