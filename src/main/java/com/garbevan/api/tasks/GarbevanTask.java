/*
 * Base for the background API calls. doInBackground posts the first parameter list to the endpoint
 * path given at construction and parses the reply as JSON. Each subclass's onPostExecute then
 * handles that result on the UI thread.
 */
package com.garbevan.api.tasks;

import android.os.AsyncTask;

import com.garbevan.api.networklmpl.http.HTTPService;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class GarbevanTask extends AsyncTask<List<BasicNameValuePair>, Void, JSONObject> {
    /**
     * Set only in doInBackground. It is cleared before each run, so a null result can be matched
     * with the failure that caused it.
     */
    protected Exception mException;
    protected final HTTPService httpService;
    protected final String mApi;
    
    public GarbevanTask(HTTPService httpService, String api) {
        this.httpService = httpService;
        mApi = api;
    }

    @Override
    protected void onPreExecute(){
        mException = null;
    }
    
    @Override
    protected JSONObject doInBackground(List<BasicNameValuePair>... req){
        JSONObject returnJson = null;
        try {
            String result = httpService.postRequest(mApi, req[0]);
            returnJson = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
            // A null result together with this exception is the failure signal that every subclass
            // checks first.
            mException = e;
        }
        return returnJson;
    }
}
