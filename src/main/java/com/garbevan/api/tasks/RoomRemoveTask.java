/*
 * Calls the room remove endpoint and reports the outcome to a room listener without reading any
 * payload. A null result goes to onException. A non-OK status goes to onFailure and then
 * onComplete. Success goes to onRoomRemoveSuccess and then onComplete.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.GarbevanNetError;
import com.garbevan.api.manager.RoomManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.util.JSONUtil;

import org.json.JSONObject;

public class RoomRemoveTask extends GarbevanTask{
    private static final String TAG="RoomRemoveTask";
    private RoomManagerListener mListener;
    public RoomRemoveTask(HTTPService httpService,RoomManagerListener listener){
        super(httpService, "/room/remove");
        mListener=listener;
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
            }
            // No data from the reply is used beyond the status check above.
            mListener.onRoomRemoveSuccess();
            mListener.onComplete();
        }catch(Exception e){
            mListener.onException(e);
        }
    }
}
