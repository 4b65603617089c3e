package com.example.feature_event.common;

import org.json.JSONObject;

/**
 * A reporter that EventManager hands every event to.
 */
public interface IEvent {
    /**
     * @param params the event's parameters, or null when it has none
     */
    void onEvent(String eventName, JSONObject params);
}
