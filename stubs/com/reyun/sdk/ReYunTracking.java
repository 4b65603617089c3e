// Stand-in for the ReYun analytics SDK (not rebuilt): writes its start to the log.
package com.reyun.sdk;

import android.content.Context;
import android.util.Log;

/**
 * init only logs its arguments; nothing is sent anywhere.
 */
public class ReYunTracking {
    public static final String TAG = "ReYun";

    public static void init(Context context, String appKey, String channelId) {
        Log.i(TAG, "init appKey=" + appKey + " channel=" + channelId);
    }
}
