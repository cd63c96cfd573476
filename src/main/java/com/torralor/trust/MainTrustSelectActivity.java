/*
 * Shows a filterable list of trust products fetched from the network, with a popup of three wheels
 * that narrows the list by money threshold, term and yield. Each fetch is posted as a MeThread
 * task to a background HandlerThread, which calls getList, getMoreList or getRefreshList and sends
 * the result to MainHandler on the main looper, where the list, adapter and prompt text are
 * updated. The filter fields and listItem are shared between both threads. A first load has to set
 * listItem and the adapter before refresh or load-more can work, and MeThread forces that order.
 */
package com.torralor.trust;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.adapter.ArrayWheelAdapter;
import com.torralor.adapter.Trust_ListViewAdapter;
import com.torralor.common.custom.PullDownView;
import com.torralor.common.custom.WheelView;
import com.torralor.common.network.GetDataFromNetWork;
import com.torralor.common.util.GlobalVariable;
import com.torralor.trust.bean.VMProductResponse;
import com.torralor.trust.bean.WMProduct;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 高端理财搜索页面
 */
public class MainTrustSelectActivity extends BaseActivity <Object>
implements PullDownView.OnPullDownListener {
	/**
	 * Request code for opening the detail page.
	 */
	private static final int REQUEST_CODE_DETAIL = 1;																					 
	//数据对象
	private MainHandler mainHandler;
	/**
	 * Runs on the HandlerThread's looper, so fetch tasks posted here run one at a time in posting
	 * order, off the UI thread.
	 */
	private Handler outHandler;
	private HandlerThread thread;
	/**
	 * The rows on screen: null until getList succeeds, then appended to by load-more and cleared
	 * and refilled by refresh on the main thread; MeThread reads its null state to decide the
	 * task.
	 */
	ArrayList<WMProduct> listItem;
	
	//获取基本资料
	private int orderType=1;
	/**
	 * Nothing in this class changes orderType or orderCol, so every request sends orderType 1 and
	 * orderCol 0.
	 */
	private int orderCol=0;
	/**
	 * Filter bounds sent as request parameters; an empty string means no bound, and the parameter
	 * is then left out of the request.
	 */
	private String maxMoney="";
	private String minMoney="";
	/**
	 * Each *CurrentItem is a wheel index from 0 to 3 into that wheel's labels, kept so a rebuilt
	 * popup reopens at the last choice.
	 */
	private int  moneyCurrentItem=0;
	private String beginTime="";
	private String endTime="";
	private int  timeCurrentItem=0;
	private String maxYield="";
	private String minYield="";
	private int  yieldCurrentItem=0;

	//整体框架
	private Button mTitleBar_Left;
	TextView mTitleBar_Title;
	private Button mTitleBar_Right;
	private Context context;

	//弹出菜单
	private PopupWindow mPopupSelectWindow;
	private View mPopupSelectMenu;
	private PopupWindow mPopupSortWindow;
	private View mPopupSortMenu;
	
	PullDownView pullDownView;
	
	Trust_ListViewAdapter trust_ListViewAdapter=null; 
	TextView mPromptMessage;
	
	public int select_money;
	public int select_date;
	public int select_profit;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_trust_select);
		context = this;
		mTitleBar_Left = (Button) findViewById(R.id.TitleBar_Left);
		mTitleBar_Left.setVisibility(View.VISIBLE);
		mTitleBar_Left.setOnClickListener(new Button. OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleBar_Title = (TextView) findViewById(R.id.TitleBar_Title);
		mTitleBar_Title.setText(getString(R.string.titlebar_trust_select));
		mTitleBar_Title.setOnClickListener(new Button. OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleBar_Right = (Button) findViewById(R.id.TitleBar_Right);
		mTitleBar_Right.setBackgroundResource(R.drawable.titlebar_select);
		mTitleBar_Right.setText("筛选");
		mTitleBar_Right.setWidth(47);
		mTitleBar_Right.setHeight(35);
		mTitleBar_Right.setVisibility(View.VISIBLE);
		mTitleBar_Right.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing both makes creatSelectPop inflate a fresh view and window on every
				// open, so the wheels are rebuilt from the current indices.
				mPopupSelectMenu = null;
				mPopupSelectWindow = null;
				
				creatSelectPop();
				// Anchored at the top right, 18 px in from the edge and 70 px below the right
				// button's height.
				mPopupSelectWindow.showAtLocation(mTitleBar_Right,
						Gravity.RIGHT | Gravity.TOP,
						18, mTitleBar_Right
								.getHeight() + 70);

				MobclickAgent.onEvent(context, "pop_select");
			}
		});
		
		/**
		 * 数据框架
		 */
		//利用PullDownView控件完成listview显示
		pullDownView=(PullDownView) findViewById(R.id.PullDownView);
		pullDownView.initHeaderViewAndFooterViewAndListView();
	    pullDownView.setOnPullDownListener(this);
	    mPromptMessage=(TextView) findViewById(R.id.PromptMessage);
		//初始线程 
		thread = new HandlerThread("MainTrustActivity" );
		thread.start();
		// Results are handled on the main looper, so MainHandler may touch views directly.
		mainHandler = new MainHandler(Looper.getMainLooper() );
		outHandler = new Handler(thread.getLooper() );
		
		mainHandler.removeMessages(GlobalVariable.MSG_INIT);
		//获取选择基本信息
		
		minMoney = getIntent().getStringExtra("minMoney");
		maxMoney = getIntent().getStringExtra("maxMoney");
		beginTime = getIntent().getStringExtra("beginTime");
		endTime = getIntent().getStringExtra("endTime");
		minYield = getIntent().getStringExtra("minYield");
		maxYield = getIntent().getStringExtra("maxYield");
		
		moneyCurrentItem = getIntent().getIntExtra("moneyCurrentItem", 0);
		timeCurrentItem = getIntent().getIntExtra("timeCurrentItem", 0);
		yieldCurrentItem = getIntent().getIntExtra("yieldCurrentItem", 0);

		//使用拉取的方式获取数据
		outHandler.post(new MeThread(GlobalVariable.MSG_INIT));

	}

	public void creatSelectPop() {
		if (mPopupSelectMenu == null)
			mPopupSelectMenu = getLayoutInflater().inflate(
					R.layout.pop_trust_select, null);
		if (mPopupSelectWindow == null)
			mPopupSelectWindow = new PopupWindow(mPopupSelectMenu,
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		final WheelView pop_money = (WheelView) mPopupSelectMenu.findViewById(R.id.pop_trust_select_money);
		// Label order matches the index branches in the confirm handler: 0 no limit, 1 below, 2
		// between, 3 above.
		final String[] strmoney={"不限门槛","100万之下","100-300万","300万之上"};
		pop_money.setAdapter(new ArrayWheelAdapter<String>(strmoney));
		pop_money.setVisibleItems(3);
		pop_money.setCyclic(false);
		pop_money.setCurrentItem(moneyCurrentItem);

		final WheelView pop_date = (WheelView) mPopupSelectMenu.findViewById(R.id.pop_trust_select_date);
		final String[] strdate={"不限期限","12月之下","12-24月","24月之上"};
		pop_date.setAdapter(new ArrayWheelAdapter<String>(strdate));
		pop_date.setVisibleItems(3);
		pop_date.setCyclic(false);
		pop_date.setCurrentItem(timeCurrentItem);
		
		final WheelView  pop_profit= (WheelView) mPopupSelectMenu.findViewById(R.id.pop_trust_select_profit);
		final String[] strprofit={"不限收益","10%之下","10%-15%","15%之上"};
		pop_profit.setAdapter(new ArrayWheelAdapter<String>(strprofit));
		pop_profit.setVisibleItems(3);
		pop_profit.setCyclic(false);
		pop_profit.setCurrentItem(yieldCurrentItem);

		
		Button pop_sure = (Button) mPopupSelectMenu
				.findViewById(R.id.pop_trust_select_sure);
		pop_sure.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupSelectWindow.dismiss();
				// Each band's edges are widened by 0.001. For example, index 2 ("100-300万") gives
				// MinMoney 99.999 and MaxMoney 300.001, and index 1 sends only MaxMoney 99.999.
				moneyCurrentItem=pop_money.getCurrentItem();
				if(pop_money.getCurrentItem() == 0){
					maxMoney="";
					minMoney="";
				}else if(pop_money.getCurrentItem() == 1){
					maxMoney="99.999";
					minMoney="";
				}else if(pop_money.getCurrentItem() == 2){
					maxMoney="300.001";
					minMoney="99.999";
				}else if(pop_money.getCurrentItem() == 3){
					maxMoney="";
					minMoney="300.001";
				}
				// Same scheme for term, in months: index 2 sends BeginTime 11.999 and EndTime
				// 24.001.
				timeCurrentItem=pop_date.getCurrentItem();
				if(pop_date.getCurrentItem() == 0){
					beginTime="";
					endTime="";
				}else if(pop_date.getCurrentItem() == 1){
					beginTime="";
					endTime="11.999";
				}else if(pop_date.getCurrentItem() == 2){
					beginTime="11.999";
					endTime="24.001";
				}else if(pop_date.getCurrentItem() == 3){
					beginTime="24.001";
					endTime="";
				}
				// Same scheme for yield: index 3 sends only MinYield 15.001.
				yieldCurrentItem=pop_profit.getCurrentItem();
				if(pop_profit.getCurrentItem() == 0){
					maxYield="";
					minYield="";
				}else if(pop_profit.getCurrentItem() == 1){
					maxYield="9.999";
					minYield="";
				}else if(pop_profit.getCurrentItem() == 2){
					maxYield="15.001";
					minYield="9.999";
				}else if(pop_profit.getCurrentItem() == 3){
					maxYield="";
					minYield="15.001";
				}
				// Refetches page one with the new bounds; if no first load has set listItem yet,
				// MeThread turns this into a first load.
				outHandler.post(new MeThread(GlobalVariable.MSG_REFRESH));
			}
		});

		Button pop_Cancel = (Button) mPopupSelectMenu
				.findViewById(R.id.pop_trust_select_cancel);
		pop_Cancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupSelectWindow.dismiss();
			}
		});
		mPopupSelectWindow.setAnimationStyle(R.style.PopupAnimation);
		mPopupSelectWindow.setFocusable(true);
		// Colour value 0 gives the popup a fully transparent background.
		ColorDrawable dw = new ColorDrawable(0);
		mPopupSelectWindow.setBackgroundDrawable(dw);
		mPopupSelectWindow.update();	
	}

	/**
	 * First-load fetch, run on the background thread. It is the only method that assigns listItem
	 * and creates trust_ListViewAdapter over it, which the other two fetches and MainHandler rely
	 * on.
	 */
	private List<WMProduct> getList() {
		GetDataFromNetWork getDataFromNetWork;
		getDataFromNetWork = new GetDataFromNetWork();
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("ver", "v1.1.0");
		parameter.put("orderType", orderType + "");
		parameter.put("orderCol", orderCol + "");
		// Always the first page of at most 20 rows.
		parameter.put("Offset", "0");
		parameter.put("Limited", 20 + "");
		
		if(!maxMoney.equals("")){
			parameter.put("MaxMoney",maxMoney);
		}
		if(!minMoney.equals("")){
			parameter.put("MinMoney",minMoney);
		}
		if(!beginTime.equals("")){
			parameter.put("BeginTime",beginTime);
		}
		if(!endTime.equals("")){
			parameter.put("EndTime",endTime);
		}
		if(!maxYield.equals("")){
			parameter.put("MaxYield",maxYield);
		}
		if(!minYield.equals("")){
			parameter.put("MinYield",minYield);
		}
		
		// If the response is null, listItem and the adapter stay unset and null is returned;
		// MeThread turns that into an empty list.
		VMProductResponse res = getDataFromNetWork.getTrustList(parameter);
		List<WMProduct> resultList = null;
		if (res != null) {
			listItem = res.getList();
			trust_ListViewAdapter = new Trust_ListViewAdapter(this, listItem,
					R.layout.listview_trust);
			resultList = listItem;
		}

		return resultList;
	}

	/**
	 * Same request as getList, but it returns the new rows without touching listItem; MainHandler
	 * replaces the shown rows on the main thread.
	 */
	private List<WMProduct> getRefreshList() throws Exception {
		GetDataFromNetWork getDataFromNetWork;
		getDataFromNetWork = new GetDataFromNetWork();
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("ver", "v1.1.0");
		parameter.put("orderType", orderType + "");
		parameter.put("orderCol", orderCol + "");
		parameter.put("Offset", "0");
		parameter.put("Limited", 20 + "");
		
		if(!maxMoney.equals("")){
			parameter.put("MaxMoney",maxMoney);
		}
		if(!minMoney.equals("")){
			parameter.put("MinMoney",minMoney);
		}
		if(!beginTime.equals("")){
			parameter.put("BeginTime",beginTime);
		}
		if(!endTime.equals("")){
			parameter.put("EndTime",endTime);
		}
		if(!maxYield.equals("")){
			parameter.put("MaxYield",maxYield);
		}
		if(!minYield.equals("")){
			parameter.put("MinYield",minYield);
		}
		
		VMProductResponse res = getDataFromNetWork.getTrustList(parameter);
		List<WMProduct> resultList = null;
		if (res != null) {
			resultList = res.getList();
		}

		return resultList;
	}

	/**
	 * Reads listItem.size(), so it needs a prior first load; MeThread guarantees that by rewriting
	 * the task while listItem is null.
	 */
	private List<WMProduct> getMoreList() throws Exception {
		GetDataFromNetWork getDataFromNetWork;
		getDataFromNetWork = new GetDataFromNetWork();
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("ver", "v1.1.0");
		parameter.put("orderType", orderType + "");
		parameter.put("orderCol", orderCol + "");
		// Paging continues from however many items are already loaded. For example, after one page
		// of 20 the next request sends Offset=20 with Limited=20.
		parameter.put("Offset", listItem.size() + "");
		parameter.put("Limited", 20 + "");
		
		if(!maxMoney.equals("")){
			parameter.put("MaxMoney",maxMoney);
		}
		if(!minMoney.equals("")){
			parameter.put("MinMoney",minMoney);
		}
		if(!beginTime.equals("")){
			parameter.put("BeginTime",beginTime);
		}
		if(!endTime.equals("")){
			parameter.put("EndTime",endTime);
		}
		if(!maxYield.equals("")){
			parameter.put("MaxYield",maxYield);
		}
		if(!minYield.equals("")){
			parameter.put("MinYield",minYield);
		}
		
		VMProductResponse res = getDataFromNetWork.getTrustList(parameter);
		List<WMProduct> resultList = null;
		if (res != null) {
			resultList = res.getList();
		}

		return resultList;
	}

	/**
	 * 自定义处理信息线程
	 * task: 0 首次加载, 1 加载更多, 3 刷新
	 */
	class MeThread extends Thread {
		/**
		 * The requested task, which run may rewrite to MSG_INIT before dispatch.
		 */
		private int task;

		private MeThread(int task) {
			this.task = task;
		}

		/**
		 * Because instances are posted to outHandler rather than started, run executes on the
		 * HandlerThread, not on a new thread of its own.
		 */
		@Override
		public void run() {
			List<WMProduct> tempList= null;
			// Until a first load has set listItem there is nothing to refresh or add to, so any
			// task loads the list as the first load would.
			if (listItem == null) {
				task = GlobalVariable.MSG_INIT;
			}

			try {
				if (isNetworkAvailable(getApplicationContext() )) {
					if (task == GlobalVariable.MSG_INIT) {
						tempList = getList();
					}
					if (task == GlobalVariable.MSG_MORE) {
						tempList = getMoreList();
					}
					if (task == GlobalVariable.MSG_REFRESH) {
						tempList = getRefreshList();
					}
					// A null result is sent as an empty list with success status, so MainHandler
					// can always call size() on a successful result.
					if (tempList == null) {
						Message msg = mainHandler.obtainMessage(task,
								GlobalVariable.CODE_SUCCESS , 0,
								new ArrayList<WMProduct>());
						mainHandler.sendMessage(msg );
					}

					else {
						Message msg = mainHandler.obtainMessage(task,
								GlobalVariable.CODE_SUCCESS , 0, tempList);
						mainHandler.sendMessage(msg );
					}
				} else {
					// Without a network nothing is fetched, so obj is null; MainHandler reads obj
					// only on success.
					Message msg = mainHandler.obtainMessage(task,
							GlobalVariable.CODE_NONETWORK , 0, tempList);
					mainHandler.sendMessage(msg );
				}
			} catch (Exception e) {
				// Any exception from a fetch is reported with the same task code, so the matching
				// case can still reset the pull view.
				Message msg = mainHandler.obtainMessage(task,
						GlobalVariable.CODE_EXCEPTION , 0, tempList);
				mainHandler.sendMessage(msg );
			}
		}
	}

	/**
	 * 自定义消息处理, arg1: 200 成功, 500 异常, 404 无网络
	 */
	class MainHandler extends Handler {
		List<WMProduct> tempList;

		public MainHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Without a looper argument the handler binds to the calling thread's looper.
		 */
		public MainHandler() {

		}

		@SuppressWarnings("unchecked" )
		@Override
		public void handleMessage(Message msg) {
			// what carries the task and arg1 the status set by MeThread.
			switch (msg.what) {
			case GlobalVariable.MSG_INIT:
				if (msg.arg1 == GlobalVariable.CODE_SUCCESS) {
					List<WMProduct> tempList = (List<WMProduct>) msg.obj;
					// The adapter is attached even to an empty first load, so a later refilter
					// that finds rows has a list to show them in.
					pullDownView.getListView().setAdapter(
						trust_ListViewAdapter);
					pullDownView.getListView().setOnItemClickListener(
						new ListItemClickListener());
					// An empty first load hides the list and shows the "no data" prompt in its
					// place.
					if(tempList.size() == 0 ){
						pullDownView.setVisibility(View.GONE);
						mPromptMessage.setTextColor(Color.BLACK);
						mPromptMessage.setText(getString(R.string.msg_no_trust_data));
						mPromptMessage.setVisibility(View.VISIBLE);
					}else{
						mPromptMessage.setVisibility(View.GONE);
						trust_ListViewAdapter.notifyDataSetChanged();
						// Tells the pull view the initial load has finished.
						pullDownView.notifyDidLoad();
						pullDownView.setVisibility(View.VISIBLE);
						Toast.makeText(getApplicationContext(),
							"已拉取" + tempList.size() + "条信息", Toast.LENGTH_SHORT)
							.show();
					}
				}
				if (msg.arg1 == GlobalVariable.CODE_EXCEPTION) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.Exception), Toast.LENGTH_SHORT)
							.show();
				}
				if ( msg.arg1 == GlobalVariable.CODE_NONETWORK ) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.NetworkException),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case GlobalVariable.MSG_MORE:
				if (msg.arg1 == GlobalVariable.CODE_SUCCESS) {
					List<WMProduct> tempList = (List<WMProduct>) msg.obj;
					if (tempList.size() == 0) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.NoNewData),
								Toast.LENGTH_SHORT).show();
					} else {
						// New rows are appended to listItem, the list the adapter was built over,
						// before the adapter is notified.
						listItem.addAll(tempList );
						trust_ListViewAdapter.notifyDataSetChanged();
						Toast.makeText(getApplicationContext(),
								"已拉取" + tempList.size() + "条信息",
								Toast.LENGTH_SHORT).show();
					}
				}
				if (msg.arg1 == GlobalVariable.CODE_EXCEPTION) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.Exception), Toast.LENGTH_SHORT)
							.show();
				}
				if ( msg.arg1 == GlobalVariable.CODE_NONETWORK ) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.NetworkException),
							Toast.LENGTH_SHORT).show();
				}
				// Called on every outcome, so the load-more footer always resets.
				pullDownView.notifyDidMore();
				break;
			case GlobalVariable.MSG_REFRESH:
				if (msg.arg1 == GlobalVariable.CODE_SUCCESS) {
					List<WMProduct> tempList = (List<WMProduct>) msg.obj;
					// An empty refresh hides the list but leaves the old rows in listItem.
					if (tempList.size() == 0) {
						pullDownView.setVisibility(View.GONE);
						mPromptMessage.setTextColor(Color.BLACK);
						mPromptMessage.setText(getString(R.string.msg_no_trust_data));
						mPromptMessage.setVisibility(View.VISIBLE);
					} else {
						pullDownView.setVisibility(View.VISIBLE);
						mPromptMessage.setVisibility(View.GONE);
						// listItem is refilled in place, keeping the same list object that getList
						// handed to the adapter.
						listItem.clear();
						listItem.addAll(tempList );
						trust_ListViewAdapter.notifyDataSetChanged();
						Toast.makeText(getApplicationContext(),
								"已拉取" + tempList.size() + "条信息",
								Toast.LENGTH_SHORT).show();
					}
				}
				if (msg.arg1 == GlobalVariable.CODE_EXCEPTION) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.Exception), Toast.LENGTH_SHORT)
							.show();
				}
				if ( msg.arg1 == GlobalVariable.CODE_NONETWORK ) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.NetworkException),
							Toast.LENGTH_SHORT).show();
				}
				// Called on every outcome, so the pull-to-refresh header always resets.
				pullDownView.notifyDidRefresh();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * listview的监听事件
	 */
	class ListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(MainTrustSelectActivity.this,
					MainTrustDetailedActivity.class);
			Bundle mBundle = new Bundle();
			// The whole loaded list and the tapped position are passed to the detail page, not
			// just one item.
			mBundle.putSerializable("LIST_ITEM", listItem);
			intent.putExtra("position", position);
			intent.putExtras(mBundle);
			startActivityForResult(intent, REQUEST_CODE_DETAIL);
		}
	}
	
	@Override
	public void onRefresh(PullDownView view) {
		// A pull-down refetches page one with the current filters.
		outHandler.post(new MeThread(GlobalVariable.MSG_REFRESH));
	}

	@Override
	public void onMore(PullDownView view) {
		// Reaching the list end fetches the next page, with the offset taken from the rows already
		// loaded.
		outHandler.post(new MeThread(GlobalVariable.MSG_MORE));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Quitting the looper stops the background thread; fetch tasks still queued and not yet
		// started do not run.
		thread.quit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page directly and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
