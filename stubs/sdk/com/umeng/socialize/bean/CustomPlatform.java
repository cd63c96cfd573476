// Stand-in for the Umeng social (share) SDK: an app-defined share target.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;

public class CustomPlatform {
    private final String name;
    private final int icon;
    public SocializeListeners.OnCustomPlatformClickListener clickListener;

    public CustomPlatform(String name, int iconResId) {
        this.name = name;
        this.icon = iconResId;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
