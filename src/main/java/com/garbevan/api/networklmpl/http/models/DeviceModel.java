/*
 * Copies five device string fields from a JSON object, and any missing key leaves its field null.
 */
package com.garbevan.api.networklmpl.http.models;

import org.json.JSONObject;

public class DeviceModel {

    public String udid;
    public String nickname;
    public String os_version;
    public String os;
    public String hardware;

    public DeviceModel(JSONObject json) {
        udid = json.optString("udid", null);
        nickname = json.optString("nickname", null);
        os_version = json.optString("os_version", null);
        os = json.optString("os", null);
        hardware = json.optString("hardware", null);
    }

}
