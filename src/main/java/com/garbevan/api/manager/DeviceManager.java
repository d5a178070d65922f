/*
 * Sends the session and device id to a DeviceTransferTask, signed with a hash of the game secret
 * followed by that device id.
 */
package com.garbevan.api.manager;

import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.tasks.DeviceTransferTask;
import com.garbevan.api.util.VerifierUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Builds and sends device transfer requests.
 */
public final class DeviceManager extends Manager {

	private static final String TAG = "DeviceManager";
	
	private final String gameKey;
	private final String gameSecret;
	private final String imei;
	
	public DeviceManager(HTTPService httpService, String gameKey,
			String gameSecret, String imei) {
		super(httpService); 
		this.gameKey = gameKey;
		this.gameSecret = gameSecret;
		this.imei = imei;
	}
	
	public final DeviceTransferTask transfer(String session, DeviceManagerListener listener) {
		DeviceTransferTask task = new DeviceTransferTask(httpService, listener);
		return (DeviceTransferTask) task.execute(paramsTransferDevice(session));
	}
	
	/**
	 * Returns the list without sending it; transfer passes it straight to the task. The session is
	 * sent but is not part of the verifier.
	 */
	public List<BasicNameValuePair> paramsTransferDevice(String session) {
		List<BasicNameValuePair> parametersMap = new ArrayList<BasicNameValuePair>();
		parametersMap.add(new BasicNameValuePair("session",session));
		parametersMap.add(new BasicNameValuePair("udid", imei));
		// This is plain concatenation with no separator: a secret "ab" and id "12" hash the text
		// "ab12".
		String verifier = gameSecret + imei;
		parametersMap.add(new BasicNameValuePair("verifier",VerifierUtil.sha1FromString(verifier)));
		return parametersMap;
	}
	
}
