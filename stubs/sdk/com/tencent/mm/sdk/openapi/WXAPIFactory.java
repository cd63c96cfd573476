// Stand-in for the Tencent WeChat SDK: makes the IWXAPI handle. WeChat itself is not rebuilt:
// it counts as installed when the package manager holds package "com.tencent.mm"; sent requests
// are kept in memory (getSentRequests(), for tests). handleIntent only knows this stand-in's own
// callback extras (EXTRA_RESP_ERR_CODE, optional EXTRA_RESP_ERR_STR / EXTRA_RESP_TRANSACTION).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String EXTRA_RESP_ERR_CODE = "wx_stand_in_resp_err_code";
    public static final String EXTRA_RESP_ERR_STR = "wx_stand_in_resp_err_str";
    public static final String EXTRA_RESP_TRANSACTION = "wx_stand_in_resp_transaction";

    private static final List<BaseReq> SENT = new ArrayList<BaseReq>();

    /**
     * checkSignature is ignored here, while the WeChat SDK uses it to verify the installed WeChat
     * app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        Context app = context.getApplicationContext();
        return new Api(app != null ? app : context);
    }

    /** Requests accepted by sendReq in this process, oldest first (read-only). */
    public static List<BaseReq> getSentRequests() {
        synchronized (SENT) {
            return Collections.unmodifiableList(new ArrayList<BaseReq>(SENT));
        }
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String registeredAppId;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            if (appId == null || appId.length() == 0) {
                return false;
            }
            registeredAppId = appId;
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_RESP_ERR_CODE)) {
                return false;
            }
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_RESP_ERR_CODE, 0);
            resp.errStr = intent.getStringExtra(EXTRA_RESP_ERR_STR);
            resp.transaction = intent.getStringExtra(EXTRA_RESP_TRANSACTION);
            handler.onResp(resp);
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWXAppSupportAPI() {
            // Only checks that WeChat is installed; the WeChat SDK also checks that the installed
            // version supports the open API.
            return isWXAppInstalled();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || registeredAppId == null || !isWXAppInstalled() || !req.checkArgs()) {
                return false;
            }
            synchronized (SENT) {
                SENT.add(req);
            }
            return true;
        }
    }
}
