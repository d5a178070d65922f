package com.garbevan.api.networklmpl.http.models;

import org.json.JSONException;
import org.json.JSONObject;

public class GradeStatusModel {

    public int grade_point;
    public GradeModel grade;

    /**
     * Reads the grade point total, which is 0 when missing, and builds a nested GradeModel only
     * when the grade key holds a non-null value.
     */
    public GradeStatusModel(JSONObject json) throws JSONException {
        grade_point = json.optInt("grade_point", 0);
        if (json.has("grade") && !json.isNull("grade")) {
            grade = new GradeModel(json.getJSONObject("grade"));
        }
    }
}
