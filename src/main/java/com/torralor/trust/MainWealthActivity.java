/*
 * Shows a scrollable list of wealth products loaded from the network in pages of 20, with
 * pull-down refresh and load-more at the bottom. Each request is posted as a MeThread to a handler
 * on a background HandlerThread, where it fetches a page and sends the outcome to MainHandler on
 * the main looper. MainHandler updates the shared listItem and its adapter, shows a toast and
 * tells the PullDownView the load ended. Tapping a row opens the detail screen with the whole list
 * and the tapped position.
 */
package com.torralor.trust;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.adapter.Wealth_ListViewAdapter;
import com.torralor.common.custom.PullDownView;
import com.torralor.common.network.GetDataFromNetWork;
import com.torralor.common.util.GlobalVariable;
import com.torralor.trust.bean.CFJJProduct;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainWealthActivity extends BaseActivity<Object> implements PullDownView.OnPullDownListener {
	/**
	 * Request code that tags the launch of MainWealthDetailedActivity from a list tap.
	 */
	private final static int REQUEST_CODE_DETAIL = 1;
	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread and may touch views.
	 */
	private MainHandler mainHandler;
	/**
	 * Runs the fetch jobs one at a time, in posting order, on handlerThread.
	 */
	private Handler outHandler;
	private HandlerThread handlerThread;
	TextView mTitleBar_Title;
	Button mTitleBar_Left;
	Button mTitleBar_Right;
	PullDownView pullDownView;
	private Context context;
	/**
	 * Null until the first successful getList; MainHandler then appends to it or replaces its
	 * contents in place and calls notifyDataSetChanged on the adapter built from it.
	 */
	ArrayList<CFJJProduct> listItem;
	Wealth_ListViewAdapter wealth_ListViewAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_wealth);
		context = this;

		mTitleBar_Title = (TextView) findViewById(R.id.TitleBar_Title);
		mTitleBar_Title.setText(getString(R.string.controlbar_wealth));
		mTitleBar_Left = (Button) findViewById(R.id.TitleBar_Left);
		mTitleBar_Left.setVisibility(View.GONE);
		mTitleBar_Right = (Button) findViewById(R.id.TitleBar_Right);
		mTitleBar_Right.setBackgroundResource(R.drawable.btn_refresh);
		mTitleBar_Right.setText("刷新");
		mTitleBar_Right.setWidth(32);
		mTitleBar_Right.setHeight(35);
		mTitleBar_Right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The title-bar refresh button uses the same path as a pull-down refresh.
				onRefresh(pullDownView);
				MobclickAgent.onEvent(context, "wealth_refresh");
			}
		});
		pullDownView = (PullDownView) findViewById(R.id.PullDownView);
		pullDownView.initHeaderViewAndFooterViewAndListView();
		pullDownView.setOnPullDownListener(this);
		handlerThread = new HandlerThread("MainWealthActivity");
		// The thread must be started before getLooper(), which waits until the thread's looper
		// exists.
		handlerThread.start();
		mainHandler = new MainHandler(Looper.getMainLooper());
		outHandler = new Handler(handlerThread.getLooper());
		// MeThread is only posted as a Runnable, so its run() executes on handlerThread and no
		// separate thread is started.
		mainHandler.removeMessages(GlobalVariable.MSG_INIT);
		// 开始载入网络数据
		outHandler.post(new MeThread(0, GlobalVariable.MSG_INIT));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the background looper; fetches still queued are dropped, but one already running
		// finishes and still posts its result.
		handlerThread.quit();
	}

	/*
	 * 获取服务器数据
	 */
	private List<CFJJProduct> getList() throws Exception {
		// Fetches the first page (params "ver=1.1.0&start=0&num=20"), stores it in listItem and
		// builds the adapter on the background thread; the MSG_INIT branch then attaches that
		// adapter.
		String params;
		int start = 0;
		int number = 20;
		params = "ver=1.1.0&start=" + start
				+ "&num=" + number;
		listItem = new GetDataFromNetWork().getWealthList(params).getList();
		wealth_ListViewAdapter = new Wealth_ListViewAdapter(this, listItem,
				R.layout.listview_wealth);
		return listItem;
	}

	/**
	 * 拉数据使用，底部append追加数据
	 */
	private List<CFJJProduct> getMoreList(int offset) throws Exception {
		// The start index comes from listItem.size(), so with 40 items loaded the query is
		// "start=40&num=20". Only the new page is returned, and MainHandler appends it.
		String params;
		int number = 20;
		List<CFJJProduct> cacheList;
		int start = listItem.size();
		params = "ver=1.1.0&start=" + start
				+ "&num=" + number;
		cacheList = new GetDataFromNetWork().getWealthList(params).getList();
		return cacheList;
	}

	/**
	 * 下拉刷新数据使用
	 */
	private List<CFJJProduct> getRefreshList() throws Exception {
		// Requests the same first page as getList but leaves listItem and the adapter alone, so
		// the shown list changes only when MainHandler copies the result in.
		String params;
		int start = 0;
		int number = 20;
		List<CFJJProduct> cacheList;
		params = "ver=1.1.0&start=" + start
				+ "&num=" + number;
		cacheList = new GetDataFromNetWork().getWealthList(params).getList();
		return cacheList;
	}

	public void onMore(PullDownView view) {
		// An offset of 0 is passed when nothing is loaded yet; in that case MeThread runs the job
		// as a first load anyway.
		outHandler.post(new MeThread(listItem == null ? 0 : listItem.size(), GlobalVariable.MSG_MORE));
	}

	public void onRefresh(PullDownView view) {
		outHandler.post(new MeThread(0, GlobalVariable.MSG_REFRESH));
	}

	/**
	 * msg.what is the task and arg1 the status code. Each case calls the matching PullDownView
	 * notify method whatever the status is.
	 */
	class MainHandler extends Handler {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GlobalVariable.MSG_INIT:
				if (msg.arg1 == GlobalVariable.CODE_SUCCESS) {
					List<CFJJProduct> tempList = (List<CFJJProduct>) msg.obj;
					if (tempList.size() == 0)
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.NoNewData),
								Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getApplicationContext(), "已拉取"
								+ tempList.size() + "条信息", Toast.LENGTH_SHORT)
								.show();
					// Attaches the adapter even when the page is empty. A later MSG_INIT success,
					// such as a refresh sent before any list existed, attaches the newly built
					// adapter.
					pullDownView.getListView().setAdapter(wealth_ListViewAdapter);
			    	pullDownView.getListView().setOnItemClickListener(new ListItemClickListener());
			    	wealth_ListViewAdapter.notifyDataSetChanged();
				}
				if (msg.arg1 == GlobalVariable.CODE_EXCEPTION)
					Toast.makeText(getApplicationContext(),
							getString(R.string.Exception), Toast.LENGTH_SHORT)
							.show();
				if (msg.arg1 == GlobalVariable.CODE_NONETWORK)
					Toast.makeText(getApplicationContext(),
							getString(R.string.NetworkException),
							Toast.LENGTH_SHORT).show();
				pullDownView.notifyDidLoad();
				// The list view is made visible after the first load ends, whether it succeeded or
				// not.
				pullDownView.setVisibility(View.VISIBLE);
				break;
			case GlobalVariable.MSG_MORE:
				if (msg.arg1 == GlobalVariable.CODE_SUCCESS) {
					List<CFJJProduct> tempList = (List<CFJJProduct>) msg.obj;
					if (tempList.size() == 0)
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.NoNewData),
								Toast.LENGTH_SHORT).show();
					else {
						// The new page goes after the existing rows, which matches the start
						// offset getMoreList used.
						listItem.addAll(tempList);
						wealth_ListViewAdapter.notifyDataSetChanged();
						Toast.makeText(getApplicationContext(), "已拉取"
								+ tempList.size() + "条信息", Toast.LENGTH_SHORT)
								.show();
					}
				}
				if (msg.arg1 == GlobalVariable.CODE_EXCEPTION)
					Toast.makeText(getApplicationContext(),
							getString(R.string.Exception), Toast.LENGTH_SHORT)
							.show();
				if (msg.arg1 == GlobalVariable.CODE_NONETWORK)
					Toast.makeText(getApplicationContext(),
							getString(R.string.NetworkException),
							Toast.LENGTH_SHORT).show();
				pullDownView.notifyDidMore();
				break;
			case GlobalVariable.MSG_REFRESH:
				if (msg.arg1 == GlobalVariable.CODE_SUCCESS) {
					List<CFJJProduct> tempList = (List<CFJJProduct>) msg.obj;
					// An empty refresh keeps the rows already shown instead of clearing them.
					if (tempList.size() == 0)
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.NoNewData),
								Toast.LENGTH_SHORT).show();
					else {
						// Contents are replaced in place rather than by assigning a new list, so
						// listItem stays the object the adapter was built with.
						listItem.clear();
						listItem.addAll(tempList);
						wealth_ListViewAdapter.notifyDataSetChanged();
						Toast.makeText(getApplicationContext(), "已拉取"
								+ tempList.size() + "条信息", Toast.LENGTH_SHORT)
								.show();
					}
				}
				if (msg.arg1 == GlobalVariable.CODE_EXCEPTION)
					Toast.makeText(getApplicationContext(),
							getString(R.string.Exception), Toast.LENGTH_SHORT)
							.show();
				if (msg.arg1 == GlobalVariable.CODE_NONETWORK)
					Toast.makeText(getApplicationContext(),
							getString(R.string.NetworkException),
							Toast.LENGTH_SHORT).show();
				pullDownView.notifyDidRefresh();
				break;
			}
		}

		public MainHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Without a looper argument, Handler binds to the calling thread's looper; only the
		 * main-looper constructor is used here.
		 */
		public MainHandler() {
		}
	}

	class MeThread extends Thread {
		private int offset;
		private int task;

		// 0 首次载入，1 append，3 update
		private MeThread(int offset, int task) {
			// task is one of the GlobalVariable MSG constants; offset is the list size when the
			// job was posted.
			this.offset = offset;
			this.task = task;
		}

		@Override
		public void run() {
			List<CFJJProduct> tempList = null;
			Message msg;
			// Until a first load has set listItem there is nothing to refresh or add to, so any
			// task loads the list as the first load would.
			if (listItem == null) {
				task = GlobalVariable.MSG_INIT;
			}
			try {
				// Without a network, no fetch is made and the message carries CODE_NONETWORK with
				// a null obj.
				if (isNetworkAvailable(getApplicationContext())) {
					if (task == GlobalVariable.MSG_INIT) {
						tempList = getList();
					}
					if (task == GlobalVariable.MSG_MORE) {
						tempList = getMoreList(offset);
					}
					if (task == GlobalVariable.MSG_REFRESH) {
						tempList = getRefreshList();
					}
					// tempList 为获取到网络数据
					msg = mainHandler.obtainMessage(task, GlobalVariable.CODE_SUCCESS, 0, tempList);
					mainHandler.sendMessage(msg);
				} else {
					msg = mainHandler.obtainMessage(task, GlobalVariable.CODE_NONETWORK, 0, tempList);
					mainHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				// The call that threw never assigned tempList, so the CODE_EXCEPTION message
				// carries null. The task keeps any change to MSG_INIT, so the matching branch
				// handles it.
				msg = mainHandler.obtainMessage(task, GlobalVariable.CODE_EXCEPTION, 0, tempList);
				mainHandler.sendMessage(msg);
			}

		}
	}

	class ListItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent();
			intent.setClass(MainWealthActivity.this,
					MainWealthDetailedActivity.class);

			Bundle mBundle = new Bundle();
			// The whole current list is put under "LIST_ITEM", and the tapped position goes in
			// separately as "position".
			mBundle.putSerializable("LIST_ITEM", listItem);
			intent.putExtra("position", position);
			intent.putExtras(mBundle);

			startActivityForResult(intent, REQUEST_CODE_DETAIL);
		}
	}
}
