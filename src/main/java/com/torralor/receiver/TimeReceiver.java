/*
 * On each TIME_TICK broadcast, sent once a minute to the receiver that TrustApplication registers,
 * starts the number notify service through the application singleton, if that instance is set.
 */
package com.torralor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.apache.commons.lang.StringUtils;

/**
 * 系统时钟 Receiver
 * 
 * 
 */
public class TimeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (StringUtils.trimToEmpty(intent.getAction()).equals("android.intent.action.TIME_TICK")) {
			if (TrustApplication.getInstance() != null) {
				TrustApplication.getInstance().startNumberNotifyService(null, null);
			}
		}
	}
}
