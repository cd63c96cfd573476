/*
 * Robolectric tests for NotifyNumberService, which gets a count of products added since the last
 * visit and posts or cancels one notice keyed by R.string.app_name. The visit time goes into the
 * TRUST preferences under prevAddTime before the service starts. startService plays the system's
 * part, creating the service and delivering one start command. startAndFinishRound also finds the
 * new timer and worker threads by name and runs one round through, so a test can check that
 * nothing was posted. Other tests cover the receivers that start or bind the service, and the
 * count request after 503 answers.
 */
package com.torralor.trust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torralor.common.network.GetDataFromNetWork;
import com.torralor.receiver.BootReceiver;
import com.torralor.receiver.TimeReceiver;
import com.torralor.service.NotifyNumberService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The new-product notice of NotifyNumberService, and the receivers that start it. */
@RunWith(RobolectricTestRunner.class)
public class NotifyNumberServiceTest {

	/**
	 * Backend up for each test; countIsAskedAgainAfterServerErrors stops it and starts it again by
	 * hand.
	 */
	@Rule
	public final Screens.Backend server = new Screens.Backend();
	private Application app;
	private NotificationManager notes;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void tabScreenStartsServiceThatNotifiesProductsAddedSinceTheVisit() throws Exception {
		Screens.open(MainTabActivity.class, new Intent());
		// The tab screen's start request is only recorded, so it is handed to startService here.
		startService(shadowOf(app).getNextStartedService());
		Screens.waitFor(() -> !shadowOf(notes).getAllNotifications().isEmpty());

		// the visit time is now: only P1005, P1018 and P1030 (2098/2099) are newer
		List<Notification> shown = shadowOf(notes).getAllNotifications();
		// Three newer products make a single notice, titled with the app name, rather than one per
		// product.
		assertEquals(1, shown.size());
		Notification notice = shadowOf(notes).getNotification(R.string.app_name);
		assertEquals(app.getString(R.string.app_name), notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("有3款新产品上线", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Opening the notice's intent must bring up the tab screen.
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertTrue(Screens.openStarted(open) instanceof MainTabActivity);
	}

	@Test
	public void noNewProductsCancelsTheShownNotice() {
		// A visit time later than every product makes the count zero.
		visitedAt("2100-01-01 00:00:00");
		// a notice from an earlier round, queued to show after onCreate has cleared the old ones
		new Handler(Looper.getMainLooper()).post(() -> notes.notify(R.string.app_name,
				new Notification.Builder(app).setSmallIcon(R.drawable.icon).setContentText("有3款新产品上线").build()));
		startService(new Intent(app, NotifyNumberService.class));

		// Only a cancel by the service can empty the list once the queued notice has been posted.
		Screens.waitFor(() -> shadowOf(notes).getAllNotifications().isEmpty());
	}

	@Test
	public void withoutWifiItAsksNothing() {
		visitedAt("2013-01-01 00:00:00");
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is marked disconnected while the visit time is old enough for a count; an empty
		// list after the full round shows that no notice came from the check.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, false));
		startAndFinishRound(new Intent(app, NotifyNumberService.class));

		assertTrue(shadowOf(notes).getAllNotifications().isEmpty());
	}

	@Test
	public void bootAndClockTickStartTheServiceOtherActionsDoNot() {
		// Clears start requests left over from setup, so the next assertion sees only the
		// broadcast's.
		drainStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		ShadowLooper.idleMainLooper();
		assertStartedNotifyService();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertStartedNotifyService();

		// Each receiver ignores the other's action: nothing new is started.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
		new TimeReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void clockTicksBindTheServiceOnce() {
		// Two ticks must leave a single binding: the second tick must not bind again.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		ShadowLooper.idleMainLooper();
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
	}

	@Test
	public void countIsAskedAgainAfterServerErrors() throws Exception {
		server.stop();
		HttpServer failing = answering(503);
		try {
			// Three calls in a row each get 503 and must return null; once the backend is back,
			// the next call must give a count of 3, so errors leave nothing stuck.
			for (int i = 0; i < 3; i++) {
				assertNull(GetDataFromNetWork.getInstance().getNewerCount(new Date()));
			}
		} finally {
			failing.stop(0);
		}
		server.start();
		assertEquals("3", GetDataFromNetWork.getInstance().getNewerCount(new Date()).getCount());
	}

	/** In the stand-in's place: a server that answers every request with this status and a short page. */
	static HttpServer answering(int status) throws IOException {
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		other.createContext("/", ex -> {
			byte[] page = "<h1>busy</h1>".getBytes(StandardCharsets.UTF_8);
			// The declared length matches the page's bytes, and closing the exchange ends the
			// response.
			ex.sendResponseHeaders(status, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		other.start();
		return other;
	}

	private void visitedAt(String time) {
		// commit writes synchronously, so the value is in place before the service reads it.
		app.getSharedPreferences("TRUST", 0).edit().putString("prevAddTime", time).commit();
	}

	/** What the system does with a start request: creates the service and hands it the intent. */
	private static void startService(Intent request) {
		assertEquals(NotifyNumberService.class.getName(), request.getComponent().getClassName());
		// startCommand(0, 1): no flags and start id 1.
		Robolectric.buildService(NotifyNumberService.class, request).create().startCommand(0, 1);
	}

	/** Starts the service and runs its first round to the end: the timer's tick, the worker's check, its answer. */
	private static void startAndFinishRound(Intent request) {
		// Threads alive before the start, so that the service's new ones can be told apart.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		startService(request);
		Thread timer = null;
		Thread worker = null;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// The timer thread is recognised by its Timer- prefix and the worker by its exact
			// name; threads from earlier tests are excluded by the before set.
			if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
				timer = thread;
			} else if (!before.contains(thread) && thread.getName().equals("NotifyNumberService")) {
				worker = thread;
			}
		}
		// the timer ticks at once, then waits an hour for the next tick
		Thread ticked = timer;
		// TIMED_WAITING means the first tick has run and the timer sleeps until the next. The main
		// looper, the worker's looper and the main looper again are then run in that order, so the
		// check's answer reaches the main thread.
		Screens.waitFor(() -> ticked.getState() == Thread.State.TIMED_WAITING);
		ShadowLooper.idleMainLooper();
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper.getThread() == worker) {
				shadowOf(looper).idle();
			}
		}
		ShadowLooper.idleMainLooper();
	}

	private void assertStartedNotifyService() {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotifyNumberService.class.getName(), started.getComponent().getClassName());
		drainStartedServices();
	}

	private void drainStartedServices() {
		// The empty body is intended: each call removes one recorded start request until none
		// remain.
		while (shadowOf(app).getNextStartedService() != null) {
		}
	}
}
