/*
 * Drives the splash screen with Robolectric's main looper, moving virtual time forward to pin down
 * when the screen hands over. One case waits for the start message, then checks that nothing has
 * started at 2.9 s and that at 3 s the tab screen has started and the splash is finishing. One
 * case clears the active network and checks that the network error text stays and nothing starts,
 * even after 10 s. One case presses back after 1 s, destroys the screen and checks that no start
 * follows later.
 */
package com.torralor.trust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The splash checks the network, then hands over to the tab screen. */
@RunWith(RobolectricTestRunner.class)
public class MainSplashActivityTest {

	@Test
	public void withNetworkShowsStartMessageAndOpensTabScreenAfterThreeSeconds() {
		MainSplashActivity splash = Screens.open(MainSplashActivity.class, new Intent());
		TextView info = splash.findViewById(R.id.MainSplashActivity_Info);
		Screens.waitFor(() -> info.getText().toString().equals(splash.getString(R.string.msg_app_start)));

		// Idling to 2900 ms rather than straight to 3000 ms shows the handover is not early: a
		// timer that fired any time before this point would leave a started intent to find.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The extra 100 ms brings the total to exactly 3000 ms, so the handover has to fall after
		// 2900 ms and no later than 3000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withoutNetworkTheNetworkExceptionTextStays() {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// A null active network info is what makes the splash's connectivity check read as
		// offline. Robolectric builds a fresh application for each test, so this only affects this
		// case.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainSplashActivity splash = Screens.open(MainSplashActivity.class, new Intent());
		TextView info = splash.findViewById(R.id.MainSplashActivity_Info);
		Screens.waitFor(() -> info.getText().toString().equals(splash.getString(R.string.NetworkException)));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(splash.getString(R.string.NetworkException), info.getText().toString());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}

	@Test
	public void backBeforeThreeSecondsClosesTheSplashWithoutOpeningTheTabScreen() {
		ActivityController<MainSplashActivity> controller = Robolectric.buildActivity(MainSplashActivity.class, new Intent()).setup();
		MainSplashActivity splash = controller.get();
		TextView info = splash.findViewById(R.id.MainSplashActivity_Info);
		Screens.waitFor(() -> info.getText().toString().equals(splash.getString(R.string.msg_app_start)));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		splash.onBackPressed();
		assertTrue(splash.isFinishing());
		// The screen is paused, stopped and destroyed before idling past the 3 s mark, so a
		// handover still queued would have to fire after destruction for the null check below to
		// fail.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
