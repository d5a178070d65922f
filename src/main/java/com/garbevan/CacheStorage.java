/*
 * Fetches icons over HTTP on an AsyncTask, turns them into rounded squares sized for the display,
 * and keeps them as PNG files so later requests skip the network. setIcon and setBigIcon feed
 * loadIcon, which either answers from the cache at once or calls load. Load's result reaches
 * loadIcon's inner CacheStorageListener, which decodes, rounds and stores the bitmap before
 * passing it to the caller's BitmapLoadListener. The only shared state is the icons directory,
 * which the constructor empties.
 */
package com.garbevan;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.garbevan.api.util.VerifierUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Caches rounded icons as PNG files under filesDir/garbevan/icons, one file per URL, named by a hash
 * of the URL text.
 */
@SuppressWarnings("deprecation")
public class CacheStorage {

	/**
	 * Receives the finished, rounded bitmap from loadIcon; icon is null when downloaded bytes
	 * could not be decoded or a cached file could not be read, and isFromServer is false for cache
	 * hits.
	 */
	public static interface BitmapLoadListener{
		public void onLoadSuccess(URL url, Bitmap icon, boolean isFromServer);
		public void onFailure(URL url, int statusCode);
		public void onException(URL url, Exception exn);
	}

	public static interface CacheStorageListener{
		public void onLoadSuccess(URL url, InputStream reader, boolean isFromServer);
		public void onFailure(URL url, int statusCode);
		public void onException(URL url, Exception exn);
	}

	public static abstract class LoadingTask extends AsyncTask<URL, Void, HttpResult>{	}


	/**
	 * Carries one request's outcome from doInBackground to onPostExecute: status 0 with exn set
	 * for an I/O error, the HTTP status with reader null for a non-200 answer, and status 200 with
	 * reader over the body otherwise.
	 */
	private class HttpResult{
		URL url;
		int status;
		Exception exn;
		InputStream reader;

		HttpResult(URL url, int status, Exception exn, InputStream reader){
			this.url = url;
			this.status = status;
			this.exn = exn;
			this.reader = reader;
		}
	}

	public final File mGarbevanDir;
	public final File mIconsDir;

	/**
	 * Because purge runs on every construction, each new CacheStorage starts with an empty icons
	 * directory, and only files written after that are served as cached.
	 */
	public CacheStorage(File filesDir){
		mGarbevanDir = new File(filesDir, "garbevan");
		mIconsDir = new File(mGarbevanDir, "icons");

		// create directories
		mIconsDir.mkdirs();

		purge();
	}

	/**
	 * Runs the GET on a background thread and reports on the UI thread through onPostExecute. A
	 * 200 response gives onLoadSuccess with the body, already read. Any other status gives
	 * onFailure. An IOException gives onException, with status 0.
	 */
	public LoadingTask load(final URL url, final CacheStorageListener listener)
	{
		LoadingTask loadingTask = new LoadingTask(){

			@Override
			protected HttpResult doInBackground(URL... params) {
				// Calls this task asynchronouslly
				URL url = params[0];
				HttpResult res = null;
				HttpURLConnection http = null;
				try {
					http = (HttpURLConnection)url.openConnection();
					http.setRequestMethod("GET");
					http.setInstanceFollowRedirects(false);
					http.connect();
					// Redirects are not followed, so a 3xx status lands in the default branch and
					// reaches the listener as onFailure.
					int status = http.getResponseCode();
					switch(status){
					case HttpURLConnection.HTTP_OK:
						// The response is read here, off the UI thread, and handed to the listener
						// as a stream over the bytes read. In loadIcon it is decoded inside
						// onLoadSuccess, which runs on the UI thread.
						InputStream reader = http.getInputStream();
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						for (int n; (n = reader.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
						res = new HttpResult(url, status, null, new ByteArrayInputStream(bytes.toByteArray()));
						break;
					default:
						res = new HttpResult(url, status, null, null);
						break;
					}
				} catch (IOException exn) {
					res = new HttpResult(url, 0, exn, null);
				}

				return res;
			}


			// Exactly one listener method fires when the status is positive or an exception was
			// caught; a status of 0 or below without an exception, such as -1 from
			// getResponseCode, fires none.
			@Override
			protected void onPostExecute(HttpResult result) {
				// When the task finished
				if(result.reader != null){
					listener.onLoadSuccess(result.url, result.reader, true);
				}
				if(result.status > 0 && result.reader == null){
					listener.onFailure(result.url, result.status);
				}
				if(result.exn != null){
					listener.onException(result.url, result.exn);
				}
			}


		};

		return (LoadingTask) loadingTask.execute(url);
	}

	/**
	 * Deletes the files directly under the icons directory; listFiles returns null when the
	 * directory is missing, and then nothing happens.
	 */
	public void purge()
	{
		File[] files = mIconsDir.listFiles();
		if(files != null){
			for(File file : files){
				file.delete();
			}
		}
	}

	/**
	 * 画像のアイコンセットを行う関数
	 *
	 * @param view target view
	 * @param iconUrl icon address; placeholder images are not loaded
	 * @param missingImgId resource shown until the icon is loaded
	 */
	public void setIcon(final ImageView view, final String iconUrl, int missingImgId) {
		// The placeholder resource is set first, so the view shows it when the URL is null, is a
		// known missing image, or fails to load.
		view.setImageResource(missingImgId);
		if (iconUrl != null) {
			if (iconUrl.equals("http://gamenet.example/images/twitter/missing.png") || 
					iconUrl.equals("http://gamenet.example/images/s48/missing.png") ||
					iconUrl.equals("http://gamenet.example/images/s72/missing.png") ||
					iconUrl.equals("http://gamenet.example/images/s114/missing.png")) {
				return;
			}
			// The URL is stored on the view so that a late callback for an earlier URL, arriving
			// after the view was given another icon, is ignored by the equals check below.
			view.setTag(R.string.PNIconUrl, iconUrl);
			loadIcon(iconUrl, view.getResources(), new CacheStorage.BitmapLoadListener() {

				@Override
				public void onLoadSuccess(URL url, Bitmap icon, boolean isFromServer) {
					if (view.getTag(R.string.PNIconUrl).equals(iconUrl) &&
							icon != null) {
						view.setImageBitmap(icon);
					}
				}

				@Override
				public void onFailure(URL url, int errorCode) {
				}

				@Override
				public void onException(URL url, Exception exn) {
				}

			}, 54.0f, 10.0f);
		}
	}
	
	/**
	 * Same flow as setIcon with twice the base size and corner radius, 108 and 20 instead of 54
	 * and 10.
	 */
	public void setBigIcon(final ImageView view, final String iconUrl, int missingImgId) {
		view.setImageResource(missingImgId);
		if (iconUrl != null) {
			if (iconUrl.equals("http://gamenet.example/images/twitter/missing.png") || 
					iconUrl.equals("http://gamenet.example/images/s48/missing.png") ||
					iconUrl.equals("http://gamenet.example/images/s72/missing.png") ||
					iconUrl.equals("http://gamenet.example/images/s114/missing.png")) {
				return;
			}
			view.setTag(R.string.PNIconUrl, iconUrl);
			loadIcon(iconUrl, view.getResources(), new CacheStorage.BitmapLoadListener() {

				@Override
				public void onLoadSuccess(URL url, Bitmap icon, boolean isFromServer) {
					if (view.getTag(R.string.PNIconUrl).equals(iconUrl) &&
							icon != null) {
						view.setImageBitmap(icon);
					}
				}

				@Override
				public void onFailure(URL url, int errorCode) {
				}

				@Override
				public void onException(URL url, Exception exn) {
				}

			}, 108.0f, 20.0f);
		}
	}

	/**
	 * Returns the running task for a download, or null when the icon came from the cache or the
	 * URL was malformed; in those two cases the listener has already been called before the method
	 * returns.
	 */
	public LoadingTask loadIcon(String iconUrl, final Resources resources, final CacheStorage.BitmapLoadListener listener, final float size, final float round)
	{

		LoadingTask loadingTask = null;
		final URL url;
		CacheStorage.CacheStorageListener storageListener = new CacheStorage.CacheStorageListener()
		{
			@Override
			public void onLoadSuccess(URL url, InputStream reader, boolean isFromServer)
			{
				// size(アイコンサイズの基準), round(角丸の基準)
				// scaled so that the result does not depend on display resolution.
				float size_ = size;
				float round_ = round;
				DisplayMetrics metrics = resources.getDisplayMetrics();
				// The base scale treats a density of 1.5 as 1; for example density 3.0 gives base
				// 2.0, so size 54 becomes a 108 by 108 bitmap and round 10 becomes a 20 pixel
				// corner radius.
				float base = metrics.density / 1.5f;
				int w = (int) (size_ * base);
				int h = (int) (size_ * base);  // use same value, now.
				final Bitmap srcIcon = BitmapFactory.decodeStream(reader);
				Bitmap icon = null;
				if(srcIcon != null){  // when srcIcon == null, it means original-icon file has broken.
					// resize to a w x h square
					Bitmap resizedIcon = Bitmap.createScaledBitmap(srcIcon, w, h, true);

					// round corners are added here.
					Bitmap roundedIcon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(roundedIcon);

					final Paint paint = new Paint();
					final Rect rect = new Rect(0, 0, w, h);
					final RectF rectF = new RectF(rect);
					final float roundPx = round_ * base; 

					paint.setAntiAlias(true);        
					canvas.drawARGB(0, 0, 0, 0);                  

					paint.setColor(0xff424242);  // fill of the rounded mask
					// The round rectangle is drawn first as a mask; SRC_IN then keeps the icon's
					// pixels only where the mask is opaque, so the corners outside it stay
					// transparent.
					canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					canvas.drawBitmap(resizedIcon, rect, rect, paint);

					icon = roundedIcon;
					// Only icons that decoded are written to the cache, already rounded and
					// resized, so a cache hit needs no further processing; on a decode failure the
					// listener still gets called below, with a null icon.
					putCache(url, icon);
				}
				listener.onLoadSuccess(url, icon, isFromServer);
			}

			@Override
			public void onFailure(URL url, int statusCode){
				listener.onFailure(url, statusCode);
			}

			@Override
			public void onException(URL url, Exception exn)
			{
				listener.onException(url, exn);
			}
		};

		try {
			url = new URL(iconUrl);
			// A cache hit is reported synchronously with isFromServer false; getCache can still
			// yield null if the file does not decode.
			if(isCached(url)){
				listener.onLoadSuccess(url, getCache(url), false);
			}else{
				loadingTask = load(url, storageListener);
			}

		} catch (MalformedURLException e) {
			listener.onException(null, e);
		}

		return loadingTask;
	}

	/**
	 * Writes the bitmap as lossless PNG to the file named by the URL hash; if writing fails with
	 * an IOException the partial file is removed, so isCached does not report it.
	 */
	void putCache(URL url, Bitmap bitmap)
	{
		String sha1 = sha1(url);
		File file = new File(mIconsDir, sha1);
		try {
			FileOutputStream os = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			if(file.exists()){
				file.delete();
			}
		}
	}

	/**
	 * Returns null when no file exists for the URL or its bytes do not decode.
	 */
	Bitmap getCache(URL url)
	{
		Bitmap icon = null;
		String sha1 = sha1(url);
		File file = new File(mIconsDir, sha1);
		try {
			FileInputStream is = new FileInputStream(file);
			icon = BitmapFactory.decodeStream(is);
		} catch (FileNotFoundException e) {
		}
		return icon;
	}

	boolean isCached(URL url)
	{
		String sha1 = sha1(url);
		File file = new File(mIconsDir, sha1);
		return file.exists();
	}

	/**
	 * Hashes the URL's full text, so URLs that differ in any character, such as query parameters,
	 * get separate files.
	 */
	String sha1(URL url)
	{
		return VerifierUtil.sha1FromString(url.toString());
	}
}
