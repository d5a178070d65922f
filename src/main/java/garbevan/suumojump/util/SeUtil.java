/*
 * Loads a fixed table of sound-effect resources into a shared SoundPool and plays them by table
 * index. The constructor only stores the context statically, so se_load must run on an instance
 * before static se_play is used; playback happens only while GameContext's isBgmplaying is true.
 */
package garbevan.suumojump.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import garbevan.suumojump.GameContext;
import garbevan.suumojump.R;

public class SeUtil {
	private static SoundPool soundPool;
	private static HashMap<Integer, Integer> soundPoolMap;

	private static Context cont;

	public static final int SE_MAX = 17;

	private static final int se_res_tbl[] = {
			R.raw.ise01,
			R.raw.ise02_a,
			R.raw.ise02_b,
			R.raw.ise03,
			R.raw.ise04,
			R.raw.ise05,
			R.raw.ise06,
			R.raw.ise07,
			R.raw.ise08,
			R.raw.ise09,
			R.raw.ise10,
			R.raw.ise11,
			R.raw.ise12,
			R.raw.ise13,
			R.raw.ise14,
			R.raw.ise15,
			R.raw.ise16,
	};

	public SeUtil(Context context) {
		cont = context;
	}

	//SE読み込み
	public void se_load() {
		soundPool = new SoundPool(SE_MAX, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		for(int i = 0; i < SE_MAX; i++){
			// The map key is the table index that se_play receives; the value is the sample id
			// from SoundPool.load.
			soundPoolMap.put(i, soundPool.load(cont, se_res_tbl[i], 1));
		}
		//メモリ解放
		System.gc();
	}

	public static void se_play(int no) {
		if (GameContext.getInstance().isBgmplaying()) {
			float volume = 1.0f; //音量は大きい
			soundPool.play(soundPoolMap.get(no), volume, volume, 1, 0, 1.0f);
		}
	}

}
