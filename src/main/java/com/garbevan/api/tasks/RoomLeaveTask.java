/*
 * Requests to leave a room and reports the memberships returned in the reply through
 * onRoomLeaveSuccess. As in the other room tasks, a null result goes to onException. A non-OK
 * status goes to onFailure followed by onComplete, and success is followed by onComplete.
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

public class RoomLeaveTask extends GarbevanTask{
    private static final String TAG="RoomLeaveTask";
    private RoomManagerListener mListener;
    public RoomLeaveTask(HTTPService httpService,RoomManagerListener listener){
        super(httpService, "/room/leave");  
        mListener=listener;
    }
    @Override
    protected void onPostExecute(final JSONObject json){
        if(null==json) {
            mListener.onException(mException);
            return;
        }
        try{
            Log.i(TAG, String.valueOf(json));
            if(!JSONUtil.isStatusOK(json)){
                mListener.onFailure(new GarbevanNetError(httpService.uri(mApi), 0, json));
                mListener.onComplete();
                return;
            }
            // A missing or non-array memberships key throws here, so the listener gets onException
            // instead of a success.
            JSONArray array = json.getJSONArray("memberships");
            mListener.onRoomLeaveSuccess(getMemberships(array));
            mListener.onComplete();
        }catch(Exception e){
            mListener.onException(e);
        }
    }
    /**
     * Wraps each element first in a MembershipModel and then in a Membership, keeping the array's
     * order.
     */
    private List<Membership> getMemberships(JSONArray array) throws JSONException{
        List<Membership> memberships = new ArrayList<Membership>();
        for(int i=0; i < array.length(); i++){
            // A malformed element throws partway through, and the partial list is discarded.
            memberships.add(new Membership(new MembershipModel(array.getJSONObject(i))));
        } return memberships;
    }

}
