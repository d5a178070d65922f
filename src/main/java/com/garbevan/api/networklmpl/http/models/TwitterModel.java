/*
 * Holds a linked Twitter account's numeric id, 0 when missing, and its screen name, null when
 * missing.
 */
package com.garbevan.api.networklmpl.http.models;

import org.json.JSONObject;

public class TwitterModel {

    public int id;
    public String screen_name;

    public TwitterModel(JSONObject json) {
        id = 0;
        id = json.optInt("id", 0);
        screen_name = null;
        screen_name = json.optString("screen_name", null);
    }

}
