/*
 * Plays looping background music through one shared MediaPlayer and Context held in static fields,
 * and checks, tests or deletes downloaded copies of the tracks. A context must be set, through the
 * constructor or setContext, and set_bgm called before play, pause, stop or volume changes do
 * anything; those methods return early while no player exists. Playback starts only when
 * GameContext reports BGM as enabled. The download helpers map a track id to a file in the sound
 * directory given by GarbevanUtil.
 */
package garbevan.suumojump.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

import garbevan.suumojump.GameContext;
import garbevan.suumojump.R;

public class BgmUtil {

	/**　BGMのMAX */
	public static final int BGM_MAX = 3;

	/** 利用するBGMリソースのパステーブル */
	public static final String[] bgm_res_tbl = { "ibgm01.ogg", "ibgm02.ogg",
			"ibgm03.ogg" };

	/** 利用するBGMリソースIDテーブル */
	public static final int[] bgm_resID_tbl = { R.raw.ibgm01, R.raw.ibgm02,
			R.raw.ibgm03 };

	/** 再生中のBGMのメディア再生インスタンス */
	private static MediaPlayer mp;

	/** BGM再生に利用するコンテキスト */
	private static Context con;

	/**
	 * コンストラクタ.
	 * 
	 * @param con
	 *            サウンドを扱うコンテキスト
	 */
	public BgmUtil(Context con) {
		// The field is static, so the context of the most recently constructed instance is used by
		// every static method.
		BgmUtil.con = con;
	}
	
	/**
	 * コンテキストを設定する
	 * @param con コンテキスト
	 */
	public static void setContext(Context con) {
		BgmUtil.con = con;
	}
	
	/**
	 * 指定IDのBGMのダウンロード時ファイルパスを取得する
	 * @param id トラックID
	 * @return 音源が保存されたダウンロード時ファイルパス
	 */
	public static String getBGMFilePath(final int id) {
	    String s_soundDir = SOUND_DIR_PATH();
	    // The id is not range-checked here; anything outside 0 to 2 throws
	    // ArrayIndexOutOfBoundsException, so the download helpers below check the range before
	    // calling.
	    return s_soundDir + "/" + bgm_res_tbl[id];
	}
	
	/**
	 * サウンド保存フォルダのパスを取得する
	 * @return サウンドフォルダのパス
	 */
	public static String SOUND_DIR_PATH() {
	    String s_soundDir = GarbevanUtil.SOUND_DIRECTORY();
	      return s_soundDir;
	}

	/**
	 * 指定IDのBGMをBGM格納エリアへ乗せる
	 * 
	 * @param id
	 *            トラックID
	 */
	public static void set_bgm(int id) {
		// The previous track is released before being replaced so its native resources are freed.
		if (mp != null) {
			mp.release();
		}
		// MediaPlayer.create returns null on failure, which leaves mp null, and the guarded
		// methods then do nothing.
		mp = MediaPlayer.create(con, bgm_resID_tbl[id]);
	}

	/**
	 * BGMの再生開始
	 */
	public static void bgm_play() {
		if (mp == null) {
			return;
		}
		if (!mp.isPlaying()) {
			// Looping is set even when BGM is disabled, so a later start still loops.
			mp.setLooping(true);
			if (GameContext.getInstance().isBgmplaying()) {
				mp.start();
			}
		}
	}
	
	/**
	 * BGMが再生されているか
	 * @return BGM再生中なら真
	 */
	public static boolean isPlaying() {
		if (mp == null) {
			return false;
		}
		return mp.isPlaying();
	}

	/**
	 * BGMの一時停止
	 */
	public static void bgm_pause() {
		if (mp == null) {
			return;
		}
		if (mp.isPlaying()) {
			mp.pause();
		}
	}

	/**
	 * BGM再生位置をリセットする
	 */
	public static void bgm_stop() {
		if (mp == null) {
			return;
		}
		mp.stop();

		try {
			// A stopped MediaPlayer must be prepared again before it can restart, and seekTo(0)
			// rewinds it; failures are ignored and leave the player stopped.
			mp.prepare();
			mp.seekTo(0);
		} catch (Exception e) {
		}
	}

	/**
	 * BGMのボリュームを調整する
	 * 
	 * @param volume
	 *            音量。値の範囲は、0.f- 1.fの間
	 */
	private static void bgm_volume(float volume) {
		if (mp == null) {
			return;
		}
		// The same level goes to both channels; the presets below use 1.0, 0.5 and 0.2.
		mp.setVolume(volume, volume);
	}

	/**
	 * BGMの音量をアップする.
	 */
	public static void bgm_toVolumeUpper() {
		bgm_volume(1.0f);
	}

	/**
	 * BGMの音量をダウンする.
	 */
	public static void bgm_toVolumeDowner() {
		bgm_volume(0.5f);
	}

	/**
	 * BGMの音量を最小にする
	 */
	public static void bgm_toVolumeMinimum() {
		bgm_volume(0.2f);
	}
	
	/**
	 * 指定IDのBGMをダウンロードファイルから削除する
	 * @param id 削除するBGMのID
	 */
	public static void bgmDownloadDel(final int id) {
	    // Ids outside the table, for example -1 or 3, are ignored.
	    if (0 > id || bgm_res_tbl.length <= id) {
	        return;
	    }	    
	    String s_mediaPath = getBGMFilePath(id);
	    File mediaPath = new File(s_mediaPath);
	    if (mediaPath.exists() == true) {
	        mediaPath.delete();
	    }
	}
	
	/**
	 * 指定IDのBGMがダウンロード保存されているかチェックする
	 * @param id チェックするBGMのID
	 * @return 指定IDの音楽がダウンロードされていればtrue
	 */
	public static boolean bgmDownloadCheck(final int id) {
	    if (0 > id || bgm_res_tbl.length <= id) {
	        return false;
	    }	    
	    String s_mediaPath = getBGMFilePath(id);
	    File mediaPath = new File(s_mediaPath);
	    return mediaPath.exists();    
	}
	
	/**
	 * 指定IDのBGMのダウンロードファイルが再生可能かチェックする
	 * @param id チェックするBGMのID
	 * @return 指定IDの音楽のダウンロードファイルから再生インスタンスを作成できればtrue
	 */	
	public static boolean bgmDownloadFileCheck(final int id) {
	    if (0 > id || bgm_res_tbl.length <= id) {
	        return false;
	    }
	    String s_mediaPath = getBGMFilePath(id);
	    File mediaPath = new File(s_mediaPath);
	    Uri mediaUri = Uri.fromFile(mediaPath);
	    // Playability is tested by actually building a player from the file; this local mp shadows
	    // the static field, so the current BGM is left untouched.
	    MediaPlayer mp = MediaPlayer.create(con, mediaUri);
	    boolean result = (mp != null);
	    // チェック用のインスタンスは解放する
	    if (mp != null) {
	        mp.release();
	    }
	    return result;
    }
}
