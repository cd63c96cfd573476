/*
 * Polls a server every hour for a count of new items, then shows or clears one status-bar
 * notification based on it. A Timer thread sends TIMER_BEGIN to mainHandler on the main looper.
 * mainHandler posts a ListGetterThread to otherHandler, whose HandlerThread checks the network,
 * fetches the count and sends SUCCESS, NET_ERROR or EXCEPTION back to mainHandler. mainHandler's
 * isStart flag is set when a fetch is posted and cleared by every result, so ticks that arrive
 * while a fetch is running are dropped. onCreate builds the handlers before starting the timer
 * because the first tick fires at once and uses both.
 */
package com.torralor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.torralor.common.network.GetDataFromNetWork;
import com.torralor.receiver.TrustApplication;
import com.torralor.trust.MainTabActivity;
import com.torralor.trust.R;
import com.torralor.trust.bean.VMProductResponse;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * 最新信息数量获取服务，每隔1小时执行一次
 */
public class NotifyNumberService extends Service {
	/**
	 * 定时任务
	 */
	private Timer timerTask;
	/**
	 * 状态栏提醒条主控类
	 */
	private NotificationManager manager;
	/**
	 * 主线程Handler
	 */
	private ProcessHandler mainHandler;
	/**
	 * 其他线程Handler
	 */
	private ProcessHandler otherHandler;
	/**
	 * otherHandler的线程
	 */
	private HandlerThread handlerThread;

	/**
	 * IBinder接口对象
	 */
	private LocalBinder binder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();

		// 状态栏提醒条主控类
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 初始化Handler
		this.initHandlers();
		// 显示状态栏Notification
		this.showNotification(null);

		// 启动定时器服务
		timerTask = new Timer();
		// Delay 0 runs the first check immediately; the period 1000 * 60 * 60 = 3,600,000 ms
		// repeats it every hour.
		timerTask.scheduleAtFixedRate(new MyTimerTask(), 0,
				1000 * 60 * 60);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it, and onCreate then
		// starts the timer again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer and the worker thread end with the service; onCreate starts both again.
		timerTask.cancel();
		handlerThread.quit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The binder is filled on each bind so bound clients reach this instance through
		// getService.
		binder.setService(this);
		return binder;
	}

	/**
	 * Notification管理类
	 * 
	 * @param bundle
	 */
	private void showNotification(Bundle bundle) {
		CharSequence contentTitle = getText(R.string.app_name);// 通知栏标题
		String contentText = null;// 通知栏内容
		int newerCount = 0;
		Intent notifyIntent = new Intent(this, MainTabActivity.class);
		// NEW_TASK is needed because a service context has no task to start an activity into;
		// CLEAR_TOP reuses an existing MainTabActivity by removing activities above it.
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// A null bundle, as onCreate passes, leaves newerCount at 0, so startup clears any
		// notification left from earlier.
		if (bundle != null) {
			contentText = StringUtils.trimToEmpty(bundle.getString("count"));
			// The 8-digit cap keeps Integer.valueOf within int range. "12" gives 12, while "",
			// "abc" or "123456789" leave newerCount at 0, which clears the notifications.
			if (contentText.matches("^[0-9]{1,8}$")) {// 有数量并且数量在99999999以内
				newerCount = Integer.valueOf(contentText);
			}
			// contentText is reused: after the count check it holds the server message, which
			// becomes both the ticker and the body text.
			contentText = StringUtils.trimToEmpty(bundle.getString("msg"));
		}
		if (newerCount == 0)// 未获取到新信息
		{
			// cancelAll removes every notification this app has posted, not only the count
			// notification.
			manager.cancelAll();
		} else {
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification(R.drawable.icon,
					contentText, System.currentTimeMillis());
			// AUTO_CANCEL removes the notification when it is tapped; ONLY_ALERT_ONCE keeps a
			// re-notify under the same id from alerting again.
			notification.flags = Notification.FLAG_AUTO_CANCEL
					| Notification.FLAG_ONLY_ALERT_ONCE;
			notification.tickerText = contentText;
			notification.setLatestEventInfo(NotifyNumberService.this,
					contentTitle, contentText, contentIntent);
			// The fixed id R.string.app_name makes each new count replace the previous
			// notification instead of stacking a new one.
			manager.notify(R.string.app_name, notification);
		}
	}

	/**
	 * 初始化Handler
	 */
	private void initHandlers() {
		handlerThread = new HandlerThread("NotifyNumberService");// 线程
		handlerThread.start();
		// 获取主线程和其他线程的handler
		this.mainHandler = new ProcessHandler(Looper.getMainLooper());
		// getLooper waits until the started thread has its looper, so start() has to come first.
		this.otherHandler = new ProcessHandler(handlerThread.getLooper());
		// 清除已压入消息队列中的多余标示为0的Message
		this.mainHandler.removeMessages(0);
	}

	/**
	 * Handler处理数据
	 * 
	 */
	private class ProcessHandler extends Handler {
		/**
		 * 是否开始
		 */
		private volatile boolean isStart = false;
		/**
		 * 成功标识
		 */
		private static final int SUCCESS = 0x01;
		/**
		 * 网络错误
		 */
		private static final int NET_ERROR = -0x01;
		/**
		 * 其他未知异常错误
		 */
		private static final int EXCEPTION = -0x02;
		/**
		 * 开启获取最新信息数量TimerTask
		 */
		private static final int TIMER_BEGIN = 0x02;

		private ProcessHandler(Looper looper) {
			super(looper);
		}

		private synchronized boolean isStart() {
			return isStart;
		}

		private synchronized void setStart(boolean start) {
			this.isStart = start;
		}

		/**
		 * Handler的handleMessage方法，主线程收到消息后的处理
		 */
		@Override
		public synchronized void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// Only mainHandler receives TIMER_BEGIN and the results, so its own isStart is the
			// flag that gates fetching.
			switch (msg.what) {
			case TIMER_BEGIN:
				if (!isStart()) {// 未开始时才开始,保证同时只有一个线程在执行
					setStart(true);
					// ListGetterThread is a Thread but is posted as a Runnable, so its run()
					// executes on handlerThread and start() is not called.
					otherHandler.post(new ListGetterThread());// 线程获取最新信息
				}
				break;
			case SUCCESS:
				NotifyNumberService.this.showNotification(bundle);
				// Clearing the flag after the notification update lets the next hourly tick start
				// another fetch.
				setStart(false);
				break;
			case NET_ERROR:
			case EXCEPTION:
				// Failures clear the flag as well; otherwise no later tick would fetch again.
				setStart(false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取网络数据thread
	 */
	private class ListGetterThread extends Thread {
		/**
		 * 获得网络数据
		 */
		private GetDataFromNetWork dataGetter = GetDataFromNetWork.getInstance();

		@Override
		public void run() {
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			msg.setData(bundle);
			// 是否可以访问网络，判断网络是否为空
			boolean canNetwork = true;
			try {
				// Both checks must pass: some network must be connected and Wi-Fi must be reported
				// available. On mobile data alone the result is NET_ERROR and no request is made.
				canNetwork &= isNetworkAvailable(NotifyNumberService.this);
				// 是否连接Wifi
				canNetwork &= isWifiAvailable(NotifyNumberService.this);
				msg.setTarget(mainHandler);
				if (!canNetwork) {
					msg.what = ProcessHandler.NET_ERROR;
				} else {
					this.getNewerCount(msg);
					msg.what = ProcessHandler.SUCCESS;
				}
			} catch (Exception e) {
				// An exception from the checks or the fetch, including a date that fails to parse,
				// ends as EXCEPTION with the exception stored under "e".
				msg.what = ProcessHandler.EXCEPTION;
				msg.getData().putSerializable("e", e);
			}
			// There is a single send at the end, so each run reports exactly one result, and that
			// result clears isStart.
			mainHandler.sendMessage(msg);
		}

		/**
		 * 判断网络是否可用，包含Wifi
		 * 
		 * @param context
		 * @return
		 */
		private boolean isNetworkAvailable(Context context) {
			// Returns true at the first connected network; a missing ConnectivityManager, a null
			// array or no connected entry gives false.
			boolean isNetWorkAvailable = false;
			ConnectivityManager conn = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conn != null) {
				NetworkInfo[] netInfo = conn.getAllNetworkInfo();
				if (netInfo != null) {
					for (int i = 0; i < netInfo.length; i++) {
						if (netInfo[i].isConnected()) {
							isNetWorkAvailable = true;
							break;
						}
					}
				}
			}
			return isNetWorkAvailable;
		}

		/**
		 * 返回Wifi连接是否可用
		 */
		private boolean isWifiAvailable(Context context) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// isAvailable reports that Wi-Fi could be used, not that it is connected.
			return info.isAvailable();
		}

		/**
		 * 获取最新信息数量，结果放入msg的数据中
		 * 
		 * @param msg
		 * @throws Exception
		 */
		private void getNewerCount(Message msg) throws Exception {
			// prevNewerTime must follow yyyy-MM-dd HH:mm:ss; otherwise parse throws and run()
			// reports EXCEPTION.
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String prevNewerTime = TrustApplication.getInstance()
					.getPrevNewerTime();
			VMProductResponse response = dataGetter.getNewerCount(format
					.parse(prevNewerTime));
			// A null response leaves the bundle empty, so showNotification finds no count and
			// clears the notifications.
			if (response != null) {
				String count = StringUtils.trimToEmpty(response.getCount());
				// A blank count becomes "0", which showNotification also treats as nothing new.
				if (StringUtils.isBlank(count)) {
					count = "0";
				}
				msg.getData().putString("count", count);
				msg.getData().putString("msg",
						StringUtils.trimToEmpty(response.getMessage()));
			}
		}
	}

	/**
	 * 数据通知定时器
	 */
	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// This runs on the Timer's own thread, so it only hands a message to the main looper
			// and touches no other state.
			Message msg = mainHandler.obtainMessage();
			msg.what = ProcessHandler.TIMER_BEGIN;
			mainHandler.sendMessage(msg);
		}
	}

	/**
	 * 活动间通信接口
	 */
	public final class LocalBinder extends Binder {
		private NotifyNumberService service;

		public NotifyNumberService getService() {
			return service;
		}

		public void setService(NotifyNumberService service) {
			this.service = service;
		}
	}
}
