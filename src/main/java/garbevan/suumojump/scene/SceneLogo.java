package garbevan.suumojump.scene;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;

import com.garbevan.ui.parts.GarbevanAlertDialog;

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
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.khronos.opengles.GL10;

import garbevan.suumojump.GameContext;
import garbevan.suumojump.R;
import garbevan.suumojump.util.BgmUtil;
import garbevan.suumojump.util.GraphicUtil;
import garbevan.suumojump.util.HttpUtil;
import garbevan.suumojump.util.ItoAConv;
import garbevan.suumojump.util.GarbevanUtil;

public class SceneLogo extends SceneBase {
	/**
	 * Texture names loaded in draw() while COMPLETE and released in endScene(); index 0 feeds
	 * LOG_IMAGE, index 1 feeds both loading sprites.
	 */
	private static final String[] imgResIdList = { 
		GraphicUtil.TD.logo_hd(), 
		GraphicUtil.TD.logo2_hd() };

	private enum step {
		FI, LOGO, FO, BLANK, END
	}

	/**
	 * Durations in frames, because move() adds one to passedFrame per call; the whole sequence
	 * spans 30+180+30+10.02 = 250.02 frames.
	 */
	private static final float FI_TIME = (30.0f);
	private static final float LOGO_TIME = (180.0f);
	private static final float FO_TIME = (30.0f);
	private static final float BLANK_TIME = (10.0199995f);

	private static final ItoAConv LOG_IMAGE = ItoAConv
			.createForI(imgResIdList[0], 0f, 0f, (0.625f), (0.9375f), 0f, 0f,
					0f, 0f);

	/**
	 * Same numeric arguments as LOG_IMAGE, applied to the second texture; drawn while a download
	 * is in progress.
	 */
	private static final ItoAConv LOG2_IMAGE = ItoAConv
			.createForI(imgResIdList[1], 0f, 0f, (0.625f), (0.9375f), 0f, 0f,
					0f, 0f);
	/**
	 * Built from the second texture with its own arguments; drawn once per dot during loading.
	 */
	private static final ItoAConv LOG2_DOT_IMAGE = ItoAConv
			.createForI(imgResIdList[1], (0.62890625f), (0.00390625f), (0.63671875f),
					(0.01171875f), 0.5f, 0.5f, 0f, 0f);

	/**
	 * Created eagerly; the private constructor makes this the only instance, and the download
	 * tasks hold a reference to it.
	 */
	private static SceneLogo mInstance = new SceneLogo();

	private long passedFrame = 0; // 経過フレーム
	private float alpha = 0.0f; // アルファ値

	private float m_cntDot = 0.0f;// アニメ用カウンタ
	private int m_numDot = 0;// ドット数

	private step nowStep = step.FI; // 今の画像
	/**
	 * Starts at BEFORE_CHECK, but startScene() sets COMPLETE immediately, so the download branches
	 * run only while a task has changed it away from COMPLETE.
	 */
	private DownloadState _downloadState = DownloadState.BEFORE_CHECK;

	private enum DownloadState {
		COMPLETE,
		BEFORE_CHECK,
		DOWNLOADING,
		SHOWING_DOWNLOAD_ALERT,
	}

	private SceneLogo() {
	}

	public static SceneLogo getInstance() {
		return mInstance;
	}

	@Override
	public void startScene() {
		// Set before counters reset, so the next move() goes straight into the logo timeline.
		_downloadState = DownloadState.COMPLETE;
		m_cntDot = 0.0f;// アニメ用カウンタ
		m_numDot = 0;// ドット数
		nowStep = step.FI;
		passedFrame = 0;
		alpha = 0;

	}

	@Override
	public void endScene() {
		// リソースのリリース
		for (String resID : imgResIdList) {
			GraphicUtil.releaseTexture(resID);
		}
	}

	/**
	 * Locks on the GameContext instance so the reset and state change happen together;
	 * startScene() zeroes passedFrame, so the logo fade starts from frame 0 after loading rather
	 * than partway through.
	 */
	public void toDownloadComplete() {
		synchronized (GameContext.getInstance()) {
			startScene();
			_downloadState = DownloadState.COMPLETE;
		}
	}

	/**
	 * Makes draw() cover the screen with full black while the failure dialog is up, and keeps
	 * move() on the loading path.
	 */
	public void toShowingDownloadAlert() {
		_downloadState = DownloadState.SHOWING_DOWNLOAD_ALERT;
	}

	@Override
	public void move() {

		if (DownloadState.COMPLETE != _downloadState) {
			move_download();
		} else {
			// pf is the frame count before this call's increment; each stage subtracts its
			// duration so the next test is relative. Example: passedFrame 225 gives 225-30-180 =
			// 15, under FO_TIME, so alpha = 1 - 15/30 = 0.5.
			float pf = passedFrame;
			passedFrame++;
			// フェードイン
			if (FI_TIME > pf) {
				nowStep = step.FI;
				alpha = pf / FI_TIME;
				return;
			}
			pf -= FI_TIME;

			// ロゴ表示
			if (LOGO_TIME > pf) {
				nowStep = step.LOGO;
				alpha = 1f;
				return;
			}
			pf -= LOGO_TIME;

			// フェードアウト
			if (FO_TIME > pf) {
				nowStep = step.FO;
				alpha = 1.0f - pf / FO_TIME;
				return;
			}
			pf -= FO_TIME;

			// 白が続く
			if (BLANK_TIME > pf) {
				nowStep = step.BLANK;
				alpha = 0.0f;
				return;
			}
			pf -= BLANK_TIME;

			// 次のシーンへ移行
			if (step.END != nowStep) {
				nowStep = step.END;
				alpha = 0.0f;
				endScene();
				changeScene(SceneTitle.getInstance());
			} // イベント処理が一度しか実行されないようにnowStepが変化しているか確認している
		}
	}

	@Override
	public void draw(GL10 gl) {
		// Once END is set the textures were released in endScene(), so drawing anything would use
		// released textures.
		if (step.END == nowStep) { // 次シーンに以降しているのでなにもしない
			return;
		}
		// リソースの読み込み
		if (DownloadState.COMPLETE == _downloadState) {
			for (String resID : imgResIdList) {
				GraphicUtil.loadTexture(gl, resID);
			}
		}
		// Only FI, FO and BLANK clear the buffer; LOGO draws straight over the previous frame's
		// contents.
		switch (nowStep) {
		case FI:
			gl.glClearColor(0f, 0f, 0f, 1f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			break;
		case FO:
			gl.glClearColor(1f, 1f, 1f, 1f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			break;
		case BLANK:
			gl.glClearColor(1f, 1f, 1f, 1f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			break;
		default:
			break;
		}
		// Chooses the base image by download state; the fade overlay below is applied afterwards
		// so it dims whatever was drawn here.
		switch (_downloadState) {
		case SHOWING_DOWNLOAD_ALERT:
			GraphicUtil.fadeBlack(gl, 1f);
			break;
		case COMPLETE: // 準備完了：初期化後、すぐにここに入る
			LOG_IMAGE.drawSpriteI(gl, 1f, 0,0);
			break;
		default: { // 取得中 or 未指定状態
			// ローディング中画像
			downloadingDrawSpriteI(LOG2_IMAGE, gl, 1.0f , 0, 0);

			// Japanese locale places the dots 20 pixels further left (240 versus 260) than other
			// locales.
			boolean isJapanese = Locale.JAPANESE.getLanguage().equals(
					Locale.getDefault().getLanguage());

			// Dots sit 6 units apart on one row; e.g. m_numDot 3 in Japanese draws at x 240, 246
			// and 252, all at y 320.
			for (int i = 0; i < m_numDot; i++) {
				if (isJapanese) {
					downloadingDrawSpriteI(LOG2_DOT_IMAGE, gl, 1.0f, 240f + (6f * i), 320f);
				} else {					
					downloadingDrawSpriteI(LOG2_DOT_IMAGE, gl, 1.0f, 260f + (6f * i), 320f);
				}
			}
		}
			break;
		}

		// The overlay is the inverse of alpha: at alpha 0 the screen is fully black (FI) or fully
		// white (FO/BLANK), at alpha 1 the image shows unchanged.
		switch (nowStep) {
		case FI:
			// フェードイン
			GraphicUtil.fadeBlack(gl, 1.0f - alpha);
			break;
		case FO:
		case BLANK:
			// 白へのフェード
			GraphicUtil.fadeWhite(gl, 1.0f - alpha);
			break;
		default:
			break;
		}
	}
	/**
	 * Draws a sprite through GraphicUtil.loadTextureR instead of drawSpriteI, so the loading
	 * images get a texture id even though draw() only loads imgResIdList while COMPLETE.
	 */
	private void downloadingDrawSpriteI(ItoAConv sp, GL10 gl, float alpha, float _offset_x, float _offset_y) {
		int textureId = GraphicUtil.loadTextureR(gl, sp.getResourceName());
		GraphicUtil.drawSprite(gl, 
				sp.calPosX(_offset_x), 
				sp.calPosY(_offset_y), 
				0f, 
				alpha, 
				textureId,
				sp.getResourceLeft(), 
				sp.getResourceTop(), 
				sp.getResourceRight(), 
				sp.getResourceBottom(),
				sp.calSpriteWidth(), 
				sp.calSpriteHeight());
	}

	/**
	 * Loading animation: fades in over 30 frames and holds at alpha 1, while m_cntDot cycles the
	 * dot count.
	 */
	private void move_download() {
		DownloadState ready = DownloadState.BEFORE_CHECK;
		if (DownloadState.COMPLETE != _downloadState) {

			float pf = passedFrame;
			if (Float.MAX_VALUE > passedFrame) {
				passedFrame++;
			}

			// フェードイン
			nowStep = step.FI;
			alpha = pf / FI_TIME;
			if (1f < alpha) {
				alpha = 1f;
			}
			
			m_cntDot += 1.0f;// アニメ用カウンタ

			// Dot count follows the counter: 31 frames gives 1 dot, 61 gives 2, 91 gives 3, and at
			// 121 it returns to 0 with the counter reset, so the cycle repeats every 121 frames.
			if (m_cntDot > 30.0f) {
				m_numDot = 1;
			}
			if (m_cntDot > 60.0f) {
				m_numDot = 2;
			}
			if (m_cntDot > 90.0f) {
				m_numDot = 3;
			}
			if (m_cntDot > 120.0f) {
				m_numDot = 0;
				m_cntDot = 0.0f;
			}
		}
	}

	/**
	 * Decides which BGM files need fetching and starts BGMDownloadTask for them; going offline or
	 * having nothing to fetch ends at COMPLETE without starting a task.
	 */
	private void bgmDownload() {
		try {
			_downloadState = DownloadState.DOWNLOADING;
			if (!GameContext.isDebugConstHttpValue()) {
				boolean isOnline = HttpUtil.isOnline();
				if (!isOnline) {
					_downloadState = DownloadState.COMPLETE;
					return;
				}
			}
			/*
			 * ローカルにダウンロード先のフォルダを作成する
			 */
			String s_soundDir = BgmUtil.SOUND_DIR_PATH();
			// Returns while still DOWNLOADING, so an empty directory path leaves the scene on the
			// loading screen.
			if (null == s_soundDir || "".equals(s_soundDir)) {
				return;
			}
			File soundDir = new File(s_soundDir);
			boolean exists = soundDir.exists();

			if (false == exists) {
				// 無ければ作成する
				soundDir.mkdir();
			} else {
				// A plain file at the directory path is removed so mkdir() can create the
				// directory in its place.
				if (false == soundDir.isDirectory()) {
					// ファイルだった場合
					soundDir.delete();
					soundDir.mkdir();
				}
			}

			/* ダウンロードする必要があるか判定する */
			List<Integer> dl_files = new ArrayList<Integer>();
			// An index is queued if either BgmUtil check fails; the debug flag deletes every file
			// first, so both checks fail and all entries are queued.
			for (int i = 0; i < BgmUtil.bgm_res_tbl.length; i++) {
				if (GameContext.DEBUG_BGM_FORCE_DL()) {
					BgmUtil.bgmDownloadDel(i);
				}
				if (false == BgmUtil.bgmDownloadCheck(i)
						|| false == BgmUtil.bgmDownloadFileCheck(i)) {
					dl_files.add(i);
				}
			}

			if (dl_files.isEmpty()) {
				_downloadState = DownloadState.COMPLETE;
				return;
			}

			/* ダウンロード実行 */
			BGMDownloadTask downloadTask = new BGMDownloadTask(this, dl_files);
			downloadTask.execute();
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	/**
	 * Downloads each queued BGM index in order on a background thread; the first IOException stops
	 * the loop and yields false, leaving the remaining indices unfetched.
	 */
	static class BGMDownloadTask extends
			AsyncTask<Integer, Void, Boolean> {
		private SceneLogo mListener;
		private List<Integer> mDlFiles;

		public BGMDownloadTask(SceneLogo aListener, List<Integer> dl_files) {
			mListener = aListener;
			mDlFiles = dl_files;
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			if (null == mDlFiles || mDlFiles.isEmpty()) {
				return true;
			}
			for (int id : mDlFiles) {
				/* 既にディレクトリが存在し且つ中身も正しいファイルが存在する場合 */
				if (BgmUtil.bgmDownloadFileCheck(id)) {
					BgmUtil.bgmDownloadDel(id);
				}
				if (GameContext.isDebugConstHttpValue()) {
					download_debug(id);
					continue;
				}

				/* ダウンロード実行 */
				InputStream is = null;
				try {
					/* ダウンロードURL取得 */
					String s_url = GarbevanUtil.BGM_DOWNLOAD_URL() + "/"
							+ BgmUtil.bgm_res_tbl[id];
					URL url = new URL(s_url);
					URLConnection conn = url.openConnection();

					is = conn.getInputStream();
					FileOutputStream out = null;
					try {
						/* ダウンロード実行 */
						File file = new File(BgmUtil.getBGMFilePath(id));

						out = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int size = -1;
						// Copies in 1024-byte chunks until read() returns -1 at end of stream.
						while (-1 != (size = is.read(buf))) {
							out.write(buf, 0, size);
						}
					} finally {
						if (null != out) {
							try {
								out.close();
							} catch (IOException e) {
							}
						}
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return false;
				} finally {
					if (null != is) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
			}

			return true;
		}

		/**
		 * Runs on the UI thread after doInBackground. On failure it shows an alert and only the OK
		 * button's listener moves the scene to COMPLETE, so the logo waits until the user
		 * dismisses it.
		 */
		@Override
		protected void onPostExecute(final Boolean result) {
			if (false == result) {
				final SceneLogo listener = mListener;
				listener.toShowingDownloadAlert();

				final Activity activity = GarbevanUtil.getActivity();
				final GarbevanAlertDialog alert = new GarbevanAlertDialog(activity,
						activity.getString(R.string.download_title_alert),
						activity.getString(R.string.download_message_alert),
						0);
				alert.getOkButton().setOnClickListener(
						new View.OnClickListener() {

							public void onClick(View view) {
								alert.cancel();
								listener.toDownloadComplete();
							}
						});
				alert.show();
			} else {
				mListener.toDownloadComplete();
			}
		}

		/**
		 * Debug path: copies the file from a fixed local folder instead of the network, skipping
		 * ids whose source is absent, then blocks the background thread for about 3000 ms.
		 */
		private void download_debug(int id) {
			{
				String s_dlPath = "/sdcard/test/"
						+ BgmUtil.bgm_res_tbl[id];
				File dlPath = new File(s_dlPath);
				if (false == dlPath.exists()) {
					return;
				}
				
				String s_storagePath = BgmUtil.getBGMFilePath(id);
				File storagePath = new File(s_storagePath);

				FileChannel sc = null;
				FileChannel dc = null;
				try {
					sc = new FileInputStream(dlPath).getChannel();
					dc = new FileOutputStream(storagePath).getChannel();
					dc.transferFrom(sc, 0, sc.size());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception ex) {
					ex.getMessage();
				} finally {
					if (null != dc) {
						try {
							dc.close();
						} catch (IOException e) {
						}
					}

					if (null != sc) {
						try {
							sc.close();
						} catch (IOException e) {
						}
					}
				}

				long start = System.currentTimeMillis();
				while (3000 > (System.currentTimeMillis() - start)) {
				}
			}
		}
	}

	/**
	 * Makes sure the image directory exists, points GameContext.IMAGE_PATH at it for openZip(),
	 * reads the stored mode with setUp() and starts ImageDownloadTask whatever setUp() returns.
	 */
	private void imgDownload() {
		try {
			if (!GameContext.isDebugConstHttpValue()) {
				boolean isOnline = HttpUtil.isOnline();
				if (!isOnline) {
					_downloadState = DownloadState.COMPLETE;
					return;
				}
			}

			/*
			 * ローカルにダウンロード先のフォルダを作成する
			 */
			String s_soundDir = GarbevanUtil.IMG_DIRECTORY();
			if (null == s_soundDir || "".equals(s_soundDir)) {
				return;
			}
			File file = new File(s_soundDir);
			boolean exists = file.exists();

			if (false == exists) {
				// 無ければ作成する
				file.mkdir();
			} else {
				if (false == file.isDirectory()) {
					// ファイルだった場合
					file.delete();
					file.mkdir();
				}
			}

			GameContext.IMAGE_PATH = GarbevanUtil.IMG_DIRECTORY();
			ImageDownloadTask downloadtask = new ImageDownloadTask(this);
			if (!downloadtask.setUp(file)) {

			}
			downloadtask.execute();

		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	/**
	 * @brief AsyncTaskを使って画像の非同期ダウンロードを行う
	 */
	public class ImageDownloadTask extends AsyncTask<File, Void, Boolean> {
		/**
		 * Marker strings written to the "loadend" file after a download and read back by setUp()
		 * on later runs.
		 */
		private static final String HD_MODE = "hdmode";
		private static final String LD_MODE = "ldmode";
		private static final String AC_MODE = "acmode";

		private SceneLogo mListener;
		private File filePath;
		private boolean download;
		private boolean minScreen;
		private List<Integer> mDlFiles;

		public ImageDownloadTask(SceneLogo aListener) {
			mListener = aListener;
		}

		/**
		 * Reads the "loadend" marker. An exact "hdmode" or "ldmode" line sets isHD; a line ending
		 * with "acmode" sets isAC, which is cleared first so an older value does not carry over. A
		 * missing file sets download to true, and the result is that flag.
		 */
		public boolean setUp(File file) {

			download = false;

			filePath = file;

			// ファイルロードモードを設定する
			try {
				// suumo画像モードをテキストファイルから読み込む
				File chkFile = new File(filePath.getPath() + "/loadend");
				InputStream stream;
				stream = new FileInputStream(chkFile);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(stream, "UTF-8"));

				String line;

				GameContext.isAC = false;

				while ((line = reader.readLine()) != null) {

					if (line.equals(HD_MODE)) {
						GameContext.isHD = true;
					} else if (line.equals(LD_MODE)) {
						GameContext.isHD = false;
					} else if (line.endsWith(AC_MODE)) {
						GameContext.isAC = true;
					}
				}
			} catch (FileNotFoundException e) {
				// Fileがなければダウンロードが走る
				download = true;
				return download;
			} catch (IOException e) {
				e.printStackTrace();
				return download;
			}
			return download;
		}

		@Override
		protected Boolean doInBackground(File... params) {
			// tmpIsHD keeps the mode read from the marker so a later change of quality can be
			// detected.
			boolean tmpIsHD = GameContext.isHD;

			if (download || tmpIsHD) {

				// 空き容量チェック

				long strage = getInternalMemoryAvailableSize();

				// 端末の空き容量から高画質・低画質を決定する

				if (!GameContext.isAC || 35000000 > strage) {
					GameContext.isAC = false;
					Activity activity = GarbevanUtil.getActivity();
					ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
					ActivityManager activityManager = (ActivityManager) activity
							.getSystemService(Activity.ACTIVITY_SERVICE);
					activityManager.getMemoryInfo(mi);

					GameContext.isHD = true;

					if (GameContext.isHD && 20000000 > strage) {
						GameContext.isHD = false;
					} else if (10000000 > strage) {
						return false;
					}
				}

				// Fetches when no marker existed, or when AC is still set and the quality decided
				// above differs from the stored one.
				if (download || GameContext.isAC && GameContext.isHD != tmpIsHD) {
					// ダウンロードファイル名の生成

					String filename = "suumo_image_comp";
					// AC keeps "suumo_image_comp"; HD and low quality both fetch "suumo_image",
					// and they differ only in decode options set below.
					if (GameContext.isAC) {

					} else if (GameContext.isHD) {
						filename = "suumo_image";
					} else {
						filename = "suumo_image";
					}

					InputStream zipStream;

					try {

						URL url = new URL(GarbevanUtil.IMG_DOWNLOAD_URL()
								+ filename + ".zip");
						URLConnection connection = url.openConnection();
						zipStream = connection.getInputStream();

					} catch (IOException ioe) {
						ioe.printStackTrace();
						return false;
					}

					openZip(zipStream, filename);


					// Records the chosen mode so the next setUp() reads it back without
					// downloading again.
					String writeStr = AC_MODE;

					if (GameContext.isAC) {

					} else if (GameContext.isHD) {
						writeStr = HD_MODE;
					} else {
						writeStr = LD_MODE;
					}

					File file = new File(filePath.getPath() + "/loadend");

					try {
						InputStream contentStream = new ByteArrayInputStream(
								writeStr.getBytes());
						OutputStream os = new FileOutputStream(file);
						int contents;

						while ((contents = contentStream.read()) != -1) {
							os.write(contents);
						}
						zipStream.close();
						os.close();
					} catch (IOException toSDCardE) {
						toSDCardE.printStackTrace();
						return false;
					}
				}
			}
			// OptionとImagePathの決定(変数の生成)

			if (GameContext.isAC) {
				GameContext.IMAGE_PATH = filePath.getPath()
						+ "/suumo_image_comp/";

			} else if (GameContext.isHD) {
				GameContext.IMAGE_PATH = filePath.getPath() + "/suumo_image/";
				GameContext.option = new BitmapFactory.Options();
				GameContext.option.inPreferredConfig = Bitmap.Config.ARGB_8888;

			} else {
				GameContext.option = new BitmapFactory.Options();
				GameContext.option.inPreferredConfig = Bitmap.Config.ARGB_4444;
				GameContext.IMAGE_PATH = filePath.getPath() + "/suumo_image/";

				if (minScreen) {
					GameContext.option.inSampleSize = 2;
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			if (false == result) {
				final SceneLogo listener = mListener;
				listener.toShowingDownloadAlert();

				final Activity activity = GarbevanUtil.getActivity();
				final GarbevanAlertDialog alert = new GarbevanAlertDialog(activity,
						activity.getString(R.string.download_title_alert),
						activity.getString(R.string.download_message_alert),
						0);
				alert.getOkButton().setOnClickListener(
						new View.OnClickListener() {

							public void onClick(View view) {
								alert.cancel();
								listener.toDownloadComplete();
							}
						});
				alert.show();
			} else {
				mListener.toDownloadComplete();
			}
		}

		/**
		 * zipファイルを解凍する
		 * 
		 * @param is
		 *            入力ストリーム
		 * @param filename
		 *            zipファイルの名前
		 */
		private void openZip(InputStream is, String filename) {
			ZipInputStream zis = null;
			int count = 0;

			try {
				zis = new ZipInputStream(is);
				File dir = new File(GameContext.IMAGE_PATH);
				for (ZipEntry entry; (entry = zis.getNextEntry()) != null; ++count) {
					try {
						unzipEntry(entry, dir, zis);
					} finally {
						zis.closeEntry(); // exception-safe
					}
				}
				if (count == 0) {
					throw new IOException("stream is not zip.");
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (zis != null) {
					try {
						zis.close();
					} catch (IOException ioe) {
					}
				}
			}
		}

		/**
		 * zipファイルのエントリを展開
		 * 
		 * @param entry
		 *            エントリ
		 * @param dir
		 *            出力ディレクトリ
		 * @param zis
		 *            入力ストリーム
		 */
		private final void unzipEntry(ZipEntry entry, File dir,
				ZipInputStream zis) throws IOException {
			// The separator is appended before the prefix test so a sibling such as "img2" is not
			// counted as inside "img". Example: dir /a/img with entry "../x" resolves to /a/x,
			// lacks the "/a/img/" prefix, and the entry throws.
			if (entry.isDirectory()) {
				File f = new File(dir, entry.getName());
				// 出力ディレクトリの外へ展開されるエントリは拒否する
				if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
					throw new IOException("entry is outside of the target directory: " + entry.getName());
				}
				if (!f.exists() && !f.mkdirs()) {
					throw new IOException("create directory faild. directory="
							+ f.getAbsolutePath());
				}
			} else {
				File f = new File(dir, entry.getName());
				// 出力ディレクトリの外へ展開されるエントリは拒否する
				if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
					throw new IOException("entry is outside of the target directory: " + entry.getName());
				}
				// Zip files may list a file before its folder, so parent directories are created
				// here as well.
				File parent = new File(f.getParent());
				if (!parent.exists() && !new File(f.getParent()).mkdirs()) {
					throw new IOException("create directory faild. directory="
							+ parent.getAbsolutePath());
				}
				FileOutputStream out = new FileOutputStream(f);
				try {
					byte[] buf = new byte[1024];
					int size = -1;
					while (-1 != (size = zis.read(buf))) {
						out.write(buf, 0, size);
					}
				} finally {
					if (null != out) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}

		/**
		 * @return 空き容量
		 */
		public long getInternalMemoryAvailableSize() {
			// Returns bytes free as block size times available blocks, e.g. 4096 × 10,000 =
			// 40,960,000. When the data directory is null it returns -1, which is below every
			// threshold in doInBackground.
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

}
