/*
 * Application object that keeps a static reference to itself, registers TimeReceiver at start, and
 * starts and binds NotifyNumberService for the receivers and other callers. It also keeps a
 * last-check time string under the key prevAddTime in the private TRUST preferences.
 */
package com.torralor.receiver;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import com.torralor.service.NotifyNumberService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * android.app.Application的实现类
 * 
 */
public final class TrustApplication extends Application {

	private static TrustApplication ta;
	private Context cxt;
	/**
	 * Bound on the first call that gives no connection; later such calls only start the service.
	 */
	private ServiceConnection defaultConn;

	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this runs, which is why both receivers check for null.
		ta = this;
		// 得到应用程序Context
		cxt = this.getApplicationContext();
		// TIME_TICK只送达运行时注册的Receiver
		registerReceiver(new TimeReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	/**
	 * 启动数字Notify服务
	 * 
	 * @param params
	 * @param conn
	 */
	public void startNumberNotifyService(Bundle params, ServiceConnection conn) {
		// With no connection given, a connection that ignores both callbacks is bound once.
		if (conn == null && defaultConn == null) {
			conn = defaultConn = new DefaultNumberNotifyConnection();
		}
		Intent intent = new Intent(getBaseContext(), NotifyNumberService.class);
		if (params != null) {
			intent.putExtra("param", params);
		}
		// Starting the service before binding keeps it running after the connection unbinds;
		// repeated calls reach the same running service.
		cxt.startService(intent);
		if (conn != null) {
			// BIND_AUTO_CREATE creates the service if this binding needs it.
			cxt.bindService(intent, conn, Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
		}
	}

	private class DefaultNumberNotifyConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	public SharedPreferences getTrustSharedPreferences() {
		return getBaseContext().getSharedPreferences("TRUST", Context.MODE_PRIVATE);
	}

	public String getPrevNewerTime() {
		SharedPreferences sharedPreferences = getTrustSharedPreferences();
		// A missing or blank value is replaced by the current time in yyyy-MM-dd HH:mm:ss form,
		// saved with commit, and returned, so the first call returns the current time.
		String prevAddTime = StringUtils.trimToEmpty(sharedPreferences.getString("prevAddTime", null));
		if (StringUtils.isBlank(prevAddTime)) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			prevAddTime = sdf.format(new Date());

			editor.putString("prevAddTime", prevAddTime);
			editor.commit();
		}
		return prevAddTime;
	}

	public void savePrevNewerTime() {
		SharedPreferences sharedPreferences = getTrustSharedPreferences();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Overwrites the stored time with the current time, in the same format getPrevNewerTime
		// reads.
		editor.putString("prevAddTime", sdf.format(new Date()));
		editor.commit();
	}

	public static TrustApplication getInstance() {
		return ta;
	}

	/**
	 * Replaces the reference that getInstance hands to the receivers.
	 */
	public static void setInstance(TrustApplication ta) {
		TrustApplication.ta = ta;
	}
}
