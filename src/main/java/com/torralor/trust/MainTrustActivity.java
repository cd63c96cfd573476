/*
 * Shows a pull-down list of trust products fetched from the network, with a sort popup on the left
 * title button and a filter popup on the right. Every fetch is a MeThread posted to one background
 * HandlerThread, so fetches run one at a time in posting order. Each fetch builds a request map
 * from the shared sort fields (orderType, orderCol) and filter bounds, then sends its outcome to
 * MainHandler on the main looper as a message whose what is the task and whose arg1 is a status
 * code. MainHandler then updates listItem, the adapter and the pull-down view's loading state.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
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

public class MainTrustActivity extends BaseActivity<Object> implements PullDownView.OnPullDownListener {

	private static final int REQUEST_CODE_DETAIL = 1;
	/**
	 * Rows currently shown. getList creates it on the background thread; load-more appends to it
	 * and refresh clears and refills it on the main thread. It stays null until a first load
	 * returns, and MeThread uses that null to force an initial load.
	 */
	ArrayList<WMProduct> listItem;
	private PopupWindow mPopupSortWindow;
	private PopupWindow mPopupSelectWindow;
	private View mPopupSortMenu;
	private View mPopupSelectMenu;
	private Button mTitleBar_Left;
	TextView mTitleBar_Title;
	TextView mPromptMessage;
	private Context context;
	private Button mTitleBar_Right;
	private ImageView mTitleBar_line;
	PullDownView pullDownView;
	Trust_ListViewAdapter trust_ListViewAdapter=null;
	/**
	 * Receives fetch results on the main looper, where views may be touched.
	 */
	private MainHandler mainHandler;
	/**
	 * Runs the fetch tasks on handlerThread's looper, one after another.
	 */
	private Handler outHandler;
	private HandlerThread handlerThread;
	private Button descBtn,ascBtn,defaultBtn;

	/**
	 * Sort direction sent to the server: 1 is set by the default and descending buttons, 2 by the
	 * ascending button.
	 */
	private int orderType=1;
	/**
	 * Sort column sent to the server: 0 by default, 1 from the money button, 2 from the date
	 * button, 3 from the profit button.
	 */
	private int orderCol=0;

	/**
	 * Filter bounds kept as strings. An empty string means unbounded, and the matching key is then
	 * left out of the request. Only the filter popup's confirm button sets them.
	 */
	private String maxMoney="";
	private String minMoney="";
	/**
	 * Wheel index last confirmed, so the filter popup reopens on the previous choice; cancel
	 * leaves it unchanged.
	 */
	private int moneyCurrentItem=0;

	private String beginTime="";
	private String endTime="";
	private int timeCurrentItem=0;

	private String maxYield="";
	private String minYield="";
	private int yieldCurrentItem=0;

	public int select_money;
	public int select_date;
	public int select_profit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_trust);
		context = this;

		mTitleBar_Title = (TextView) findViewById(R.id.TitleBar_Title);
		mTitleBar_Title.setText(this.getString(R.string.controlbar_trust));

		mTitleBar_Left = (Button) findViewById(R.id.TitleBar_Left);
		mTitleBar_Left.setBackgroundResource(R.drawable.titlebar_sort);
		mTitleBar_Left.setWidth(47);
		mTitleBar_Left.setHeight(35);
		mTitleBar_Left.setVisibility(View.VISIBLE);
		mTitleBar_Left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clearing both fields makes creatSortPop inflate a new layout and window on each
				// click, so only the button for the current orderType carries the selected
				// background instead of an old highlight.
				mPopupSortMenu = null;
				mPopupSortWindow = null;
				creatSortPop();
				// Anchored to the top right of the screen, 80 px in from the right and 70 px below
				// the button's height.
				mPopupSortWindow.showAtLocation(mTitleBar_Left, Gravity.RIGHT
						| Gravity.TOP, 80, mTitleBar_Left.getHeight() + 70);				
				MobclickAgent.onEvent(context, "pop_sort");				
			}
		});

		mTitleBar_line = (ImageView) findViewById(R.id.TitleBar_line);
		mTitleBar_line.setVisibility(View.VISIBLE);

		mTitleBar_Right = (Button) findViewById(R.id.TitleBar_Right);
		mTitleBar_Right.setBackgroundResource(R.drawable.titlebar_select);
		mTitleBar_Right.setText("筛选");
		mTitleBar_Right.setWidth(47);
		mTitleBar_Right.setHeight(35);
		mTitleBar_Right.setVisibility(View.VISIBLE);
		mTitleBar_Right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cleared so the filter popup is rebuilt on each click, with its wheels reset to
				// the saved indexes.
				mPopupSelectMenu = null;
				mPopupSelectWindow = null;
				creatSelectPop();
				mPopupSelectWindow.showAtLocation(mTitleBar_Right,
						Gravity.RIGHT | Gravity.TOP, 18,
						mTitleBar_Right.getHeight() + 70);
				MobclickAgent.onEvent(context, "pop_select");
			}
		});

		pullDownView = (PullDownView) findViewById(R.id.PullDownView);
		pullDownView.initHeaderViewAndFooterViewAndListView();
		pullDownView.setOnPullDownListener(this);

		mPromptMessage = (TextView) findViewById(R.id.PromptMessage);

		// The thread has to be started before getLooper, which waits until the looper exists.
		handlerThread = new HandlerThread("MainTrustActivity");
		handlerThread.start();
		mainHandler = new MainHandler(Looper.getMainLooper());
		outHandler = new Handler(handlerThread.getLooper());
		mainHandler.removeMessages(GlobalVariable.MSG_INIT);
		// The MeThread is only used as a Runnable here: run executes on handlerThread and the
		// Thread itself is never started.
		outHandler.post(new MeThread(GlobalVariable.MSG_INIT));

	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Quitting the looper drops tasks still queued. A task already running still finishes and
		// posts its result to mainHandler.
		handlerThread.quit();
	}

	/**
	 * Builds the sort popup, reusing the layout and window if the fields still hold them. The
	 * column buttons change orderCol, the direction buttons change orderType and the default
	 * button resets both; each one then dismisses the popup and queues a refresh.
	 */
	private void creatSortPop() {
		if (mPopupSortMenu == null) {
			// 调用getLayoutInflater()实例化布局
			mPopupSortMenu = getLayoutInflater().inflate(R.layout.pop_trust_sort, null);
		}
		if (mPopupSortWindow == null) {
			mPopupSortWindow = new PopupWindow(mPopupSortMenu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		// 点击PopupWindow其他地方PopupWindow消失
		mPopupSortWindow.setAnimationStyle(R.style.PopupAnimation);
		mPopupSortWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0);
		mPopupSortWindow.setBackgroundDrawable(dw);
		mPopupSortWindow.update();


		//金额优先
		Button gridview_item_btn = (Button) mPopupSortMenu.findViewById(R.id.pop_trust_sort_money);
		gridview_item_btn.setOnClickListener(new MoneyClickListener());
		//投资期限
		Button date_item_btn = (Button) mPopupSortMenu.findViewById(R.id.pop_trust_sort_date);
		date_item_btn.setOnClickListener(new DateClickListener());
		//收益优先
		Button profit_item_btn = (Button) mPopupSortMenu.findViewById(R.id.pop_trust_sort_profit);
		profit_item_btn.setOnClickListener(new ProfitClickListener());
		//降序
		descBtn = (Button) mPopupSortMenu.findViewById(R.id.pop_trust_sort_desc);
		// Only the direction matching orderType is highlighted when the popup opens.
		if(orderType==1){
			descBtn.setBackgroundResource(R.drawable.pop_sort_selected_bg1);
		}
		descBtn.setOnClickListener(new DescClickListener());
		//升序
		ascBtn = (Button) mPopupSortMenu.findViewById(R.id.pop_trust_sort_asc);
		if(orderType==2){
			ascBtn.setBackgroundResource(R.drawable.pop_sort_selected_bg1);
		}
		ascBtn.setOnClickListener(new AscClickListener());
		//默认排序
		defaultBtn = (Button) mPopupSortMenu.findViewById(R.id.pop_trust_sort_default);
		defaultBtn.setOnClickListener(new DefaultClickListener());

	}

	/**
	 * Builds the filter popup with three non-cyclic wheels of four entries each, restored to the
	 * saved indexes. Confirm turns the indexes into bounds, stores them in the fields and opens
	 * MainTrustSelectActivity with both the bounds and the indexes; cancel only dismisses.
	 */
	public void creatSelectPop() {
		if (mPopupSelectMenu == null) {
			// 调用getLayoutInflater()实例化布局
			mPopupSelectMenu = getLayoutInflater().inflate(R.layout.pop_trust_select, null);
		}
		if (mPopupSelectWindow == null) {
			mPopupSelectWindow = new PopupWindow(mPopupSelectMenu, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		}
		//金额选项
		final WheelView pop_money = (WheelView) mPopupSelectMenu.findViewById(R.id.pop_trust_select_money);
		String strmoney[] = {"不限门槛", "100万之下", "100-300万", "300万之上"};
		pop_money.setAdapter(new ArrayWheelAdapter<String>(strmoney));
		pop_money.setVisibleItems(3);
		pop_money.setCyclic(false);
		pop_money.setCurrentItem(moneyCurrentItem);
		//时间选项
		final WheelView pop_date = (WheelView) mPopupSelectMenu.findViewById(R.id.pop_trust_select_date);
		String strdate[] = {"不限期限", "12月之下", "12-24月", "24月之上"};
		pop_date.setAdapter(new ArrayWheelAdapter<String>(strdate));
		pop_date.setVisibleItems(3);
		pop_date.setCyclic(false);
		pop_date.setCurrentItem(timeCurrentItem);
		//收益选项
		final WheelView pop_profit = (WheelView) mPopupSelectMenu.findViewById(R.id.pop_trust_select_profit);
		String strprofit[] = {"不限收益", "10%之下", "10%-15%", "15%之上"};
		pop_profit.setAdapter(new ArrayWheelAdapter<String>(strprofit));
		pop_profit.setVisibleItems(3);
		pop_profit.setCyclic(false);
		pop_profit.setCurrentItem(yieldCurrentItem);
		//确认
		Button pop_sure = (Button) mPopupSelectMenu.findViewById(R.id.pop_trust_select_sure);
		pop_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPopupSelectWindow.dismiss();

				//金额
				moneyCurrentItem=pop_money.getCurrentItem();
				if (pop_money.getCurrentItem() == 0) {
					maxMoney = "";
					minMoney = "";
				} else if (pop_money.getCurrentItem() == 1) {
					maxMoney = "99.999";
					minMoney = "";
				}else if (pop_money.getCurrentItem() == 2) {
					maxMoney = "300.001";
					minMoney = "99.999";
				}else if (pop_money.getCurrentItem() == 3) {
					maxMoney = "";
					minMoney = "300.001";
				}
				//时间
				timeCurrentItem=pop_date.getCurrentItem();
				if (pop_date.getCurrentItem() == 0) {
					beginTime = "";
					endTime = "";
				} else if (pop_date.getCurrentItem() == 1) {
					beginTime = "";
					endTime = "11.999";
				}else if (pop_date.getCurrentItem() == 2) {
					beginTime = "11.999";
					endTime = "24.001";
				}else if (pop_date.getCurrentItem() == 3) {
					beginTime = "24.001";
					endTime = "";
				}
				//收益
				yieldCurrentItem=pop_profit.getCurrentItem();
				if (pop_profit.getCurrentItem() == 0) {
					maxYield = "";
					minYield = "";
				} else if (pop_profit.getCurrentItem() == 1) {
					maxYield = "9.999";
					minYield = "";
				}else if (pop_profit.getCurrentItem() == 2) {
					maxYield = "15.001";
					minYield = "9.999";
				}else if (pop_profit.getCurrentItem() == 3) {
					maxYield = "";
					minYield = "15.001";
				}

				// The filtered list opens in another activity. The bounds also stay in this
				// activity's fields, so later refreshes and load-mores here send them too.
				Intent intent = new Intent();  
				intent.setClass(getApplicationContext(), MainTrustSelectActivity.class);  
				intent.putExtra("minMoney", minMoney);
				intent.putExtra("maxMoney", maxMoney);
				intent.putExtra("beginTime", beginTime);
				intent.putExtra("endTime", endTime);
				intent.putExtra("minYield", minYield);
				intent.putExtra("maxYield", maxYield);
				intent.putExtra("moneyCurrentItem", moneyCurrentItem);
				intent.putExtra("timeCurrentItem", timeCurrentItem);
				intent.putExtra("yieldCurrentItem", yieldCurrentItem);
				startActivity(intent);
			}
		});
		//取消
		Button pop_cancel = (Button) mPopupSelectMenu.findViewById(R.id.pop_trust_select_cancel);
		pop_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPopupSelectWindow.dismiss();
			}
		});


		// 点击PopupWindow其他地方PopupWindow消失
		mPopupSelectWindow.setAnimationStyle(R.style.PopupAnimation);
		mPopupSelectWindow.setFocusable(true);
		ColorDrawable dw2 = new ColorDrawable(0);
		mPopupSelectWindow.setBackgroundDrawable(dw2);
		mPopupSelectWindow.update();
	}

	/**
	 * First-page fetch for the initial load: current sort, no filter bounds, Offset 0 and Limited
	 * 20. It runs on the background thread, assigns listItem and builds the adapter over it;
	 * MainHandler attaches that adapter when the MSG_INIT result arrives. A null response throws
	 * here, and MeThread.run reports that as CODE_EXCEPTION.
	 */
	private List<WMProduct> getList(){
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("ver","v1.1.2");
		parameter.put("orderType", orderType+"");
		parameter.put("orderCol", orderCol+"");
		parameter.put("Offset", "0");
		parameter.put("Limited", "20");
		VMProductResponse res = new GetDataFromNetWork().getTrustList(parameter);
		listItem = res.getList();
		trust_ListViewAdapter =	new Trust_ListViewAdapter(this, listItem, R.layout.listview_trust);
		return listItem;
	}

	/**
	 * Fetches the first 20 rows again with the current sort and every non-empty bound, and returns
	 * null on a null response, which MeThread turns into an empty success. For example, after
	 * money index 3 the map gains MinMoney 300.001 and no MaxMoney key.
	 */
	private List<WMProduct> getRefreshList() throws Exception{
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("ver","v1.1.0");
		parameter.put("orderType", orderType+"");
		parameter.put("orderCol", orderCol+"");
		parameter.put("Offset", "0");
		parameter.put("Limited", "20");
		if(!maxMoney.equals("")){
			parameter.put("MaxMoney", maxMoney);
		}
		if(!minMoney.equals("")){
			parameter.put("MinMoney", minMoney);
		}
		if(!beginTime.equals("")){
			parameter.put("BeginTime", beginTime);
		}
		if(!endTime.equals("")){
			parameter.put("EndTime", endTime);
		}
		if(!maxYield.equals("")){
			parameter.put("MaxYield", maxYield);
		}
		if(!minYield.equals("")){
			parameter.put("MinYield", minYield);
		}
		VMProductResponse res = new GetDataFromNetWork().getTrustList(parameter);
		if(res!=null){
			return res.getList();
		}
		else{
			return null;
		}
	}

	/**
	 * Sends the same sort and filter keys as getRefreshList, so the next page continues the same
	 * ordering. listItem is non-null here because MeThread turns any task into an initial load
	 * while it is null.
	 */
	private List<WMProduct> getMoreList() throws Exception{
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("ver","v1.1.0");
		parameter.put("orderType", orderType+"");
		parameter.put("orderCol", orderCol+"");
		// The paging offset is the number of rows already held. After an initial page of 20 the
		// next request asks for Offset 20 and Limited 20.
		parameter.put("Offset", listItem.size()+"");
		parameter.put("Limited", "20");
		if(!maxMoney.equals("")){
			parameter.put("MaxMoney", maxMoney);
		}
		if(!minMoney.equals("")){
			parameter.put("MinMoney", minMoney);
		}
		if(!beginTime.equals("")){
			parameter.put("BeginTime", beginTime);
		}
		if(!endTime.equals("")){
			parameter.put("EndTime", endTime);
		}
		if(!maxYield.equals("")){
			parameter.put("MaxYield", maxYield);
		}
		if(!minYield.equals("")){
			parameter.put("MinYield", minYield);
		}
		VMProductResponse res = new GetDataFromNetWork().getTrustList(parameter);
		if(res!=null){
			return res.getList();
		}
		else{
			return null;
		}
	}

	/**
	 * PullDownView callback. It only queues the fetch; MainHandler's notifyDidMore later ends the
	 * footer's loading state.
	 */
	public void onMore(PullDownView view) {
		outHandler.post(new MeThread(GlobalVariable.MSG_MORE));

	}

	/**
	 * PullDownView callback. It only queues the fetch; notifyDidRefresh in MainHandler ends the
	 * header's loading state.
	 */
	public void onRefresh(PullDownView view) {
		outHandler.post(new MeThread(GlobalVariable.MSG_REFRESH));

	}

	class MainHandler extends Handler {
		public MainHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Without a looper argument, a Handler binds to the looper of the thread that constructs
		 * it.
		 */
		public MainHandler() {
		}

		List<WMProduct> tempList;
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {			
			case GlobalVariable.MSG_INIT:
				// The adapter and item click listener are attached only on a successful initial
				// load. Later load-more and refresh messages notify that same adapter.
				if (msg.arg1 == GlobalVariable.CODE_SUCCESS){
					tempList=(List<WMProduct>)msg.obj;
					if(tempList.size()==0){
						Toast.makeText(MainTrustActivity.this.getApplicationContext(), MainTrustActivity.this.getString(R.string.NoNewData), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(MainTrustActivity.this.getApplicationContext(), "已拉取"+tempList.size()+"条信息", Toast.LENGTH_SHORT).show();
					}
					pullDownView.getListView().setAdapter(trust_ListViewAdapter);
					pullDownView.getListView().setOnItemClickListener(new ListItemClickListener());
					trust_ListViewAdapter.notifyDataSetChanged();	        

				}
				if (msg.arg1 == GlobalVariable.CODE_EXCEPTION)
					Toast.makeText(MainTrustActivity.this.getApplicationContext(), MainTrustActivity.this.getString(R.string.Exception), Toast.LENGTH_SHORT).show();

				if (msg.arg1 == GlobalVariable.CODE_NONETWORK)
					Toast.makeText(MainTrustActivity.this.getApplicationContext(), MainTrustActivity.this.getString(R.string.NetworkException), Toast.LENGTH_SHORT).show();

				// Runs for every status, so the loading indicator stops even after a failure.
				pullDownView.notifyDidLoad();
				pullDownView.setVisibility(View.VISIBLE);
				break;

			case GlobalVariable.MSG_MORE:
				if (msg.arg1 == GlobalVariable.CODE_SUCCESS) {
					List<WMProduct> tempList=(List<WMProduct>)msg.obj;
					if(tempList.size()==0){
						Toast.makeText(MainTrustActivity.this.getApplicationContext(), MainTrustActivity.this.getString(R.string.NoNewData), Toast.LENGTH_SHORT).show();
					}else{
						// Appends rather than replaces, so the list grows by one page; with 20
						// rows held, a full page brings it to 40.
						listItem.addAll(tempList);
						trust_ListViewAdapter.notifyDataSetChanged();
						Toast.makeText(MainTrustActivity.this.getApplicationContext(), "已拉取"+tempList.size()+"条信息", Toast.LENGTH_SHORT).show();
					}
				}
				if (msg.arg1 == GlobalVariable.CODE_EXCEPTION)
					Toast.makeText(MainTrustActivity.this.getApplicationContext(), MainTrustActivity.this.getString(R.string.Exception),
							Toast.LENGTH_SHORT).show();

				if (msg.arg1 == GlobalVariable.CODE_NONETWORK)
					Toast.makeText(MainTrustActivity.this.getApplicationContext(), MainTrustActivity.this.getString(R.string.NetworkException),
							Toast.LENGTH_SHORT).show();
				pullDownView.notifyDidMore();
				break;

			case GlobalVariable.MSG_REFRESH:
				if (msg.arg1 == GlobalVariable.CODE_SUCCESS) {
					List<WMProduct> tempList=(List<WMProduct>)msg.obj;	
					// An empty refresh hides the list and shows a prompt. listItem keeps its
					// earlier rows, and the next non-empty refresh shows the list again.
					if(tempList.size()==0){
						pullDownView.setVisibility(View.GONE);
						mPromptMessage.setTextColor(Color.BLACK);
						mPromptMessage.setText(MainTrustActivity.this.getString(R.string.msg_no_trust_data));
						mPromptMessage.setVisibility(View.VISIBLE);
					}else{
						pullDownView.setVisibility(View.VISIBLE);
						mPromptMessage.setVisibility(View.GONE);
						// Clear and addAll keep the same list object that the adapter and the
						// click listener hold, rather than swapping in a new one.
						listItem.clear();
						listItem.addAll(tempList);
						trust_ListViewAdapter.notifyDataSetChanged();
						Toast.makeText(MainTrustActivity.this.getApplicationContext(), "已拉取"+tempList.size()+"条信息", Toast.LENGTH_SHORT).show();
					}
				}
				if (msg.arg1 == GlobalVariable.CODE_EXCEPTION)
					Toast.makeText(MainTrustActivity.this.getApplicationContext(), MainTrustActivity.this.getString(R.string.Exception),
							Toast.LENGTH_SHORT).show();

				if (msg.arg1 == GlobalVariable.CODE_NONETWORK)
					Toast.makeText(MainTrustActivity.this.getApplicationContext(), MainTrustActivity.this.getString(R.string.NetworkException),
							Toast.LENGTH_SHORT).show();
				pullDownView.notifyDidRefresh();
				break;

			}
		}

	}

	// task: 0 initial load, 1 load more, 3 refresh
	class MeThread extends Thread {
		private int task;

		private MeThread(int task) {
			this.task = task;
		}

		@Override
		public void run() {
			List<WMProduct> tempList = null;
			// Until a first load has succeeded there is no list to refresh or add to, so any task
			// loads the list as the first load would.
			if(listItem==null){
				task=GlobalVariable.MSG_INIT;
			}
			try {
				// Network availability is checked before each fetch; with no network, the task
				// reports CODE_NONETWORK without calling the server.
				if (isNetworkAvailable(getApplicationContext())) {
					if(task==GlobalVariable.MSG_INIT){
						tempList = getList();
					}
					if(task==GlobalVariable.MSG_MORE){
						tempList =getMoreList();
					}
					if(task==GlobalVariable.MSG_REFRESH){
						tempList = getRefreshList();
					}
					// A null list is reported as an empty success, so MainHandler can call size
					// without a null check.
					if(tempList==null){
						Message msg = mainHandler.obtainMessage(task, GlobalVariable.CODE_SUCCESS, 0,new ArrayList<WMProduct>());
						mainHandler.sendMessage(msg);	
					}
					else{
						Message msg = mainHandler.obtainMessage(task, GlobalVariable.CODE_SUCCESS, 0, tempList);
						mainHandler.sendMessage(msg);						
					}
				} else {

					// obj may be null for no-network and exception results; MainHandler does not
					// read obj for those codes.
					Message msg = mainHandler.obtainMessage(task, GlobalVariable.CODE_NONETWORK, 0, tempList);
					mainHandler.sendMessage(msg);
				}
			} catch (Exception e) {

				Message msg = mainHandler.obtainMessage(task, GlobalVariable.CODE_EXCEPTION, 0, tempList);
				mainHandler.sendMessage(msg);
			}

		}

	}

	/**
	 * Sends the whole listItem, which is Serializable as an ArrayList, plus the clicked position,
	 * rather than a single product. The result comes back under REQUEST_CODE_DETAIL.
	 */
	class ListItemClickListener implements OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
			Intent intent=new Intent();
			intent.setClass(MainTrustActivity.this, MainTrustDetailedActivity.class);
			Bundle mBundle=new Bundle();
			mBundle.putSerializable("LIST_ITEM", listItem);
			intent.putExtra("position",position);
			intent.putExtras(mBundle);
			startActivityForResult(intent,REQUEST_CODE_DETAIL);	    	
		}

	}

	/**
	 * Restores the initial sort, descending on column 0, then refreshes with the current filter
	 * bounds.
	 */
	class DefaultClickListener implements View.OnClickListener{
		public void onClick(View v) {
			mPopupSortWindow.dismiss();	
			orderType=1;
			orderCol=0;
			outHandler.post(new MeThread(GlobalVariable.MSG_REFRESH));
		}
	}

	/**
	 * Changes only the direction and keeps the chosen column. The highlight set here is on the
	 * dismissed popup; the next open rebuilds it from orderType.
	 */
	class AscClickListener implements View.OnClickListener{
		public void onClick(View v) {
			mPopupSortWindow.dismiss();	
			orderType=2;
			ascBtn.setBackgroundResource(R.drawable.pop_sort_selected_bg1);
			outHandler.post(new MeThread(GlobalVariable.MSG_REFRESH));
			MobclickAgent.onEvent(context, "pop_asc");
		}
	}

	class DescClickListener implements View.OnClickListener{
		public void onClick(View v) {
			mPopupSortWindow.dismiss();	
			orderType=1;
			descBtn.setBackgroundResource(R.drawable.pop_sort_selected_bg1);
			outHandler.post(new MeThread(GlobalVariable.MSG_REFRESH));
			MobclickAgent.onEvent(context, "pop_desc");			
		}
	}

	/**
	 * Each column button keeps the current direction, sets orderCol and queues a refresh from
	 * Offset 0.
	 */
	class ProfitClickListener implements View.OnClickListener{
		public void onClick(View v) {
			mPopupSortWindow.dismiss();	
			orderCol=3;
			outHandler.post(new MeThread(GlobalVariable.MSG_REFRESH));
			MobclickAgent.onEvent(context, "pop_date");			
		}
	}

	class DateClickListener implements View.OnClickListener{
		public void onClick(View v) {
			mPopupSortWindow.dismiss();
			orderCol=2;
			outHandler.post(new MeThread(GlobalVariable.MSG_REFRESH));
			MobclickAgent.onEvent(context, "pop_date");
		}
	}

	class MoneyClickListener implements View.OnClickListener{
		public void onClick(View v) {
			mPopupSortWindow.dismiss();
			orderCol=1;
			outHandler.post(new MeThread(GlobalVariable.MSG_REFRESH));
			MobclickAgent.onEvent(context, "pop_money");
		}
	}

}
