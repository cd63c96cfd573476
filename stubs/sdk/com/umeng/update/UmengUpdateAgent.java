// Stand-in for the Umeng update SDK. There is no update server, so update() answers
// "no update" (status 1, null response) on the main looper, to the listener set at that time.
// Test-only hook: setPendingResponse(UpdateResponse) - only a test's own call sets it; the next
// update() then answers status 0 with that response (used once). showUpdateDialog only shows
// the dialog; nothing is downloaded.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    public static final int STATUS_HAS_UPDATE = 0;
    public static final int STATUS_NO_UPDATE = 1;

    private static volatile boolean autoPopup = true;
    private static volatile UmengUpdateListener listener;
    private static UpdateResponse pendingResponse;

    /** Test-only: the next update() finds this update (consumed once). */
    public static synchronized void setPendingResponse(UpdateResponse response) {
        pendingResponse = response;
    }

    private static synchronized UpdateResponse takePendingResponse() {
        UpdateResponse r = pendingResponse;
        pendingResponse = null;
        return r;
    }

    public static void setUpdateAutoPopup(boolean auto) {
        autoPopup = auto;
    }

    public static void setUpdateListener(UmengUpdateListener l) {
        listener = l;
    }

    /** Checks for an update; the answer comes later on the main looper. */
    public static void update(final Context context) {
        final UpdateResponse found = takePendingResponse();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int status = found != null ? STATUS_HAS_UPDATE : STATUS_NO_UPDATE;
                UmengUpdateListener l = listener;
                if (l != null) {
                    l.onUpdateReturned(status, found);
                }
                if (found != null && autoPopup) {
                    showUpdateDialog(context, found);
                }
            }
        });
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        if (context == null || response == null) {
            return;
        }
        String version = response.version == null ? "" : response.version;
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + version)
                .setMessage(response.updateLog == null ? "" : response.updateLog)
                .setPositiveButton("立即更新", null)
                .setNegativeButton("以后再说", null)
                .show();
    }
}
