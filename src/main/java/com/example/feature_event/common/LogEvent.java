/*
 * Logs each event at info level under TAG.
 */
package com.example.feature_event.common;

import android.util.Log;

import org.json.JSONObject;

/**
 * The standard reporter: writes each event to the Android log.
 */
public class LogEvent implements IEvent {
    public static final String TAG = "Event";

    @Override
    public void onEvent(String eventName, JSONObject params) {
        // Gives reward_video_show_failed {"error":"no fill"}, or just the name when params is
        // null.
        Log.i(TAG, params == null ? eventName : eventName + " " + params);
    }
}
