// Stand-in for the Umeng social (share) SDK's listener interfaces.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.media.UMediaObject;

public class SocializeListeners {
    public interface OnCustomPlatformClickListener {
        void onClick(CustomPlatform platform, String shareContent, UMediaObject media);
    }
}
