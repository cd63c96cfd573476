/*
 * Covers the filter popup and its three wheels for investment threshold, term and yield. It is
 * tested both from the Trust tab, where it starts the filtered-list screen, and inside the
 * filtered list, where it reloads that screen in place. drag turns a wheel with a touch sequence
 * measured in item heights. openPopup opens the popup from the title bar's right button and checks
 * that all three wheels start at the expected items. select builds the filter extras, and
 * assertRows parses each row's three figures with ROW and checks them against min and max pairs.
 */
package com.torralor.trust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torralor.common.custom.PullDownView;
import com.torralor.common.custom.WheelView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The filter popup (Trust tab and filtered list) and the filtered list itself. */
@RunWith(RobolectricTestRunner.class)
public class MainTrustSelectActivityTest {
	/**
	 * Captures threshold, term and yield in that order, which matches the three bound pairs that
	 * assertRows expects.
	 */
	private static final Pattern ROW = Pattern.compile("投资门槛:([\\d.]+)万元 期限:([\\d.]+)个月 收益:([\\d.]+)%");
	/**
	 * NaN works as an open bound because every comparison with NaN is false, so v < NaN and v >
	 * NaN never reject a row.
	 */
	private static final double NONE = Double.NaN;
	@Rule
	public final Screens.Backend server = new Screens.Backend();

	@Test
	public void filterOnTrustTabOpensFilteredListWithChosenBounds() throws Exception {
		Activity trust = Screens.openTab(Screens.open(MainTabActivity.class, new Intent()), "Trust");
		ListView list = ((PullDownView) trust.findViewById(R.id.PullDownView)).getListView();
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		String first = Screens.rowText(list, 0);

		View pop = openPopup(trust, 0, 0, 0);
		WheelView money = pop.findViewById(R.id.pop_trust_select_money);
		money.measure(0, 0);
		// Measured with no size limit, the wheel is exactly three items tall.
		assertEquals(3 * money.getItemHeight(), money.getMeasuredHeight());
		// This drag is made and then cancelled. The unchanged list, and the next popup opening
		// with its wheels at 0, show that cancel throws the change away.
		drag(money, 1);
		pop.findViewById(R.id.pop_trust_select_cancel).performClick();
		assertFalse(latestPopup().isShowing());
		assertNull(shadowOf(trust).getNextStartedActivity());
		assertEquals(20, list.getAdapter().getCount());
		assertEquals(first, Screens.rowText(list, 0));

		pop = openPopup(trust, 0, 0, 0);
		drag(pop.findViewById(R.id.pop_trust_select_money), 2);
		drag(pop.findViewById(R.id.pop_trust_select_date), 2);
		WheelView profit = pop.findViewById(R.id.pop_trust_select_profit);
		drag(profit, 5);
		// A drag of 5 items stops at item 3, so the wheel does not run past that item. The drag of
		// -1 that follows brings it back to 2.
		assertEquals(3, profit.getCurrentItem());
		drag(profit, -1);
		pop.findViewById(R.id.pop_trust_select_sure).performClick();
		assertFalse(latestPopup().isShowing());
		Intent next = shadowOf(trust).getNextStartedActivity();
		assertEquals(MainTrustSelectActivity.class.getName(), next.getComponent().getClassName());
		// Each bound is sent as a string widened by 0.001 on both sides. For example, money item 2
		// gives 99.999 to 300.001, so boundary values such as 100 and 300 fall inside. The three
		// item indexes let the next popup reopen at the same positions.
		assertEquals("99.999|300.001|11.999|24.001|9.999|15.001|2|2|2",
				next.getStringExtra("minMoney") + "|" + next.getStringExtra("maxMoney") + "|"
				+ next.getStringExtra("beginTime") + "|" + next.getStringExtra("endTime") + "|"
				+ next.getStringExtra("minYield") + "|" + next.getStringExtra("maxYield") + "|"
				+ next.getIntExtra("moneyCurrentItem", -1) + "|" + next.getIntExtra("timeCurrentItem", -1)
				+ "|" + next.getIntExtra("yieldCurrentItem", -1));
		// The Trust tab's popup reopens at items 2, 2 and 2, so the tab keeps the items chosen
		// last.
		openPopup(trust, 2, 2, 2).findViewById(R.id.pop_trust_select_cancel).performClick();

		Activity select = Screens.openStarted(next);
		ListView selected = ((PullDownView) select.findViewById(R.id.PullDownView)).getListView();
		Screens.waitFor(() -> selected.getAdapter() != null && selected.getAdapter().getCount() > 0);
		// The first load of the filtered screen shows 8 rows, each within 100 to 300, 12 to 24 and
		// 10 to 15.
		assertRows(selected, 8, 100, 300, 12, 24, 10, 15);
	}

	@Test
	public void filteredListPagesRefreshesAndRefiltersInPlace() throws Exception {
		Activity select = Screens.open(MainTrustSelectActivity.class,
				select(2, 0, "minMoney", "99.999", "maxMoney", "300.001"));
		PullDownView pdv = select.findViewById(R.id.PullDownView);
		ListView list = pdv.getListView();
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		pdv.getChildAt(pdv.getChildCount() - 1).performClick();
		// The second page adds a single row, for 21 rows in all.
		Screens.waitFor(() -> list.getAdapter().getCount() == 21);
		assertRows(list, 21, 100, 300, NONE, NONE, NONE, NONE);
		pull(pdv);
		Screens.waitFor(() -> list.getAdapter().getCount() == 20);
		assertRows(list, 20, 100, 300, NONE, NONE, NONE, NONE);

		// Inside the filtered list the popup opens at the money item from the intent, which is 2.
		View pop = openPopup(select, 2, 0, 0);
		drag(pop.findViewById(R.id.pop_trust_select_money), -1);
		pop.findViewById(R.id.pop_trust_select_sure).performClick();
		// Here sure reloads this same screen to 6 rows and starts no new activity.
		Screens.waitFor(() -> list.getAdapter().getCount() == 6);
		// The upper bound of 99.9 comes from money item 1, whose intent value in the next test is
		// 99.999.
		assertRows(list, 6, NONE, 99.9, NONE, NONE, NONE, NONE);
		assertNull(shadowOf(select).getNextStartedActivity());

		// Reopening at money item 1 shows that the in-place filter keeps the item chosen.
		pop = openPopup(select, 1, 0, 0);
		// Turning the term wheel to item 3 on top of money item 1 matches no product, so the
		// prompt replaces the list.
		drag(pop.findViewById(R.id.pop_trust_select_date), 3);
		pop.findViewById(R.id.pop_trust_select_sure).performClick();
		TextView prompt = select.findViewById(R.id.PromptMessage);
		Screens.waitFor(() -> prompt.getVisibility() == View.VISIBLE);
		assertEquals(select.getString(R.string.msg_no_trust_data), prompt.getText().toString());
		assertEquals(View.GONE, pdv.getVisibility());
	}

	@Test
	public void noMatchOnOpeningShowsPromptAndARefilterBringsRows() throws Exception {
		Activity select = Screens.open(MainTrustSelectActivity.class,
				select(1, 3, "maxMoney", "99.999", "beginTime", "24.001"));
		PullDownView pdv = select.findViewById(R.id.PullDownView);
		TextView prompt = select.findViewById(R.id.PromptMessage);
		Screens.waitFor(() -> prompt.getVisibility() == View.VISIBLE);
		assertEquals(select.getString(R.string.msg_no_trust_data), prompt.getText().toString());
		assertEquals(View.GONE, pdv.getVisibility());

		View pop = openPopup(select, 1, 3, 0);
		// Turning the term wheel back 3 items to item 0 leaves only the money bound, and the rows
		// come back.
		drag(pop.findViewById(R.id.pop_trust_select_date), -3);
		pop.findViewById(R.id.pop_trust_select_sure).performClick();
		Screens.waitFor(() -> pdv.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, prompt.getVisibility());
		assertRows(pdv.getListView(), 6, NONE, 99.9, NONE, NONE, NONE, NONE);
	}

	@Test
	public void refreshAfterAnOfflineFirstLoadShowsTheList() throws Exception {
		NetworkInfo online = Screens.setNetwork(null);
		// Same offline-first pattern as the Trust tab test. Here the refresh must also keep the
		// money bounds from the intent.
		Activity select = Screens.open(MainTrustSelectActivity.class, select(2, 0, "minMoney", "99.999", "maxMoney", "300.001"));
		PullDownView pdv = select.findViewById(R.id.PullDownView);
		Screens.waitFor(() -> ShadowToast.showedToast(select.getString(R.string.NetworkException)));
		Screens.setNetwork(online);
		pull(pdv);
		ListView list = pdv.getListView();
		Screens.waitFor(() -> list.getAdapter() != null && list.getCount() == 20);
		assertRows(list, 20, 100, 300, NONE, NONE, NONE, NONE);
		assertEquals("更多", ((TextView) pdv.findViewById(R.id.pulldown_footer_text)).getText().toString());
		list.performItemClick(null, 0, 0);
		assertEquals(MainTrustDetailedActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backTitleAndLeftButtonClose() {
		Intent in = select(0, 0);
		// create() alone, without start or resume, is enough for each of the three ways of
		// closing. The intent carries empty bounds at items 0 and 0.
		Activity a = Robolectric.buildActivity(MainTrustSelectActivity.class, in).create().get();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		Activity b = Robolectric.buildActivity(MainTrustSelectActivity.class, in).create().get();
		b.findViewById(R.id.TitleBar_Title).performClick();
		assertTrue(b.isFinishing());
		Activity c = Robolectric.buildActivity(MainTrustSelectActivity.class, in).create().get();
		c.findViewById(R.id.TitleBar_Left).performClick();
		assertTrue(c.isFinishing());
	}

	/** The intent the Trust tab builds: all bounds empty except the given name/value pairs. */
	private static Intent select(int moneyItem, int timeItem, String... bounds) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MainTrustSelectActivity.class);
		// Unset bounds are sent as empty strings rather than left out. The pairs that follow
		// overwrite them.
		for (String key : new String[] {"minMoney", "maxMoney", "beginTime", "endTime", "minYield", "maxYield"}) {
			in.putExtra(key, "");
		}
		// Pairs are read as key then value; an odd count would throw
		// ArrayIndexOutOfBoundsException at bounds[i + 1].
		for (int i = 0; i < bounds.length; i += 2) {
			in.putExtra(bounds[i], bounds[i + 1]);
		}
		return in.putExtra("moneyCurrentItem", moneyItem).putExtra("timeCurrentItem", timeItem);
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the title bar's filter button; the popup shows with the wheels at the given items. */
	private static View openPopup(Activity screen, int money, int date, int profit) {
		screen.findViewById(R.id.TitleBar_Right).performClick();
		assertTrue(latestPopup().isShowing());
		View pop = latestPopup().getContentView();
		// The indexes are joined as digits, so 2, 0, 0 gives "200". Every index passed in here is
		// a single digit, so the joined form is unambiguous.
		assertEquals(money + "" + date + profit,
				((WheelView) pop.findViewById(R.id.pop_trust_select_money)).getCurrentItem() + ""
				+ ((WheelView) pop.findViewById(R.id.pop_trust_select_date)).getCurrentItem()
				+ ((WheelView) pop.findViewById(R.id.pop_trust_select_profit)).getCurrentItem());
		return pop;
	}

	/** Drags the wheel up by the given number of items (down when negative), without a fling. */
	private static void drag(WheelView wheel, int items) {
		long t = SystemClock.uptimeMillis();
		// The drag starts at y 200 and moves by whole item heights. For example, if an item were
		// 40 pixels tall, 2 items would end at y 120 and -1 at y 240.
		float to = 200 - items * wheel.getItemHeight();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, to, 0));
		// The up repeats the move's time and position, so the last step adds no further motion.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, to, 0));
	}

	private static void pull(PullDownView pdv) {
		long t = SystemClock.uptimeMillis();
		// A 100-pixel pull from y 10 to y 110, the same distance that arms a refresh in the Trust
		// tab test.
		pdv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pdv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 110, 0));
		pdv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 110, 0));
	}

	/** The list shows n rows, each threshold / term / yield within its bounds (NaN = open). */
	private static void assertRows(ListView list, int n, double... bounds) {
		// This checks the adapter count, not the laid-out rows, and reads each row by position
		// through Screens.rowText.
		assertEquals(n, list.getAdapter().getCount());
		for (int i = 0; i < n; i++) {
			String text = Screens.rowText(list, i);
			Matcher m = ROW.matcher(text);
			assertTrue(text, m.find());
			for (int k = 0; k < 3; k++) {
				double v = Double.parseDouble(m.group(k + 1));
				// Bounds come in pairs for each figure: indexes 0 and 1 for threshold, 2 and 3 for
				// term, 4 and 5 for yield. For example, a term of 36 checked against 12 to 24
				// fails on v > 24.
				assertFalse(text, v < bounds[2 * k] || v > bounds[2 * k + 1]);
			}
		}
	}
}
