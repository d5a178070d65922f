/*
 * Fetches a room's memberships and hands them to onRoomMembersSuccess, after linking each
 * membership's user to the membership id. A null result reports the recorded background exception.
 * A non-OK status reports a GarbevanNetError and then calls onComplete. Exceptions from parsing go
 * to onException.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.Membership;
import com.garbevan.GarbevanNetError;
import com.garbevan.api.manager.RoomManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.MembershipModel;
import com.garbevan.api.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomMembershipsTask extends GarbevanTask {
 private static final String TAG="RoomMembersTask";
 private RoomManagerListener mListener;
 public RoomMembershipsTask(HTTPService httpService,RoomManagerListener listener){
  super(httpService, "/room/memberships");  
  mListener=listener;
 }
 @Override
 protected void onPostExecute(final JSONObject json){
   if(null==json){
    mListener.onException(mException);
    return;
   }
   try {
    Log.i(TAG, String.valueOf(json));
    if(!JSONUtil.isStatusOK(json)){
     mListener.onFailure(new GarbevanNetError(httpService.uri(mApi), 0, json));
     mListener.onComplete();
     return;
    }
    // The memberships array is required; if it is absent, the listener receives onException.
    JSONArray array = json.getJSONArray("memberships");
    mListener.onRoomMembersSuccess(getMemberships(array));
    mListener.onComplete();
   } catch (Exception e) {
    mListener.onException(e);
   }
 }
 
 private List<Membership> getMemberships(JSONArray array) throws JSONException{
       List<Membership> memberships = new ArrayList<Membership>();
       for(int i=0; i < array.length(); i++){
           memberships.add(new Membership(new MembershipModel(array.getJSONObject(i))));
           // get(i) is the membership just added, because the list starts empty and gains exactly
           // one entry per pass. For example, on the third pass i is 2 and the list has 3 entries.
           // The user's public session id is set from that membership's id.
           memberships.get(i).getUser().setPublicSessionId(memberships.get(i).getId());
       }
       return memberships;
}
}
