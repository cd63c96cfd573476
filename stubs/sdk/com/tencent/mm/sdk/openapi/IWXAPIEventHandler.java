// Stand-in for the Tencent WeChat SDK: receives WeChat's callbacks.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
