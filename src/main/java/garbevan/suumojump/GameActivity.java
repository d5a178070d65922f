package garbevan.suumojump;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garbevan.Config;
import com.garbevan.GarbevanActivity;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanNetError;
import com.garbevan.Rank;
import com.garbevan.ui.parts.GarbevanAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import garbevan.suumojump.scene.SceneBase;
import garbevan.suumojump.scene.SceneLogo;
import garbevan.suumojump.util.BgmUtil;
import garbevan.suumojump.util.GarbevanUtil;
import garbevan.suumojump.util.SeUtil;
import garbevan.suumojump.util.SensorUtil;
import garbevan.suumojump.util.downloadUitlListener;
import garbevan.suumojump.util.downloadUtil;

/**
 * The game's only Activity: the GL view with the Canvas overlay above it, and the SDK through the
 * superclass.
 */
public class GameActivity extends GarbevanActivity implements downloadUitlListener {

	// SDKに渡すゲーム情報
	private static final String GAME_KEY = "suumojump";
	private static final String GAME_SECRET = "suumojump-secret";
	private static final String GAME_VERSION = "1.0.0";
	private static final String PLIST_PATH = "garbevan.plist";

	public static GameGLSurfaceView view = null;
	public static GameSurfaceViewRenderer.TxtView txtView = null;
	public static GameSurfaceViewRenderer renderer = null;
	public static boolean requestRend = false;

	private static boolean debuggable = false;

	public downloadUtil downloadTask = null;
	/**
	 * Set when the download task has ended well. A surface created while it still runs must not
	 * start the logo.
	 */
	private boolean imageReady = false;

	/**
	 * Read from the UI, GL and loop threads, so it is kept in a static set by onCreate.
	 */
	public static boolean isDebuggable() {
		return debuggable;
	}

	@Override
	protected Config getGameConfig() {
		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		Config config = new Config(getApplicationContext(), GAME_KEY, GAME_SECRET,
				getString(R.string.app_name), GAME_VERSION, icon, PLIST_PATH);
		config.setInternetMatchEnabled(GameContext.MULTIPLAY_ENABLE());
		config.setNearbyMatchEnabled(GameContext.MULTIPLAY_ENABLE());
		return config;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		super.onCreate(savedInstanceState);

		GameContext context = GameContext.getInstance();
		context.setCon(this);
		context.setResources(getResources());
		GarbevanUtil.setActivity(this, GarbevanController.getInstance());
		BgmUtil.setContext(this);
		SensorUtil.getInstance().setServise(this, this);
		// タイトルのボタンが鳴らすので先に読み込む
		new SeUtil(this).se_load();

		// 画像フォルダとダウンロードタスク（実行はサーフェス作成時）
		File dir = new File(GarbevanUtil.IMG_DIRECTORY());
		dir.mkdirs();
		GameContext.IMAGE_PATH = GarbevanUtil.IMG_DIRECTORY();
		downloadTask = new downloadUtil(this) {
			@Override
			protected void onPostExecute(Boolean result) {
				imageReady = result;
				super.onPostExecute(result);
			}
		};
		downloadTask.setUp(dir);

		renderer = new GameSurfaceViewRenderer();
		view = new GameGLSurfaceView(this);
		view.setRenderer(renderer);
		txtView = new GameSurfaceViewRenderer.TxtView(this);

		FrameLayout layout = new FrameLayout(this);
		layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		layout.addView(txtView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		setContentView(layout);
	}

	/**
	 * Called by the download task when it ends, and with true on every later surface creation.
	 * The logo, the first scene, is started once.
	 */
	public void onImageDownloadEnd(boolean state) {
		if (!state) {
			// The marker was not written, so the next start downloads again.
			final GarbevanAlertDialog alert = new GarbevanAlertDialog(this,
					getString(R.string.download_title_alert),
					getString(R.string.download_message_alert),
					0);
			alert.getOkButton().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alert.cancel();
					finish();
				}
			});
			alert.show();
			return;
		}
		if (!imageReady) {
			return;
		}
		GameContext context = GameContext.getInstance();
		synchronized (context) {
			if (context.getCurrentScene() == null) {
				SceneBase.changeScene(SceneLogo.getInstance());
			}
			context.setGamerunning(true);
		}
	}

	/**
	 * Called from the game-loop thread, which has stopped, after the title's store button.
	 */
	void otherApp() {
		GameContext.getInstance().setAndroidmarket(false);
		runOnUiThread(new Runnable() {
			public void run() {
				Uri uri = Uri.parse("market://search?q=pname:" + getPackageName());
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
		SensorUtil.getInstance().setServise(this, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		view.onPause();
		BgmUtil.bgm_pause();
		SensorUtil.getInstance().destroyLisner();
	}

	// The title and result scenes wait for GarbevanUtil.leaderboards, so every answer sets it.
	@Override
	public void onFetchRankOnLeaderboardsDone(List<Rank> ranks) {
		GarbevanUtil.leaderboards = (ranks == null ? new ArrayList<Rank>() : ranks);
	}

	@Override
	public void onFetchRankOnLeaderboardsFailed(GarbevanNetError error) {
		GarbevanUtil.leaderboards = new ArrayList<Rank>();
	}

	@Override
	protected void onFailureOnGarbevan(GarbevanNetError garbevanError) {
		if (GarbevanUtil.leaderboards == null) {
			GarbevanUtil.leaderboards = new ArrayList<Rank>();
		}
	}

	@Override
	protected void onExceptionOnGarbevan(Exception e) {
		if (GarbevanUtil.leaderboards == null) {
			GarbevanUtil.leaderboards = new ArrayList<Rank>();
		}
	}
}
