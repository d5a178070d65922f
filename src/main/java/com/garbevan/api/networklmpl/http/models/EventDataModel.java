/*
 * Parses an event's payload, in which every part is optional: a round-trip figure, a maxed-out
 * flag, a membership and a match.
 */
package com.garbevan.api.networklmpl.http.models;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDataModel {

    public int max_rtt;
    public MembershipModel membership;
    public int maxed_out;
    public MatchModel match;

    public EventDataModel(JSONObject json) throws JSONException {
        // -1 marks a key that is absent or JSON null, so callers can tell it apart from a real 0.
        max_rtt = -1;
        maxed_out = -1;
        if (json.isNull("max_rtt") == false && json.has("max_rtt")) {
            max_rtt = json.optInt("max_rtt");
        }
        if (json.isNull("maxed_out") == false && json.has("maxed_out")) {
            // The boolean becomes a three-state int: true is 1, false is 0, and an absent key
            // stays -1.
            boolean bmaxed = json.optBoolean("maxed_out");
            if (bmaxed) {
                maxed_out = 1;
            } else {
                maxed_out = 0;
            }
        }
        if (json.isNull("membership") == false && json.has("membership")) {
            membership = new MembershipModel(json.getJSONObject("membership"));
        }
        if (json.isNull("match") == false && json.has("match")) {
            match = new MatchModel(json.getJSONObject("match"));
        }
    }

}
