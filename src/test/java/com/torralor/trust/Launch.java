/*
 * Boots the app under Robolectric with the local BackendServer answering requests, and prints each
 * step instead of asserting. The splash opens from the launcher intent and is left to hand over to
 * the tab screen, and then the Trust tab's list is printed row by row.
 */
package com.torralor.trust;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torralor.common.custom.PullDownView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

/**
 * The app's start, with Robolectric as the phone and the backend stand-in as the server:
 * resolves the launcher intent, lets the splash hand over, and prints what the tab screen shows.
 * Run with the README's start command; it is not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		// The server starts before any screen opens and is stopped in the finally block even if a
		// step throws.
		BackendServer server = BackendServer.start();
		try {
			Context app = RuntimeEnvironment.getApplication();
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(app.getPackageName());
			// Takes the first activity that answers the launcher intent; the call throws if none
			// is declared.
			ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
			main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
			Activity splash = Screens.openStarted(main);
			TextView info = splash.findViewById(R.id.MainSplashActivity_Info);
			// Waits until the splash replaces the check-network message with its real status text.
			Screens.waitFor(() -> !info.getText().toString().equals(splash.getString(R.string.msg_check_network)));
			System.out.println("[splash] " + info.getText());
			// Advances the main looper three seconds so that delayed work queued by the splash
			// runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent next = shadowOf(splash).getNextStartedActivity();
			System.out.println("[splash] finished: " + splash.isFinishing() + ", opens " + next.getComponent().getShortClassName());

			MainTabActivity tabs = (MainTabActivity) Screens.openStarted(next);
			// The three content tabs are radio buttons, while More is a plain TextView with no
			// checked state.
			for (int id : new int[] { R.id.ControlBar_Trust, R.id.ControlBar_Wealth, R.id.ControlBar_Attention }) {
				RadioButton button = tabs.findViewById(id);
				System.out.println("[tab bar] " + button.getText() + (button.isChecked() ? " (checked)" : ""));
			}
			System.out.println("[tab bar] " + ((TextView) tabs.findViewById(R.id.ControlBar_More)).getText());
			System.out.println("[tab] current: " + tabs.getTabHost().getCurrentTabTag());

			Activity trust = Screens.openTab(tabs, "Trust");
			ListView list = ((PullDownView) trust.findViewById(R.id.PullDownView)).getListView();
			// Polls until the screen has given the list an adapter, which the row loop below
			// needs.
			Screens.waitFor(() -> list.getAdapter() != null);
			System.out.println("[" + ((TextView) trust.findViewById(R.id.TitleBar_Title)).getText() + "] "
					+ list.getAdapter().getCount() + " rows");
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println("  " + Screens.rowText(list, i));
			}
		} finally {
			server.stop();
		}
	}
}
