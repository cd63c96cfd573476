/*
 * Checks the Attention tab against favourites written straight into the database through
 * DatabaseImpl. It covers ordering, row text, reload on resume after the table changes, the empty
 * prompt, and that load-more neither duplicates rows nor needs a network. The main test builds the
 * activity from the tab host's own intent and keeps its controller to drive pause and resume by
 * hand.
 */
package com.torralor.trust;

import static com.torralor.trust.MainTrustDetailedActivityTest.hook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.torralor.common.custom.PullDownView;
import com.torralor.common.sqlite.Database;
import com.torralor.common.sqlite.DatabaseImpl;
import com.torralor.common.sqlite.FavoriteBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Attention tab lists the favourites newest first, reloads on resume, and opens the detail. */
@RunWith(RobolectricTestRunner.class)
public class MainAttentionActivityTest {

	/**
	 * Each call opens its own DatabaseImpl on the application context, so the rows persist for the
	 * screen to read; only the fields shown in a row and the two URLs are filled.
	 */
	private static void addFavourite(String id, String name) {
		FavoriteBean bean = new FavoriteBean();
		bean.setProductId(id);
		bean.setProductName(name);
		bean.setStartMoney("100");
		bean.setDeadLine("12");
		bean.setProfit("9.5");
		bean.setDetailUrl("http://wm2.example/index.php/android/detail?id=" + id);
		bean.setOrderUrl("http://wm2.example/index.php/android/order?id=" + id);
		new DatabaseImpl(org.robolectric.RuntimeEnvironment.getApplication(), null, null, 0).addToFavorite(bean);
	}

	@Test
	public void listsFavouritesNewestFirstReloadsOnResumeAndOpensDetail() throws Exception {
		// Beta is added second, so newest first puts it at row 0.
		addFavourite("P1001", "Alpha");
		addFavourite("P1002", "Beta");
		MainTabActivity tabs = Screens.open(MainTabActivity.class, new Intent());
		// Uses the intent the tab host registered for the Attention tab, so the screen starts
		// exactly as it would inside the tabs.
		Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("Attention")).getContentAsIntent();
		ActivityController<MainAttentionActivity> screen = Robolectric.buildActivity(MainAttentionActivity.class, tab).setup();
		MainAttentionActivity attention = screen.get();
		PullDownView pdv = attention.findViewById(R.id.PullDownView);
		ListView list = pdv.getListView();
		Screens.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Beta 投资门槛:100万元 期限:12个月 收益:9.5%", Screens.rowText(list, 0));
		assertEquals("Alpha", Screens.rowText(list, 1).split(" ")[0]);
		assertEquals(View.VISIBLE, pdv.getVisibility());

		// the detail removes Beta; back on the tab the list is read again
		screen.pause();
		// Clicks position 0 without a row view; the detail is expected for Beta.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(attention).getNextStartedActivity();
		MainTrustDetailedActivity detail = (MainTrustDetailedActivity) Screens.openStarted(next);
		WebView web = detail.findViewById(R.id.trust_detail);
		assertEquals("http://wm2.example/index.php/android/detail?id=P1002&iscollect=1", shadowOf(web).getLastLoadedUrl());
		hook(web, "js", "attention");
		// Gamma is added while the tab is paused, so only a fresh read on resume can show it.
		addFavourite("P1003", "Gamma");
		screen.resume();
		Screens.waitFor(() -> list.getAdapter().getCount() == 2 && Screens.rowText(list, 0).startsWith("Gamma"));
		assertEquals("Alpha", Screens.rowText(list, 1).split(" ")[0]);

		// with no favourites left the prompt replaces the list
		new DatabaseImpl(attention, null, null, 0).removeFromFavorite("P1001");
		new DatabaseImpl(attention, null, null, 0).removeFromFavorite("P1003");
		// A pause and resume with an empty table must hide the list and show the prompt.
		screen.pause().resume();
		TextView prompt = attention.findViewById(R.id.PromptMessage);
		Screens.waitFor(() -> prompt.getVisibility() == View.VISIBLE);
		assertEquals(attention.getString(R.string.msg_no_attention_data), prompt.getText().toString());
		assertEquals(View.GONE, pdv.getVisibility());
	}

	@Test
	public void oneDatabaseServesOneCallAfterAnother() {
		FavoriteBean bean = new FavoriteBean();
		bean.setProductId("P1001");
		bean.setProductName("Alpha");
		// A single Database instance is reused for add, read, list and remove in sequence.
		Database db = new DatabaseImpl(org.robolectric.RuntimeEnvironment.getApplication(), null, null, 0);
		assertTrue(db.addToFavorite(bean));
		assertEquals("Alpha", db.getFavoriteById("P1001").getProductName());
		assertEquals("Alpha", db.getFavoriteList().get(0).getProductName());
		assertTrue(db.removeFromFavorite("P1001"));
	}

	@Test
	public void moreAddsNoFavouriteTwice() {
		addFavourite("P1001", "Alpha");
		addFavourite("P1002", "Beta");
		MainAttentionActivity attention = Screens.open(MainAttentionActivity.class, new Intent());
		PullDownView pdv = attention.findViewById(R.id.PullDownView);
		ListView list = pdv.getListView();
		Screens.waitFor(() -> list.getAdapter() != null);
		// onMore is called directly rather than through the footer; with every favourite already
		// shown, the test expects the NoNewData toast and an unchanged count of 2.
		attention.onMore(pdv);
		Screens.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(attention.getString(R.string.NoNewData)));
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void offlineTabStillListsFavourites() {
		addFavourite("P1001", "Alpha");
		// With no network, the favourites still load from the local database, and load-more still
		// yields the same toast.
		Screens.setNetwork(null);
		MainAttentionActivity attention = Screens.open(MainAttentionActivity.class, new Intent());
		PullDownView pdv = attention.findViewById(R.id.PullDownView);
		ListView list = pdv.getListView();
		Screens.waitFor(() -> list.getAdapter() != null);
		assertEquals("Alpha", Screens.rowText(list, 0).split(" ")[0]);
		attention.onMore(pdv);
		Screens.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(attention.getString(R.string.NoNewData)));
		assertEquals(1, list.getAdapter().getCount());
	}
}
