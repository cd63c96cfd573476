// Stand-in for the Umeng feedback SDK's feedback screen. It shows the app's own layout
// "umeng_fb_send_feedback" (found by name, as an SDK jar cannot see the app's R class) with
// EditText "umeng_fb_content" and Button "umeng_fb_submit". Submitted feedback is kept in memory
// by UMFeedbackService (there is no feedback server).
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.fb.util.FeedBackListener;

public class FeedbackActivity extends Activity {

    private int resId(String name, String type) {
        int id = getResources().getIdentifier(name, type, getPackageName());
        if (id == 0) {
            throw new IllegalStateException("Missing app resource " + type + "/" + name);
        }
        return id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resId("umeng_fb_send_feedback", "layout"));
        final EditText content = (EditText) findViewById(resId("umeng_fb_content", "id"));
        findViewById(resId("umeng_fb_submit", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(content.getText().toString().trim());
            }
        });
        // The app sets the listener right after opening this screen, so it is read here.
        FeedBackListener l = UMFeedbackService.getListener();
        if (l != null) {
            l.onResetFB(this, UMFeedbackService.getContactMap(), UMFeedbackService.getRemarkMap());
        }
    }

    private void submit(String text) {
        if (text.length() == 0) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        FeedBackListener l = UMFeedbackService.getListener();
        if (l != null) {
            l.onSubmitFB(this);
        }
        UMFeedbackService.send(text);
        Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
        finish();
    }
}
