/*
 * Eager singleton that starts the analytics SDK; instance() always returns the same object, and
 * initReyun passes its arguments straight through.
 */
package com.priletec.analytics;

import android.app.Application;

import com.reyun.sdk.ReYunTracking;

public class Analytics {
    private static final Analytics instance = new Analytics();

    public static Analytics instance() {
        return instance;
    }

    /**
     * Starts the ReYun analytics SDK with the app's key and channel.
     */
    public void initReyun(Application application, String appKey, String channelName) {
        ReYunTracking.init(application, appKey, channelName);
    }
}
