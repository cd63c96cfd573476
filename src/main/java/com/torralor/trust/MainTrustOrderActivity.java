/*
 * Shows the order form page for one product, picked from a passed list, in a WebView, and turns
 * the page's callbacks into native actions. onCreate builds the title bar, configures the WebView
 * through initWebView, then loads the product's order URL. The WebViewClient and WebChromeClient
 * switch between the progress bar and the page, and pass the stored user to the page once it
 * finishes. The page calls back through the "js" bridge to dial, save the user, or report an order
 * result, which may save a favorite and open one of two dialogs. Both dialogs assign the shared
 * dialog_message and dialog_button fields when they are created.
 */
package com.torralor.trust;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.common.sqlite.Database;
import com.torralor.common.sqlite.DatabaseImpl;
import com.torralor.common.sqlite.FavoriteBean;
import com.torralor.trust.bean.WMProduct;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainTrustOrderActivity extends BaseActivity<Object> {
	private Context context;
	private WebView mWebView = null;
	private WebSettings webSettings;
	private TextView dialog_message;
	private Button dialog_button;
	private Button dialog_phone;
	private Dialog dialog;
	Button mTitleBar_Left;
	TextView mTitleBar_Title;
	Button mTitleBar_Right;
	ProgressBar loading_progressBar;
	ArrayList<WMProduct> listItem;
	WMProduct vMProduct;
	/**
	 * Index into listItem of the product being ordered, read from the launching intent.
	 */
	int position = 0;
	/**
	 * Index into WebSettings.TextSize.values(); the default 2 selects NORMAL, and the stored value
	 * must lie in 0..4.
	 */
	int fontSize = 2;
	boolean loadError = false; // after a failed load the blank page is neither shown nor scripted

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.main_trust_order);
		mTitleBar_Left = (Button) findViewById(R.id.TitleBar_Left);
		mTitleBar_Left.setWidth(7);
		mTitleBar_Left.setHeight(4);
		mTitleBar_Left.setPadding(0, 0, 10, 0);
		mTitleBar_Left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTitleBar_Title = (TextView) findViewById(R.id.TitleBar_Title);
		mTitleBar_Title.setText(getString(R.string.titlebar_trust_order));
		mTitleBar_Title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loading_progressBar = (ProgressBar) findViewById(R.id.loading_process_dialog_progressBar);
		// Must run before the loadUrl below, because it is what assigns mWebView and its clients.
		initWebView();
		// The caller must pass a LIST_ITEM list that holds the given position; when no position is
		// passed, the first product is used.
		listItem = (ArrayList<WMProduct>) getIntent().getSerializableExtra("LIST_ITEM");
		position = getIntent().getIntExtra("position", 0);
		vMProduct = listItem.get(position);
		mWebView.loadUrl(vMProduct.getOrderUrl());
	}

	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.trust_order);
		mWebView.setBackgroundColor(0);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loading_progressBar.setVisibility(View.VISIBLE);
				// Hides the page while it loads; onProgressChanged shows it again at 100 percent.
				mWebView.setVisibility(View.GONE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// only the backend's own pages stay in this WebView with the js bridge; other links go to the browser
				if (!Uri.parse(vMProduct.getOrderUrl()).getHost().equals(Uri.parse(url).getHost())) {
					// For example, a link on the order page that points to a different host opens
					// in an external viewer, and this WebView stays on the current page.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				loadError = true;
				loading_progressBar.setVisibility(View.GONE);
				// Replaces the error page with an empty document; that load still fires
				// onPageFinished, which returns early because loadError is set.
				mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				mWebView.setVisibility(View.GONE);
				Toast.makeText(MainTrustOrderActivity.this, getString(R.string.NoWebDataException), Toast.LENGTH_LONG)
						.show();

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loadError) {
					return;
				}
				String user = sharedPreferences.getString("USER", "");
				// escape the stored value so it stays inside the JS string literal
				String safeUser = user.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
				// For example, a stored user O'Neil is sent as getUserInfo('O\'Neil'). Backslashes
				// are doubled first so that the backslashes added by the later replacements are
				// not doubled again.
				mWebView.loadUrl("javascript:getUserInfo('" + safeUser + "');");
			}

		});
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The page becomes visible only at full progress, and never after an error, so the
				// blanked error page stays hidden.
				if (newProgress == 100 && !loadError) {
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
		// Page scripts reach the annotated methods below through the global name "js", for example
		// js.alertwin('0').
		mWebView.addJavascriptInterface(new OrderJavaScriptInterface(), "js");
		webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		fontSize = sharedPreferences.getInt("FontSize", 2);
		// Maps the stored index onto the enum's order, SMALLEST to LARGEST.
		webSettings.setTextSize(WebSettings.TextSize.values()[fontSize]);
	}

	private class OrderJavaScriptInterface {
		OrderJavaScriptInterface() {
		}

		@JavascriptInterface
		public void phone(String phoneNumber) {
			// The number comes from the page unchanged; ACTION_DIAL only fills the dialer and does
			// not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
			startActivity(intent);
		}

		// "0" stores the product as a favorite and shows the success dialog; other codes show a prompt.
		// The page calls in on the WebView's bridge thread, so the work is posted to the UI thread.
		@JavascriptInterface
		public void alertwin(final String result) {
			runOnUiThread(new Runnable() {
				public void run() {
					// "0" means the order succeeded; "2" and "3" select the name and phone
					// prompts.
					if (result.equals("0")) {

						Database db = new DatabaseImpl(getApplicationContext(), null, null, 0);
						// Copies the ordered product's fields into a FavoriteBean so that it is
						// saved to the local favorites.
						FavoriteBean bean = new FavoriteBean();
						bean.setProductId(vMProduct.getProductId());
						bean.setProductName(vMProduct.getProductName());
						bean.setDeadLine(vMProduct.getDeadLine());
						bean.setDetailUrl(vMProduct.getDetailUrl());
						bean.setEndTime(vMProduct.getEndTime());
						bean.setIssuerName(vMProduct.getIssuerName());
						bean.setOrderUrl(vMProduct.getOrderUrl());
						bean.setProfit(vMProduct.getProfit());
						bean.setStartMoney(vMProduct.getStartMoney());
						bean.setStartTime(vMProduct.getStartTime());
						db.addToFavorite(bean);

						dialog = new SuccDialog(MainTrustOrderActivity.this, R.style.MyDialog);
						dialog.show();

						MobclickAgent.onEvent(context, "appoint_sure");
					} else {

						// Codes other than "0", "2" and "3" create this dialog without showing it,
						// but still log the analytics event below.
						dialog = new PromptDialog(MainTrustOrderActivity.this, R.style.MyDialog);
						if (result.equals("2")) {
							// show() comes before setText because dialog_message is assigned in
							// PromptDialog.onCreate, which first runs during show().
							dialog.show();
							dialog_message.setText(R.string.msg_dialog_trust_order_name);
						} else if (result.equals("3")) {
							dialog.show();
							dialog_message.setText(R.string.msg_dialog_trust_order_phone);
						}
						MobclickAgent.onEvent(context, "appoint_info_dialog");
					}

				}
			});
		}

		@JavascriptInterface
		public void saveuser(String user) {
			// commit writes synchronously; the saved value is what onPageFinished passes to
			// getUserInfo on the next page load.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("USER", user);
			editor.commit();
		}

	}

	/**
	 * Dialog shown after a successful order; its sure button also closes the activity.
	 */
	private class SuccDialog extends Dialog {
		private Context context;

		public SuccDialog(Context context) {
			super(context);
			this.context = context;
		}

		public SuccDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.dialog_trust_order_succ);
			TextView order_msg1 = (TextView) findViewById(R.id.order_msg1);
			// Html.fromHtml lets each message resource carry simple markup such as bold text.
			order_msg1.setText(Html.fromHtml(getString(R.string.order_msg1)));
			TextView order_msg2 = (TextView) findViewById(R.id.order_msg2);
			order_msg2.setText(Html.fromHtml(getString(R.string.order_msg2)));
			TextView order_msg3 = (TextView) findViewById(R.id.order_msg3);
			order_msg3.setText(Html.fromHtml(getString(R.string.order_msg3)));
			TextView order_msg4 = (TextView) findViewById(R.id.order_msg4);
			order_msg4.setText(Html.fromHtml(getString(R.string.order_msg4)));
			TextView order_msg5 = (TextView) findViewById(R.id.order_msg5);
			order_msg5.setText(Html.fromHtml(getString(R.string.order_msg5)));
			TextView order_msg6 = (TextView) findViewById(R.id.order_msg6);
			order_msg6.setText(Html.fromHtml(getString(R.string.order_msg6)));
			TextView order_msg7 = (TextView) findViewById(R.id.order_msg7);
			order_msg7.setText(Html.fromHtml(getString(R.string.order_msg7)));
			TextView order_msg8 = (TextView) findViewById(R.id.order_msg8);
			order_msg8.setText(Html.fromHtml(getString(R.string.order_msg8)));

			// Overwrites the outer fields, so they refer to whichever dialog was created last.
			dialog_message = (TextView) findViewById(R.id.dialog_message);
			dialog_button = (Button) findViewById(R.id.dialog_button_sure);
			dialog_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Finishing the activity after dismissing the dialog ends the order flow.
					finish();
				}
			});
			dialog_phone = (Button) findViewById(R.id.dialog_button_phone);
			dialog_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String ph = getString(R.string.phone);
					// Dials the service number from resources rather than a number supplied by the
					// page.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ph));
					startActivity(intent);
				}
			});
		}
	}

	private class PromptDialog extends Dialog {
		private Context context;

		public PromptDialog(Context context) {
			super(context);
			this.context = context;
		}

		public PromptDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.dialog_trust_order);
			dialog_message = (TextView) findViewById(R.id.dialog_message);
			dialog_button = (Button) findViewById(R.id.dialog_button_sure);
			dialog_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only dismisses, so the user stays on the form to correct the field named in
					// the prompt.
					dialog.dismiss();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity instead of stepping back through the WebView's history.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
