// Stand-in for the Umeng exchange (ads) SDK's view manager. The ad service is not rebuilt, so
// addView adds nothing to the container and sets no adapter on the list.
package com.umeng.xp.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.xp.controller.ExchangeDataService;

public class ExchangeViewManager {
    private final Context context;
    private final ExchangeDataService service;

    public ExchangeViewManager(Context context, ExchangeDataService service) {
        this.context = context;
        this.service = service;
    }

    public void addView(ViewGroup container, ListView list) {
        // No ads to show.
    }
}
