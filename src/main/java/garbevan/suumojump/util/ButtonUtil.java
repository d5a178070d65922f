package garbevan.suumojump.util;

import javax.microedition.khronos.opengles.GL10;

import garbevan.suumojump.GameContext;

/**
 * All buttons share a single static animation clock, so only one press animation plays at a time.
 */
public class ButtonUtil {

	/** ボタンアニメーションの経過フレーム */
	private static float nowFrame = 0.f;

	/** ボタン押下時にアニメさせる拡大縮小の最大 */
	private static final float BUTTON_ANIME_SCALE_MAX = 1.2f;

	/** ボタン押下時にアニメさせる拡大縮小の最小 */
	private static final float BUTTON_ANIME_SCALE_MIN = 0.8f;

	/** ボタン押下時にボタンを拡大縮小させるフレーム */
	private static final float BUTTON_TIME = 12.f;

	/**
	 * 経過時間を強制的に設定
	 * 
	 * @param n
	 *            経過フレーム
	 */
	public static void setNowFrame(float n) {
		ButtonUtil.nowFrame = n;
	}

	/**
	 * ボタンアニメーション開始初期化
	 */
	public static void startAnimation() {
		setNowFrame(0.f);
		// The clock restarts at frame 0 and sound effect 0 plays with it.
		SeUtil.se_play(0);
	}

	/**
	 * ボタンアニメーション経過時間を加算
	 */
	public static void addNowFrame() {
		// Counting continues after the animation ends. isEndAnimation only needs the count to stay
		// above BUTTON_TIME.
		if (9223372036854775807L != nowFrame) {
			nowFrame++;
		}
	}

	/**
	 * 現在の経過時間に該当する拡大率でボタンの表示サイズを算出する
	 * 
	 * @return 表示に利用する拡大率
	 */
	public static float getScale() {
		// A negative frame (not started yet) or a finished animation both draw at normal size.
		if (isEndAnimation() || 0.f > nowFrame) {
			return 1.f;
		}
		// アニメーションを4区間に分けて拡大・戻し・縮小・戻しを行う
		final float unitTime = BUTTON_TIME / 4.f;
		float frame = nowFrame;
		if (unitTime >= frame) {
			return (BUTTON_ANIME_SCALE_MAX - 1.f) * (frame / unitTime) + 1.f;
		}
		frame -= unitTime;
		if (unitTime >= frame) {
			return BUTTON_ANIME_SCALE_MAX - (BUTTON_ANIME_SCALE_MAX - 1.f)
					* (frame / unitTime);
		}
		frame -= unitTime;
		if (unitTime >= frame) {
			return -(1.f - BUTTON_ANIME_SCALE_MIN) * (frame / unitTime) + 1.f;
		}
		frame -= unitTime;
		if (unitTime >= frame) {
			return BUTTON_ANIME_SCALE_MIN + (1.f - BUTTON_ANIME_SCALE_MIN)
					* (frame / unitTime);
		}
		return 1.f;
	}

	/**
	 * ボタンアニメーションが終了しているか
	 * 
	 * @return ボタンが既にアニメーションが終わっている場合は真
	 */
	public static boolean isEndAnimation() {
		// The comparison is strict, so frame 12 still counts as animating and getScale returns
		// exactly 1.0 there.
		return BUTTON_TIME < nowFrame;
	}

	/**
	 * 画面上にタッチしたか確認する(画面超過タッチ補正機能付き) タッチ判定は画像の縦横の幅以内でのみタッチされたかどうかを検出する
	 * 
	 * @param ss
	 *            ボタンの基本情報
	 * @param offSetX
	 *            画面座標のX座標になる
	 * @param offSetY
	 *            画面座標のY座標になる
	 * @return タッチしていたら true
	 */
	public static boolean isTouchI(ItoAConv ss, float offSetX, float offSetY) {
		// A margin of 0 tests the full sprite width.
		return isTouchI(ss, offSetX, offSetY, 0.f);
	}

	/**
	 * 画面上にタッチしたか確認する(画面超過タッチ補正機能付き) タッチ判定は画像の横幅に marginXをマイナスする
	 * 
	 * @param ss
	 *            ボタンの基本情報
	 * @param offSetX
	 *            画面座標のX座標になる
	 * @param offSetY
	 *            画面座標のY座標になる
	 * @param marginX
	 *            画像のタッチ判定幅の縮小幅
	 * @return タッチしていたら true
	 */
	public static boolean isTouchI(ItoAConv ss, float offSetX, float offSetY,
			float marginX) {
		// 画像の位置とサイズからタッチ判定する
		return GameContext.getInstance().isTouchRect(ss.calPosX(offSetX),
				ss.calPosY(offSetY), ss.calSpriteWidth() - marginX * 2.f,
				ss.calSpriteHeight());
	}

	/**
	 * 画面上でタッチが維持されている（スライド）か確認する(画面超過タッチ補正機能付き)
	 * タッチ判定は画像の縦横の幅以内でのみタッチされたかどうかを検出する
	 * 
	 * @param ss
	 *            ボタンの基本情報
	 * @param offSetX
	 *            画面座標のX座標になる
	 * @param offSetY
	 *            画面座標のY座標になる
	 * @return タッチしていたら true
	 */
	public static boolean isTouchingI(ItoAConv ss, float offSetX, float offSetY) {
		return isTouchingI(ss, offSetX, offSetY, 0.f);
	}

	/**
	 * 画面上でタッチが維持されている（スライド）か確認する(画面超過タッチ補正機能付き)
	 * タッチ判定は画像の横幅から marginXをマイナスする
	 * 
	 * @param ss
	 *            ボタンの基本情報
	 * @param offSetX
	 *            画面座標のX座標になる
	 * @param offSetY
	 *            画面座標のY座標になる
	 * @param marginX
	 *            画像の横幅から縮小される幅
	 * @return タッチしていたら true
	 */
	public static boolean isTouchingI(ItoAConv ss, float offSetX,
			float offSetY, float marginX) {
		// スライドタッチ座標と画像の位置・サイズから判別する
		return GameContext.getInstance().isTouchingRect(ss.calPosX(offSetX),
				ss.calPosY(offSetY), ss.calSpriteWidth() - marginX * 2.f,
				ss.calSpriteHeight());
	}

	/**
	 * 画面上でタッチが維持されている（スライド）可能性にあるか確認する(画面超過タッチ補正機能付き)
	 * タッチ判定は画像の縦横の幅以内でのみタッチされたかどうかを検出する
	 * 
	 * @param ss1
	 *            タッチされていない場合のボタン
	 * @param ss2
	 *            タッチされている場合のボタン
	 * @param offSetX
	 *            画面座標のX座標になる
	 * @param offSetY
	 *            画面座標のY座標になる
	 * @return タッチしていたら ss2、していなければ ss1を返す
	 */
	public static ItoAConv isTouchingI(ItoAConv ss1, ItoAConv ss2,
			float offSetX, float offSetY) {
		return isTouchingI(ss1, ss2, offSetX, offSetY, 0.f);
	}

	/**
	 * 画面上でタッチが維持されている（スライド）可能性にあるか確認する(画面超過タッチ補正機能付き)
	 * 
	 * @param ss1
	 *            タッチされていない場合のボタン
	 * @param ss2
	 *            タッチされている場合のボタン
	 * @param offSetX
	 *            画面座標のX座標になる
	 * @param offSetY
	 *            画面座標のY座標になる
	 * @param marginX
	 *            画像の横幅から縮小される幅
	 * @return タッチしていたら ss2、していなければ ss1を返す
	 */
	public static ItoAConv isTouchingI(ItoAConv ss1, ItoAConv ss2,
			float offSetX, float offSetY, float marginX) {
		// This returns the sprite to draw, not a boolean: ss2 while the touch stays on ss1's
		// rectangle, otherwise ss1.
		return isTouchingI(ss1, offSetX, offSetY, marginX) ? ss2 : ss1;
	}

	/**
	 * ボタンを描画する
	 * 
	 * @param gl
	 *            OpenGLコンテキスト
	 * @param ss
	 *            ボタンの基本情報
	 * @param alpha
	 *            0.f -1.fの透過範囲
	 * @param offSetX
	 *            画面座標のX座標になる
	 * @param offSetY
	 *            画面座標のY座標になる
	 * @param scale
	 *            ボタンのサイズを変更するためのパラメーター 1.fの場合は変化なし
	 */
	public static void drawButtonI(GL10 gl, ItoAConv ss, float alpha,
			float offSetX, float offSetY, float scale) {
		// An anchor of 0.5, 0.5 scales about the centre, so the position is not shifted.
		drawButtonI(gl, ss, alpha, offSetX, offSetY, scale, 0.5f, 0.5f);
	}

	/**
	 * アニメーション情報を含むボタンの描画
	 * 
	 * @param gl
	 *            OpenGLコンテキスト
	 * @param ss_not
	 *            タッチされていない場合のボタン
	 * @param ss_on
	 *            タッチされている場合のボタン
	 * @param isTouchOn
	 *            ボタンを利用可能にするか
	 * @param isAnim
	 *            ボタンアニメーションの対象にする場合は真
	 * @param alpha
	 *            0.f -1.fの透過範囲
	 * @param offSetX
	 *            画面座標のX座標になる
	 * @param offSetY
	 *            画面座標のY座標になる
	 */
	public static void drawButtonI(final GL10 gl, final ItoAConv ss_not,
			final ItoAConv ss_on, final boolean isTouchOn, final boolean isAnim,
			final float alpha, final float offSetX, final float offSetY) {
		// No hit margin and a centre anchor.
		drawButtonI(gl, ss_not, ss_on, isTouchOn, isAnim, alpha, offSetX,
				offSetY, 0.f, 0.5f, 0.5f);
	}

	/**
	 * 指定した矩形内がタッチされているか確認する
	 * 
	 * @param x
	 *            矩形の左端
	 * @param y
	 *            矩形の上端
	 * @param w
	 *            矩形の幅
	 * @param h
	 *            矩形の高さ
	 * @return タッチしていたら true
	 */
	public static boolean isTouchR(float x, float y, float w, float h) {
		// These are raw rectangle coordinates, with no position conversion through ItoAConv.
		return GameContext.getInstance().isTouchDirectRect(x, y, w, h);
	}

	/**
	 * ボタンを描画する
	 * 
	 * @param gl
	 *            OpenGLコンテキスト
	 * @param ss_not
	 *            タッチされていない場合のボタン
	 * @param ss_on
	 *            タッチされている場合のボタン
	 * @param isTouchOn
	 *            ボタンを利用可能にするか
	 * @param isAnim
	 *            ボタンアニメーションの対象にする場合は真
	 * @param alpha
	 *            0.f -1.fの透過範囲
	 * @param offSetX
	 *            画面座標のX座標になる
	 * @param offSetY
	 *            画面座標のY座標になる
	 * @param marginX
	 *            画像のタッチ判定幅の縮小幅
	 * @param ancX
	 *            アンカーポイントのX座標（デフォルトは 0.5f）
	 * @param ancY
	 *            アンカーポイントのY座標（デフォルトは 0.5f）
	 */
	public static void drawButtonI(final GL10 gl, final ItoAConv ss_not,
			final ItoAConv ss_on, final boolean isTouchOn, final boolean isAnim,
			final float alpha, final float offSetX, final float offSetY,
			final float marginX, final float ancX, final float ancY) {
		// 現在の拡大率を取得
		final float scale_ = (isAnim && !isEndAnimation()) ? ButtonUtil
				.getScale() : 1.f;

		// 表示するボタンを調査
		final ItoAConv ss = isTouchOn ? isTouchingI(ss_not, ss_on, offSetX,
				offSetY, marginX) : ss_not;

		// The sprite choice above hit-tests ss_not at its resting scale, before the temporary
		// animation scale is applied, so the press animation never resizes the hit box.
		drawButtonI(gl, ss, alpha, offSetX, offSetY, scale_, ancX, ancY);
	}

	/**
	 * アンカーポイントを指定してボタンを描画する
	 * 
	 * @param gl
	 *            OpenGLコンテキスト
	 * @param ss
	 *            ボタンの基本情報
	 * @param alpha
	 *            0.f -1.fの透過範囲
	 * @param offSetX
	 *            画面座標のX座標になる
	 * @param offSetY
	 *            画面座標のY座標になる
	 * @param scale_
	 *            ボタンの拡大率
	 * @param ancX
	 *            アンカーポイントのX座標（デフォルトは 0.5f）
	 * @param ancY
	 *            アンカーポイントのY座標（デフォルトは 0.5f）
	 */
	public static void drawButtonI(final GL10 gl, final ItoAConv ss,
			final float alpha, final float offSetX, final float offSetY,
			final float scale_, final float ancX, final float ancY) {
		// アンカーポイントにより中心座標が変化しないように調整する
		final float xx = (1.f - scale_)
				* ((ancX - 0.5f) * (ss.calSpriteWidth() / 2.f));
		// The shift is zero at scale 1 or anchor 0.5. With anchor X 1.0, width 100 and scale 1.2,
		// xx = (1 - 1.2) * (0.5 * 50) = -5.
		final float yy = (ancY - 0.5f) * (ss.calSpriteHeight() / 2.f)
				* (1.f - scale_);

		// 変形を適用する
		final float tmp_scx = ss.getScaleX();
		// Scale is stored on the shared sprite object, so the old values are saved and restored in
		// finally. A throw while drawing then cannot leave it scaled for later hit tests and size
		// calculations.
		final float tmp_scy = ss.getScaleY();
		try {
			ss.setScaleX(scale_);
			ss.setScaleY(scale_);
			// 実オブジェクトを描画
			ss.drawSpriteI(gl, alpha, offSetX + xx, offSetY + yy);
		} finally {
			ss.setScaleX(tmp_scx);
			ss.setScaleY(tmp_scy); // 元の状態に戻す
		}
	}

}
