/*
 * Builds a full-screen page with a custom title bar and hands an ad container and a list to the
 * exchange library's view manager. All setup happens once in onCreate. Tapping the title, tapping
 * the left title button or pressing back each finishes the activity, returning to whichever screen
 * started it, such as the More menu in MainTabActivity.
 */
package com.torralor.trust;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.xp.common.ExchangeConstants;
import com.umeng.xp.controller.ExchangeDataService;
import com.umeng.xp.view.ExchangeViewManager;

public class MainTIAAActivity extends BaseActivity<Object> {

    LinearLayout mLinearLayoutBg;
    Button mTitleBar_Left;
    Button mTitleBar_Right;
    TextView mTitleBar_Title;
    ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android throws if a feature is
        // requested after content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_tiaa);

        mLinearLayoutBg = (LinearLayout) this.findViewById(R.id.LinearLayout_Bg);
        mLinearLayoutBg.setBackgroundResource(R.color.bg);

        // title bar, middle
        mTitleBar_Title = (TextView) this.findViewById(R.id.TitleBar_Title);
        mTitleBar_Title.setText(getString(R.string.titlebar_tiaa));
        mTitleBar_Title.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                MainTIAAActivity.this.finish();
            }
        });

        // title bar, left
        mTitleBar_Left = (Button) this.findViewById(R.id.TitleBar_Left);
        // Button setWidth and setHeight take pixels, so this button is 7 by 14 pixels with 10
        // pixels of right padding whatever the screen density.
        mTitleBar_Left.setWidth(7);
        mTitleBar_Left.setHeight(14);
        mTitleBar_Left.setPadding(0, 0, 10, 0);
        mTitleBar_Left.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                MainTIAAActivity.this.finish();
            }
        });

        // title bar, right
        mTitleBar_Right = (Button) this.findViewById(R.id.TitleBar_Right);
        mTitleBar_Right.setVisibility(View.GONE);

        // This is a static setting, so it stays in force for every later exchange view created in
        // the process, not just this one.
        ExchangeConstants.CONTAINER_AUTOEXPANDED = true;
        ViewGroup fatherLayout = (ViewGroup) findViewById(R.id.ad);
        mListView = (ListView) findViewById(R.id.list);
        mListView
                .setDivider(getResources().getDrawable(R.drawable.listview_linespacing));
        
        // The manager is kept only in a local variable; addView hands it both the container found
        // by R.id.ad and the list with its custom divider.
        ExchangeViewManager mExchangeViewManager = new ExchangeViewManager(this,
                new ExchangeDataService());
        mExchangeViewManager.addView(fatherLayout, mListView);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and returns true so the superclass never sees it; every other key
        // is passed on unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
