/*
 * Checks that EventManager delivers custom events and every reward-video event, in order, to each
 * reporter registered through init.
 */
package com.example.feature_event;

import static org.junit.Assert.assertEquals;

import com.example.feature_event.common.IEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    static class Recorder implements IEvent {
        final List<String> events = new ArrayList<>();

        @Override
        public void onEvent(String eventName, JSONObject params) {
            // Joins the name and the params JSON with no space, so the expected strings below read
            // as level_start{"level":3}.
            events.add(params == null ? eventName : eventName + params);
        }
    }

    @Test
    public void everyEventReachesEveryRegisteredReporter() throws Exception {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        // The shared singleton; init here replaces whatever reporters earlier tests left.
        EventManager events = EventManager.instance;
        events.init(RuntimeEnvironment.getApplication(), first, second);
        events.reportCustomEvent("level_start", new JSONObject().put("level", 3));
        events.onRewardVideoTrigger();
        events.onRewardVideoLoaded();
        events.onRewardVideoImpression();
        events.onRewardVideoClick();
        events.onRewardedVideoAdShowFailed("no fill");
        events.onRewardVideoComplete();
        events.onRewardVideoClose();
        // Only the show-failure event carries params; the other reward-video events arrive with
        // null.
        List<String> expected = List.of("level_start{\"level\":3}", "reward_video_trigger", "reward_video_loaded",
                "reward_video_impression", "reward_video_click", "reward_video_show_failed{\"error\":\"no fill\"}",
                "reward_video_complete", "reward_video_close");
        assertEquals(expected, first.events);
        // Both reporters must see the same list, which proves that one event reaches all of them.
        assertEquals(expected, second.events);
    }
}
