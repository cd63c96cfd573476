/*
 * Shows an about page loaded from a web address in a WebView, under a title bar whose title and
 * left button close the screen and whose right button opens the dialer. A progress bar replaces
 * the WebView while a page loads. The WebChromeClient reveals the page when progress reaches 100,
 * unless the WebViewClient has already reported an error.
 */
package com.torralor.trust;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class MainAboutActivity extends BaseActivity<Object>{
	ProgressBar loading_progressBar;
	Button mTitleBar_Left;
	Button mTitleBar_Right;
	TextView mTitleBar_Title;
	private WebView mWebView=null;

	private  Context context;
	private boolean loadError = false; // after a failed load the blank page stays hidden
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		setContentView(R.layout.main_about);    
		//头部标题文字
		mTitleBar_Title=(TextView)findViewById(R.id.TitleBar_Title);
		mTitleBar_Title.setText(this.getString(R.string.titlebar_about));
		mTitleBar_Title.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				MainAboutActivity.this.finish();
			}
		});
		//头部Left按钮
		mTitleBar_Left=(Button)findViewById(R.id.TitleBar_Left);
		// setWidth and setHeight take their values in pixels.
		mTitleBar_Left.setWidth(7);
		mTitleBar_Left.setHeight(14);
		mTitleBar_Left.setPadding(0, 0, 10, 0);
		mTitleBar_Left.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				MainAboutActivity.this.finish();
			}
		});
		//头部Right电话按钮
		mTitleBar_Right = (Button) this.findViewById(R.id.TitleBar_Right);
		mTitleBar_Right.setBackgroundResource(R.drawable.btn_phone);
		mTitleBar_Right.setText("电话");
		mTitleBar_Right.setWidth(47);
		mTitleBar_Right.setHeight(35);
		mTitleBar_Right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_DIAL only fills the number into the dialer; the user still places the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse( "tel:"+getString(R.string.phone)));
				startActivity(intent);
				// Records an "about_phone" analytics event after the dialer has been started.
				MobclickAgent.onEvent(context, "about_phone");
			}

		});
		loading_progressBar = (ProgressBar)findViewById(R.id.loading_process_dialog_progressBar);
		// initWebView assigns mWebView and attaches its clients, so it must run before loadUrl.
		initWebView();  
		mWebView.loadUrl("http://wm2.finance.example/index.php/android/about?&ver=v1.1.0");
	}

	private void initWebView()
	{
		//初始化webview控件
		mWebView=(WebView) findViewById(R.id.main_about);
		// Color 0 is fully transparent, so the layout background shows through.
		mWebView.setBackgroundColor(0);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
			}
			//页面开始加载时调用
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Every load start, including link taps inside the page, hides the page and shows
				// the progress bar again.
				loading_progressBar.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
			//当出现网页错误时调用
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// loadError is only ever set to true in this class, so after one failure the page
				// is not revealed again for the rest of this activity's life.
				loadError = true;
				loading_progressBar.setVisibility(View.GONE);
				// Replaces the WebView's own error page with an empty document.
				mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				mWebView.setVisibility(View.GONE);
				Toast.makeText(MainAboutActivity.this, MainAboutActivity.this.getString(R.string.NoWebDataException), Toast.LENGTH_LONG).show();
			}
			//页面加载结束时调用
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		//重载WebChromeClient
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) 
			{   
				// The page is revealed only when both hold: progress is complete and no error has
				// been seen.
				if(newProgress== 100 && !loadError){
					loading_progressBar.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
					mWebView.requestFocus();
				}
				super.onProgressChanged(view, newProgress);
			}
			@Override
			public void onReceivedTitle(WebView view, String titleStr) {
				super.onReceivedTitle(view, titleStr.trim());
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back closes the screen directly instead of stepping back through the WebView's history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;  
	}
}
