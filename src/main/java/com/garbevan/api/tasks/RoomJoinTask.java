/*
 * Sends a room join request and, on success, gives a room listener the memberships the reply
 * lists. A null result reports the exception recorded in the background. A non-OK status produces
 * a GarbevanNetError through onFailure and then onComplete. Parsing or callback exceptions are
 * printed and passed to onException.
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

public class RoomJoinTask extends GarbevanTask{
    private static final String TAG="RoomJoinTask";
    private RoomManagerListener mListener;
    public RoomJoinTask(HTTPService httpService,RoomManagerListener listener){
        super(httpService,"/room/join");mListener=listener;
    }
    @Override
    protected void onPostExecute(final JSONObject json){
        if(null==json) {
            mListener.onException(mException);
            return;
        }try{
            Log.i(TAG, String.valueOf(json));
            if(!JSONUtil.isStatusOK(json)){
                mListener.onFailure(new GarbevanNetError(httpService.uri(mApi), 0, json));
                mListener.onComplete();
                return;
            }JSONArray array = json.getJSONArray("memberships");
            mListener.onRoomJoinSuccess(getMemberships(array));
            mListener.onComplete();
        }catch(Exception e){
            e.printStackTrace();mListener.onException(e);
        }
    }private List<Membership> getMemberships(JSONArray array) throws JSONException{
        // One Membership per array element, in the array's order. An empty array yields an empty
        // list.
        List<Membership> memberships = new ArrayList<Membership>();
        for(int i=0; i < array.length(); i++){
            memberships.add(new Membership(new MembershipModel(array.getJSONObject(i))));
        } return memberships;
    }
}
