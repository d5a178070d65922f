/*
 * Asks the room create endpoint for a new room and passes the resulting Room to a room listener.
 * The null-result, non-OK-status and success branches follow the shared pattern: onException, then
 * onFailure plus onComplete, then onRoomCreateSuccess plus onComplete. Parsing errors are printed
 * and sent to onException.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.GarbevanNetError;
import com.garbevan.Room;
import com.garbevan.api.manager.RoomManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.RoomModel;
import com.garbevan.api.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomCreateTask extends GarbevanTask{
    private static final String TAG="RoomCreateTask";
    private RoomManagerListener mListener;
    public RoomCreateTask(HTTPService httpService,RoomManagerListener listener){
        super(httpService, "/room/create");
        mListener=listener;
    }
    
    @Override
    protected void onPostExecute(final JSONObject json){
        if (null == json) {
            mListener.onException(mException);
            return;
        }
        
        try{
            Log.i(TAG, String.valueOf(json));
            if (!JSONUtil.isStatusOK(json)){
                mListener.onFailure(new GarbevanNetError(httpService.uri(mApi), 0, json));
                mListener.onComplete();
                return;
            }
            
            // optJSONObject returns null when room is missing or is not an object, rather than
            // throwing, and that value is passed on to getRoom as it is.
            Room room = getRoom(json.optJSONObject("room"));
            mListener.onRoomCreateSuccess(room);
            mListener.onComplete();
        }catch(Exception e){
            e.printStackTrace();
            mListener.onException(e);
        }
    }
    
    /**
     * Wraps a RoomModel built from the given object in a fresh Room. Unlike RoomShowTask, no Lobby
     * is attached.
     */
    private Room getRoom(JSONObject json) throws JSONException{
        Room room = new Room();
        RoomModel roomModel = new RoomModel(json);
        room.setRoomModel(roomModel);
        return room;
    }
}
