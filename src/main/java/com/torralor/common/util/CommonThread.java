/*
 * Base for background network jobs that report to the UI thread through mainHandler. run first
 * checks connectivity and, if there is none, posts CODE_NONETWORK and stops. Otherwise it creates
 * data before calling handlerOther, so subclasses can use it, and any exception thrown there posts
 * CODE_EXCEPTION instead.
 */
package com.torralor.common.util;

import android.os.Handler;
import android.os.Message;

import com.torralor.common.network.GetDataFromNetWork;
import com.torralor.trust.BaseActivity;

/**
 * 基础线程
 *
 *
 *
 */
public abstract class CommonThread extends Thread {

	private Handler mainHandler;
	protected GetDataFromNetWork data;
	private BaseActivity activity;

	public CommonThread(BaseActivity activity, Handler mainHandler) {
		this.activity = activity;
		this.mainHandler = mainHandler;
	}

	@Override
	public void run() {
		Message msg;
		if (!activity.isNetworkAvailable(activity)) {
			msg = mainHandler.obtainMessage();
			msg.what = GlobalVariable.CODE_NONETWORK;
			mainHandler.sendMessage(msg);
			return;
		}
		
		try {
			data = new GetDataFromNetWork();
			handlerOther();
		} catch (Exception ex) {
			msg = mainHandler.obtainMessage();
			msg.what = GlobalVariable.CODE_EXCEPTION;
			mainHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 子线程具体实现
	 * @throws Exception
	 */
	protected abstract void handlerOther() throws Exception;
}
