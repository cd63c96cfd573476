/*
 * Lists the user's favorites, read from the local database, inside a PullDownView that supports
 * pull-to-refresh and load-more. onResume, onRefresh and onMore each post a MeThread to
 * outHandler, whose HandlerThread reads the database. The result goes to MainHandler on the main
 * looper, with the task in what and a status in arg1. MainHandler switches the screen between the
 * list and an empty prompt, changes listItem in place, and ends the PullDownView's loading state.
 * listItem and trust_ListViewAdapter are set on the worker thread by getList and read on the main
 * thread once the MSG_INIT message arrives.
 */
package com.torralor.trust;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.adapter.Trust_ListViewAdapter;
import com.torralor.common.custom.PullDownView;
import com.torralor.common.sqlite.Database;
import com.torralor.common.sqlite.DatabaseImpl;
import com.torralor.common.util.GlobalVariable;
import com.torralor.trust.bean.WMProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注Activity
 */
public class MainAttentionActivity extends BaseActivity<Object> implements PullDownView.OnPullDownListener {
	/**
	 * 主线程Handler
	 */
	private MainHandler mainHandler;
	/**
	 * 子线程Handler
	 */
	private Handler outHandler;
	PullDownView pullDownView;//listview容器存放的layout
	TextView mPromptMessage;//提示信息
	TextView mTitleBar_Title;//头部Title
	/**
	 * Built anew by every MSG_INIT load; MainHandler then attaches it to the list view.
	 */
	Trust_ListViewAdapter trust_ListViewAdapter=null;//Listview自定义adapter；
	/**
	 * The list that getList handed to the adapter; refresh and load-more change this object in
	 * place rather than replacing it.
	 */
	ArrayList<WMProduct> listItem;
	private HandlerThread thread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		setContentView(R.layout.tab_attention);
		//头部Title
		mTitleBar_Title=(TextView)findViewById(R.id.TitleBar_Title);
		mTitleBar_Title.setText(this.getString(R.string.controlbar_attention));
		pullDownView = (PullDownView)findViewById(R.id.PullDownView);//加载Listview容器,listview包含在容器中
		pullDownView.initHeaderViewAndFooterViewAndListView();
		pullDownView.setOnPullDownListener(this);//设置监听
		//提示信息
		mPromptMessage=(TextView)findViewById(R.id.PromptMessage); 
		//初始化handler
		thread = new HandlerThread("MainAttentionActivity");
		thread.start();
		mainHandler = new MainHandler(Looper.getMainLooper());
		// All MeThread work runs on this one looper, so loads execute one at a time in the order
		// they were posted.
		outHandler = new Handler(thread.getLooper());
		mainHandler.removeMessages(GlobalVariable.MSG_INIT);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Favorites are read again from the database each time the screen returns to the front,
		// which replaces listItem and the adapter.
		this.outHandler.post(new MeThread(0,GlobalVariable.MSG_INIT));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Quitting the looper drops any load still waiting in its queue.
		thread.quit();
	}
	/**
	 * 获取第一页数据
	 * 
	 * @return
	 * @throws Exception 
	 */
	private List<WMProduct> getList() throws Exception {
		Database db=new DatabaseImpl(this.getApplicationContext(),null,null,0);
		// Both are assigned here on the worker thread before the result message is sent, so
		// MainHandler sees the new list and adapter together.
		listItem=db.getFavoriteList();
		trust_ListViewAdapter=new Trust_ListViewAdapter(this,listItem,R.layout.listview_trust);  
		return listItem;
	}
	/**
	 *  获取刷新数据
	 * @return
	 * @throws Exception
	 */
	private List<WMProduct> getRefreshList() throws Exception
	{	
		Database db=new DatabaseImpl(this.getApplicationContext(),null,null,0);
		return db.getFavoriteList();
	}
	/**
	 *  获取更多数据
	 * The database has no paging, so only the favorites past the offset count as more.
	 * @return
	 * @throws Exception
	 */
	private List<WMProduct> getMoreList(int offset) throws Exception
	{
		Database db=new DatabaseImpl(this.getApplicationContext(),null,null,0);
		List<WMProduct> temp=db.getFavoriteList();
		// With 7 favorites and 5 rows shown, offset 5 returns the last 2. An offset equal to the
		// size returns an empty list, and a larger offset throws IndexOutOfBoundsException, which
		// run() reports as CODE_EXCEPTION.
		return temp.subList(offset, temp.size());
	}
	
	/**
	 * 异步线程
	 */
	class MeThread extends Thread{
		private int offset;
		private int task;  
		private MeThread(int offset,int task)
		{
			this.offset=offset;
			this.task=task;
		}
		public void run(){
			List<WMProduct> tempList=null;
			// Until a first load has set listItem there is nothing to refresh or add to, so any
			// task loads the list as the first load would.
			if(listItem==null){
				task=GlobalVariable.MSG_INIT;
			}
			try{
				// Favorites are read from the local database, so no network is needed.
				//第一次打开获取第一页数据
				if(task==GlobalVariable.MSG_INIT){
					tempList=getList();//获取第一页数据
				}
				//加载更多时获取数据
				if(task==GlobalVariable.MSG_MORE)
				{
					tempList=getMoreList(offset);//获取更多数据
				}
				//刷新获取
				if(task==GlobalVariable.MSG_REFRESH)
				{
					tempList=getRefreshList();
				}
				// Message layout: what is the task, arg1 is the status (200 loaded, 500
				// exception), and obj is the list.
				Message msg = mainHandler.obtainMessage(task,GlobalVariable.CODE_SUCCESS,0,tempList);
				mainHandler.sendMessage(msg);
			}
			catch(Exception e){
				//catch信息，通知Handler
				Message msg = mainHandler.obtainMessage(task, GlobalVariable.CODE_EXCEPTION, 0, tempList);
				mainHandler.sendMessage(msg);
			}
		}
	}
	/**
	 * 主程序更新UI回调
	 * 
	 */
	class MainHandler extends Handler{
		public MainHandler(){}
		public MainHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			// Each case reads obj only on success, then ends its PullDownView state whatever the
			// status, so the header or footer also stops loading after a failure.
			switch(msg.what){
			case GlobalVariable.MSG_INIT:
				if(msg.arg1==GlobalVariable.CODE_SUCCESS){
					List<WMProduct> tempList=(List<WMProduct>)msg.obj;//获取异步获取的数据集合
					// An empty list hides the list container and shows the prompt, but the adapter
					// is still attached below.
					if(tempList.size()==0){
						pullDownView.setVisibility(View.GONE);//listview容器设置不可见
						mPromptMessage.setTextColor(Color.BLACK);//黑色字体
						mPromptMessage.setText(MainAttentionActivity.this.getString(R.string.msg_no_attention_data));
						mPromptMessage.setVisibility(View.VISIBLE);//设置提示可见
					}else{
						pullDownView.setVisibility(View.VISIBLE);
						mPromptMessage.setVisibility(View.GONE);//设置提示不可见
					}
					pullDownView.getListView().setAdapter(trust_ListViewAdapter);
					pullDownView.getListView().setOnItemClickListener(new ListItemClickListener());
					pullDownView.removeFooterView();//隐藏下拉正在加载
					trust_ListViewAdapter.notifyDataSetChanged();//通知listview监视的数据发生改变
				}
				if(msg.arg1==GlobalVariable.CODE_EXCEPTION){
					Toast.makeText(MainAttentionActivity.this.getApplicationContext(), MainAttentionActivity.this.getString(R.string.Exception),Toast.LENGTH_SHORT).show();//其他异常
					//toast提示
				}
				if(msg.arg1==GlobalVariable.CODE_NONETWORK){
					Toast.makeText(MainAttentionActivity.this.getApplicationContext(), MainAttentionActivity.this.getString(R.string.NetworkException),Toast.LENGTH_SHORT).show();//网络异常
					//toast提示
				}
				pullDownView.notifyDidLoad();//隐藏头尾布局
				break;
			case GlobalVariable.MSG_MORE:
				if(msg.arg1==GlobalVariable.CODE_SUCCESS){
					List<WMProduct> tempList=(List<WMProduct>)msg.obj;
					if(tempList.size()==0){
						Toast.makeText(MainAttentionActivity.this.getApplicationContext(), MainAttentionActivity.this.getString(R.string.NoNewData),Toast.LENGTH_SHORT).show();
					}
					else{
						// Adding 2 returned items to 5 shown rows gives 7, so the next onMore
						// passes offset 7.
						listItem.addAll(tempList);
						trust_ListViewAdapter.notifyDataSetChanged();
						//添加新数据到列表末尾
					}
				}
				if(msg.arg1==GlobalVariable.CODE_EXCEPTION){
					Toast.makeText(MainAttentionActivity.this.getApplicationContext(), MainAttentionActivity.this.getString(R.string.Exception),Toast.LENGTH_SHORT).show();
				}
				if(msg.arg1==GlobalVariable.CODE_NONETWORK){
					Toast.makeText(MainAttentionActivity.this.getApplicationContext(), MainAttentionActivity.this.getString(R.string.NetworkException),Toast.LENGTH_SHORT).show();
				}
				pullDownView.notifyDidMore();
				break;
			case GlobalVariable.MSG_REFRESH:
				if(msg.arg1==GlobalVariable.CODE_SUCCESS){
					List<WMProduct> tempList=(List<WMProduct>)msg.obj;//异步获取的数据集合
					// An empty refresh result leaves the current rows in place and only shows the
					// toast.
					if(tempList.size()==0){
						Toast.makeText(MainAttentionActivity.this.getApplicationContext(), MainAttentionActivity.this.getString(R.string.NoNewData),Toast.LENGTH_SHORT).show();
					}else{
						// Clearing and refilling keeps the same list object the adapter was built
						// with.
						listItem.clear();//旧信息删除
						listItem.addAll(tempList);//新信息添加
						trust_ListViewAdapter.notifyDataSetChanged();
					}
				}
				if(msg.arg1==GlobalVariable.CODE_EXCEPTION){
					Toast.makeText(MainAttentionActivity.this.getApplicationContext(), MainAttentionActivity.this.getString(R.string.Exception),Toast.LENGTH_SHORT).show();
				}
				if(msg.arg1==GlobalVariable.CODE_NONETWORK){
					Toast.makeText(MainAttentionActivity.this.getApplicationContext(), MainAttentionActivity.this.getString(R.string.NetworkException),Toast.LENGTH_SHORT).show();
				}
				pullDownView.notifyDidRefresh();
				break;
			}
		}
	}
	public void onMore(PullDownView view) {
		// The offset is the number of rows already shown. Before any load it is 0, and MeThread
		// turns the task into MSG_INIT anyway.
		outHandler.post(new MeThread(listItem == null ? 0 : listItem.size(),GlobalVariable.MSG_MORE));
	}
	public void onRefresh(PullDownView view) {
		outHandler.post(new MeThread(0,GlobalVariable.MSG_REFRESH));
	}
	/**
	 * 列表项单击事件
	 */
	class ListItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0,// The AdapterView where the
				// click happened
				View v,// The view within the AdapterView that was clicked
				int position,// The position of the view in the adapter
				long arg3// The row id of the item that was clicked
		) {
			//添加Bundle，Intent，传递对象
			Intent intent = new Intent();
			intent.setClass(MainAttentionActivity.this,
					MainTrustDetailedActivity.class);
			Bundle mBundle = new Bundle();
			// The detail screen receives the whole list plus the tapped position, and is started
			// with request code 1.
			mBundle.putSerializable("LIST_ITEM", listItem);

			intent.putExtra("position", position);
			// 压入数据
			intent.putExtras(mBundle);
			startActivityForResult(intent, 1);
		}
	}

}
