/*
 * Turns the server reply to the "/game/lobbies" request into calls on a GameManagerListener. A
 * null result goes to onException with the base task's stored exception. A status that is not OK
 * goes to onFailure with a GarbevanNetError of code 0, then onComplete. An OK reply has its
 * "lobbies" array converted into Lobby objects and passed to onLobbiesSuccess, then onComplete.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.Lobby;
import com.garbevan.GarbevanNetError;
import com.garbevan.api.manager.GameManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.LobbyModel;
import com.garbevan.api.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameLobbiesTask extends GarbevanTask {
    
    private static final String TAG = "GameLobbiesTask";
    private GameManagerListener mListener;

    public GameLobbiesTask(HTTPService httpService, GameManagerListener listener) {
        super(httpService, "/game/lobbies");
        mListener = listener;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result == null) {
            mListener.onException(mException);
        } else {
            try {
                Log.i(TAG, String.valueOf(result));
                
                if (!JSONUtil.isStatusOK(result)) {
                    mListener.onFailure(new GarbevanNetError(httpService.uri(mApi), 0, result));
                    mListener.onComplete();
                } else {
                    // The array is fetched here, inside the try block, so a missing "lobbies" key
                    // is reported through onException just like a bad entry.
                    JSONArray lobbies_obj = result.getJSONArray("lobbies");
                    List<Lobby> lobbies = getLobbies(lobbies_obj);
                    mListener.onLobbiesSuccess(lobbies);
                    mListener.onComplete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                mListener.onException(e);
            }
        }
    }
    
    /**
     * Takes the array rather than the whole reply. Each element must be a JSON object, or
     * getJSONObject throws JSONException.
     */
    private List<Lobby> getLobbies(JSONArray array) throws JSONException {
        List<Lobby> lobbies = new ArrayList<Lobby>();
        for (int i = 0; i < array.length(); i++) {
            lobbies.add(new Lobby(new LobbyModel(array.getJSONObject(i))));
        }
        return lobbies;
    }
}
