/*
 * Holds a grade's id, name and point, falling back to the class constants when a key is missing:
 * -1 for the id, an empty name and -1 for the point.
 */
package com.garbevan.api.networklmpl.http.models;

import org.json.JSONObject;

public class GradeModel {
	
	public static final int GRADE_DEFAULT_ID = -1;
	public static final String GRADE_DEFAULT_NAME = "";
	public static final int GRADE_DEFAULT_POINT = -1;
	
	public int id;
	public String name;
	public int point;
	
	public GradeModel(JSONObject json) {
        id = json.optInt("id", GRADE_DEFAULT_ID);
        name = json.optString("name", GRADE_DEFAULT_NAME);
        point = json.optInt("point", GRADE_DEFAULT_POINT);
	}

}
