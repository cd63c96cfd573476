/*
 * Reaches the order screen along the same path as the detail test, through the Trust tab, row 1
 * and the detail's order button, and reuses that test's hook and finished helpers to drive the
 * order page's JavaScript object. Before each test the application's shared preferences are
 * fetched; the tests seed them with a font size and read the saved user back from them. alertwin
 * code 0 is checked as success, code 2 as a missing name and code 3 as a missing phone. Success
 * stores the product as a favourite once and shows a dialog whose buttons dial the phone and close
 * the screen. A separate case calls alertwin from a non-main thread and idles the main looper
 * before looking for the dialog.
 */
package com.torralor.trust;

import static com.torralor.trust.MainTrustDetailedActivityTest.finished;
import static com.torralor.trust.MainTrustDetailedActivityTest.hook;
import static com.torralor.trust.MainTrustDetailedActivityTest.outsideLinksGoToTheBrowser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.torralor.common.sqlite.DatabaseImpl;
import com.torralor.receiver.TrustApplication;
import com.torralor.trust.bean.WMProduct;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The detail's order button opens the order page; its hooks keep the user, store the favourite and show the dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainTrustOrderActivityTest {

	@Rule
	public final Screens.Backend server = new Screens.Backend();
	private SharedPreferences prefs;

	@Before
	public void start() throws Exception {
		// Robolectric creates a new application for each test, so the preferences are fetched
		// again before each one.
		prefs = ((TrustApplication) RuntimeEnvironment.getApplication()).getTrustSharedPreferences();
	}

	/** Trust tab → row 1 → detail (where the page may mark it a favourite) → order button. */
	private Activity openOrder(boolean favourite) throws Exception {
		Activity detail = Screens.openStarted(MainTrustDetailedActivityTest.tapTrustRow(1));
		if (favourite) {
			// When favourite is true, the product is marked as a favourite in the detail first.
			// The success case uses this to check that the store still ends up with a single row.
			hook(detail.findViewById(R.id.trust_detail), "js", "attention");
		}
		detail.findViewById(R.id.TitleBar_RightBtn2).performClick();
		return Screens.openStarted(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void orderPageGetsSavedUserAndSuccessStoresFavourite() throws Exception {
		// FontSize 3 selects WebSettings.TextSize.values()[3], so the stored number is used as an
		// index into that enum.
		prefs.edit().putInt("FontSize", 3).commit();
		Activity order = openOrder(true);
		WMProduct product = ((ArrayList<WMProduct>) order.getIntent().getSerializableExtra("LIST_ITEM")).get(1);
		WebView web = order.findViewById(R.id.trust_order);
		assertEquals("http://wm2.example/index.php/android/order?id=" + product.getProductId(), shadowOf(web).getLastLoadedUrl());
		assertEquals(WebSettings.TextSize.values()[3], web.getSettings().getTextSize());

		// The user string holds a quote, a newline and a backslash, to check that the stored copy
		// is kept raw while the injected script escapes each of them.
		hook(web, "js", "saveuser", "O'Neil\n138\\00");
		assertEquals("O'Neil\n138\\00", prefs.getString("USER", null));
		// After the load, the page receives the saved user as a quoted JavaScript string. The
		// quote gains a backslash, the newline becomes backslash-n and the backslash is doubled,
		// so the value stays inside its quotes.
		assertEquals("javascript:getUserInfo('O\\'Neil\\n138\\\\00');", finished(web));

		hook(web, "js", "alertwin", "0");
		// stored once, though the detail had already made it a favourite
		ArrayList<WMProduct> favourites = new DatabaseImpl(order, null, null, 0).getFavoriteList();
		// The size is 1, not 2, because the favourite made in the detail and the one stored on
		// success are the same product.
		assertEquals(1, favourites.size());
		assertEquals(product.getProductName(), favourites.get(0).getProductName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(order.getString(R.string.msg_dialog_trust_order_success),
				((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		// The phone button dials the app's phone number resource. The sure button then closes the
		// dialog and, after a success, finishes the screen.
		dialog.findViewById(R.id.dialog_button_phone).performClick();
		assertEquals("tel:" + order.getString(R.string.phone), shadowOf(order).getNextStartedActivity().getDataString());
		dialog.findViewById(R.id.dialog_button_sure).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(order.isFinishing());
	}

	@Test
	public void missingNameOrPhoneShowsPromptAndPhoneHookDials() throws Exception {
		Activity order = openOrder(false);
		WebView web = order.findViewById(R.id.trust_order);
		// Each failure code has its own prompt message. Closing that prompt leaves the order
		// screen open.
		String[][] cases = { { "2", order.getString(R.string.msg_dialog_trust_order_name) },
				{ "3", order.getString(R.string.msg_dialog_trust_order_phone) } };
		for (String[] c : cases) {
			hook(web, "js", "alertwin", c[0]);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(c[1], ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
			dialog.findViewById(R.id.dialog_button_sure).performClick();
			assertFalse(dialog.isShowing());
		}
		assertFalse(order.isFinishing());
		// Failures store nothing. The list is empty because this order was opened without making
		// the product a favourite.
		assertTrue(new DatabaseImpl(order, null, null, 0).getFavoriteList().isEmpty());

		hook(web, "js", "phone", "021-5555");
		Intent dial = shadowOf(order).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-5555", dial.getDataString());
		// There is exactly one start: the phone hook fires a single dial intent and nothing else.
		assertNull(shadowOf(order).getNextStartedActivity());
	}

	@Test
	public void successFromThePageBridgeThreadShowsTheDialog() throws Exception {
		Activity order = openOrder(false);
		WebView web = order.findViewById(R.id.trust_order);
		// The array carries an exception out of the lambda, since a lambda can only capture
		// effectively final locals. The thread's failure is rethrown on the test thread.
		Exception[] failed = new Exception[1];
		// the page's calls arrive on the WebView's bridge thread, not the main one
		Thread bridge = new Thread(() -> {
			try {
				hook(web, "js", "alertwin", "0");
			} catch (Exception e) {
				failed[0] = e;
			}
		});
		bridge.start();
		// join makes sure the hook call has returned before the main looper is run.
		bridge.join();
		if (failed[0] != null) {
			throw failed[0];
		}
		// Idling the main looper runs anything the hook posted to it, and the dialog must be
		// showing afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(order.getString(R.string.msg_dialog_trust_order_success),
				((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		// The favourite is stored when the call comes from another thread as well.
		assertEquals(1, new DatabaseImpl(order, null, null, 0).getFavoriteList().size());
	}

	@Test
	public void linkToAnotherSiteOpensInTheBrowser() throws Exception {
		Activity order = openOrder(false);
		outsideLinksGoToTheBrowser(order, order.findViewById(R.id.trust_order));
	}
}
