// Stand-in for the Umeng feedback SDK: callbacks the feedback screen makes to the app.
package com.umeng.fb.util;

import android.app.Activity;

import java.util.Map;

public interface FeedBackListener {
    /** Called when the user submits, before the feedback is kept; the app may set the maps here. */
    void onSubmitFB(Activity activity);

    /** Called when the screen opens, with the maps kept so far (null before any were set). */
    @SuppressWarnings("rawtypes")
    void onResetFB(Activity activity, Map contactMap, Map remarkMap);
}
