/*
 * Base activity that, on creation, takes the application's shared preferences from
 * TrustApplication, loads the saved font-size index and offers a connectivity check. Subclasses
 * must call super.onCreate before using either field.
 */
package com.torralor.trust;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.torralor.receiver.TrustApplication;

/**
 * 所有页面的基类：应用的"TRUST"配置、字号和网络判断
 */
public class BaseActivity<T> extends Activity {

	/** 应用的"TRUST"配置 */
	protected SharedPreferences sharedPreferences;

	/** WebSettings.TextSize的下标，2为NORMAL */
	protected int FontSize = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = ((TrustApplication) getApplication()).getTrustSharedPreferences();
		// Falls back to 2 when nothing is saved under FontSize.
		FontSize = sharedPreferences.getInt("FontSize", 2);
	}

	/**
	 * 判断是否有已连接的网络
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and a missing active network both count as unavailable.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
