// Stand-in for the Tencent WeChat SDK: a request sent to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;

    /** Whether the request is complete enough to send. */
    public abstract boolean checkArgs();
}
