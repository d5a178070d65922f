/*
 * Builds a user record from JSON through one shared setJson step, which both constructors call
 * after resetting every field to its default. Nested data goes to other models: enrollment becomes
 * a single InstallModel, enrollments a list of InstallModel, relationships a list of
 * RelationshipModel, and twitter a TwitterModel. Lists and nested objects stay null when their
 * keys are missing or null.
 */
package com.garbevan.api.networklmpl.http.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserModel {

    public int id;
    public String username;
    public String fullname;
    public String country;
    public String icon_url;
    public InstallModel install;
    public TwitterModel twitter;
    public boolean is_guest;
    public boolean is_secured;
    public boolean is_following;

    public List<RelationshipModel> relationships;
    public List<InstallModel> installs;
    /**
     * Set only by the two-argument constructor, to which MembershipModel passes its membership id.
     * The one-argument constructor leaves it null.
     */
    public String publicSession;

    public UserModel(String publicSession, JSONObject json) throws JSONException {
        // These presets match setJson's fallbacks, so a key missing from the JSON yields the same
        // value either way.
        id = 0;
        username = null;
        fullname = null;
        country = null;
        icon_url = null;
        install = null;
        twitter = null;
        is_guest = true;
        is_secured = false;
        is_following = false;
        relationships = null;
        installs = null;
        this.publicSession = publicSession;
        setJson(json);
    }

    public UserModel(JSONObject json) throws JSONException {
        id = 0;
        username = null;
        fullname = null;
        country = null;
        icon_url = null;
        install = null;
        twitter = null;
        is_guest = true;
        is_secured = false;
        is_following = false;
        relationships = null;
        installs = null;
        setJson(json);
    }

    /**
     * Reads the scalar fields first, then the nested objects. Any JSONException from a nested
     * model propagates out of the calling constructor.
     */
    private void setJson(JSONObject json) throws JSONException {
        id = json.optInt("id", 0);
        username = json.optString("username", null);
        fullname = json.optString("fullname", null);
        country = json.optString("country", null);
        icon_url = json.optString("icon_url", null);
        is_guest = json.optBoolean("is_guest", true);
        is_secured = json.optBoolean("is_secured", false);
        is_following = json.optBoolean("is_following", false);
        // The JSON key here is enrollment, while the field it fills is install.
        if (json.has("enrollment") && !json.isNull("enrollment")) {
            install = new InstallModel(json.getJSONObject("enrollment"));
        }

        if (json.has("twitter") && !json.isNull("twitter")) {
            twitter = new TwitterModel(json.getJSONObject("twitter"));
        }

        if (json.has("relationships") && !json.isNull("relationships")) {
            JSONArray jsons = json.getJSONArray("relationships");
            relationships = new ArrayList<RelationshipModel>();
            for (int i = 0; i < jsons.length(); i++) {
                relationships.add(new RelationshipModel(jsons.getJSONObject(i)));
            }
        }

        // Kept separate from the single enrollment above. Both can be set at once, and neither
        // overwrites the other.
        if (json.has("enrollments") && !json.isNull("enrollments")) {
            JSONArray jsons = json.getJSONArray("enrollments");
            installs = new ArrayList<InstallModel>();
            for (int i = 0; i < jsons.length(); i++) {
                installs.add(new InstallModel(jsons.getJSONObject(i)));
            }
        }
    }

}
