// Stand-in for the Umeng social (share) SDK: the built-in share platforms the app uses.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, TENCENT
}
