/*
 * On boot-completed, starts the number notify service with no params through the application
 * singleton, and does nothing if that instance is unset; trimToEmpty turns a null action into a
 * plain mismatch.
 */
package com.torralor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.apache.commons.lang.StringUtils;

/**
 * 开机启动Reveiver
 * 
 * 
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (StringUtils.trimToEmpty(intent.getAction()).equals("android.intent.action.BOOT_COMPLETED")) {
			if (TrustApplication.getInstance() != null) {
				TrustApplication.getInstance().startNumberNotifyService(null, null);
			}
		}
	}
}
