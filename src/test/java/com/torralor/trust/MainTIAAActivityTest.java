/*
 * Opens the alliance screen from a plain intent and checks its fixed layout: the title text, a
 * list divider made from the line-spacing drawable, no adapter on the list and an empty ad
 * container. A second case opens the screen three times and closes it a different way each time:
 * tapping the title, tapping the title bar's left button and pressing the back key.
 */
package com.torralor.trust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app alliance screen, opened by intent: title bar, list with divider, no ads. */
@RunWith(RobolectricTestRunner.class)
public class MainTIAAActivityTest {

	@Test
	public void showsTitleAndDividedListWithNoAds() {
		MainTIAAActivity tiaa = Screens.open(MainTIAAActivity.class, new Intent());
		assertEquals("应用推荐", ((TextView) tiaa.findViewById(R.id.TitleBar_Title)).getText().toString());
		ListView list = tiaa.findViewById(R.id.list);
		assertEquals(R.drawable.listview_linespacing, shadowOf(list.getDivider()).getCreatedFromResId());
		assertNull(list.getAdapter());
		assertEquals(0, ((ViewGroup) tiaa.findViewById(R.id.ad)).getChildCount());
	}

	@Test
	public void titleLeftButtonAndBackClose() {
		// Zero is not a view id here, so it marks the round that sends the back key instead of a
		// click.
		for (int id : new int[] { R.id.TitleBar_Title, R.id.TitleBar_Left, 0 }) {
			MainTIAAActivity tiaa = Screens.open(MainTIAAActivity.class, new Intent());
			if (id == 0) {
				tiaa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} else {
				tiaa.findViewById(id).performClick();
			}
			assertTrue(tiaa.isFinishing());
		}
	}
}
