/*
 * Provides static network helpers. getRequest performs a blocking GET with Apache HttpClient and
 * returns the body, or an empty string on any error. sendRequest writes a parameter string through
 * a URLConnection and prints each response line to standard output. isOnline asks the
 * ConnectivityManager, reached through GameContext's context, whether an active network is
 * connected.
 */
package garbevan.suumojump.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import garbevan.suumojump.GameContext;

public class HttpUtil {

	/**
	 * HTTP GET request
	 * @param urlAsString
	 * @return レスポンス本文。失敗時は空文字列
	 */
    public static String getRequest(String urlAsString)
    {
    	String sReturn = "";
    	HttpGet httpGetObj = new HttpGet(urlAsString);
    	HttpClient httpClientObj = new DefaultHttpClient();
    	HttpParams httpParamsObj = httpClientObj.getParams();
    	InputStream inpurStreamObj = null;
    	InputStreamReader inputStreamReaderObj = null;
    	BufferedReader bufferedReaderObj = null;
    	// The timeouts are in milliseconds: 5 s to connect and 10 s between reads.
    	HttpConnectionParams.setConnectionTimeout(httpParamsObj, 5000);
    	HttpConnectionParams.setSoTimeout(httpParamsObj, 10000);

    	try {
    		HttpResponse httpResponseObj = httpClientObj.execute(httpGetObj);

    		// Any status below 400 is read as a success; a status of 400 or above leaves sReturn
    		// empty.
    		if (httpResponseObj.getStatusLine().getStatusCode() < 400) {
    			inpurStreamObj = httpResponseObj.getEntity().getContent();
    			inputStreamReaderObj = new InputStreamReader(inpurStreamObj);
    			bufferedReaderObj = new BufferedReader(inputStreamReaderObj);
    			StringBuilder stringBuilderObj = new StringBuilder();
    			String sLine = null;
    			while ((sLine = bufferedReaderObj.readLine()) != null) {
    				// readLine strips line terminators, so lines are joined with no separator; a
    				// body of "a\nb" becomes "ab".
    				stringBuilderObj.append(sLine);
    			}

    			sReturn = stringBuilderObj.toString();
    		}
    	}catch (Exception e) {
    		// 失敗時は空文字列を返す
    	}finally {
    		// A failure while closing is only logged and does not change the returned body.
    		try {
    			if (bufferedReaderObj != null) {
    				bufferedReaderObj.close();
    			}

    			if (inpurStreamObj != null) {
    				inpurStreamObj.close();
    			}

    			if (inputStreamReaderObj != null) {
    				inputStreamReaderObj.close();
    			}
    		}catch (IOException e) {
    			Log.d("IOException", e.toString());
    		}
    		// Each call creates its own client, so its connection manager is shut down here to
    		// release the connections.
    		httpClientObj.getConnectionManager().shutdown();
    	}

    	return sReturn;
    }

    /**
     * Send POST request
     * @param requestUrl
     * @param params
     */
    public static void sendRequest(String requestUrl, String params) {
      try {
        URL url  = new URL(requestUrl);
        URLConnection  uc  = url.openConnection();
        // Enabling output makes an HTTP URLConnection send the request as a POST with a body.
        uc.setDoOutput(true);
        uc.setRequestProperty("Accept-Language", "ja");
        PrintStream    ps  = new PrintStream(uc.getOutputStream());
        // params is written exactly as given, so it must already be form-encoded.
        ps.print(params);
        ps.close();
        // Fetching the input stream sends the request and waits for the response.
        InputStream    is  = uc.getInputStream();
        BufferedReader br  = new BufferedReader(new InputStreamReader(is));
        String response;
        try {
          while ((response = br.readLine()) != null) {
            System.out.println(response);
          }
        } finally {
          br.close();
        }
      } catch (MalformedURLException e) {
        System.err.println("Invalid URL format: " + requestUrl);
      } catch (IOException e) {
        System.err.println("Can't connect to " + requestUrl);
      }
    }

	/**
	 * ネットワーク接続確認用関数
	 * @return 接続されていれば true
	 */
	public static boolean isOnline() {
		// getCon must return a non-null context, or the next line throws.
		Context con = GameContext.getInstance().getCon();
        Context context = con.getApplicationContext();
        if (context == null) {
            return false;
        }

        // サービスより接続状況をもらう
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case is reported
        // as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info == null) {
            return false;
        }

        // 接続状況を返す
        return info.isConnected();
    }

}
