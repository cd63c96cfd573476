/*
 * Hosts three screens as tabs and switches them from a bottom radio bar. onCreate builds one
 * intent per screen, wires the bar, adds tabs tagged Trust, Wealth and Attention, selects Trust
 * and runs an update check. onCheckedChanged then swaps the bar icons, changes tab by tag and logs
 * an analytics event. The More button rebuilds a popup menu on each tap. Its buttons open
 * feedback, the about page, a hidden entry for MainTIAAActivity or an update check, and the shared
 * mPopupWindow field lets each listener dismiss the popup first.
 */
package com.torralor.trust;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.torralor.receiver.TrustApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.Map;

public class MainTabActivity extends TabActivity implements
        OnCheckedChangeListener {

    /**
     * Set to this activity in onCreate so the inner and anonymous listeners can pass it to the
     * analytics calls.
     */
    private Context context;

    /**
     * One intent per tab, passed as tab content, so the TabHost runs each screen as an activity
     * embedded in its tab.
     */
    private Intent mainTrustIntent;

    private Intent mainWealthIntent;

    private Intent mainAttentionIntent;

    private RadioButton rbtn_trust;

    private RadioButton rbtn_wealth;

    private RadioButton rbtn_attention;

    /**
     * Kept as a plain Button with a click listener rather than the checked listener, so tapping it
     * opens the popup menu instead of switching tabs.
     */
    private Button rbtn_more;

    public TabHost mHost;

    LinearLayout mLinearLayoutBg;

    /**
     * Menu view and the window wrapping it; the More button resets both to null and initPopMenu
     * rebuilds them, and every menu listener dismisses the window held here.
     */
    View mPopupMenu;

    PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉窗体的标题
        setContentView(R.layout.main_tab);

        mainTrustIntent = new Intent(this, MainTrustActivity.class);
        mainWealthIntent = new Intent(this, MainWealthActivity.class);
        mainAttentionIntent = new Intent(this, MainAttentionActivity.class);

        // initRadios runs before mHost is set; it only registers listeners, and no button gets
        // checked until the tabs exist.
        initRadios();

        mHost = getTabHost();
        // The tags given here must match the ones onCheckedChanged passes to setCurrentTabByTag;
        // renaming one means changing both places.
        mHost.addTab(buildTabSpec("Trust", R.string.controlbar_trust,
                R.drawable.blank, mainTrustIntent));

        mHost.addTab(buildTabSpec("Wealth", R.string.controlbar_wealth,
                R.drawable.blank, mainWealthIntent));

        mHost.addTab(buildTabSpec("Attention",
                R.string.controlbar_attention, R.drawable.blank,
                mainAttentionIntent));

        // Checking this fires onCheckedChanged, which uses mHost. It must stay after mHost is
        // assigned, or that call would hit a null host.
        rbtn_trust.setChecked(true);

        // Repeats the switch the checked listener makes, so Trust is current even if the button
        // was already checked and setChecked fired no change event.
        mHost.setCurrentTabByTag("Trust");

        TrustApplication.getInstance().startNumberNotifyService(null, null);
        TrustApplication.getInstance().savePrevNewerTime();

        // 自动更新
        UpdateListener mUpdateListener = new UpdateListener();
        // 自动更新方式
        mUpdateListener.onClick(null);
    }

    /**
     * 初始化底部按钮布局
     */
    private void initRadios() {
        ((RadioGroup) findViewById(R.id.main_radio))
                .setBackgroundResource(R.drawable.controlbar_bg);
        // A RadioGroup keeps one button checked, so picking a tab fires onCheckedChanged twice:
        // checked for the new button and unchecked for the old one.
        rbtn_trust = (RadioButton) findViewById(R.id.ControlBar_Trust);
        rbtn_trust.setOnCheckedChangeListener(this);

        rbtn_wealth = (RadioButton) findViewById(R.id.ControlBar_Wealth);
        rbtn_wealth.setOnCheckedChangeListener(this);

        rbtn_attention = (RadioButton) findViewById(R.id.ControlBar_Attention);
        rbtn_attention.setOnCheckedChangeListener(this);

        rbtn_more = (Button) findViewById(R.id.ControlBar_More);
        rbtn_more.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing both forces initPopMenu to inflate a new menu and wrap it in a new
                // window on every tap.
                mPopupMenu = null;
                mPopupWindow = null;
                initPopMenu();
                // Offsets are measured from the bottom-right corner: with a 60 pixel tall button
                // the popup sits 4 pixels from the right edge and 57 pixels above the bottom.
                mPopupWindow.showAtLocation(rbtn_more, Gravity.BOTTOM
                        | Gravity.RIGHT, 4, rbtn_more.getHeight() - 3);
            }
        });

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Only the checked event acts, so each tab change is handled once even though the
        // previously checked button also reports.
        if (isChecked) {
            // Each case sets hover drawables (top icon and bottom caption) on the chosen button,
            // plain ones on the other two, resets the More background, then switches tab and logs
            // an event.
            switch (buttonView.getId()) {
            case R.id.ControlBar_Trust:
                rbtn_trust.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.controlbar_trust_hover, 0,
                        R.drawable.controlbar_trust_txt_hover);
                rbtn_wealth.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.controlbar_wealth, 0,
                        R.drawable.controlbar_wealth_txt);
                rbtn_attention.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.controlbar_attention, 0,
                        R.drawable.controlbar_attention_txt);
                rbtn_more.setBackgroundResource(R.drawable.controlbar_more);
                mHost.setCurrentTabByTag("Trust");

                MobclickAgent.onEvent(context, "tab_trust");
                break;
            case R.id.ControlBar_Wealth:
                rbtn_trust.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.controlbar_trust, 0,
                        R.drawable.controlbar_trust_txt);
                rbtn_wealth.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.controlbar_wealth_hover, 0,
                        R.drawable.controlbar_wealth_txt_hover);
                rbtn_attention.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.controlbar_attention, 0,
                        R.drawable.controlbar_attention_txt);
                rbtn_more.setBackgroundResource(R.drawable.controlbar_more);
                mHost.setCurrentTabByTag("Wealth");

                MobclickAgent.onEvent(context, "tab_wealth");
                break;
            case R.id.ControlBar_Attention:
                rbtn_trust.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.controlbar_trust, 0,
                        R.drawable.controlbar_trust_txt);
                rbtn_wealth.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.controlbar_wealth, 0,
                        R.drawable.controlbar_wealth_txt);
                rbtn_attention.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.controlbar_attention_hover, 0,
                        R.drawable.controlbar_attention_txt_hover);
                rbtn_more.setBackgroundResource(R.drawable.controlbar_more);
                mHost.setCurrentTabByTag("Attention");

                MobclickAgent.onEvent(context, "tab_attention");
                break;
            case R.id.ControlBar_More:
                rbtn_more.setBackgroundResource(R.drawable.controlbar_more_hover);
                mHost.setCurrentTabByTag("More");

                MobclickAgent.onEvent(context, "tab_more");
                break;
            // Any other id leaves icons and the current tab unchanged.
            default:
                break;
            }
        }
    }

    /**
     * Reads mHost, so it is only valid after getTabHost has been assigned in onCreate; the label
     * comes from a string resource and the icon from a drawable resource.
     */
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
            final Intent content) {
        return mHost.newTabSpec(tag)
                .setIndicator(getString(resLabel),
                        getResources().getDrawable(resIcon))
                .setContent(content);
    }

    /**
     * 初始化popmenu
     */
    private void initPopMenu() {

        // Both checks pass on every More tap because its listener nulls the fields first, so a new
        // view and window are built each time.
        if (mPopupMenu == null) {
            mPopupMenu = getLayoutInflater()
                    .inflate(R.layout.popwindow_more, null);
        }

        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mPopupMenu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        // These settings run on every call, including for an existing window, before the popup is
        // shown.
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        mPopupWindow.setFocusable(true);
        // Color 0 is fully transparent, so the window gets a background without drawing one over
        // the menu layout.
        ColorDrawable dw = new ColorDrawable(0);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.update();

        // Listeners are rebound on each call, and each new instance reads the current mPopupWindow
        // when tapped.
        final Button mMenuFeedback = (Button) mPopupMenu
                .findViewById(R.id.More_Menu_Feedback_Txt);
        mMenuFeedback.setOnClickListener(new FeedbackClickListener());
        mMenuFeedback.setVisibility(View.VISIBLE);

        final Button mMenuAbout = (Button) mPopupMenu
                .findViewById(R.id.More_Menu_About_Txt);
        mMenuAbout.setOnClickListener(new AboutClickListener());
        mMenuAbout.setVisibility(View.VISIBLE);

        final Button mMenuWindowApp = (Button) mPopupMenu
                .findViewById(R.id.More_Menu_App_Txt);
        mMenuWindowApp.setOnClickListener(new TIAAClickListener());
        // The button is set GONE, so its listener is attached but it takes no space and cannot be
        // tapped.
        mMenuWindowApp.setVisibility(View.GONE);

        final Button mMenuWindowUpdate = (Button) mPopupMenu
                .findViewById(R.id.More_Menu_Update_Txt);
        // Shares UpdateListener with onCreate; the non-null view passed on a tap makes it dismiss
        // the popup.
        mMenuWindowUpdate.setOnClickListener(new UpdateListener());
    }
    
    /**
     * Registered with the feedback service by FeedbackClickListener after the feedback screen is
     * opened.
     */
    FeedBackListener listener = new FeedBackListener(){

        @Override
        public void onSubmitFB(Activity activity) {
            // Sends an empty contact map and stores the text of the name field under the key name
            // in the remark map.
            EditText nameText = (EditText) activity.findViewById(R.id.feedback_name);
            Map<String, String> contactMap = new HashMap<String,String>();
            UMFeedbackService.setContactMap(contactMap);

            Map<String, String> remarkMap = new HashMap<String,String>();
            remarkMap.put("name", nameText.getText().toString());
            UMFeedbackService.setRemarkMap(remarkMap);
        }

        @Override
        public void onResetFB(Activity activity, Map contactMap, Map remarkMap) {
            EditText nameText = (EditText) activity.findViewById(R.id.feedback_name);
            // A null remark map leaves the name field as it is.
            if (remarkMap == null) {
                return;
            } else {
                nameText.setText(remarkMap.get("name").toString());
            }
        }
    };
    
    /**
     * Checks for an app update; a null view means the check was not
     * started from the popup menu.
     */
    private class UpdateListener implements OnClickListener {

        @Override
        public void onClick(View view) {

            // onCreate calls this with a null view while mPopupWindow is still null, so the
            // dismiss is skipped for that call.
            if (view != null) {
                mPopupWindow.dismiss();
            }

            // Starts the check, then turns off the library's automatic popup and sets a listener
            // that maps status 0 to the update dialog and 1, 2 and 3 to toasts; any other status
            // does nothing.
            UmengUpdateAgent.update(MainTabActivity.this);
            UmengUpdateAgent.setUpdateAutoPopup(false);
            UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                public void onUpdateReturned(int updateStatus,
                        UpdateResponse updateInfo) {
                    switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(
                                MainTabActivity.this, updateInfo);
                        break;
                    case 1: // has no update
                        Toast.makeText(MainTabActivity.this, "没有更新",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 2: // none wifi
                        Toast.makeText(MainTabActivity.this,
                                "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 3: // time out
                        Toast.makeText(MainTabActivity.this, "超时",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            });
        }

    }

    class FeedbackClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            // Dismissed before leaving, so the popup does not stay over this activity while the
            // feedback screen is shown.
            mPopupWindow.dismiss();

            // The listener is set after the feedback screen is opened, each time this button is
            // used.
            UMFeedbackService.openUmengFeedbackSDK(MainTabActivity.this);
            UMFeedbackService.setFeedBackListener(listener);

            MobclickAgent.onEvent(context, "more_fb");
        }
    }

    class AboutClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            mPopupWindow.dismiss();

            // Explicit intent built with the application context; the new activity is started on
            // top of the tab host.
            final Intent about = new Intent();
            about.setClass(getApplicationContext(), MainAboutActivity.class);
            startActivity(about);

            MobclickAgent.onEvent(context, "more_about");
        }
    }

    class TIAAClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            mPopupWindow.dismiss();

            // Same pattern as the about entry, but this button is hidden, so nothing currently
            // reaches this listener.
            final Intent tiaa = new Intent();
            tiaa.setClass(getApplicationContext(), MainTIAAActivity.class);
            startActivity(tiaa);

            MobclickAgent.onEvent(context, "more_alliance");
        }
    }
}
