/*
 * Reads a version's current flag, name and value from JSON. A missing isCurrent is read as false,
 * and missing strings as null.
 */
package com.garbevan.api.networklmpl.http.models;

import org.json.JSONObject;

/**
 * VersionModel.java
 */
public class VersionModel {

    public boolean isCurrent;
    public String name;
    public String value;

    public VersionModel(JSONObject json) {
        isCurrent = false;
        name = null;
        value = null;
        isCurrent = json.optBoolean("isCurrent", false);
        name = json.optString("name", null);
        value = json.optString("value", null);
    }

}
