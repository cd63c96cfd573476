/*
 * Tests the share flow on both detail screens under Robolectric. openDetail opens the main tab
 * screen, waits for the tab's list to fill, taps a row and opens the detail activity that the tap
 * started. share taps the title-bar button, checks the platform dialog, picks an entry and reads
 * the latest request from WXAPIFactory.getSentRequests(). Each test first shares with WeChat
 * absent and expects a toast, then installs the com.tencent.mm package and checks the request that
 * is sent.
 */
package com.torralor.trust;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ListView;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torralor.common.custom.PullDownView;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The share button on both detail screens, through the social and WeChat stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Starts a BackendServer before each test and stops it after.
	 */
	@Rule
	public final Screens.Backend server = new Screens.Backend();

	@Test
	public void wealthDetailSharesTheArticleToWeChatAndMoments() throws Exception {
		Activity detail = openDetail("Wealth", 2);
		share(detail, "微信");
		// With no com.tencent.mm package, WeChat is reported missing, so this share only shows the
		// toast.
		assertEquals("你还没有安装微信", ShadowToast.getTextOfLatestToast());

		installWeChat(detail);
		SendMessageToWX.Req req = share(detail, "朋友圈");
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("示例理财在售信托", req.message.title);
		assertEquals("房地产信托兑付高峰来临http://shell.example/android/article.php?id=503", req.message.description);
		Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
		assertEquals(150, thumb.getWidth());
		assertEquals(150, thumb.getHeight());
		// 微信 gives WXSceneSession (0); 朋友圈 above gave WXSceneTimeline (1).
		assertEquals(SendMessageToWX.Req.WXSceneSession, share(detail, "微信").scene);
	}

	@Test
	public void trustDetailSharesTheProductToWeChat() throws Exception {
		Activity detail = openDetail("Trust", 0);
		share(detail, "朋友圈");
		assertEquals("你还没有安装微信", ShadowToast.getTextOfLatestToast());

		installWeChat(detail);
		SendMessageToWX.Req req = share(detail, "微信");
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("癸酉信托·锦程9号工商企业流动资金信托\n投资门槛：1000\n投资期限：36\n收益率：11\n详情请点击：\n"
				+ "http://wm2.example/index.php/android/detail?id=P1018&iscollect=0", req.message.description);
	}

	/** From the tab screen: the tab's list, then a tap on the row opens the detail. */
	private static Activity openDetail(String tab, int row) throws Exception {
		Activity screen = Screens.openTab(Screens.open(MainTabActivity.class, new Intent()), tab);
		ListView list = ((PullDownView) screen.findViewById(R.id.PullDownView)).getListView();
		// The list fills after the screen opens, so this waits until the clicked row exists; row 2
		// needs a count of at least 3.
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
		shadowOf(list).performItemClick(row);
		// The row click only records the started intent; openStarted builds the activity that the
		// intent names.
		return Screens.openStarted(shadowOf(screen).getNextStartedActivity());
	}

	/** Taps share, checks the platforms offered and picks one; returns the last request WeChat took. */
	private static SendMessageToWX.Req share(Activity detail, String platform) {
		detail.findViewById(R.id.TitleBar_RightBtn1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<String> names = Arrays.asList("新浪微博", "腾讯微博", "微信", "朋友圈");
		assertEquals("分享到", shadowOf(dialog).getTitle().toString());
		assertEquals(names, Arrays.asList(shadowOf(dialog).getItems()));
		// The position is the name's index in the expected list, for example 朋友圈 gives 3.
		shadowOf(dialog).clickOnItem(names.indexOf(platform));
		List<BaseReq> sent = WXAPIFactory.getSentRequests();
		// The list holds every request accepted in this process, so this is null or an earlier
		// request if the latest pick sent nothing.
		return sent.isEmpty() ? null : (SendMessageToWX.Req) sent.get(sent.size() - 1);
	}

	private static void installWeChat(Activity detail) {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Once the package is known to the package manager, getPackageInfo("com.tencent.mm")
		// succeeds, and that is the check that treats WeChat as installed.
		shadowOf(detail.getPackageManager()).installPackage(wechat);
	}
}
