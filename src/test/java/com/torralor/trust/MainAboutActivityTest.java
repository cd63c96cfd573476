/*
 * Drives the about screen through the tab screen's More menu and through direct launches. It
 * checks the page URL, the dial intent, the WebView callbacks that switch between progress and
 * page, and the three ways to close. Page loading is simulated by calling the captured
 * WebViewClient and WebChromeClient directly.
 */
package com.torralor.trust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** More → about shows the about page, dials the service number and closes. */
@RunWith(RobolectricTestRunner.class)
public class MainAboutActivityTest {

	@Test
	public void moreAboutLoadsTheAboutPageAndDialsThePhone() throws Exception {
		MainTabActivity tab = Screens.open(MainTabActivity.class, new Intent());
		tab.findViewById(R.id.ControlBar_More).performClick();
		// The More tap shows a popup, and the test takes the most recent one the application
		// recorded.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.More_Menu_About_Txt).performClick();
		// Choosing an entry must dismiss the menu before the about screen starts.
		assertFalse(menu.isShowing());
		MainAboutActivity about = (MainAboutActivity) Screens.openStarted(shadowOf(tab).getNextStartedActivity());

		assertEquals("关于我们", ((TextView) about.findViewById(R.id.TitleBar_Title)).getText().toString());
		WebView page = about.findViewById(R.id.main_about);
		// The expected URL carries the app version as a query parameter.
		assertEquals("http://wm2.finance.example/index.php/android/about?&ver=v1.1.0", shadowOf(page).getLastLoadedUrl());

		about.findViewById(R.id.TitleBar_Right).performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		// ACTION_DIAL only fills in the dialer; the number is the phone string resource with a
		// tel: prefix.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + about.getString(R.string.phone), dial.getData().toString());
	}

	@Test
	public void pageShowsOnlyWhenLoadedAndAnErrorLeavesAToast() {
		MainAboutActivity about = Screens.open(MainAboutActivity.class, new Intent());
		WebView page = about.findViewById(R.id.main_about);
		View progress = about.findViewById(R.id.loading_process_dialog_progressBar);
		String url = shadowOf(page).getLastLoadedUrl();

		shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(View.GONE, page.getVisibility());
		// Progress 100 is the signal that the page finished, which swaps the spinner for the page.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.VISIBLE, page.getVisibility());

		// An error after loading hides both views and shows the NoWebDataException message as a
		// toast.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host lookup", url);
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.GONE, page.getVisibility());
		assertEquals(about.getString(R.string.NoWebDataException), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void titleLeftButtonAndBackClose() {
		// 0 is not a view id here; in that round the back key is sent instead of a click, and each
		// round opens a fresh screen.
		for (int id : new int[] { R.id.TitleBar_Title, R.id.TitleBar_Left, 0 }) {
			MainAboutActivity about = Screens.open(MainAboutActivity.class, new Intent());
			if (id == 0) {
				about.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} else {
				about.findViewById(id).performClick();
			}
			assertTrue(about.isFinishing());
		}
	}
}
