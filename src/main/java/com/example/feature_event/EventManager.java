/*
 * Fans named events out to a list of reporters. init stores the reporters, and reportCustomEvent
 * passes each event with its params to every one of them in the order given. The reward-video
 * methods are fixed event names built on reportCustomEvent, and only the show-failure one carries
 * a params object.
 */
package com.example.feature_event;

import android.app.Application;

import com.example.feature_event.common.IEvent;
import com.example.feature_event.common.LogEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hands each event, with its params, to every IEvent given to init. Events sent before init
 * reach no one.
 */
public class EventManager {
    /**
     * Eager singleton shared by the whole app, the tests included.
     */
    public static final EventManager instance = new EventManager();
    /**
     * The reporters that the app ships.
     */
    public static final List<IEvent> standardIEventList = Collections.singletonList(new LogEvent());

    /**
     * Volatile so that a list swapped in by init on one thread is seen by reportCustomEvent on
     * another.
     */
    private volatile List<IEvent> events = Collections.emptyList();

    public void init(Application application, IEvent... iEvents) {
        // Replaces all earlier reporters; calling with none leaves an empty list.
        events = Arrays.asList(iEvents);
    }

    public void reportCustomEvent(String eventName, JSONObject params) {
        for (IEvent event : events) {
            event.onEvent(eventName, params);
        }
    }

    public void onRewardVideoTrigger() {
        reportCustomEvent("reward_video_trigger", null);
    }

    public void onRewardVideoLoaded() {
        reportCustomEvent("reward_video_loaded", null);
    }

    public void onRewardVideoImpression() {
        reportCustomEvent("reward_video_impression", null);
    }

    public void onRewardVideoClick() {
        reportCustomEvent("reward_video_click", null);
    }

    public void onRewardedVideoAdShowFailed(String errorMessage) {
        JSONObject params = new JSONObject();
        try {
            params.put("error", errorMessage);
        } catch (JSONException ignore) {
        }
        reportCustomEvent("reward_video_show_failed", params);
    }

    public void onRewardVideoComplete() {
        reportCustomEvent("reward_video_complete", null);
    }

    public void onRewardVideoClose() {
        reportCustomEvent("reward_video_close", null);
    }
}
