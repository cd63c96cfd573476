/*
 * Shows one trust product's detail page in a WebView and lets the user share it, book it or add it
 * to favourites. The launching intent's list and index pick the current product. Its favourite
 * state is read from the local database into isCollect, appended to the detail URL, and pushed
 * into the page's checkCollect script once the page loads. A JavaScript bridge named js flips that
 * state and writes it back to the database, and a bridge named action opens the dialer. Sharing
 * goes through the Umeng share panel, which has two custom WeChat entries that build their own
 * WeChat request in sendByWX.
 */
package com.torralor.trust;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.common.sqlite.Database;
import com.torralor.common.sqlite.DatabaseImpl;
import com.torralor.common.sqlite.FavoriteBean;
import com.torralor.trust.bean.WMProduct;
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
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

/**
 * Implements IWXAPIEventHandler so that handleIntent in onCreate can pass WeChat callbacks here;
 * onReq and onResp are empty, so those callbacks have no effect.
 */
public class MainTrustDetailedActivity extends BaseActivity<Object> implements
        IWXAPIEventHandler {
    //微信
    public static final String APP_ID = "YOUR_WX_APP_ID";// 您从微信申请的appid
    /**
     * Edge length in pixels of the square share thumbnail; the icon is scaled to 150x150 whatever
     * its aspect ratio.
     */
    private static final int THUMB_SIZE = 150;
    public IWXAPI api;
    // 分享内容：产品名称、投资门槛、投资期限、收益率、详情地址
    private String productName, startMoney, deadLine, profit, des;
    private Context context; // 上下文对象

    /**
     * Field initializer; getActivity returns this, so the value is this activity itself.
     */
    final Context mContext = getActivity();

    private WebView mWebView = null;
    ArrayList<WMProduct> listItem;//当前项目列表
    WMProduct vMProduct;//当前项目
    /**
     * Read from the intent's position extra and passed on unchanged to the order screen.
     */
    int position = 0;//当前数组index(position)
    int fontSize = 2;//字号索引，fontSize=2为NORMAL
    /**
     * Written again by the js bridge, on the UI thread, only after a database change succeeds;
     * onPageFinished reads it to sync the page.
     */
    int isCollect = 0;//是否已收藏，已收藏为1，未收藏为0，默认为0
    /**
     * Set only in onReceivedError and never reset, so once it is true, every later page load in
     * this screen also skips the script call and stays hidden.
     */
    boolean loadError = false;//页面加载出错，之后的空白页不再显示、不再调用页面脚本
    // titleBar控件
    Button mTitleBar_Left, mTitleBar_Right1, mTitleBar_Right2;
    TextView mTitleBar_Title;
    private ImageView mTitleBar_line;
    ProgressBar loading_progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉程序的标题
        setContentView(R.layout.main_trust_detail);
        this.mTitleBar_Left = (Button) findViewById(R.id.TitleBar_Left);
        mTitleBar_Left.setWidth(7);
        mTitleBar_Left.setHeight(14);
        mTitleBar_Left.setPadding(0, 0, 10, 0);
        mTitleBar_Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.mTitleBar_Title = (TextView) findViewById(R.id.TitleBar_Title);
        mTitleBar_Title.setText(getString(R.string.titlebar_trust_detail));
        mTitleBar_Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 得到IWXAPI实例对象
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        // 将应用的appId注册到微信
        api.registerApp(APP_ID);
        // 处理微信回调
        api.handleIntent(getIntent(), this);
        // 分享区域
        this.mTitleBar_Right1 = (Button) findViewById(R.id.TitleBar_RightBtn1);
        mTitleBar_Right1.setBackgroundResource(R.drawable.share);
        mTitleBar_Right1.setText("分享");
        mTitleBar_Right1.setWidth(47);
        mTitleBar_Right1.setHeight(35);
        mTitleBar_Right1.setVisibility(android.view.View.VISIBLE);
        mTitleBar_Right1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "content_share");
                final Context mContext = getActivity();
                // The controller is keyed by a text built from the product fields; those fields
                // are filled at the end of onCreate, before any click can happen.
                final UMSocialService controller = UMServiceFactory
                        .getUMSocialService(
                                productName + "\n投资门槛：" + startMoney
                                        + "\n投资期限：" + deadLine + "\n收益率："
                                        + profit, RequestType.SOCIAL);

                SocializeConfig config = new SocializeConfig();
                // Only the Sina and Tencent Weibo built-ins are listed, and SMS and mail are
                // switched off.
                config.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);

                config.setShareSms(false);
                config.setShareMail(false);
                controller.setGlobalConfig(config);
                // 自定义平台
                config.addCustomPlatform(getWXPlatform());
                // The WeChat entries are added to the same config object after setGlobalConfig,
                // but before openShare shows the panel.
                config.addCustomPlatform(getWXCircle());
                // 弹出分享框
                controller.openShare(mContext, false);

                // The share text is set after the panel opens and ends with des, the detail URL
                // carrying the iscollect flag from when the screen opened.
                controller.setShareContent(productName + "\n投资门槛："
                        + startMoney + "\n投资期限：" + deadLine + "\n收益率："
                        + profit + "\n详情请点击：\n" + des);

            }

        });
        mTitleBar_line = (ImageView) findViewById(R.id.TitleBar_line);
        mTitleBar_line.setVisibility(android.view.View.VISIBLE);
        // 在线预约
        this.mTitleBar_Right2 = (Button) findViewById(R.id.TitleBar_RightBtn2);
        mTitleBar_Right2.setWidth(47);
        mTitleBar_Right2.setHeight(35);
        mTitleBar_Right2.setBackgroundResource(R.drawable.btn_order);
        mTitleBar_Right2.setText("预约");
        mTitleBar_Right2.setVisibility(android.view.View.VISIBLE);
        mTitleBar_Right2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainTrustDetailedActivity.this, MainTrustOrderActivity.class);
                Bundle mBundle = new Bundle();
                // The whole list and the index go to the order screen under the same LIST_ITEM and
                // position keys that this screen reads.
                mBundle.putSerializable("LIST_ITEM", listItem);
                intent.putExtra("position", position);
                intent.putExtras(mBundle);
                startActivity(intent);
                //统计预约事件
                MobclickAgent.onEvent(context, "appoint");
            }
        });
        loading_progressBar = (ProgressBar) findViewById(R.id.loading_process_dialog_progressBar);
        // The WebView clients read vMProduct only in callbacks, and those follow the loadUrl
        // below, by which time vMProduct is set.
        initWebView();
        // Expects the intent to carry a LIST_ITEM list with a valid position; if the extra is
        // missing or the index is out of range, this throws.
        listItem = (ArrayList<WMProduct>) getIntent().getSerializableExtra("LIST_ITEM");
        position = getIntent().getIntExtra("position", 0);
        vMProduct = listItem.get(position);
        Database db = new DatabaseImpl(getApplicationContext(), null, null, 0);// 实例化数据库类
        // A stored favourite row for this product id means the product is collected.
        FavoriteBean vFavoriteBean = db.getFavoriteById(vMProduct.getProductId());
        if (vFavoriteBean == null) {
            isCollect = 0;
        } else {
            isCollect = 1;
        }
        // The flag is joined with '&', so the detail URL is expected to have a query already; for
        // example, ...?id=7 becomes ...?id=7&iscollect=1.
        mWebView.loadUrl(vMProduct.getDetailUrl() + "&iscollect=" + isCollect);
        productName = vMProduct.getProductName();
        startMoney = vMProduct.getStartMoney();
        deadLine = vMProduct.getDeadLine();
        profit = vMProduct.getProfit();
        // des keeps the flag from open time; toggling the favourite later does not update it.
        des = vMProduct.getDetailUrl() + "&iscollect=" + isCollect;

    }


	/*
     * 微信分享
	 */

    //微信平台
    private CustomPlatform getWXPlatform() {
        // The entry for a WeChat chat: on click it checks that WeChat is installed and supports
        // the API, then calls sendByWX with isCircle false; otherwise it shows a toast.
        CustomPlatform mWXPlatform = new CustomPlatform("微信", R.drawable.weixin_icon);
        mWXPlatform.clickListener = new SocializeListeners.OnCustomPlatformClickListener() {
            @Override
            public void onClick(CustomPlatform cp, String content, UMediaObject medium) {
                if (!api.isWXAppInstalled()) { // 判断是否安装了微信
                    Toast.makeText(getActivity(), "你还没有安装微信", Toast.LENGTH_SHORT).show();
                } else if (api.isWXAppSupportAPI()) {
                    System.out.println("weixinonClick");
                    sendByWX(api, content, medium, false);
                    System.out.println("weixinonClick11111111111");
                } else {
                    Toast.makeText(getActivity(),
                            "你安装的微信版本不支持当前API", Toast.LENGTH_SHORT).show();
                }

            }
        };

        return mWXPlatform;
    }

    // 朋友圈平台
    private CustomPlatform getWXCircle() {
        // Makes the same checks as the chat entry, but sends with isCircle true, so the link goes
        // to the Moments timeline.
        CustomPlatform mWXCircle = new CustomPlatform("朋友圈", R.drawable.wxcircel);
        mWXCircle.clickListener = new SocializeListeners.OnCustomPlatformClickListener() {
            //朋友圈
            @Override
            public void onClick(CustomPlatform cp, String content, UMediaObject medium) {
                if (!api.isWXAppInstalled()) { // 判断是否安装了微信
                    Toast.makeText(getActivity(), "你还没有安装微信", Toast.LENGTH_SHORT).show();
                } else if (api.isWXAppSupportAPI()) {
                    sendByWX(api, content, medium, true);

                } else {
                    Toast.makeText(getActivity(),
                            "你安装的微信版本不支持当前API", Toast.LENGTH_SHORT).show();
                }

            }
        };

        return mWXCircle;
    }

    /**
     * Sends a web page link with content as its description, and returns whether sendReq accepted
     * it; neither caller uses the result.
     */
    private boolean sendByWX(IWXAPI api, String content, UMediaObject medium, boolean isCircle) {

        WXWebpageObject webpage = new WXWebpageObject();
        //项目详情地址
        webpage.webpageUrl = "http://wm2.trust.example/index.php/android/newshow?id=" + vMProduct.getProductId() + "&dl";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "示例平台在售信托";
        //项目内容
        msg.description = content;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
                THUMB_SIZE, true);
        // The full-size icon is recycled only after the scaled copy exists, because
        // createScaledBitmap still reads it.
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the current time in milliseconds, so requests made in different
        // milliseconds get different ids.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // true picks the Moments timeline and false a chat session.
        req.scene = isCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        boolean result = api.sendReq(req);
        return result;
    }

    private void initWebView() {
        this.mWebView = (WebView) findViewById(R.id.trust_detail);
        // 0 is fully transparent in ARGB.
        mWebView.setBackgroundColor(0); // 透明背景
        webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 支持JS执行
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许JS自动打开窗口
        //设置字号，默认为中
        webSettings.setTextSize(WebSettings.TextSize.values()[fontSize]);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(
                    WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory( view, url, isReload );

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Hides the page while it loads; it is shown again only at 100% progress when no
                // error has occurred.
                loading_progressBar.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只有后台自己的页面留在这个带js/action接口的WebView里，其他链接交给浏览器
                if (!Uri.parse(vMProduct.getDetailUrl()).getHost().equals(Uri.parse(url).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Loading empty HTML replaces the error page, and loadError stops the later
                // onPageFinished and onProgressChanged calls from running the script or showing
                // the view.
                loadError = true;
                loading_progressBar.setVisibility(View.GONE);
                mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                mWebView.setVisibility(View.GONE);
                Toast.makeText(MainTrustDetailedActivity.this, getString(R.string.NoWebDataException), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // 网页加载完后调用checkCollect方法
                if (!loadError) {
                    // Tells the page the current favourite state; the page's script must define
                    // checkCollect.
                    view.loadUrl("javascript:checkCollect(" + isCollect + ");");
                }
                super.onPageFinished(view, url);
            }
        });

        // 加载进度
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Shows the view only once loading is complete, so a partly loaded page is never
                // visible.
                if (newProgress == 100 && !loadError) {

                    loading_progressBar.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                    mWebView.requestFocus();
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // 设置加载后网页标题的内容
                String str = title.trim();
                // The trimmed title is only passed on to super; nothing in this screen displays
                // it.
                super.onReceivedTitle(view, str);
            }
        });

        // Page script calls this as js.attention(); each call toggles the favourite according to
        // isCollect.
        mWebView.addJavascriptInterface(new Object() {
            @SuppressWarnings({"unused", "deprecation"})
            @JavascriptInterface
            public void attention() {
                // 页面在WebView的接口线程上调用，收藏和通知页面放到UI线程上做
                runOnUiThread(new Runnable() {
                    public void run() {
                        // This runs on the UI thread because bridge calls arrive on a background
                        // thread and WebView.loadUrl must be called from the UI thread.
                        if (isCollect == 0) {
                            Database db = new DatabaseImpl(getApplicationContext(), null, null, 0);// 实例化数据库类
                            FavoriteBean favoriteBean = new FavoriteBean();
                            favoriteBean.setProductId(vMProduct.getProductId());
                            favoriteBean.setProductName(vMProduct.getProductName());
                            favoriteBean.setDeadLine(vMProduct.getDeadLine());
                            favoriteBean.setDetailUrl(vMProduct.getDetailUrl());
                            favoriteBean.setEndTime(vMProduct.getEndTime());
                            favoriteBean.setIssuerName(vMProduct.getIssuerName());
                            favoriteBean.setOrderUrl(vMProduct.getOrderUrl());
                            favoriteBean.setProfit(vMProduct.getProfit());
                            favoriteBean.setStartMoney(vMProduct.getStartMoney());
                            favoriteBean.setStartTime(vMProduct.getStartTime());
                            // isCollect changes only if the insert succeeds, and the page is told
                            // the resulting state either way, so its button matches the stored
                            // row.
                            boolean addToFavoriteBoolean = db.addToFavorite(favoriteBean);// 把收藏项目加入数据库
                            if (addToFavoriteBoolean) {
                                isCollect = 1;
                                mWebView.loadUrl("javascript:checkCollect(1);");// 收藏成功，通知页面已收藏
                            } else {
                                mWebView.loadUrl("javascript:checkCollect(0);");// 收藏失败，通知页面未收藏
                            }
                        } else if (isCollect == 1) {
                            Database db = new DatabaseImpl(getApplicationContext(), null, null, 0);// 实例化数据库类
                            // A failed delete leaves isCollect at 1, and the page is told it is
                            // still collected.
                            boolean removeFromFavoriteBoolean = db.removeFromFavorite(vMProduct.getProductId());// 把取消的项目从数据库删除
                            if (removeFromFavoriteBoolean) {
                                isCollect = 0;
                                mWebView.loadUrl("javascript:checkCollect(0);");// 取消收藏成功，通知页面未收藏
                            } else {
                                mWebView.loadUrl("javascript:checkCollect(1);");// 取消收藏失败，通知页面已收藏
                            }
                        }
                    }
                });
            }
        }, "js");

        // Page script calls this as action.call(number). ACTION_DIAL opens the dialer with the
        // number filled in but places no call, and a blank or null number does nothing.
        mWebView.addJavascriptInterface(new Object() {
            @SuppressWarnings({"unused", "deprecation"})
            @JavascriptInterface
            public void call(String name) {

                if (!StringUtils.isBlank(name)) {
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                            Uri.fromParts("tel", name, null));
                    startActivity(phoneIntent);
                }
            }
        }, "action");


    }

    /**
     * Assigned in initWebView.
     */
    private WebSettings webSettings;

    /**
     * Returns the activity, for use inside listeners where this would mean the listener itself.
     */
    protected Context getActivity() {
        return this;
    }

    // 返回键直接关闭页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the screen and never steps back through the WebView's history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * WeChat requests passed to handleIntent are ignored.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    /**
     * Share results from WeChat are ignored, so success and failure are handled the same way.
     */
    @Override
    public void onResp(BaseResp resp) {

    }


}
