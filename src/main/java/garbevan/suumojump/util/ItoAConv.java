package garbevan.suumojump.util;

import android.graphics.Point;

import javax.microedition.khronos.opengles.GL10;

/**
 * Describes one sprite. The texture rectangle is given as fractions of the image, which are
 * multiplied by the image size in pixels. The position is in a half-size space that calPosX and
 * calPosY double. Scale changes drawn size only, never position.
 */
public class ItoAConv {
	// ＞＞ 描画用貼り付け情報
	/** 貼り付けテクスチャのファイル名 */
	private String resourceName_;
	/** 画像サイズ全体Xサイズ */
	private float resourceImagegWidth_;
	/** 画像サイズ全体Yサイズ */
	private float resourceImagegHeight_;
	/** テクスチャをマッピングするX座標左 */
	private float resourceLeft_;
	/** テクスチャをマッピングするY座標上 */
	private float resourceTop_;
	/** テクスチャをマッピングするX座標右 */
	private float resourceRight_;
	/** テクスチャをマッピングするY座標下 */
	private float resourceBottom_;

	// ＞＞ 画面表示座標
	/** 中心位置座標のX座標、画面端の場合 0.0fを設定する */
	private float centerX_;
	/** 中心位置座標のY座標、画面端の場合 0.0fを設定する */
	private float centerY_;

	/** 座標のX座標 */
	private float posX_;
	/** 座標のY座標 */
	private float posY_;

	// ＞＞ 拡大縮小
	/** 拡大縮小のX値 */
	private float scaleX_;
	/** 拡大縮小のY値 */
	private float scaleY_;

	/**
	 * @param resourceName
	 *            貼り付けテクスチャのファイル名
	 * @param resourceImagegWidth
	 *            画像サイズ全体Xサイズ
	 * @param resourceImagegHeight
	 *            画像サイズ全体Yサイズ
	 * @param resLeft
	 *            テクスチャをマッピングするX座標左
	 * @param resTop
	 *            テクスチャをマッピングするY座標上
	 * @param resRight
	 *            テクスチャをマッピングするX座標右
	 * @param resBottom
	 *            テクスチャをマッピングするY座標下
	 * @param centerX
	 *            中心位置座標のX座標、画面端の場合 0.0fを設定する
	 * @param centerY
	 *            中心位置座標のY座標、画面端の場合 0.0fを設定する
	 * @param posX
	 *            座標のX座標
	 * @param posY
	 *            座標のY座標
	 */
	public ItoAConv(final String resourceName, final float resourceImagegWidth,
			final float resourceImagegHeight, final float resLeft,
			final float resTop, final float resRight, final float resBottom,
			final float centerX, final float centerY, final float posX,
			final float posY) {
		// Defaults are set first and then overwritten through the setters. Scale is not a
		// constructor argument and always starts at 1.
		resourceName_ = "";
		resourceImagegWidth_ = 0.0f;
		resourceImagegHeight_ = 0.0f;
		resourceLeft_ = 0.0f;
		resourceTop_ = 0.0f;
		resourceRight_ = 0.0f;
		resourceBottom_ = 0.0f;
		centerX_ = 0.0f;
		centerY_ = 0.0f;
		posX_ = 0.0f;
		posY_ = 0.0f;
		scaleX_ = 1.0f;
		scaleY_ = 1.0f;
		setResourceName(resourceName);
		setResourceImagegWidth(resourceImagegWidth);
		setResourceImagegHeight(resourceImagegHeight);
		setResourceLeft(resLeft);
		setResourceTop(resTop);
		setResourceRight(resRight);
		setResourceBottom(resBottom);
		setCenterX(centerX);
		setCenterY(centerY);
		setPosX(posX);
		setPosY(posY);
	}

	/**
	 * リソースファイル名を設定する
	 * 
	 * @param resourceName
	 *            リソースのファイル名
	 */
	public void setResourceName(final String resourceName) {
		this.resourceName_ = resourceName;
	}

	/**
	 * リソースファイル名を取得する
	 * 
	 * @return リソースのファイル名
	 */
	public String getResourceName() {
		return resourceName_;
	}

	/**
	 * テクスチャの画像サイズ全体Xサイズを設定する
	 * 
	 * @param resourceImagegWidth
	 *            画像サイズ全体Xサイズ
	 */
	public void setResourceImagegWidth(final float resourceImagegWidth) {
		this.resourceImagegWidth_ = resourceImagegWidth;
	}

	/**
	 * テクスチャの画像サイズ全体Xサイズを取得する
	 * 
	 * @return 画像サイズ全体Xサイズ
	 */
	public float getResourceImagegWidth() {
		return resourceImagegWidth_;
	}

	/**
	 * テクスチャの画像サイズ全体Yサイズを設定する
	 * 
	 * @param resourceImagegHeight
	 *            画像サイズ全体Yサイズ
	 */
	public void setResourceImagegHeight(final float resourceImagegHeight) {
		this.resourceImagegHeight_ = resourceImagegHeight;
	}

	/**
	 * テクスチャの画像サイズ全体Yサイズを取得する
	 * 
	 * @return 画像サイズ全体Yサイズ
	 */
	public float getResourceImagegHeight() {
		return resourceImagegHeight_;
	}

	/**
	 * テクスチャをマッピングするX座標左を設定する
	 * 
	 * @param resLeft
	 *            座標X左
	 */
	public void setResourceLeft(final float resLeft) {
		this.resourceLeft_ = resLeft;
	}

	/**
	 * テクスチャをマッピングするX座標左を取得する
	 * 
	 * @return 座標X左
	 */
	public float getResourceLeft() {
		return resourceLeft_;
	}

	/**
	 * テクスチャをマッピングするX座標右を設定する
	 * 
	 * @param resRight
	 *            座標X右
	 */
	public void setResourceRight(final float resRight) {
		this.resourceRight_ = resRight;
	}

	/**
	 * テクスチャをマッピングするX座標右を取得する
	 * 
	 * @return 座標X右
	 */
	public float getResourceRight() {
		return resourceRight_;
	}

	/**
	 * テクスチャをマッピングするY座標上を設定する
	 * 
	 * @param resTop
	 *            座標Y上
	 */
	public void setResourceTop(final float resTop) {
		this.resourceTop_ = resTop;
	}

	/**
	 * テクスチャをマッピングするY座標上を取得する
	 * 
	 * @return 座標Y上
	 */
	public float getResourceTop() {
		return resourceTop_;
	}

	/**
	 * 中心位置座標のX座標を設定する
	 * 
	 * @param centerX
	 *            中心位置座標X
	 */
	public void setCenterX(final float centerX) {
		this.centerX_ = centerX;
	}

	/**
	 * 中心位置座標のX座標を取得する
	 * 
	 * @return 中心位置座標X
	 */
	public float getCenterX() {
		return centerX_;
	}

	/**
	 * テクスチャをマッピングするY座標下を設定する
	 * 
	 * @param resBottom
	 *            座標Y下
	 */
	public void setResourceBottom(final float resBottom) {
		this.resourceBottom_ = resBottom;
	}

	/**
	 * テクスチャをマッピングするY座標下を取得する
	 * 
	 * @return 座標Y下
	 */
	public float getResourceBottom() {
		return resourceBottom_;
	}

	/**
	 * 中心位置座標のY座標を設定する
	 * 
	 * @param centerY
	 *            中心位置座標Y
	 */
	public void setCenterY(final float centerY) {
		this.centerY_ = centerY;
	}

	/**
	 * 中心位置座標のY座標を取得する
	 * 
	 * @return 中心位置座標Y
	 */
	public float getCenterY() {
		return centerY_;
	}

	/**
	 * 座標のX座標を設定する
	 * 
	 * @param posX
	 *            座標X
	 */
	public void setPosX(final float posX) {
		this.posX_ = posX;
	}

	/**
	 * 座標のX座標を取得する
	 * 
	 * @return 座標X
	 */
	public float getPosX() {
		return posX_;
	}

	/**
	 * 座標のY座標を設定する
	 * 
	 * @param posY
	 *            座標Y
	 */
	public void setPosY(final float posY) {
		this.posY_ = posY;
	}

	/**
	 * 座標のY座標を取得する
	 * 
	 * @return 座標Y
	 */
	public float getPosY() {
		return posY_;
	}

	/**
	 * 拡大縮小のY値を設定する
	 * 
	 * @param s
	 *            拡大縮小のY値
	 */
	public void setScaleY(final float s) {
		this.scaleY_ = s;
	}

	/**
	 * 拡大縮小のY値を取得する
	 * 
	 * @return 拡大縮小のY値
	 */
	public float getScaleY() {
		return scaleY_;
	}

	/**
	 * 拡大縮小のX値を設定する
	 * 
	 * @param s
	 *            拡大縮小のX値
	 */
	public void setScaleX(final float s) {
		this.scaleX_ = s;
	}

	/**
	 * 拡大縮小のX値を取得する
	 * 
	 * @return 拡大縮小のX値
	 */
	public float getScaleX() {
		return scaleX_;
	}

	/**
	 * 画像の幅を算出する 現在の拡大率を考慮した数字
	 * 
	 * @return 画像の幅
	 */
	public float calSpriteWidth() {
		// Texture fractions 0.25 to 0.75 on a 256-wide image give 128, and scale 1.2 makes that
		// 153.6.
		return (resourceRight_ - resourceLeft_) * resourceImagegWidth_
				* scaleX_;
	}

	/**
	 * Position uses the unscaled size, so scaling about the anchor does not move the sprite.
	 */
	private float calSpriteWidthNoScale() {
		return (resourceRight_ - resourceLeft_) * resourceImagegWidth_;
	}

	/**
	 * 画像の高さを算出する 現在の拡大率を考慮した数字
	 * 
	 * @return 画像の高さ
	 */
	public float calSpriteHeight() {
		return (resourceBottom_ - resourceTop_) * resourceImagegHeight_
				* scaleY_;
	}

	private float calSpriteHeightNoScale() {
		return (resourceBottom_ - resourceTop_) * resourceImagegHeight_;
	}

	/**
	 * 現在の位置から描画座標X座標を求める
	 * 
	 * @return 描画座標X座標
	 */
	public float calPosX() {
		return calPosX(0.f);
	}

	/**
	 * 現在の位置から描画座標Y座標を求める
	 * 
	 * @return 描画座標Y座標
	 */
	public float calPosY() {
		return calPosY(0.f);
	}

	/**
	 * 現在の位置から描画座標X座標を求める
	 * 
	 * @return 描画座標X座標
	 */
	public float calPosX(float offSetX) {
		// Doubles the position and recentres it. posX 160 with centerX 0.5 gives 0. posX 100 with
		// centerX 0 and width 64 gives 200 + 32 - 320 = -88.
		return ((posX_ + offSetX) * 2.0f + (0.5f - centerX_)
				* calSpriteWidthNoScale() - 320.0f);
	}

	/**
	 * 現在の位置から描画座標Y座標を求める
	 * 
	 * @return 描画座標Y座標
	 */
	public float calPosY(float offSetY) {
		// Y is doubled and flipped. posY 480 with centerY 0.5 gives 0, and posY 100 gives 960 -
		// 200 = 760.
		return (960.0f - ((posY_ + offSetY) * 2.0f + (0.5f - centerY_)
				* calSpriteHeightNoScale()));
	}

	// //////////////////////////////////////////////// 描画メソッド

	/**
	 * スプライトを描画する（画面相対座標）
	 * 
	 * @param gl
	 *            グラフィックスのゲート
	 * @param angle
	 *            描画する角度
	 * @param alpha
	 *            0.0 - 1.0
	 * @param offSetX
	 *            中心からずらすオフセットX
	 * @param offSetY
	 *            中心からずらすオフセットY
	 */
	public void drawSpriteI(final GL10 gl, final float angle,
			final float alpha, final float offSetX, final float offSetY) {
		// The texture is looked up by resource name on every draw call.
		int texture = GraphicUtil.loadTexture(gl, getResourceName());
		final float l = getResourceLeft();
		final float t = getResourceTop();
		final float r = getResourceRight();
		final float b = getResourceBottom();
		GraphicUtil.drawSprite(gl, calPosX(offSetX), calPosY(offSetY), angle,
				alpha, texture, l, t, r, b, calSpriteWidth(),
				calSpriteHeight());
	}

	/**
	 * スプライトを描画する（画面相対座標）
	 * 
	 * @param gl
	 *            グラフィックスのゲート
	 * @param alpha
	 *            0.0 - 1.0
	 * @param offSetX
	 *            中心からずらすオフセットX
	 * @param offSetY
	 *            中心からずらすオフセットY
	 */
	public void drawSpriteI(final GL10 gl, final float alpha,
			final float offSetX, final float offSetY) {
		// An angle of 0 draws the sprite unrotated.
		drawSpriteI(gl, 0.f, alpha, offSetX, offSetY);
	}

	// //////////////////////////////////////////////// 描画メソッド

	/**
	 * スプライトを描画する（画面相対座標）
	 * 
	 * @param gl
	 *            グラフィックスのゲート
	 * @param angle
	 *            描画する角度
	 * @param alpha
	 *            0.0 - 1.0
	 * @param offSetX
	 *            中心からずらすオフセットX
	 * @param offSetY
	 *            中心からずらすオフセットY
	 */
	public void drawSpriteI_SCR(final GL10 gl, final float angle,
			final float alpha, final float offSetX, final float offSetY) {
		int texture = GraphicUtil.loadTexture(gl, getResourceName());
		final float l = getResourceLeft();
		final float t = getResourceTop();
		final float r = getResourceRight();
		final float b = getResourceBottom();
		GraphicUtil.drawSprite_SCR(gl, calPosX(offSetX), calPosY(offSetY),
				angle, alpha, texture, l, t, r, b, calSpriteWidth(),
				calSpriteHeight());
	}

	/**
	 * スプライトを描画する（画面相対座標）
	 * 
	 * @param gl
	 *            グラフィックスのゲート
	 * @param alpha
	 *            0.0 - 1.0
	 * @param offSetX
	 *            中心からずらすオフセットX
	 * @param offSetY
	 *            中心からずらすオフセットY
	 */
	public void drawSpriteI_SCR(final GL10 gl, final float alpha,
			final float offSetX, final float offSetY) {
		drawSpriteI_SCR(gl, 0.f, alpha, offSetX, offSetY);
	}

	/**
	 * スプライトを描画する（ベクトル座標）
	 * 
	 * @param gl
	 *            グラフィックスのゲート
	 * @param angle
	 *            描画する角度
	 * @param alpha
	 *            0.0 - 1.0
	 * @param offSetX
	 *            中心からずらすオフセットX
	 * @param offSetY
	 *            中心からずらすオフセットY
	 */
	public void drawSpriteA(final GL10 gl, final float angle,
			final float alpha, final float offSetX, final float offSetY) {
		int texture = GraphicUtil.loadTexture(gl, getResourceName());
		final float l = getResourceLeft();
		final float t = getResourceTop();
		final float r = getResourceRight();
		final float b = getResourceBottom();

		// 座標計算
		final float x = calPosX() + offSetX;
		// Offsets are added after conversion, so they are neither doubled nor flipped. drawSpriteI
		// passes its offsets through calPosX and calPosY, which double them and negate Y.
		final float y = calPosY() + offSetY;

		GraphicUtil.drawSprite(gl, x, y, angle, alpha, texture, l, t, r, b,
				calSpriteWidth(), calSpriteHeight());
	}

	/**
	 * スプライトを描画する（ベクトル座標）
	 * 
	 * @param gl
	 *            グラフィックスのゲート
	 * @param alpha
	 *            0.0 - 1.0
	 * @param offSetX
	 *            中心からずらすオフセットX
	 * @param offSetY
	 *            中心からずらすオフセットY
	 */
	public void drawSpriteA(final GL10 gl, final float alpha,
			final float offSetX, final float offSetY) {
		drawSpriteA(gl, 0.f, alpha, offSetX, offSetY);
	}

	/**
	 * スプライトを描画する（ベクトル座標）
	 * 
	 * @param gl
	 *            グラフィックスのゲート
	 * @param angle
	 *            描画する角度
	 * @param alpha
	 *            0.0 - 1.0
	 * @param offSetX
	 *            中心からずらすオフセットX
	 * @param offSetY
	 *            中心からずらすオフセットY
	 */
	public void drawSpriteA_SCR(final GL10 gl, final float angle,
			final float alpha, final float offSetX, final float offSetY) {
		int texture = GraphicUtil.loadTexture(gl, getResourceName());
		final float l = getResourceLeft();
		final float t = getResourceTop();
		final float r = getResourceRight();
		final float b = getResourceBottom();

		// 座標計算
		final float x = calPosX() + offSetX;
		final float y = calPosY() + offSetY;

		GraphicUtil.drawSprite_SCR(gl, x, y, angle, alpha, texture, l, t, r, b,
				calSpriteWidth(), calSpriteHeight());
	}

	/**
	 * スプライトを描画する（ベクトル座標）
	 * 
	 * @param gl
	 *            グラフィックスのゲート
	 * @param alpha
	 *            0.0 - 1.0
	 * @param offSetX
	 *            中心からずらすオフセットX
	 * @param offSetY
	 *            中心からずらすオフセットY
	 */
	public void drawSpriteA_SCR(final GL10 gl, final float alpha,
			final float offSetX, final float offSetY) {
		drawSpriteA_SCR(gl, 0.f, alpha, offSetX, offSetY);
	}

	private static ItoAConv fillResourceImageSize(ItoAConv obj) {
		// Replaces the zero width and height that createForI passes with the image size found for
		// the resource name. Texture fractions become pixels through this size.
		Point point = GraphicUtil.TD.size
				.get(obj.getResourceName());
		obj.setResourceImagegWidth(point.x);
		obj.setResourceImagegHeight(point.y);
		return obj;
	}

	/**
	 * 
	 * @param resourceName
	 *            貼り付けテクスチャのファイル名
	 * @param resLeft
	 *            テクスチャをマッピングするX座標左
	 * @param resTop
	 *            テクスチャをマッピングするY座標上
	 * @param resRight
	 *            テクスチャをマッピングするX座標右
	 * @param resBottom
	 *            テクスチャをマッピングするY座標下
	 * @param centerX
	 *            中心位置座標のX座標、画面端の場合 0.0fを設定する
	 * @param centerY
	 *            中心位置座標のY座標、画面端の場合 0.0fを設定する
	 * @param posX
	 *            座標のX座標
	 * @param posY
	 *            座標のY座標
	 * @return 相対座標のItoAConvオブジェクト
	 */
	public static ItoAConv createForI(String resourceName, float resLeft,
			float resTop, float resRight, float resBottom, float centerX,
			float centerY, float posX, float posY) {
		// Size 0 is only a placeholder until fillResourceImageSize sets it on the next line.
		ItoAConv obj = new ItoAConv(resourceName, 0, 0, resLeft, resTop,
				resRight, resBottom, centerX, centerY, posX, posY);
		obj = fillResourceImageSize(obj);
		return obj;
	}

	/**
	 * 
	 * @param resourceName
	 *            貼り付けテクスチャのファイル名
	 * @param resLeft
	 *            テクスチャをマッピングするX座標左
	 * @param resTop
	 *            テクスチャをマッピングするY座標上
	 * @param resRight
	 *            テクスチャをマッピングするX座標右
	 * @param resBottom
	 *            テクスチャをマッピングするY座標下
	 * @return ベクター座標のItoAConvオブジェクト
	 */
	public static ItoAConv createForA(String resourceName, float resLeft,
			float resTop, float resRight, float resBottom) {
		// A centre anchor at 160, 480 puts the sprite at draw position 0, 0, so the offsets given
		// to drawSpriteA place it directly.
		return createForI(resourceName, resLeft, resTop, resRight, resBottom,
				0.5f, 0.5f, 160.0f, 480.0f);
	}

	/**
	 * ２つの数値を補間する
	 * 
	 * @param v1
	 *            始まりの値
	 * @param v2
	 *            終わりの値
	 * @param t
	 *            0-1の位置情報
	 * @return 補間された値
	 */
	public static float snInterpolate2Value(final float v1, final float v2,
			final float t) {
		float v3 = v1;

		// フレームレートを元に計算する
		long fps;
		// With fps fixed at 60 the result is a single step. For v1 0, v2 10 and t 0.25 that gives
		// 2.5.
		fps = 60l;

		// フレームレート補正
		v3 = _snInterpolate2Value(v3, v2, t);
		// Each extra step covers a further fraction t of the remaining distance. Two steps with t
		// 0.25 reach 1 - 0.75 * 0.75 = 0.4375 of the way.
		if (fps < 45l) { // 補正比率 X
			v3 = _snInterpolate2Value(v3, v2, t);
		}
		if (fps < 25l) { // 補正比率 XX
			v3 = _snInterpolate2Value(v3, v2, t);
		}
		if (fps < 21l) { // 補正比率 XXX
			v3 = _snInterpolate2Value(v3, v2, t);
		}
		if (fps < 13l) { // 補正比率 XXX
			v3 = _snInterpolate2Value(v3, v2, t);
		}
		if (fps < 8l) { // 補正比率 XXXさらに
			v3 = _snInterpolate2Value(v3, v2, t);
		}

		return v3;

	}

	private static float _snInterpolate2Value(float v1, final float v2,
			final float t) {
		// Linear interpolation. A t outside 0 to 1 extrapolates past v1 or v2.
		v1 = v1 + (v2 - v1) * t;
		return v1;
	}
}
