package com.torralor.trust;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

import stubserver.BackendServer;

/** Drives the screens the way the phone would: runs the main looper while the app's worker threads do their part. */
public final class Screens {

	private Screens() {
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("screen did not get there in 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the activity that a started-activity intent names, as the system would. */
	public static Activity openStarted(Intent intent) throws ClassNotFoundException {
		return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** The host's part of TabHost: Robolectric records the tab's intent, this starts its activity. */
	public static Activity openTab(TabActivity host, String tag) throws ClassNotFoundException {
		ShadowTabHost tabs = shadowOf(host.getTabHost());
		return openStarted(shadowOf(tabs.getSpecByTag(tag)).getContentAsIntent());
	}

	/** Sets the phone's active network (null: offline) and returns the one it had. */
	public static NetworkInfo setNetwork(NetworkInfo network) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo had = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(network);
		return had;
	}

	/** The text of each row the list shows, one view at a time. */
	public static String rowText(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		StringBuilder text = new StringBuilder();
		collect(row, text);
		return text.toString().trim();
	}

	private static void collect(View view, StringBuilder text) {
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append(' ');
		} else if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}

	/** The backend stand-in, up for each test: {@code @Rule public final Screens.Backend server = new Screens.Backend();} */
	public static class Backend extends ExternalResource {
		private BackendServer server;

		@Override
		protected void before() throws Exception {
			start();
		}

		@Override
		protected void after() {
			stop();
		}

		public void start() throws Exception {
			server = BackendServer.start();
		}

		/** Takes the server down, so that a test can see the app's failure path. */
		public void stop() {
			if (server != null) {
				server.stop();
				server = null;
			}
		}
	}
}
