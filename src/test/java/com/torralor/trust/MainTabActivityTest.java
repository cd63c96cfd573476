/*
 * Opens the tab screen, checks what it does at start-up, and then walks through its three bottom
 * radio buttons. The stored visit time is first seeded with an old value, so reading it back shows
 * that opening the screen overwrote it with the present time. The first started service must be
 * the notify service. After each click, assertTab checks both the current tab tag and the activity
 * class behind that tab's spec. assertArt checks the top and bottom drawables of all three
 * buttons, and only the checked button shows its hover pair.
 */
package com.torralor.trust;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.RadioButton;

import com.torralor.service.NotifyNumberService;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

/** The tab screen, its bottom radio buttons, the notify service start and the saved visit time. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	@Test
	public void opensOnTrustRadiosSwitchTabsAndArtStartsServiceAndSavesVisitTime() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("TRUST", 0).edit().putString("prevAddTime", "2012-01-01 00:00:00").commit();
		// The saved time only has whole seconds, so the lower bound is the current time cut down
		// to the second. For example, 12:00:00.750 becomes 12:00:00.000, and a save made at that
		// instant parses back to exactly that value and still passes.
		long before = System.currentTimeMillis() / 1000 * 1000;
		MainTabActivity tabs = Screens.open(MainTabActivity.class, new Intent());

		assertEquals(NotifyNumberService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		String visit = app.getSharedPreferences("TRUST", 0).getString("prevAddTime", null);
		// If the stored value does not match this pattern, parse throws and the test fails before
		// the range check runs.
		long saved = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(visit).getTime();
		assertTrue(visit, saved >= before && saved <= System.currentTimeMillis());

		RadioButton trust = tabs.findViewById(R.id.ControlBar_Trust);
		RadioButton wealth = tabs.findViewById(R.id.ControlBar_Wealth);
		RadioButton attention = tabs.findViewById(R.id.ControlBar_Attention);
		assertTrue(trust.isChecked());
		assertTab(tabs, "Trust", MainTrustActivity.class);
		assertArt(trust, wealth, attention, R.drawable.controlbar_trust_hover, R.drawable.controlbar_trust_txt_hover,
				R.drawable.controlbar_wealth, R.drawable.controlbar_wealth_txt,
				R.drawable.controlbar_attention, R.drawable.controlbar_attention_txt);

		wealth.performClick();
		assertTab(tabs, "Wealth", MainWealthActivity.class);
		assertArt(trust, wealth, attention, R.drawable.controlbar_trust, R.drawable.controlbar_trust_txt,
				R.drawable.controlbar_wealth_hover, R.drawable.controlbar_wealth_txt_hover,
				R.drawable.controlbar_attention, R.drawable.controlbar_attention_txt);

		attention.performClick();
		assertTab(tabs, "Attention", MainAttentionActivity.class);
		assertArt(trust, wealth, attention, R.drawable.controlbar_trust, R.drawable.controlbar_trust_txt,
				R.drawable.controlbar_wealth, R.drawable.controlbar_wealth_txt,
				R.drawable.controlbar_attention_hover, R.drawable.controlbar_attention_txt_hover);

		trust.performClick();
		assertTab(tabs, "Trust", MainTrustActivity.class);
		assertArt(trust, wealth, attention, R.drawable.controlbar_trust_hover, R.drawable.controlbar_trust_txt_hover,
				R.drawable.controlbar_wealth, R.drawable.controlbar_wealth_txt,
				R.drawable.controlbar_attention, R.drawable.controlbar_attention_txt);
	}

	private static void assertTab(MainTabActivity tabs, String tag, Class<?> screen) {
		assertEquals(tag, tabs.getTabHost().getCurrentTabTag());
		ShadowTabHost host = shadowOf(tabs.getTabHost());
		// The spec's content intent names the activity that the tab hosts, so this checks which
		// screen is wired to the tab, not just the tag.
		assertEquals(screen.getName(), shadowOf(host.getSpecByTag(tag)).getContentAsIntent().getComponent().getClassName());
	}

	/** Icon above and label image below, for each of the three buttons. */
	private static void assertArt(RadioButton trust, RadioButton wealth, RadioButton attention, int... art) {
		// There are six slots, two per button, in the order trust, wealth, attention, which is the
		// same order as the expected ids in the varargs.
		int[] shown = new int[6];
		RadioButton[] buttons = { trust, wealth, attention };
		for (int i = 0; i < 3; i++) {
			// getCompoundDrawables returns the left, top, right and bottom drawables, so only
			// indexes 1 and 3 are read.
			Drawable[] d = buttons[i].getCompoundDrawables();
			shown[2 * i] = shadowOf(d[1]).getCreatedFromResId();
			shown[2 * i + 1] = shadowOf(d[3]).getCreatedFromResId();
		}
		assertArrayEquals(art, shown);
	}
}
