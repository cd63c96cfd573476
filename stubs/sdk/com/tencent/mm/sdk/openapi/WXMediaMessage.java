// Stand-in for the Tencent WeChat SDK: the message shown in WeChat.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    /** What the message carries (a web page, ...). */
    public interface IMediaObject {
        boolean checkArgs();
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
