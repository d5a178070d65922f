/*
 * Prepares the game's images on disk. setUp runs first: it reads the "loadend" marker file to set
 * GameContext's HD and AC flags and reports whether nothing has been stored yet. execute then runs
 * doInBackground, which picks a mode from free internal storage and downloads and unzips the
 * matching archive when needed. It then rewrites the marker and sets GameContext's image path and
 * bitmap options. onPostExecute passes the result to the GameActivity.
 */
package garbevan.suumojump.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import garbevan.suumojump.GameActivity;
import garbevan.suumojump.GameContext;

public class downloadUtil extends AsyncTask<File, Void, Boolean> {
	private boolean minScreen;
	private File filePath;
	private boolean download;
	private static final String AC_MODE = "acmode";
	private static final String HD_MODE = "hdmode";
	private static final String LD_MODE = "ldmode";
	private List<Integer> mDlFiles;

	private GameActivity mListener;

	public downloadUtil(GameActivity mLis) {
		this.mListener = mLis;
	}

	public boolean getDownload() { return this.download; }

	/**
	 * Returns true only when the marker is missing; a read error returns false. A line "hdmode" or
	 * "ldmode" sets isHD, and a line ending in "acmode" sets isAC, which is cleared first so its
	 * absence means non-AC.
	 */
	public boolean setUp(File path) {

		this.download = false;
		this.filePath = path;

		try {
			File chkFile = new File(filePath.getPath() + "/" + "loadend");
			// デフォルトimageをダウンロードするかどうかの分岐
			InputStream is = new FileInputStream(chkFile);
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String str;
			GameContext.isAC = false;
			while ((str = br.readLine()) != null) {
				if (str.equals(HD_MODE)) {
					GameContext.isHD = true;
				} else if (str.equals(LD_MODE)) {
					GameContext.isHD = false;
				} else if (str.endsWith(AC_MODE)) {
					GameContext.isAC = true;
				}
			}
			br.close();
		} catch (FileNotFoundException e1) {
			this.download = true;
			return download;
		} catch (IOException e) {
			e.printStackTrace();
			return download;
		}
		return download;
	}

	// 負荷のかかる処理。バックグラウンド処理
	@Override
	protected Boolean doInBackground(File... path2) {
		long strage;
		// The flags read by setUp are kept so that a mode change made below can be detected.
		boolean tmpIsHD = GameContext.isHD;
		boolean tmpIsAC = GameContext.isAC;
		// AC is kept only with at least 35,000,000 free bytes. Otherwise HD is chosen when at
		// least 20,000,000 bytes are free: with 25,000,000 free the mode stays HD, and with
		// 15,000,000 free it becomes LD.
		if ((this.download || tmpIsHD)) {
		strage = getInternalMemoryAvailableSize();
		if (GameContext.isAC && strage >= 35000000) {
		} else {
			GameContext.isAC = false;
			Activity activity = GarbevanUtil.getActivity();
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) activity
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);

			GameContext.isHD = true;
			if (GameContext.isHD) {
				if (strage < 20000000) {
					GameContext.isHD = false;
				}
			} else {
				if (strage < 10000000) {
					return false;
				}
			}
		}

		// 通信
		if (this.download || tmpIsAC != GameContext.isAC || (GameContext.isAC && GameContext.isHD != tmpIsHD)) {
			// Fetches when nothing has been downloaded yet, when the AC flag changed, or in AC mode
			// when the HD flag differs from the stored one. AC uses the suumo_image_comp archive
			// and every other mode uses suumo_image.
			String filename = "suumo_image_comp";
			if (!GameContext.isAC) {
				filename = "suumo_image";
				if (GameContext.isHD) {
					filename = "suumo_image";}
			}
				URL connURL;
				InputStream is;
				try {
					// If the connection fails, the task returns false before the marker is
					// touched.
					connURL = new URL(GarbevanUtil.IMG_DOWNLOAD_URL() +filename + ".zip");
					URLConnection conn = connURL.openConnection();
					is = conn.getInputStream();
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return false;
				}
				if (!openZip(is, filename)) {
					return false;
				}

				// The marker is written only after extraction succeeded, so a failed run leaves
				// the previous marker, or none, in place. Its single token is what setUp matches
				// on the next start.
				String writeStr = AC_MODE;
				if (!GameContext.isAC) {
					writeStr = LD_MODE;
					if (GameContext.isHD) {
						writeStr = HD_MODE;
					}
				}

				File file = new File(filePath.getPath() +"/" + "loadend");
				InputStream _is;
				OutputStream os;
				try {
					_is = new ByteArrayInputStream(writeStr.getBytes());
					os = new FileOutputStream(file);
					int contents = -1;
					while ((contents = _is.read()) != -1) {
						os.write(contents);
					}
					is.close();
					os.close();
				} catch (IOException _e) {
					_e.printStackTrace();
					return false;
				}
			}
		}
		// This runs whether or not anything was downloaded. AC points at suumo_image_comp and
		// leaves GameContext.option unchanged. HD decodes at ARGB_8888, and LD decodes at
		// ARGB_4444, with inSampleSize 2 when minScreen is set.
		if (GameContext.isAC) {
			GameContext.IMAGE_PATH = filePath.getPath() + "/" + "suumo_image_comp/";
		} else {
			if (GameContext.isHD) {
				GameContext.IMAGE_PATH = filePath.getPath() + "/" +"suumo_image/";
				GameContext.option = new BitmapFactory.Options(); // Bitmapオプションオブジェクト生成
				GameContext.option.inPreferredConfig = Bitmap.Config.ARGB_8888;
			} else {
				GameContext.option = new BitmapFactory.Options(); // Bitmapオプションオブジェクト生成
				GameContext.option.inPreferredConfig = Bitmap.Config.ARGB_4444;
				GameContext.IMAGE_PATH = filePath.getPath() + "/" + "suumo_image/";
				if(minScreen) {
					GameContext.option.inSampleSize = 2;
				}
			}
		}
		return true;
	}

	// 処理が終わったらなんとかするメソッド
	@Override
	protected void onPostExecute(Boolean result) {
		// AsyncTask calls this on the UI thread with doInBackground's return value.
		mListener.onImageDownloadEnd(result);
	}

	/**
	 * Entries are extracted under GameContext.IMAGE_PATH, and each entry is closed even when
	 * extraction throws. A stream with no entries counts as not a zip. Errors are printed, and
	 * false is returned.
	 */
	private boolean openZip(InputStream zipFile, String path) {
		int count = 0;
		try {    // create input stream
			ZipInputStream zis = new ZipInputStream(zipFile);  
			try {    // get destination directory
				// The destination is whatever GameContext.IMAGE_PATH holds when this runs.
				File dst = new File(GameContext.IMAGE_PATH);  
				ZipEntry entry;  
				while ((entry = zis.getNextEntry()) != null) {
					count++;
					try {    // extract zip entry      
						unzipEntry(entry, dst, zis);        
					}  
					finally { 
						zis.closeEntry();      
					}    
				} 
			}  finally {
				// Closing the ZipInputStream also closes the download stream it wraps. A close
				// failure is swallowed so that it does not replace an extraction error.
				if (zis != null) {
					try {
						zis.close();  
					} 
					catch (IOException e) {
					}
				} 
			}
			if (count == 0) {
				throw new IOException("stream is not zip.");
			}
		}  catch (IOException e) { 
			e.printStackTrace();
			return false;
		}
		return true;
	}   
	/**
	 * Directory entries only create folders. File entries create missing parent folders and then
	 * copy bytes in 1024-byte chunks until the zip stream ends the current entry. A name that
	 * resolveEntry rejects fails the whole extraction.
	 */
	private final void unzipEntry(ZipEntry entry, File destinationDirectory, ZipInputStream zis) throws IOException { 
		if (entry.isDirectory()) {      
			File dir = resolveEntry(destinationDirectory, entry.getName());      
			if (!dir.exists() && !dir.mkdirs()) {        
				throw new IOException("create directory faild." +" directory=" + dir.getAbsolutePath());       
			}     
		} else {      
			File file = resolveEntry(destinationDirectory, entry.getName()); 
			File parent = new File(file.getParent()); 
			if (!parent.exists() && !new File(file.getParent()).mkdirs()) {        
				throw new IOException("create directory faild." +" directory=" + parent.getAbsolutePath());       
			}             
			FileOutputStream out = new FileOutputStream(file);    
			byte[] buf = new byte[1024];  
			int size;      
			try { 
				while ((size = zis.read(buf)) != -1) {     
					out.write(buf, 0, size);       
				}    
			} finally {   
				if (out != null) {     
					try { out.close();  
					} catch (IOException e) {
					}       
				}    
			} 
		} 
	}

	/**
	 * Canonical paths resolve "..", so the entry "../x" under "/data/img" becomes "/data/x" and is
	 * rejected. Appending the separator stops a sibling such as "/data/img2" from passing as
	 * inside "/data/img".
	 */
	private static File resolveEntry(File destinationDirectory, String name) throws IOException {
		File file = new File(destinationDirectory, name);
		String base = destinationDirectory.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!target.equals(base) && !target.startsWith(prefix)) {
			throw new IOException("entry is outside of the target directory. entry=" + name);
		}
		return file;
	}

	/** 
	 * 内蔵メモリの空き容量を取得する
	 * @return 内蔵メモリの空き容量(byte)
	 */ 
	public long getInternalMemoryAvailableSize() {
		// The result stays -1 when no data directory is reported. Otherwise it is block size times
		// free blocks: 4096 × 10,000 gives 40,960,000 bytes, which meets the AC threshold.
		long size = -1; 
		File internalMemPath = Environment.getDataDirectory();
		if (internalMemPath != null) {
			StatFs fs = new StatFs(internalMemPath.getPath());  
			long blockSize = fs.getBlockSize();
			long availableBlockSize = fs.getAvailableBlocks(); 
			size = blockSize * availableBlockSize;
		}
		return size; 
	}


}
