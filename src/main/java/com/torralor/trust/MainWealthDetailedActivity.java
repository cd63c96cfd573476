/*
 * Shows one product article at a time in a WebView, taken from a list passed in the launching
 * intent. The user can step to the previous or next article with arrow buttons or horizontal
 * flings, change the page text size from a popup, and share through a Umeng panel that also
 * carries two WeChat entries. The arrow handlers, the fling handler and the share button all read
 * and move the same position and cFJJProduct fields. The WebViewClient hides the page while it
 * loads, and the WebChromeClient shows it again once progress reaches 100.
 */
package com.torralor.trust;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.trust.bean.CFJJProduct;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.OnCustomPlatformClickListener;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;

/**
 * Implements IWXAPIEventHandler so that this activity can be passed to api.handleIntent; both of
 * its callbacks do nothing.
 */
public class MainWealthDetailedActivity extends BaseActivity<Object> implements IWXAPIEventHandler {
    /**
     * Set only when the share button is pressed.
     */
    private String title;
    private String des;

    Button mTitleBar_Left, mTitleBar_Right, mTitleBar_Share;
    TextView mTitleBar_Title;

    Button mArrow_left, mArrow_right;
    
    private WebView mWebView = null;

    private GestureDetector mGestureDetector;
    
    ProgressBar loading_progressBar;

    RelativeLayout mWebViewRl;
    
    
    /**
     * Side length in pixels of the square thumbnail attached to WeChat messages.
     */
    private static final int THUMB_SIZE = 150;
	
    private Context context;
    
    PopupWindow mPopupWindow;

	/**
	 * The article on screen; every navigation step reassigns it to listItem.get(position) before
	 * loading its URL.
	 */
	CFJJProduct cFJJProduct;

	View mPopupShare, mPopupMenu;

	private WebSettings webSettings;
	
	ArrayList<CFJJProduct> listItem;
	
	/**
	 * Index into listItem; the navigation handlers keep it between 0 and size minus one.
	 */
	int position = 0;
	
	/**
	 * 微信开发平台应用ID
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	/**
	 * IWXAPI 是第三方app和微信通信的openapi接口
	 */
	public IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // Feature requests must come before setContentView, or Android throws.
	    setContentView(R.layout.main_wealth_detail);

	    mTitleBar_Left = (Button) findViewById(R.id.TitleBar_Left);
		mTitleBar_Left.setWidth(7);
		mTitleBar_Left.setHeight(14);
		mTitleBar_Left.setPadding(0, 0, 10, 0);
		// The back button and the title both close the activity.
		mTitleBar_Left.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						MainWealthDetailedActivity.this.finish();
					
					}
				});

		mTitleBar_Title = (TextView) findViewById(R.id.TitleBar_Title);
		mTitleBar_Title.setText(getString(R.string.titlebar_wealth_detail));
		mTitleBar_Title.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						MainWealthDetailedActivity.this.finish();
					}
				});
		
		// Creates the WeChat API with signature checking on, registers the app id, and then hands
		// it the launching intent with this activity as the event handler.
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		
		api.handleIntent(getIntent(), this);
		
		MobclickAgent.onEvent(this, "mTitleBar_Title");

		mTitleBar_Share =(Button) findViewById(R.id.TitleBar_RightBtn1);
		mTitleBar_Share.setBackgroundResource(R.drawable.share);
		mTitleBar_Share.setText("分享");
		mTitleBar_Share.setWidth(47);
		mTitleBar_Share.setHeight(35);
		mTitleBar_Share.setVisibility(View.VISIBLE);
		mTitleBar_Share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				MobclickAgent.onEvent(context, "content_share");
				Context mContext = getActivity();
				
				// Reads the current cFJJProduct, so the share goes out for whichever article is on
				// screen after any navigation.
				title = cFJJProduct.getTitle();
				des = title + cFJJProduct.getUrl();
				
				UMSocialService mController = UMServiceFactory.getUMSocialService(des, RequestType.SOCIAL);
				SocializeConfig cfg = new SocializeConfig();
				// Sina and Tencent are the only built-in platforms, and SMS and mail are off. The
				// two WeChat entries are added as custom platforms.
				cfg.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
				cfg.setShareSms(false);
		        cfg.setShareMail(false);
				mController.setGlobalConfig(cfg);
				cfg.addCustomPlatform(getWXPlatform());
				cfg.addCustomPlatform(getWXCircle());
				mController.openShare(mContext, false);
				
				mController.setShareContent(des);
				
			
			}
		});
		
		
		mTitleBar_Right = (Button) findViewById(R.id.TitleBar_RightBtn2);
		mTitleBar_Right.setBackgroundResource(R.drawable.btn_font_set);
		mTitleBar_Right.setText("字号");
		mTitleBar_Right.setWidth(47);
		mTitleBar_Right.setHeight(35);
		mTitleBar_Right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			 		// Nulling both makes initPopMenu inflate a fresh view and window on every tap,
			 		// so the highlighted button matches the current FontSize.
			 		mPopupMenu = null;
			 		mPopupWindow = null;
			 		initPopMenu();
			 		// Drops the popup below the size button, shifted 30 pixels to the right.
			 		mPopupWindow.showAsDropDown(mTitleBar_Right, 30, 0);
		        	 MobclickAgent.onEvent(context, "content_textsize");
				
			}
		});
		
		mTitleBar_Right.setVisibility(View.VISIBLE);	
		
		
	    mArrow_left = (Button) findViewById(R.id.arrow_left);
	    mArrow_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Decrements first and undoes the step if it passes the start. At position 0 it
				// becomes -1, goes back to 0 and shows a toast. Otherwise the previous article's
				// URL is loaded.
				position--;

				if (position < 0) {
					position++;
					Toast.makeText(getApplicationContext(),
							"已经是第一篇，没有上一篇。", Toast.LENGTH_SHORT).show();
				} else {

					cFJJProduct = listItem.get(position);

					mWebView.loadUrl(cFJJProduct.getUrl());
				}
				MobclickAgent.onEvent(context, "content_last");
			}
		});
	    
		mArrow_right = (Button) findViewById(R.id.arrow_right);
		mArrow_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern toward the end. With three items and position 2, it becomes 3,
				// which is greater than 2, so it goes back to 2 and shows a toast.
				position++;

				if (position > listItem.size() - 1) {
					position--;
					Toast.makeText(getApplicationContext(),
							"已经是最后一篇，没有下一篇。", Toast.LENGTH_SHORT).show();
				} else {

					cFJJProduct = listItem.get(position);

					mWebView.loadUrl(cFJJProduct.getUrl());
				}
				MobclickAgent.onEvent(context, "content_next");
			}
		});
		
		// Must exist before the WebView gets touches, because its touch listener forwards every
		// event here.
		mGestureDetector = new GestureDetector(this, new MyGestureDetector());
		
	    loading_progressBar = (ProgressBar) findViewById(R.id.loading_process_dialog_progressBar);
		mWebViewRl = (RelativeLayout) findViewById(R.id.wealth_detail_rl);

		initWebView();
		
	    // The caller must supply LIST_ITEM and a position inside it; listItem.get below would
	    // throw otherwise.
	    listItem = (ArrayList<CFJJProduct>) getIntent()
				.getSerializableExtra("LIST_ITEM");

		// Defaults to the first article when no position is given.
		position = getIntent().getIntExtra("position", 0);

		cFJJProduct = listItem.get(position);

		mWebView.loadUrl(cFJJProduct.getUrl());
		
	}
	
	/**
	 * Custom share entry that sends to a WeChat chat. It checks in order that WeChat is installed,
	 * then that the installed version supports the API, and only then calls sendByWX with toCircle
	 * false.
	 */
	private CustomPlatform getWXPlatform() {
        CustomPlatform mWXPlatform = new CustomPlatform("微信", R.drawable.weixin_icon);
        mWXPlatform.clickListener = new OnCustomPlatformClickListener() {
            public void onClick(CustomPlatform platform, String shareContent, UMediaObject shareImage) {
                // The platform is checked in order: installed, then supports the API, and only
                // then sent.
                if(!api.isWXAppInstalled()) {
                    Toast.makeText(MainWealthDetailedActivity.this.getActivity(), "你还没有安装微信", Toast.LENGTH_SHORT).show();
                } else if(!api.isWXAppSupportAPI()) {
                    Toast.makeText(MainWealthDetailedActivity.this.getActivity(), "你安装的微信版本不支持当前API", Toast.LENGTH_SHORT).show();
                } else {
                	System.out.println("weixinonClick");
                    MainWealthDetailedActivity.this.sendByWX(api, shareContent, shareImage, false);
                    System.out.println("weixinonClick11111111111");
                }

            }
        };
        return mWXPlatform;
    }

    /**
     * Same checks as getWXPlatform, but it sends to Moments by passing toCircle true.
     */
    private CustomPlatform getWXCircle() {
        CustomPlatform mWXCircle = new CustomPlatform("朋友圈", R.drawable.wxcircel);
        mWXCircle.clickListener = new OnCustomPlatformClickListener() {
            public void onClick(CustomPlatform platform, String shareContent, UMediaObject shareImage) {
                if(!api.isWXAppInstalled()) {
                    Toast.makeText(MainWealthDetailedActivity.this.getActivity(), "你还没有安装微信", Toast.LENGTH_SHORT).show();
                } else if(!api.isWXAppSupportAPI()) {
                    Toast.makeText(MainWealthDetailedActivity.this.getActivity(), "你安装的微信版本不支持当前API", Toast.LENGTH_SHORT).show();
                } else {
                    MainWealthDetailedActivity.this.sendByWX(api, shareContent, shareImage, true);
                }

            }
        };
        return mWXCircle;
    }

    /**
     * Builds a webpage message whose link is the fixed address below, not the article URL. The
     * share text becomes the description, and the app icon scaled to 150 by 150 becomes the
     * thumbnail. The current time in milliseconds serves as the transaction id. It returns the
     * result of sendReq, which both callers ignore.
     */
    private boolean sendByWX(IWXAPI api, String shareContent, UMediaObject shareImage, boolean toCircle) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://wealth.example";
        WXMediaMessage mediaMsg = new WXMediaMessage(webpage);
        mediaMsg.title = "示例理财在售信托";
        mediaMsg.description = shareContent;
        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        mediaMsg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMsg;
        // true selects the Moments timeline, and false selects a single chat session.
        req.scene = toCircle?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
        boolean b = api.sendReq(req);
        return b;
    }
	/**
	 * Gives the anonymous listeners a Context for toasts and the share panel.
	 */
	protected Context getActivity() {
		return this;
	}
	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.wealth_detail);
		// Makes the WebView background transparent.
		mWebView.setBackgroundColor(0);
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector's result is returned. onFling below always returns false, so a
				// fling that switches articles is still passed on to the WebView.
				return mGestureDetector.onTouchEvent(event);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Hides the page and shows the spinner each time a load begins, including on
				// article switches.
				loading_progressBar.setVisibility(View.VISIBLE);
				mWebViewRl.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On a load error, the spinner is removed and the page area stays hidden.
				loading_progressBar.setVisibility(View.GONE);
				// Replaces the failed page with an empty document. The WebView stays hidden and
				// the user sees only the toast.
				mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8",
						null);
				mWebViewRl.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
				Toast.makeText(MainWealthDetailedActivity.this,
						getString(R.string.NoWebDataException), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only a complete load shows the page and gives it focus; partial progress leaves
				// the spinner up.
				if (newProgress == 100) {
					loading_progressBar.setVisibility(View.GONE);
					mWebViewRl.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.VISIBLE);
					mWebView.requestFocus();

				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String titleStr) {
				// Passes the page title on with surrounding whitespace trimmed.
				super.onReceivedTitle(view, titleStr.trim());
			}
		});
		webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// FontSize indexes the TextSize enum: 1 is SMALLER, 2 is NORMAL and 3 is LARGER.
		webSettings.setTextSize(TextSize.values()[FontSize]);
	}
    
	/**
	 * Back closes the activity rather than stepping back through WebView history, and it reports
	 * the key as handled. Other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Reuses an existing view or window if one is present, but the size button nulls both before
	 * each call.
	 */
	private void initPopMenu() {
		if (mPopupMenu == null) {
			mPopupMenu = getLayoutInflater().inflate(R.layout.popwindow_fontset,
					null);
		}
		if (mPopupWindow == null) {
			 mPopupWindow = new PopupWindow(mPopupMenu  ,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		mPopupWindow.setFocusable(true);
		// A background drawable, even a transparent one, together with setFocusable, lets a touch
		// outside the popup dismiss it.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.update();

		Button fontBigButton = (Button) mPopupMenu.findViewById(R.id.font_b);
		// Highlights the button for the size now in use.
		if(FontSize == 3){
			fontBigButton.setBackgroundResource(R.drawable.font_set_select_bg);
		}
		fontBigButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				// Each size button closes the popup, saves "FontSize" synchronously with commit,
				// updates the field, and applies the new size to the open page at once.
				SharedPreferences.Editor et = sharedPreferences.edit();
				et.putInt("FontSize", 3);
				et.commit();
				FontSize = 3;
				webSettings.setTextSize(TextSize.values()[FontSize]);
			}
		});
		
		Button fontNormalButton = (Button) mPopupMenu.findViewById(R.id.font_n);
		if(FontSize == 2){
			fontNormalButton.setBackgroundResource(R.drawable.font_set_select_bg);
		}
		fontNormalButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				SharedPreferences.Editor et = sharedPreferences.edit();
				et.putInt("FontSize", 2);
				et.commit();
				FontSize = 2;
				webSettings.setTextSize(TextSize.values()[FontSize]);
			}
		});
		
		Button fontSmallButton = (Button) mPopupMenu.findViewById(R.id.font_s);
		if(FontSize == 1){
			fontSmallButton.setBackgroundResource(R.drawable.font_set_select_bg);
		}
		fontSmallButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				SharedPreferences.Editor et = sharedPreferences.edit();
				et.putInt("FontSize", 1);
				et.commit();
				FontSize = 1;
				webSettings.setTextSize(TextSize.values()[FontSize]);
			}
		});
		
		
		
		
	}
	
    /**
     * Turns horizontal flings on the WebView into article navigation, and turns a long press into
     * a short vibration.
     */
    class MyGestureDetector extends SimpleOnGestureListener {  
    	  
        @Override  
        public boolean onDown(MotionEvent e) {  
            return super.onDown(e);  
        }
  
		@Override  
        public boolean onScroll(MotionEvent e1, MotionEvent e2,  
                float distanceX, float distanceY) {  
            return super.onScroll(e1, e2, distanceX, distanceY);  
        }  
  
        @Override  
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
                float velocityY) {  
            Log.i("MyGesture", "onFling");  
            // A fling counts when it travels more than 200 pixels across and moves faster than 200
            // pixels per second. Starting at x 500 and ending at x 250 is a left fling, which
            // moves to the next article.
            if (e1.getX() - e2.getX() > 200 && Math.abs(velocityX) > 200) {  
                Log.i("MyGesture", "Fling left");  
				position++;

				if (position > listItem.size() - 1) {
					position--;
					Toast.makeText(getApplicationContext(),
							"已经是最后一篇，没有下一篇。", Toast.LENGTH_SHORT).show();
				} else {

					cFJJProduct = listItem.get(position);

					mWebView.loadUrl(cFJJProduct.getUrl());
				}
            } else if (e2.getX() - e1.getX() > 200 && Math.abs(velocityX) > 200) {  
                Log.i("MyGesture", "Fling right");  
				position--;

				if (position < 0) {
					position++;
					Toast.makeText(getApplicationContext(),
							"已经是第一篇，没有上一篇。", Toast.LENGTH_SHORT).show();
				} else {

					cFJJProduct = listItem.get(position);

					mWebView.loadUrl(cFJJProduct.getUrl());
				}
            } else if (e2.getY() - e1.getY() > 200 && Math.abs(velocityY) > 200) {  
                Log.i("MyGesture", "Fling down");  
            } else if (e1.getY() - e2.getY() > 200 && Math.abs(velocityY) > 200) {  
                Log.i("MyGesture", "Fling up"); 
            }  
            return false;  
        }  
  
        @Override  
        public void onLongPress(MotionEvent e) {  
        	
            super.onLongPress(e);  
            // Vibrates for 50 milliseconds; this needs the vibrate permission.
            Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(50);

        }  
  
    }

	/**
	 * Requests from WeChat are ignored.
	 */
	@Override
	public void onReq(BaseReq baseReq) {
		
	}

	/**
	 * Share results from WeChat are ignored, so the user gets no confirmation here.
	 */
	@Override
	public void onResp(BaseResp baseResp) {
		
    
	}


}
