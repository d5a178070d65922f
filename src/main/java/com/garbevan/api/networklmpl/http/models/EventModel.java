/*
 * Wraps a pushed event as a topic string and a required data object, and getJSONObject throws
 * JSONException when data is missing.
 */
package com.garbevan.api.networklmpl.http.models;

import org.json.JSONException;
import org.json.JSONObject;

public class EventModel {

    public EventDataModel data;
    public String topic;

    public EventModel(JSONObject json) throws JSONException {
        data = new EventDataModel(json.getJSONObject("data"));
        topic = json.optString("topic");
    }
}
