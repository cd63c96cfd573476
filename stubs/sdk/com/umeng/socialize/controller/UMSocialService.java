// Stand-in for the Umeng social (share) SDK's share service. openShare shows a list of the
// configured platforms; a custom platform gets the share content current when it is chosen.
// Sina/Tencent Weibo need a sign-in that is not rebuilt here; mail/SMS hand the text to the
// system's mail/SMS apps.
package com.umeng.socialize.controller;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
    private final String descriptor;
    private final RequestType type;
    private SocializeConfig config = new SocializeConfig();
    private String shareContent;

    UMSocialService(String descriptor, RequestType type) {
        this.descriptor = descriptor;
        this.type = type;
    }

    /** Keeps this config object itself; later changes to it are seen. */
    public void setGlobalConfig(SocializeConfig config) {
        this.config = config;
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        this.shareContent = content;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getDescriptor() {
        return descriptor;
    }

    /** Shows the platform list. The flag is accepted and not used. */
    public void openShare(final Context context, boolean flag) {
        final SocializeConfig cfg = config;
        final List<Object> targets = new ArrayList<Object>();
        List<String> names = new ArrayList<String>();
        for (SHARE_MEDIA m : cfg.getPlatforms()) {
            targets.add(m);
            names.add(m == SHARE_MEDIA.SINA ? "新浪微博" : m == SHARE_MEDIA.TENCENT ? "腾讯微博" : m.name());
        }
        if (cfg.isShareMail()) {
            targets.add("mailto:");
            names.add("邮件");
        }
        if (cfg.isShareSms()) {
            targets.add("smsto:");
            names.add("短信");
        }
        for (CustomPlatform p : cfg.getCustomPlatforms()) {
            targets.add(p);
            names.add(p.getName());
        }
        new AlertDialog.Builder(context)
                .setTitle("分享到")
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(context, targets.get(which));
                    }
                })
                .show();
    }

    private void share(Context context, Object target) {
        String content = shareContent;
        if (target instanceof CustomPlatform) {
            CustomPlatform p = (CustomPlatform) target;
            if (p.clickListener != null) {
                p.clickListener.onClick(p, content, null);
            }
        } else if (target instanceof SHARE_MEDIA) {
            Toast.makeText(context, "此处无法登录微博，暂不能分享", Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse((String) target));
            i.putExtra(Intent.EXTRA_TEXT, content);
            i.putExtra("sms_body", content);
            try {
                context.startActivity(i);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "没有可用的应用", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
