// Stand-in for the old Umeng (mobclick) analytics SDK: only onError, which turns on crash
// reporting. There is no report server, so it just records that reporting was asked for.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
    private static volatile boolean errorReportingOn;

    /** Turns on error reporting. A null context is accepted. */
    public static void onError(Context context) {
        errorReportingOn = true;
    }

    public static boolean isErrorReportingOn() {
        return errorReportingOn;
    }
}
