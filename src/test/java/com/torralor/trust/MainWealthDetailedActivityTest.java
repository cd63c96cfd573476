/*
 * Robolectric tests for the wealth detail screen, opened by tapping a row on the first page of the
 * Wealth tab, which the Before method opens and waits on. Each tap opens the detail activity from
 * the recorded intent, so one test can hold several detail screens at once. Arrow clicks and
 * horizontal flings, fed straight to the WebView's touch listener, step between articles. Steps
 * are checked through the last URL the WebView loaded and the toast shown at either end of the
 * list. The font popup's marked size, the saved FontSize preference and the vibration on a long
 * press are checked too.
 */
package com.torralor.trust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torralor.common.custom.PullDownView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The wealth detail steps through the articles, sets the font size and vibrates on a long press. */
@RunWith(RobolectricTestRunner.class)
public class MainWealthDetailedActivityTest {
	/**
	 * Toast texts for stepping past the first and the last article, and the article URL prefix to
	 * which the id is appended.
	 */
	private static final String FIRST = "已经是第一篇，没有上一篇。", LAST = "已经是最后一篇，没有下一篇。",
			ARTICLE = "http://shell.example/android/article.php?id=";
	@Rule
	public final Screens.Backend server = new Screens.Backend();
	private Activity wealth;
	private ListView list;

	@Before
	public void openWealthTab() throws Exception {
		wealth = Screens.openTab(Screens.open(MainTabActivity.class, new Intent()), "Wealth");
		list = ((PullDownView) wealth.findViewById(R.id.PullDownView)).getListView();
		Screens.waitFor(() -> list.getAdapter() != null);
	}

	@Test
	public void arrowsAndFlingsStepThroughTheListWithToastsAtTheEnds() throws Exception {
		// Row 0 loads id 501, and the last row, 19, loads 520, so a row's id here is 501 plus its
		// position.
		Activity first = tap(0);
		WebView web = first.findViewById(R.id.wealth_detail);
		assertEquals(ARTICLE + 501, shadowOf(web).getLastLoadedUrl());
		// At the first article, a left arrow and a rightward fling (x from 100 to 400) each show
		// FIRST and leave the URL at 501.
		step(first.findViewById(R.id.arrow_left)::performClick, FIRST);
		step(() -> fling(web, 100, 400), FIRST);
		assertEquals(ARTICLE + 501, shadowOf(web).getLastLoadedUrl());
		first.findViewById(R.id.arrow_right).performClick();
		// One right arrow and one leftward fling each advance by one article, from 501 to 503.
		fling(web, 400, 100);
		assertEquals(ARTICLE + 503, shadowOf(web).getLastLoadedUrl());

		// A fresh detail screen for the last row: the right arrow and a leftward fling show LAST,
		// and two backward steps take 520 to 518.
		Activity last = tap(19);
		WebView lastWeb = last.findViewById(R.id.wealth_detail);
		step(last.findViewById(R.id.arrow_right)::performClick, LAST);
		step(() -> fling(lastWeb, 400, 100), LAST);
		assertEquals(ARTICLE + 520, shadowOf(lastWeb).getLastLoadedUrl());
		fling(lastWeb, 100, 400);
		last.findViewById(R.id.arrow_left).performClick();
		assertEquals(ARTICLE + 518, shadowOf(lastWeb).getLastLoadedUrl());
	}

	@Test
	public void fontPopupSavesAndAppliesTheSizeAndLongPressVibrates() throws Exception {
		Activity detail = tap(3);
		WebView web = detail.findViewById(R.id.wealth_detail);
		// A detail screen opened before any choice starts at NORMAL, with font_n marked.
		assertEquals(TextSize.NORMAL, web.getSettings().getTextSize());
		View popup = openFontPopup(detail, R.id.font_n);
		// Picking the big size closes the popup, applies LARGER and saves 3 under FontSize in the
		// TRUST preferences.
		popup.findViewById(R.id.font_b).performClick();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals(TextSize.LARGER, web.getSettings().getTextSize());
		assertEquals(3, detail.getSharedPreferences("TRUST", Context.MODE_PRIVATE).getInt("FontSize", 0));
		openFontPopup(detail, R.id.font_b).findViewById(R.id.font_s).performClick();
		assertEquals(TextSize.SMALLER, web.getSettings().getTextSize());

		// A detail screen opened afterwards reads the saved size back: SMALLER is applied and
		// font_s is marked.
		Activity next = tap(4);
		assertEquals(TextSize.SMALLER, ((WebView) next.findViewById(R.id.wealth_detail)).getSettings().getTextSize());
		openFontPopup(next, R.id.font_s);

		// A DOWN event alone does not vibrate; advancing the main looper by the long-press timeout
		// starts a 50 ms vibration.
		Vibrator vibrator = (Vibrator) detail.getSystemService(Context.VIBRATOR_SERVICE);
		long t = SystemClock.uptimeMillis();
		shadowOf(web).getOnTouchListener().onTouch(web, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		assertFalse(shadowOf(vibrator).isVibrating());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
	}

	private Activity tap(int row) throws Exception {
		// Robolectric records the started intent instead of opening the activity, so the intent is
		// taken from the wealth tab and opened here.
		shadowOf(list).performItemClick(row);
		return Screens.openStarted(shadowOf(wealth).getNextStartedActivity());
	}

	/** Opens the font popup and checks that only the given size is marked. */
	private static View openFontPopup(Activity detail, int marked) {
		// The popup is read back as the latest one the application shadow recorded.
		detail.findViewById(R.id.TitleBar_RightBtn2).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		for (int id : new int[] { R.id.font_b, R.id.font_n, R.id.font_s }) {
			// Each of the three size buttons is checked: only the marked one has
			// font_set_select_bg as its background resource.
			int bg = shadowOf(popup.getContentView().findViewById(id).getBackground()).getCreatedFromResId();
			assertEquals(id == marked, bg == R.drawable.font_set_select_bg);
		}
		return popup.getContentView();
	}

	/** A horizontal fling, fed to the WebView's touch listener. */
	private static void fling(WebView web, float fromX, float toX) {
		// The listener is called directly, bypassing view dispatch; DOWN, MOVE and UP come 20 ms
		// apart on one line with the MOVE at the midpoint, so 100 to 400 is a rightward fling.
		View.OnTouchListener touch = shadowOf(web).getOnTouchListener();
		long t = SystemClock.uptimeMillis();
		touch.onTouch(web, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		touch.onTouch(web, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		touch.onTouch(web, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	private static void step(Runnable action, String toast) {
		// The count must grow by exactly one with no looper run in between, so the toast has to be
		// shown synchronously by the action.
		int shown = ShadowToast.shownToastCount();
		action.run();
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
