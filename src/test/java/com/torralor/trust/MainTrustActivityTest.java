/*
 * Exercises the Trust tab's pull-down list against the per-test backend rule. It covers the first
 * page and paging through the footer, the new-product icon, pull-to-refresh driven by synthetic
 * touch events, every sort option in the title-bar popup, and the messages for an empty result, a
 * stopped server and no network. The helpers treat child 0 of the PullDownView as the header and
 * its last child as the footer, and the checks depend on those positions. touch sends one
 * MotionEvent at x 50 and a given y. pull sends a down at y 10 and then a move and an up at the
 * same y, so the drag distance is toY minus 10.
 */
package com.torralor.trust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torralor.common.custom.PullDownView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Trust tab's list (pages, pull-down refresh, new icon, messages) and its sort popup. */
@RunWith(RobolectricTestRunner.class)
public class MainTrustActivityTest {

	/**
	 * Each test gets its own backend, which the server-down case stops and restarts partway
	 * through.
	 */
	@Rule
	public final Screens.Backend server = new Screens.Backend();

	@Test
	public void trustTabPagesRefreshesAndMarksNewProducts() throws Exception {
		PullDownView pdv = trustTab().findViewById(R.id.PullDownView);
		ListView list = pdv.getListView();
		// The first page holds 20 rows. The later count of 36 means the second page brings 16, and
		// the third request brings no rows and shows a toast.
		assertEquals(20, list.getCount());
		assertEquals("癸酉信托·锦程9号工商企业流动资金信托 投资门槛:1000万元 期限:36个月 收益:11%", Screens.rowText(list, 0));
		// P1018, P1005 and P1030 were added after the visit time the tab screen saved, the fourth row before it
		for (int i = 0; i < 4; i++) {
			// getView with a null convertView builds a fresh row, so recycled views cannot affect
			// the icon check. The check expects a left drawable for exactly the first three rows.
			assertEquals(i < 3, icon(list.getAdapter().getView(i, null, list)) != null);
		}
		// The header is hidden while the list is at rest.
		assertEquals(View.GONE, pdv.getChildAt(0).getVisibility());
		assertEquals("更多", footerText(pdv));

		footer(pdv).performClick();
		// The loading text is checked before any waiting, so the footer has to switch as soon as
		// it is clicked, before the page arrives.
		assertEquals("加载中...", footerText(pdv));
		Screens.waitFor(() -> list.getCount() == 36);
		assertEquals("乙亥信托·鑫源5号股权投资集合信托 投资门槛:200万元 期限:36个月 收益:15%", Screens.rowText(list, 20));
		assertEquals("更多", footerText(pdv));
		footer(pdv).performClick();
		// After the third request the list stays at 36 rows, so an empty page is reported by the
		// toast and does not clear the list.
		Screens.waitFor(() -> ShadowToast.showedToast(pdv.getContext().getString(R.string.NoNewData)));
		assertEquals(36, list.getCount());

		touch(pdv, MotionEvent.ACTION_DOWN, 10);
		// Going down at y 10 and moving to 40 is a 30-pixel drag. That is enough to show the
		// header with its first hint but not enough to arm a refresh.
		touch(pdv, MotionEvent.ACTION_MOVE, 40);
		assertEquals(View.VISIBLE, pdv.getChildAt(0).getVisibility());
		assertEquals("下拉可以刷新", headerText(pdv, R.id.pulldown_header_text));
		// At y 110 the drag is 100 pixels and the header text switches to the release hint. The
		// next test's 40-pixel pull does not refresh, so the threshold lies somewhere between 40
		// and 100 pixels.
		touch(pdv, MotionEvent.ACTION_MOVE, 110);
		assertEquals("松开可以刷新", headerText(pdv, R.id.pulldown_header_text));
		touch(pdv, MotionEvent.ACTION_UP, 110);
		assertEquals("正在刷新…", headerText(pdv, R.id.pulldown_header_text));
		// A refresh reloads only the first page, so the count drops from 36 back to 20.
		Screens.waitFor(() -> list.getCount() == 20);
		assertEquals(View.GONE, pdv.getChildAt(0).getVisibility());
		assertEquals("下拉可以刷新", headerText(pdv, R.id.pulldown_header_text));
		// Only the prefix of the date line is checked, because the rest of it holds the refresh
		// time.
		assertTrue(headerText(pdv, R.id.pulldown_header_date).startsWith("更新于: "));
	}

	@Test
	public void eachSortButtonRefreshesTheListInItsOrder() throws Exception {
		Activity trust = trustTab();
		ListView list = ((PullDownView) trust.findViewById(R.id.PullDownView)).getListView();
		// A sign of -1 means no row may exceed the row above it in the threshold column, so the
		// money sort must be descending.
		sortTo(trust, list, R.id.pop_trust_sort_money, "甲子信托·恒富1号股权投资集合信托", "投资门槛:", -1);
		// the recycled top row showed new P1018 before; P1001 carries no icon
		assertNull(icon(list.getChildAt(0)));
		// The asc and desc buttons keep the column chosen last and set only its direction. After
		// money, asc makes thresholds rise. Date on its own makes terms rise, and desc then makes
		// them fall.
		sortTo(trust, list, R.id.pop_trust_sort_asc, "壬申信托·金鼎6号矿产能源收益权信托", "投资门槛:", 1);
		sortTo(trust, list, R.id.pop_trust_sort_date, "乙丑信托·泰和8号矿产能源收益权信托", "期限:", 1);
		sortTo(trust, list, R.id.pop_trust_sort_desc, "甲戌信托·恒富2号房地产投资信托计划", "期限:", -1);
		sortTo(trust, list, R.id.pop_trust_sort_profit, "壬申信托·金鼎6号矿产能源收益权信托", "收益:", -1);
		sortTo(trust, list, R.id.pop_trust_sort_asc, "辛未信托·安泰5号股权投资集合信托", "收益:", 1);
		// default: newest first again, descending
		sortTo(trust, list, R.id.pop_trust_sort_default, "癸酉信托·锦程9号工商企业流动资金信托", "投资门槛:", 0);
		// The top row's icon comes back because the newest product heads the list again.
		assertNotNull(icon(list.getChildAt(0)));
	}

	@Test
	public void shortScrolledOrBusyGesturesAskNothing() throws Exception {
		MainTrustActivity trust = Screens.open(MainTrustActivity.class, new Intent());
		PullDownView pdv = trust.findViewById(R.id.PullDownView);
		ListView list = pdv.getListView();
		// The first page must be in before the footer clicks below count as requests for more
		// pages.
		Screens.waitFor(() -> list.getAdapter() != null);
		// a second tap while the next page loads asks for it only once
		footer(pdv).performClick();
		footer(pdv).performClick();
		// Waiting for at least 36 rows means a doubled request shows up as a failed count check
		// below, not as a timeout.
		Screens.waitFor(() -> list.getCount() >= 36);
		footer(pdv).performClick();
		Screens.waitFor(() -> ShadowToast.showedToast(trust.getString(R.string.NoNewData)));
		assertEquals(36, list.getCount());

		// released short of the threshold, or with the list scrolled down: no refresh
		pull(pdv, 50);
		assertEquals(View.GONE, pdv.getChildAt(0).getVisibility());
		// Selecting row 10 scrolls the list down. A full 100-pixel pull made while the list is
		// away from its top must not show the header.
		list.setSelection(10);
		Screens.waitFor(() -> list.getFirstVisiblePosition() == 10);
		pull(pdv, 110);
		assertEquals(View.GONE, pdv.getChildAt(0).getVisibility());
		list.setSelection(0);
		Screens.waitFor(() -> list.getFirstVisiblePosition() == 0);

		// while refreshing, 'more' is ignored
		pull(pdv, 110);
		// This click lands while the refresh is still running. The footer keeping its idle text
		// shows that no page load started.
		footer(pdv).performClick();
		assertEquals("更多", footerText(pdv));
		// Both conditions are needed: the count back at 20 shows the data arrived, and the hidden
		// header shows the view returned to rest.
		Screens.waitFor(() -> list.getCount() == 20 && pdv.getChildAt(0).getVisibility() == View.GONE);

		// without its footer the view still refreshes and comes back to rest
		pdv.removeFooterView();
		// After removeFooterView the list is the last child, so footer() would now return the list
		// itself. Only the header helpers are used from here on.
		assertSame(list, pdv.getChildAt(pdv.getChildCount() - 1));
		pull(pdv, 110);
		assertEquals("正在刷新…", headerText(pdv, R.id.pulldown_header_text));
		Screens.waitFor(() -> pdv.getChildAt(0).getVisibility() == View.GONE);
	}

	@Test
	public void emptyRefreshServerDownAndNoNetworkShowTheirMessages() throws Exception {
		MainTrustActivity trust = Screens.open(MainTrustActivity.class, new Intent());
		PullDownView pdv = trust.findViewById(R.id.PullDownView);
		TextView prompt = trust.findViewById(R.id.PromptMessage);
		Screens.waitFor(() -> pdv.getListView().getAdapter() != null);
		// With the server stopped, a new sort gets no data. The screen hides the list and shows
		// the prompt instead of keeping the old rows.
		server.stop();
		sort(trust, R.id.pop_trust_sort_money);
		Screens.waitFor(() -> prompt.getVisibility() == View.VISIBLE);
		assertEquals(trust.getString(R.string.msg_no_trust_data), prompt.getText().toString());
		assertEquals(View.GONE, pdv.getVisibility());
		// Restarting the server and sorting again shows the prompt state can be undone: the list
		// comes back with a full first page.
		server.start();
		sort(trust, R.id.pop_trust_sort_default);
		Screens.waitFor(() -> pdv.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, prompt.getVisibility());
		assertEquals(20, pdv.getListView().getCount());

		server.stop();
		// A new screen is opened while the server is down. Its failed first load shows the general
		// error toast and leaves the footer at its idle text, not stuck on loading.
		PullDownView down = Screens.open(MainTrustActivity.class, new Intent()).findViewById(R.id.PullDownView);
		Screens.waitFor(() -> ShadowToast.showedToast(trust.getString(R.string.Exception)));
		Screens.waitFor(() -> footerText(down).equals("更多"));

		Context app = RuntimeEnvironment.getApplication();
		// With no active network the screen shows the network toast, which is a different message
		// from the one for a stopped server.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Screens.open(MainTrustActivity.class, new Intent());
		Screens.waitFor(() -> ShadowToast.showedToast(trust.getString(R.string.NetworkException)));
	}

	@Test
	public void refreshAfterAnOfflineFirstLoadShowsTheList() throws Exception {
		// The returned value is passed back to setNetwork later to go online again.
		NetworkInfo online = Screens.setNetwork(null);
		MainTrustActivity trust = Screens.open(MainTrustActivity.class, new Intent());
		PullDownView pdv = trust.findViewById(R.id.PullDownView);
		Screens.waitFor(() -> ShadowToast.showedToast(trust.getString(R.string.NetworkException)));
		Screens.setNetwork(online);
		// The first load never filled the list, so this pull has to work while the list has no
		// adapter yet, and then set one.
		pull(pdv, 110);
		ListView list = pdv.getListView();
		Screens.waitFor(() -> list.getAdapter() != null && list.getCount() == 20);
		assertEquals("更多", footerText(pdv));
		// The item click uses a null view and position 0. Starting the detail screen shows the
		// click listener is still attached after a late first load.
		list.performItemClick(null, 0, 0);
		assertEquals(MainTrustDetailedActivity.class.getName(), shadowOf(trust).getNextStartedActivity().getComponent().getClassName());
	}

	private static Activity trustTab() throws Exception {
		MainTabActivity tabs = Screens.open(MainTabActivity.class, new Intent());
		Activity trust = Screens.openTab(tabs, "Trust");
		ListView list = ((PullDownView) trust.findViewById(R.id.PullDownView)).getListView();
		// This also waits for laid-out children, because the sort checks read rows through
		// getChildAt, which needs views and not just an adapter.
		Screens.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		return trust;
	}

	private static void sort(Activity trust, int button) {
		// The title bar's left button opens the sort popup, and the popup must close by itself
		// once an option is tapped.
		trust.findViewById(R.id.TitleBar_Left).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
		assertFalse(popup.isShowing());
	}

	/** Sorts, waits for the shown top row, and checks the 20 rows run along the column (sign 1 up, -1 down). */
	private static void sortTo(Activity trust, ListView list, int button, String first, String column, int sign) {
		sort(trust, button);
		// This waits on the name in the visible top row rather than on the count, because the
		// count stays 20 across sorts and would not show that the new order has arrived.
		Screens.waitFor(() -> list.getChildCount() > 0 && name(list.getChildAt(0)).equals(first));
		assertEquals(20, list.getCount());
		for (int i = 1; i < 20; i++) {
			// Example with a sign of 1 and values 100, 200, 200: compare gives 1 and then 0, both
			// are >= 0, so equal neighbours pass. A drop back to 100 would give -1 and fail.
			assertTrue(sign * Double.compare(value(list, i, column), value(list, i - 1, column)) >= 0);
		}
	}

	private static double value(ListView list, int position, String column) {
		// Reads the first number that follows the column label in the row text. For example, the
		// label followed by 36 gives 36.0. A row without the label fails the find below.
		Matcher m = Pattern.compile(column + "([0-9.]+)").matcher(Screens.rowText(list, position));
		assertTrue(m.find());
		return Double.parseDouble(m.group(1));
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.ProductName)).getText().toString();
	}

	private static Drawable icon(View row) {
		// Index 0 of the compound drawables is the left one, where the new-product icon sits. It
		// is null when the row has no icon.
		return ((TextView) row.findViewById(R.id.ProductName)).getCompoundDrawables()[0];
	}

	private static View footer(PullDownView pdv) {
		// The last child is the footer only while the footer is still attached.
		return pdv.getChildAt(pdv.getChildCount() - 1);
	}

	private static String footerText(PullDownView pdv) {
		return ((TextView) footer(pdv).findViewById(R.id.pulldown_footer_text)).getText().toString();
	}

	private static String headerText(PullDownView pdv, int id) {
		return ((TextView) pdv.getChildAt(0).findViewById(id)).getText().toString();
	}

	private static void pull(PullDownView pdv, float toY) {
		touch(pdv, MotionEvent.ACTION_DOWN, 10);
		touch(pdv, MotionEvent.ACTION_MOVE, toY);
		touch(pdv, MotionEvent.ACTION_UP, toY);
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and the event time are the same instant. The event is recycled after
		// dispatch because obtain takes it from a shared pool.
		MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
