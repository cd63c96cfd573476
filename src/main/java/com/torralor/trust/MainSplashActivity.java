/*
 * Splash screen that checks for a network on a background thread and shows the outcome in its info
 * text. On success it waits 3000 ms on startHandler, then opens MainTabActivity and finishes
 * itself. With no network, or after an exception, it stays open showing an error message.
 */
package com.torralor.trust;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torralor.common.util.GlobalVariable;
import com.mobclick.android.MobclickAgent;

public class MainSplashActivity extends BaseActivity<Object>{
	TextView info;
	private final int MSG_TAG=1;
	private final Handler startHandler=new Handler();//3秒后打开主界面；启动页关闭时取消

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		MobclickAgent.onError(this);
		// Fullscreen is set before setContentView, like the title feature.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main_splash);
		info=(TextView) findViewById(R.id.MainSplashActivity_Info);
		info.setText(getString(R.string.msg_check_network));
		//启动线程
		MeThread t=new MeThread();
		t.start();
	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once the splash is closed (Back), the pending hand-over to the tab screen must not run.
		startHandler.removeCallbacksAndMessages(null);
	}
	class MeThread extends Thread{
		private MeHandler meHandler;
		private MeThread()
		{
		}
		public void run(){
			// This plain Thread never calls Looper.prepare, so myLooper() is null here and
			// meHandler binds to the main looper. That lets handleMessage update info on the UI
			// thread.
			if(Looper.myLooper()!=null)
				meHandler=new MeHandler(Looper.myLooper());
			else
				meHandler=new MeHandler(Looper.getMainLooper());
			meHandler.removeMessages(0);
			try{
				if(isNetworkAvailable(MainSplashActivity.this.getApplicationContext()))
				{
					// arg1 carries the status that MeHandler switches on.
					Message msg=meHandler.obtainMessage(MSG_TAG,GlobalVariable.CODE_SUCCESS,1,null);
					meHandler.sendMessage(msg);
				}else{
					Message msg=meHandler.obtainMessage(MSG_TAG,GlobalVariable.CODE_NONETWORK,1,null);
					meHandler.sendMessage(msg);
				}
			}
			catch(Exception e){
				Message msg=meHandler.obtainMessage(MSG_TAG,GlobalVariable.CODE_EXCEPTION,0,null);
				meHandler.sendMessage(msg);
			}
			
			
		}
	}
	
	
	class MeHandler extends Handler{
		public MeHandler(){}
		public MeHandler(Looper looper){
			super(looper);
		}
		public void handleMessage(Message msg)
		{
			switch(msg.what){
			case MSG_TAG: 
				
				if(msg.arg1==GlobalVariable.CODE_SUCCESS)
				{
					info.setText(MainSplashActivity.this.getString(R.string.msg_app_start));
				
					// startHandler was made with the activity on the main thread, so it posts to the
					// main looper. The tab screen opens after 3000 ms unless the splash is closed first.
					startHandler.postDelayed(new Runnable(){
			            public void run() {   
			            /* 建立Intent和Activity */   
			            Intent mainIntent = new Intent();
			            // CLEAR_TOP removes activities above an existing MainTabActivity so that
			            // instance comes to the front.
			            mainIntent.setClass(MainSplashActivity.this, MainTabActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
			            	MainSplashActivity.this.startActivity(mainIntent);   
			            	MainSplashActivity.this.finish();   
				        }   
				       }, 3000); 
					
				}else if(msg.arg1==GlobalVariable.CODE_NONETWORK){
					
					// Without a network nothing is scheduled, so the splash stays open with the
					// error text until the user leaves.
					info.setText(MainSplashActivity.this.getString(R.string.NetworkException));
					
				}else if(msg.arg1==GlobalVariable.CODE_EXCEPTION){
					info.setText(MainSplashActivity.this.getString(R.string.msg_exceptipn));
					
				}
				
				break;
			}
		}
	}
	
	
	
	}
