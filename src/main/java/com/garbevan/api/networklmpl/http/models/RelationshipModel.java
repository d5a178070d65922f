package com.garbevan.api.networklmpl.http.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RelationshipModel.java
 */
public class RelationshipModel {

    /** ID */
	public int id;
    /** Type */
	public String type;
    /** からのリクエスト */
	public UserModel from;
    /** 対象者へのリクエスト */
	public UserModel to;

    /**
     * Parses a relationship record: an id (-1 when missing), a type string, and optional from and
     * to users, each built only when its key holds a non-null value.
     */
    public RelationshipModel(JSONObject json) throws JSONException {
        id = json.optInt("id", -1);
        type = json.optString("type", null);
        if (json.has("from") && !json.isNull("from")) {
            from = new UserModel(json.getJSONObject("from"));
        }

        if (json.has("to") && !json.isNull("to")) {
            to = new UserModel(json.getJSONObject("to"));
        }
    }
	
}
