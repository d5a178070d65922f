/*
 * Queries the room find endpoint and gives a room listener a list of Room objects, one per entry
 * in the reply's rooms array. A null result is logged as an error and then reported with the
 * exception recorded in the background. A non-OK status goes to onFailure and then onComplete.
 * Success goes to onRoomFindSuccess and then onComplete.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.GarbevanNetError;
import com.garbevan.Room;
import com.garbevan.api.manager.RoomManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.RoomModel;
import com.garbevan.api.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomFindTask extends GarbevanTask{

    private static final String TAG="RoomFindTask";
    private RoomManagerListener mListener;    
    public RoomFindTask(HTTPService httpService,RoomManagerListener listener){
        super(httpService,"/room/find");
        mListener=listener;
    }
    
    @Override
    protected void onPostExecute(final JSONObject json){
        if (null == json) {
            Log.e(TAG, "no result returned");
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
             // getJSONArray throws if rooms is absent or is not an array, which sends control to
             // the catch block and onException.
             List<Room> rooms = getRooms(json.getJSONArray("rooms"));
             mListener.onRoomFindSuccess(rooms);
             mListener.onComplete();           
         }catch(Exception e){
             // Only the exception's localized message is logged here; the exception itself is
             // still passed to the listener.
             Log.e(TAG, "onPostExecute()'s catch block\u3000" + e.getLocalizedMessage());
              mListener.onException(e);
         }
     }
    
    /**
     * Keeps the array's order. An empty array gives an empty list.
     */
    private List<Room> getRooms(JSONArray array) throws JSONException{
        List<Room> rooms = new ArrayList<Room>();
        Room room;
        RoomModel roomModel;
        for(int i=0; i < array.length(); i++){
            // The variables are reused, but a new Room and RoomModel are created on every pass, so
            // the list entries are distinct objects.
            room = new Room();
            roomModel = new RoomModel(array.getJSONObject(i));
            room.setRoomModel(roomModel);
            rooms.add(room);
        }
        return rooms;
    }
}
