// Stand-in for the Umeng social (share) SDK: which targets the share list offers.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SocializeConfig {
    private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
    private final List<CustomPlatform> customPlatforms = new ArrayList<CustomPlatform>();
    private boolean shareSms = true;
    private boolean shareMail = true;

    public void setPlatforms(SHARE_MEDIA... media) {
        platforms.clear();
        platforms.addAll(Arrays.asList(media));
    }

    public List<SHARE_MEDIA> getPlatforms() {
        return Collections.unmodifiableList(platforms);
    }

    public void addCustomPlatform(CustomPlatform p) {
        customPlatforms.add(p);
    }

    public List<CustomPlatform> getCustomPlatforms() {
        return Collections.unmodifiableList(customPlatforms);
    }

    public void setShareSms(boolean on) {
        shareSms = on;
    }

    public boolean isShareSms() {
        return shareSms;
    }

    public void setShareMail(boolean on) {
        shareMail = on;
    }

    public boolean isShareMail() {
        return shareMail;
    }
}
