/*
 * Robolectric tests for the More popup of the tab screen: openMenu clicks the control bar button
 * and takes the latest popup the application recorded, and tapItem checks that the popup has
 * closed after an item click. The feedback test reads what the feedback service recorded as sent,
 * then reopens the screen to see the name come back. Update tests first wait for the no-update
 * toast raised on start. Then they expect either the same toast again from the menu or, with a
 * pending response set, an update dialog and no new toast.
 */
package com.torralor.trust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The tab screen's More menu, its feedback and its update check. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {

	/**
	 * Set at the start of each test; the helpers read it.
	 */
	private MainTabActivity tab;

	private PopupWindow openMenu() {
		tab.findViewById(R.id.ControlBar_More).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps a menu item; the popup must close before the item acts. */
	private void tapItem(int id) {
		PopupWindow menu = openMenu();
		menu.getContentView().findViewById(id).performClick();
		// Checked right after the click, so the item's handler has to dismiss the popup
		// synchronously.
		assertFalse(menu.isShowing());
	}

	private Activity openFeedback() throws Exception {
		tapItem(R.id.More_Menu_Feedback_Txt);
		return Screens.openStarted(shadowOf(tab).getNextStartedActivity());
	}

	@Test
	public void moreShowsFeedbackAboutAndUpdateWithAllianceHidden() {
		tab = Screens.open(MainTabActivity.class, new Intent());
		PopupWindow menu = openMenu();
		assertTrue(menu.isShowing());
		View items = menu.getContentView();
		// Each entry is text and visibility; 0 is View.VISIBLE and 8 is View.GONE, so only the app
		// recommendation item is hidden.
		assertEquals("意见反馈 0|关于我们 0|应用推荐 8|检查更新 0", item(items, R.id.More_Menu_Feedback_Txt) + "|"
				+ item(items, R.id.More_Menu_About_Txt) + "|" + item(items, R.id.More_Menu_App_Txt) + "|"
				+ item(items, R.id.More_Menu_Update_Txt));
	}

	private static String item(View items, int id) {
		Button b = items.findViewById(id);
		return b.getText() + " " + b.getVisibility();
	}

	@Test
	public void feedbackKeepsTheNameAndRestoresItOnTheNextOpen() throws Exception {
		tab = Screens.open(MainTabActivity.class, new Intent());
		// Clears the remark map held by the feedback service, so the name field starts empty.
		UMFeedbackService.setRemarkMap(null);
		Activity feedback = openFeedback();
		EditText name = feedback.findViewById(R.id.feedback_name);
		assertEquals("", name.getText().toString());

		name.setText("王小明");
		((EditText) feedback.findViewById(R.id.umeng_fb_content)).setText("希望增加筛选条件");
		feedback.findViewById(R.id.umeng_fb_submit).performClick();
		// Submitting finishes the feedback screen and sends the content, with the name in the
		// remark map and an empty contact map.
		assertTrue(feedback.isFinishing());
		UMFeedbackService.Feedback sent = last(UMFeedbackService.getSentFeedback());
		assertEquals("希望增加筛选条件", sent.content);
		assertEquals("王小明", sent.remarkMap.get("name"));
		assertTrue(sent.contactMap.isEmpty());

		// A second open must fill the name field from the earlier submission.
		Activity again = openFeedback();
		assertEquals("王小明", ((EditText) again.findViewById(R.id.feedback_name)).getText().toString());
	}

	private static <T> T last(java.util.List<T> list) {
		// Throws on an empty list, so a submission that sent nothing fails the test here.
		return list.get(list.size() - 1);
	}

	@Test
	public void updateSaysNoUpdateOnStartAndFromTheMenu() {
		tab = Screens.open(MainTabActivity.class, new Intent());
		// The tab screen checks for updates when it opens; waiting for that toast first keeps it
		// from being taken for the menu's answer.
		Screens.waitFor(() -> ShadowToast.showedToast("没有更新"));
		int toasts = ShadowToast.shownToastCount();

		tapItem(R.id.More_Menu_Update_Txt);
		Screens.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void foundUpdateShowsTheUpdateDialog() {
		tab = Screens.open(MainTabActivity.class, new Intent());
		Screens.waitFor(() -> ShadowToast.showedToast("没有更新"));
		int toasts = ShadowToast.shownToastCount();

		// Set before the tap, so the menu's check receives this response.
		UmengUpdateAgent.setPendingResponse(new UpdateResponse("1.2.0", "修正错误", "http://wm2.example/trust.apk"));
		tapItem(R.id.More_Menu_Update_Txt);
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("发现新版本 1.2.0", shadowOf(dialog).getTitle().toString());
		// The toast count is unchanged: a found update shows only the dialog.
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
