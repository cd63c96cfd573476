// Stand-in for the Umeng feedback SDK: opens the feedback screen (FeedbackActivity) and keeps
// the contact/remark maps and the listener. There is no feedback server: sent feedback is kept
// in memory and can be read with getSentFeedback().
package com.umeng.fb;

import android.app.Activity;
import android.content.Intent;

import com.umeng.fb.util.FeedBackListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMFeedbackService {

    /** One piece of feedback as it was sent: the text plus copies of the maps at that time. */
    public static final class Feedback {
        public final String content;
        public final Map<?, ?> contactMap;
        public final Map<?, ?> remarkMap;

        Feedback(String content, Map<?, ?> contactMap, Map<?, ?> remarkMap) {
            this.content = content;
            this.contactMap = copy(contactMap);
            this.remarkMap = copy(remarkMap);
        }

        private static Map<?, ?> copy(Map<?, ?> m) {
            return m == null ? null : Collections.unmodifiableMap(new HashMap<Object, Object>(m));
        }
    }

    private static FeedBackListener listener;
    @SuppressWarnings("rawtypes")
    private static Map contactMap;
    @SuppressWarnings("rawtypes")
    private static Map remarkMap;
    private static final List<Feedback> SENT = new ArrayList<Feedback>();

    /** Starts the feedback screen; it reads the listener when it is created. */
    public static void openUmengFeedbackSDK(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }

    public static void setFeedBackListener(FeedBackListener l) {
        listener = l;
    }

    @SuppressWarnings("rawtypes")
    public static void setContactMap(Map map) {
        contactMap = map;
    }

    @SuppressWarnings("rawtypes")
    public static void setRemarkMap(Map map) {
        remarkMap = map;
    }

    /** Feedback sent in this process, oldest first (read-only). */
    public static List<Feedback> getSentFeedback() {
        synchronized (SENT) {
            return Collections.unmodifiableList(new ArrayList<Feedback>(SENT));
        }
    }

    static FeedBackListener getListener() {
        return listener;
    }

    @SuppressWarnings("rawtypes")
    static Map getContactMap() {
        return contactMap;
    }

    @SuppressWarnings("rawtypes")
    static Map getRemarkMap() {
        return remarkMap;
    }

    static void send(String content) {
        synchronized (SENT) {
            SENT.add(new Feedback(content, contactMap, remarkMap));
        }
    }
}
