/*
 * Fetches one room from the room show endpoint and passes it to onRoomShowSuccess with a Lobby
 * attached. A null result reports the background exception. A non-OK status goes to onFailure
 * followed by onComplete. Parsing errors go to onException.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.Lobby;
import com.garbevan.GarbevanNetError;
import com.garbevan.Room;
import com.garbevan.api.manager.RoomManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.RoomModel;
import com.garbevan.api.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomShowTask extends GarbevanTask{
    
    private static final String TAG="RoomShowTask";
    private RoomManagerListener mListener;
    public RoomShowTask(HTTPService httpService, RoomManagerListener listener) {
        super(httpService, "/room/show");
        mListener=listener;
    }
    
    @Override
    protected void onPostExecute(final JSONObject json){
    	if(null==json){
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
    		
    		mListener.onRoomShowSuccess(getRoom(json));
    		mListener.onComplete();
    	}catch(Exception e){
    		mListener.onException(e);
    	}
    }
    
    private Room getRoom(JSONObject json) throws JSONException{
        // optJSONObject returns null instead of throwing when room is absent, and that value goes
        // straight to RoomModel.
        RoomModel roomModel = new RoomModel(json.optJSONObject("room"));
        Room room = new Room();
        room.setRoomModel(roomModel);
        // The Lobby carries only the id taken from the model's lobby_id field; no other lobby data
        // is read from the reply.
        Lobby lobbyModel = new Lobby();
        lobbyModel.setId(roomModel.lobby_id);
        room.setLobby(lobbyModel);		
		return room;
    }
}
