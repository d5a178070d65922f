/*
 * Reports the outcome of the "/device/transfer" request to a DeviceManagerListener. A null result
 * calls onException with the base task's stored exception. Otherwise the reply's status picks
 * onTransferSuccess or onFailure, the latter with a GarbevanNetError of code 0. onComplete follows
 * whichever of the two ran. No payload is read from the reply.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.GarbevanNetError;
import com.garbevan.api.manager.DeviceManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.util.JSONUtil;

import org.json.JSONObject;

public class DeviceTransferTask extends GarbevanTask {

    private static final String TAG = "TransferDeviceTask";
    private DeviceManagerListener mListener = null;

    public DeviceTransferTask(HTTPService httpService, DeviceManagerListener listener) {
        super(httpService, "/device/transfer");
        mListener = listener;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result == null) {
            mListener.onException(mException);
        } else {
            Log.i(TAG, String.valueOf(result));
            
            if (JSONUtil.isStatusOK(result)) {
                mListener.onTransferSuccess();
            } else {
                mListener.onFailure(new GarbevanNetError(httpService.uri(mApi), 0, result));
            }
            // Unlike the parsing tasks, this runs on both the success and failure paths, since
            // neither sits inside a try block.
            mListener.onComplete();
        }
    }
}
