/*
 * Follows a Trust-tab row into the detail screen and calls the JavaScript objects that the screen
 * adds to its WebView, the way the page script would. hook finds a registered object through the
 * WebView shadow and calls a public method by name using reflection. finished fires onPageFinished
 * and returns the URL the screen loads next. The helpers are package-level statics so that the
 * order-screen test can reuse them for the same path and the same link check.
 */
package com.torralor.trust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.torralor.common.custom.PullDownView;
import com.torralor.common.sqlite.DatabaseImpl;
import com.torralor.trust.bean.WMProduct;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Trust row opens the product detail; the page's hooks toggle the favourite, dial and order. */
@RunWith(RobolectricTestRunner.class)
public class MainTrustDetailedActivityTest {

	@Rule
	public final Screens.Backend server = new Screens.Backend();

	/** Calls a method of the object the screen registered with its WebView under name, as the page would. */
	static Object hook(WebView web, String name, String method, Object... args) throws Exception {
		Object js = shadowOf(web).getJavascriptInterface(name);
		// getMethods lists public methods, including inherited ones. The first name match wins, so
		// overloads are not told apart and the arguments must fit that method.
		for (java.lang.reflect.Method m : js.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				// If the object's class is not public, invoke throws IllegalAccessException even
				// for a public method unless access is opened first.
				m.setAccessible(true);
				return m.invoke(js, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** Tab screen → Trust tab → tap the row at position → the detail intent. */
	static Intent tapTrustRow(int position) throws Exception {
		MainTabActivity tabs = Screens.open(MainTabActivity.class, new Intent());
		Activity trust = Screens.openTab(tabs, "Trust");
		ListView list = ((PullDownView) trust.findViewById(R.id.PullDownView)).getListView();
		// This waits on the adapter count rather than on laid-out rows, because performItemClick
		// only needs the position to be in range.
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		// The position is also passed as the id. The helper returns whatever the Trust tab
		// started, and callers check that it is the detail screen.
		list.performItemClick(null, position, position);
		return shadowOf(trust).getNextStartedActivity();
	}

	/** The page has finished loading: returns what the screen then loads into it. */
	static String finished(WebView web) {
		// The shadow does not run the page, so the test calls onPageFinished itself with the last
		// URL. The screen responds by loading a javascript: URL, which is returned for checking.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		return shadowOf(web).getLastLoadedUrl();
	}

	/** A tapped link: the backend's own pages stay in the screen's WebView, another site's page opens in the browser. */
	static void outsideLinksGoToTheBrowser(Activity screen, WebView web) {
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning false keeps the load inside the WebView and must start nothing. Returning true
		// means the client handled the link by firing a VIEW intent.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://wm2.example/index.php/android/detail?id=P1001"));
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.example.com/news.html"));
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com/news.html", browser.getDataString());
	}

	@Test
	public void tapRowLoadsDetailAndPageTogglesFavouriteDialsAndOrders() throws Exception {
		Intent intent = tapTrustRow(2);
		assertEquals(MainTrustDetailedActivity.class.getName(), intent.getComponent().getClassName());
		// The whole list travels as an extra, and the tapped product is picked out by its index,
		// here 2.
		WMProduct product = ((ArrayList<WMProduct>) intent.getSerializableExtra("LIST_ITEM")).get(2);
		Activity detail = Screens.openStarted(intent);
		WebView web = detail.findViewById(R.id.trust_detail);
		String url = "http://wm2.example/index.php/android/detail?id=" + product.getProductId();
		// The iscollect flag comes from the favourite store at open time: 0 before attention has
		// been called, 1 after.
		assertEquals(url + "&iscollect=0", shadowOf(web).getLastLoadedUrl());
		assertEquals("javascript:checkCollect(0);", finished(web));
		// attention works as a toggle. It adds or removes the favourite and reports the new state
		// to the page through checkCollect.
		hook(web, "js", "attention");
		assertEquals("javascript:checkCollect(1);", shadowOf(web).getLastLoadedUrl());
		// The favourite is read back through the app's own DatabaseImpl, so the check covers the
		// stored row and not just the page callback.
		assertEquals(product.getProductName(),
				new DatabaseImpl(detail, null, null, 0).getFavoriteById(product.getProductId()).getProductName());

		// opened again, the page is told the product is a favourite; a second call removes it
		Activity again = Screens.openStarted(intent);
		web = again.findViewById(R.id.trust_detail);
		assertEquals(url + "&iscollect=1", shadowOf(web).getLastLoadedUrl());
		assertEquals("javascript:checkCollect(1);", finished(web));
		hook(web, "js", "attention");
		assertEquals("javascript:checkCollect(0);", shadowOf(web).getLastLoadedUrl());
		assertNull(new DatabaseImpl(again, null, null, 0).getFavoriteById(product.getProductId()));

		// A blank number starts nothing. A real number starts ACTION_DIAL, which opens the dialer
		// without placing the call.
		hook(web, "action", "call", " ");
		assertNull(shadowOf(again).getNextStartedActivity());
		hook(web, "action", "call", "010-12345678");
		Intent dial = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-12345678", dial.getDataString());

		// The order button passes on the position and the same list, so the order screen can find
		// the product by index 2.
		again.findViewById(R.id.TitleBar_RightBtn2).performClick();
		Intent order = shadowOf(again).getNextStartedActivity();
		assertEquals(MainTrustOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(2, order.getIntExtra("position", -1));
		assertEquals(product.getProductId(),
				((ArrayList<WMProduct>) order.getSerializableExtra("LIST_ITEM")).get(2).getProductId());
	}

	@Test
	public void linkToAnotherSiteOpensInTheBrowser() throws Exception {
		Activity detail = Screens.openStarted(tapTrustRow(0));
		outsideLinksGoToTheBrowser(detail, detail.findViewById(R.id.trust_detail));
	}
}
