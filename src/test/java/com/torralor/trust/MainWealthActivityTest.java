/*
 * Robolectric tests for the Wealth article list, opened through the tab host or directly. Each
 * test waits on the main looper while the backend answers, then checks row counts, row text and
 * the toast that ends each load. The helper more taps the footer and waits until the toast count
 * grows, then reads the latest toast. Failure cases stop the backend through the shared rule,
 * switch the network off, or put a server that answers 503 in its place.
 */
package com.torralor.trust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.torralor.common.custom.PullDownView;
import com.torralor.common.network.GetDataFromNetWork;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Wealth tab lists articles from list.php, refreshes and pages. */
@RunWith(RobolectricTestRunner.class)
public class MainWealthActivityTest {

	/**
	 * Starts the backend before each test and stops it afterwards; a test that calls server.stop()
	 * itself relies on the second stop doing nothing once the server is null.
	 */
	@Rule
	public final Screens.Backend server = new Screens.Backend();

	@Test
	public void wealthTabLoadsRefreshesAndPagesArticles() throws Exception {
		Activity wealth = Screens.openTab(Screens.open(MainTabActivity.class, new Intent()), "Wealth");
		PullDownView pdv = wealth.findViewById(R.id.PullDownView);
		ListView list = pdv.getListView();
		// Waiting for an adapter gives the worker thread time to deliver the first page before any
		// rows are read.
		Screens.waitFor(() -> list.getAdapter() != null);
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("[示例财经网]信托产品收益率持续走高 年末资金面偏紧，集合信托平均预期收益率环比上升，房地产类产品收益居前。本文为第1期理财资讯。",
				Screens.rowText(list, 0));

		// The first more takes the list to 40 rows, with article 21 at row 20; the second more
		// shows NoNewData and leaves the count at 40.
		more(pdv, "已拉取20条信息");
		assertEquals(40, list.getAdapter().getCount());
		assertTrue(Screens.rowText(list, 20).endsWith("本文为第21期理财资讯。"));
		more(pdv, wealth.getString(R.string.NoNewData));
		assertEquals(40, list.getAdapter().getCount());

		// A drag from y=10 to y=110 within 20 ms pulls the list down, which reloads from the start
		// and drops it back to 20 rows.
		long t = SystemClock.uptimeMillis();
		pdv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pdv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 110, 0));
		pdv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 110, 0));
		Screens.waitFor(() -> list.getAdapter().getCount() == 20);

		// Pages back to 40 rows, then the title bar's right button must also reset the list to the
		// first 20, ending with article 20 at row 19.
		more(pdv, "已拉取20条信息");
		wealth.findViewById(R.id.TitleBar_Right).performClick();
		Screens.waitFor(() -> list.getAdapter().getCount() == 20);
		assertTrue(Screens.rowText(list, 19).endsWith("本文为第20期理财资讯。"));
	}

	@Test
	public void failedLoadsShowTheirToasts() throws Exception {
		// With the backend down the generic Exception toast appears; with no active network the
		// NetworkException toast appears instead, so the two failure paths show different texts.
		server.stop();
		Context app = RuntimeEnvironment.getApplication();
		Screens.open(MainWealthActivity.class, new Intent());
		Screens.waitFor(() -> app.getString(R.string.Exception).equals(ShadowToast.getTextOfLatestToast()));

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Screens.open(MainWealthActivity.class, new Intent());
		Screens.waitFor(() -> app.getString(R.string.NetworkException).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void moreAfterAnOfflineFirstLoadShowsTheList() throws Exception {
		// Goes offline and keeps the previous network so it can be restored after the failed first
		// load.
		NetworkInfo online = Screens.setNetwork(null);
		Activity wealth = Screens.open(MainWealthActivity.class, new Intent());
		PullDownView pdv = wealth.findViewById(R.id.PullDownView);
		Screens.waitFor(() -> ShadowToast.showedToast(wealth.getString(R.string.NetworkException)));
		Screens.setNetwork(online);
		// With the network back, more must load the first page itself, since the offline start
		// left no list.
		more(pdv, "已拉取20条信息");
		ListView list = pdv.getListView();
		assertEquals(20, list.getAdapter().getCount());
		// A row tap must start the detail screen; Robolectric records the started intent rather
		// than opening it.
		list.performItemClick(null, 0, 0);
		assertEquals(MainWealthDetailedActivity.class.getName(), shadowOf(wealth).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps the "more" footer and waits for the toast that ends the load. */
	private static void more(PullDownView pdv, String toast) {
		// Counting before the tap keeps a toast from an earlier load from satisfying the wait.
		int shown = ShadowToast.shownToastCount();
		// The footer is the last child of the PullDownView.
		pdv.getChildAt(pdv.getChildCount() - 1).performClick();
		Screens.waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aListTheServerRefusesIsNoListAndAFailedLoad() throws Exception {
		// With the backend down, a server answering every request with 503 takes its place;
		// getWealthList must return null and the screen must show the generic Exception toast.
		server.stop();
		HttpServer refusing = NotifyNumberServiceTest.answering(503);
		try {
			assertNull(new GetDataFromNetWork().getWealthList("ver=1.1.0&start=0&num=20"));
			Activity wealth = Screens.open(MainWealthActivity.class, new Intent());
			Screens.waitFor(() -> wealth.getString(R.string.Exception).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			refusing.stop(0);
		}
	}
}
