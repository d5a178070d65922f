/*
 * Shows a sliding overlay panel for a shared distance goal on top of whichever scene was current
 * when toModeStart was called, and returns to that scene when closed. toModeStart puts the
 * singleton into a network-wait step, and the next move call fetches the round data. From there
 * move either opens a result overlay first or slides the panel in, then handles the back and post
 * buttons, then slides out. draw renders the parent scene and then this panel. The panel sprites
 * are offset vertically by m_slider and the result sprite by m_sliderResult, both eased each frame
 * toward m_offset and m_offsetResult.
 */
package garbevan.suumojump.scene;

import android.graphics.PointF;

import javax.microedition.khronos.opengles.GL10;

import garbevan.suumojump.GameContext;
import garbevan.suumojump.util.BgmUtil;
import garbevan.suumojump.util.ButtonUtil;
import garbevan.suumojump.util.GraphicUtil;
import garbevan.suumojump.util.ItoAConv;
import garbevan.suumojump.util.GarbevanUtil;
import garbevan.suumojump.util.SeUtil;

public class ScenePlanet extends SceneBase {

	/*----------------------------------
	 * [Static Int Member]
	 *--------------------------------*/
	/** メッセージ[Static Too]：タイトルからの遷移 */
	private static final int FROM_TITLE = 0;
	/** メッセージ[Static Too]：勝敗からの遷移 */
	private static final int FROM_RESULT = 1;
	
	/*----------------------------------
	 * [Static Float Member]
	 *--------------------------------*/
	/** メッセージ[Static Too]：初期位置のオフセット座標 */
	public final static float DEFAULT_OFFSET = 500f;
	
	/*----------------------------------
	 * [Enum Member]
	 *--------------------------------*/
	/**オープニング動作状態を表す列挙型		*/
	private enum Mode {
		/** モード[Too]：閉じる */
		CLOSE,
		/** モード[Too]：開閉中 */
		OPENING,
		/** モード[Too]：開く */
		OPEN,
		/** モード[Too]：閉閉中 */
		CLOSING,
		/** モード[Too]：閉閉中 */
		CLOSING_2,
		/** モード[Too]：リザルト時 開閉中 */
		RESULT_OPENING,
		/** モード[Too]：リザルト時 閉閉中 */
		RESULT_CLOSING,
		/** モード[Too]：通信待ち時 */
		HTTP_WAITE,
	}

	/**ボタン選択状態を表す列挙型		*/
	private enum TouchButton {
		/** ボタン[Too]：なし */
		NON,
		/** ボタン[Too]：メニュー戻る */
		MENU_BACK,
		/** ボタン[Too]：メニュー送信 */
		MENU_SEND,
	}
	/**ツイッター状態を表す列挙型 */
	private enum TwitterState {
		/**未ログイン */
		OFFLINE,
		/**送信完了 */
		SEND,
		/**通常 */
		LINK,
	}
	
	/**
	 * Button chosen in OPEN; it stays set while the press animation runs and is reset to NON once
	 * the action has run.
	 */
	private TouchButton  _touchButton = TouchButton.NON;
	private Mode		 m_step		  = Mode.CLOSE;
	/**
	 * Refreshed at the start of every move call until it becomes SEND. After a post it is never
	 * refreshed again, so the post button stays in its sent look and cannot be pressed again.
	 */
	private TwitterState _twitState   = TwitterState.OFFLINE;

	/*----------------------------------
	 * [Member Field]
	 *--------------------------------*/
	private float m_frame	= 0f;
	/**
	 * Vertical offset actually used for drawing the panel. move eases it toward m_offset, so 500
	 * keeps the panel off-screen and 0 shows it in place.
	 */
	private float m_slider	= DEFAULT_OFFSET;		//移動量
	private float m_sliderResult = DEFAULT_OFFSET;  //移動量(Result)
	private float m_offset	= DEFAULT_OFFSET;		//移動量（目標）
	private float m_offsetResult = DEFAULT_OFFSET;  //移動量(Result) （目標）
	
	/**
	 * Marker position on the straight line from posStart to posGoal, recomputed at the end of
	 * every move call from m_numNow / m_goal.
	 */
	private PointF m_posSuumo= new PointF(0,0);		 //移動量
	private PointF posStart = new PointF(96, 227); // Start ランキングアイコンの座標
	private PointF posGoal  = new PointF(232, 190);  // Goal   ランキングアイコンの座標
	
	
	/**追加距離 */
	private long m_numAdd = 0;
	/**残り距離 */
	private long m_numDis = 0;
	/**現在距離 */
	private long m_numNow = 0;
	/**目標距離 */
	private long m_goal = 0;

	/**クリアか0=未定,1=クリア,-1=ゲームオーバー */
	private int m_isClear = 0;
	/**遷移元(0=タイトル,1=補給) */
	private int m_from = FROM_TITLE;

	/**
	 * Scene that was current when toModeStart ran. draw renders it underneath, and toModeClose
	 * makes it current again.
	 */
	private SceneBase _parentScene = null;

	/**
	 * One shared instance serves every visit; toModeStart resets its per-visit state through init.
	 */
	public static ScenePlanet getInstance() {
		return instance;
	}
	private static ScenePlanet instance = new ScenePlanet();

	/*----------------------------------
	 * [Initialize Method]
	 *--------------------------------*/
	private void init() {
		// Resets the state of the previous visit. The numeric distance fields are left as they
		// were, and the HTTP_WAITE step overwrites them before the panel opens.
		this._touchButton = TouchButton.NON;
		this._twitState = TwitterState.OFFLINE;
		this.m_step		= Mode.OPENING;
		this.m_frame	= 0f;
		this.m_offset	= DEFAULT_OFFSET;
		this.m_offsetResult = DEFAULT_OFFSET;
		this.m_slider	= DEFAULT_OFFSET;
		this.m_sliderResult = DEFAULT_OFFSET;
		this.m_posSuumo.x = 0;
		this.m_posSuumo.y = 0;
		this.m_isClear = 0;
	}

	/**
	 * Entry point: score becomes the added distance shown when from is not FROM_TITLE. The current
	 * scene is captured as the parent before this scene replaces it, so closing can return there.
	 */
	public void toModeStart(long score, int from) {
		this.init();
		_parentScene = GameContext.getInstance().getCurrentScene();
		GameContext.getInstance().setCurrentScene(this);
		this.m_numAdd = score;
		this.m_from = from;
		// Overrides the OPENING step set by init, so the first move call fetches round data
		// instead of animating.
		this.m_step = Mode.HTTP_WAITE;
	}
	/**
	 * モード管理[Set]：モードの変更
	 */
	private void toModeResultOpening() {
		// Both targets are set to 0, so the panel and the result overlay slide into view together.
		this.m_step = Mode.RESULT_OPENING;
		this.m_offset = 0;
		this.m_offsetResult = 0;
	}
	private void toModeResultClosing() {
		this.m_step = Mode.RESULT_CLOSING;
		// The result overlay's target moves from 0 to -480, so it eases away while the panel stays
		// at 0.
		this.m_offsetResult = -480;
	}
	private void toModeOpening() {
		this.m_step = Mode.OPENING;
		this.m_offset = 0;
	}
	private void toModeOpen() {
		this.m_step = Mode.OPEN;
	}
	private void toModeClosing() {
		this.m_step = Mode.CLOSING;
		// Target back to off-screen. The CLOSING case waits until m_slider has eased to at least
		// 480 before leaving.
		this.m_offset = DEFAULT_OFFSET;
	}
	private void toModeClose() {
		// Does not change m_step; it only hands the current scene back, to the parent or to the
		// title scene when there is none.
		GameContext.getInstance().setCurrentScene( (_parentScene != null) ? _parentScene: SceneTitle.getInstance() );
	}

	@Override
	public void move() {
		BgmUtil.bgm_play();
		// ツイッターログインステータスの更新
		if (TwitterState.SEND != _twitState) {
			// A debug constant forces the linked state. Otherwise linking needs both the login
			// request and the link request to report true, and either one failing means OFFLINE.
			if (GameContext.isDebugConstHttpValue()) {
				_twitState = TwitterState.LINK;
			} else if (!GarbevanUtil.isLoginRequest()) {
				_twitState = TwitterState.OFFLINE;
			} else if(!GarbevanUtil.isTwitterLinkedRequest()) {
				_twitState = TwitterState.OFFLINE;
			} else {
				_twitState = TwitterState.LINK;
			}
		}

		switch (this.m_step) {
			case OPENING: {
				// The frame counter starts at 0 and is incremented before the test, so OPEN begins
				// on the 31st call.
				this.m_frame += 1.0f;
				if (30f < this.m_frame) {
					this.toModeOpen();
					this.m_frame = 0f;
				}
				break;
			}
			case OPEN: {
				// Hit tests run only while nothing is selected, so taps during a press animation
				// are ignored. If both buttons report a touch, the later check wins and MENU_SEND
				// replaces MENU_BACK.
				if (TouchButton.NON == _touchButton) { // バタンの未選択時
					// ボタン判定
					ButtonUtil.setNowFrame(0f);
					if (ButtonUtil.isTouchI(MENU_OFF, 0, m_slider)) {
						_touchButton = TouchButton.MENU_BACK;
					}
					if (ButtonUtil.isTouchI(TWITTER_OFF, 0, m_slider)) {
						if (TwitterState.LINK == _twitState) {
							_touchButton = TouchButton.MENU_SEND;
						} else {
							// A non-linked post button plays a sound effect but selects nothing.
							SeUtil.se_play(16);
						}
					}
					if (TouchButton.NON != _touchButton) { // 選択があれげボタンアニメーション開始
						ButtonUtil.startAnimation();
					}
				}
				if (TouchButton.NON != _touchButton) { // ボタンの選択時
					// ボタンアニメーター移動
					ButtonUtil.addNowFrame();
					// The chosen action runs only after the press animation finishes. The finally
					// block clears the selection even if the post request throws, and that
					// exception still leaves move.
					if (ButtonUtil.isEndAnimation()) {
						ButtonUtil.setNowFrame(0f);
						try{
							switch(this._touchButton) {
							case MENU_BACK: {
								toModeClosing();
								break;
							}
							case MENU_SEND: {
								if (TwitterState.SEND != _twitState) {
									// The last argument tells the request whether this visit came
									// from the title scene.
									GarbevanUtil.sjPostTweetRequest_CoopPlanet(
								        m_numAdd,
								        m_numDis,
								        m_goal,
								        GarbevanUtil.HttpGetParamInteger_time_limit(),
								        SceneTitle.getInstance() == _parentScene);
									_twitState = TwitterState.SEND;
								}
								break;
							}
							default: break;
							}
						} finally {
							_touchButton = TouchButton.NON;
						}
					}
				}
				break;
			}
			case CLOSING: {
				// Checked against 480 rather than the 500 target, so the step ends without waiting
				// for the easing to reach its exact end.
				if(480f <= m_slider) {
					m_step = Mode.CLOSING_2;
				}
				break;
			}
			case CLOSING_2: {
		        // Handled one frame after CLOSING so the last slider update is drawn before
		        // control returns.
		        toModeClose();
		        break;
			}
			case RESULT_OPENING: // リザルト時用１
				m_offsetResult = 0;
				m_offset = 0;
				// Both offsets are pinned to 0 each frame until a touch arrives, then the result
				// overlay begins sliding out.
				if(GameContext.getInstance().hasTouchEvent()) {
					m_offsetResult = -480;
					toModeResultClosing();
				}
				break;
			case RESULT_CLOSING: // リザルト時用２
				m_frame += 1.0f;
				// The panel becomes usable 40 frames after the result overlay starts leaving.
				if(40f <= m_frame) {
					m_frame = 0f;
					toModeOpen();
				}
				break;
			case HTTP_WAITE: // 通信待ち用
		        try {
		        	GarbevanUtil.HttpReqGetRoundInfo();
					// 達成距離の取得
		        	m_goal = GarbevanUtil.HttpGetParamInteger_goal_distance();
		        	// Clamps the reported total to 0..goal, then the remaining distance to
		        	// 0..goal. For example, goal 1000 and total 1200 give now 1000 and remaining
		        	// 0, which later takes the reached branch.
		        	m_numNow = Math.min(Math.max(GarbevanUtil.HttpGetParamInteger_current_total_distance(),0), m_goal);
		        	m_numDis = Math.min(Math.max(m_goal - m_numNow, 0), m_goal);
		        	// ラウンドIDの取得
		        	int m_nowRound = GarbevanUtil.HttpGetParamInteger_round_id();
		        	
					// 目標距離が無効な場合
					if (0L >= m_goal) {
						// A goal of zero or less closes at once. The return also skips the marker
						// and slider updates below.
						this.toModeClose();
						return;
					}
		        	// リザルトを通過した場合
		        	if(GarbevanUtil.getRoundClear() != 0) {
		        		// A stored round-clear value takes priority. It is copied into m_isClear,
		        		// then reset to 0 and the round recorded, so it shows only once.
		        		this.toModeResultOpening();
		        		m_isClear = GarbevanUtil.getRoundClear();
		        		GarbevanUtil.setRoundClear(0);
		        		GarbevanUtil.setRound(m_nowRound);
		        		break;
		        	}
					// リザルトを通過せずにラウンドが変わっていた場合
		        	if ((m_nowRound != GarbevanUtil.getRound()) && GarbevanUtil.getRound() >= 0) {
		        		this.toModeResultOpening();
		        		GarbevanUtil.HttpReqGetRoundResult(GarbevanUtil.getRound());
		        		if (GarbevanUtil.HttpGetParamInteger_reached()) {
		        			m_isClear = 1;
		        		} else {
		        			m_isClear = -1;
		        		}
		        		GarbevanUtil.setRound(m_nowRound);
		        		break;
		        	}
					// 追加した結果達成してた場合
					if (m_numDis <= 0L) {
						this.toModeResultOpening();
						m_isClear = 1;
						break;
					}
				} catch (Exception e) {
					// Any failure while reading the round data leaves the scene instead of showing
					// partial numbers.
					this.toModeClose();
					return;
				}
				// Reached only when no result branch applied; the panel then slides in normally.
				this.toModeOpening();
				break;
			default:
				break;
		}


		// スムーモの移動用座標計算
		this.m_posSuumo.x = this.posStart.x + (this.posGoal.x - this.posStart.x) * ((float) this.m_numNow / (float) this.m_goal);
		this.m_posSuumo.y = this.posStart.y + (this.posGoal.y - this.posStart.y) * ((float) this.m_numNow / (float) this.m_goal);
		// Clamps the marker to the box spanned by posStart and posGoal.
		this.m_posSuumo.x = Math.min(Math.max(this.m_posSuumo.x, 96f), 232f);
		this.m_posSuumo.y = Math.min(Math.max(this.m_posSuumo.y, 190f), 227f);
		//移動量を線形補間
		this.m_slider = ItoAConv.snInterpolate2Value(this.m_slider, this.m_offset, 0.4f);
		this.m_sliderResult = ItoAConv.snInterpolate2Value(this.m_sliderResult, this.m_offsetResult, 0.3f);
	}

	@Override
	public void draw(GL10 gl) {
		if (_parentScene != null) {
			// The parent is drawn first so this panel overlays it.
			_parentScene.draw(gl);
		}

		// Buttons are drawn as active only in OPEN, so they look inactive while sliding or while a
		// result is showing.
		boolean isOpenMode = (Mode.OPEN == m_step);

		// 上の情報パネル
		BACKGROUND.drawSpriteI(gl, 1.0f, 0f, m_slider);

		// メニューボタン
		ButtonUtil.drawButtonI(gl, MENU_OFF, MENU_ON, isOpenMode, (TouchButton.MENU_BACK == _touchButton), 1f, 0f, m_slider);
		 // ツイッターボタンの描画
		drawTwitterButton(gl, isOpenMode);

		// スムーモの描画
		SEI_NOW.drawSpriteI(gl, 1.0f, m_posSuumo.x + 8f, m_slider + m_posSuumo.y - 18f);
		SEI_POSITION.drawSpriteI(gl, 1.0f, m_posSuumo.x, m_slider + m_posSuumo.y);

		// 星人惑星でつかってる数字  
		drawCoopPlanetNow(gl, m_posSuumo.x - 18f, m_slider + m_posSuumo.y + 83f);
		drawCoopPlanetDis(gl, 148f, m_slider + 99f);
		drawCoopPlanetTime(gl, 148f, m_slider + 123f, 1f, 1f);

		// 補給後の表示用
		if (FROM_TITLE != m_from) {
			ADD_DISTANCE.drawSpriteI(gl, 1.0f, 0f, m_slider);
			drawCoopPlanetAdd(gl, 100f, m_slider + 360f);
		}

		// リザルト
		if (m_isClear == 1) {
			RESULT_REACH.drawSpriteI(gl, 1.0f, 0f, m_sliderResult);
		}
		if (m_isClear == -1) {
			RESULT_TIMEUP.drawSpriteI(gl, 1.0f, 0f, m_sliderResult);
		}
	}


	/**
	 * ツイッターボタンの描画
	 * 未ログイン / 送信済 / 通常
	 */
	private void drawTwitterButton( GL10 gl, boolean isOpenMode){
		// LINK draws the normal and pressed sprites and is enabled. OFFLINE and SEND each use one
		// sprite for both looks and are always disabled.
		ItoAConv button01 = TWITTER_NG;
		ItoAConv button02 = TWITTER_NG;
		boolean enabled = false;
		switch (_twitState) {
		case OFFLINE:
			button01 = TWITTER_NG;
			button02 = TWITTER_NG;
			enabled = false;
			break;
		case SEND:
			button01 = TWITTER_OK;
			button02 = TWITTER_OK;
			enabled = false;
			break;
		case LINK:
			button01 = TWITTER_OFF;
			button02 = TWITTER_ON;
			enabled = true;
			break;
		}
		boolean flag = isOpenMode && enabled;
		boolean touch = (TouchButton.MENU_SEND == _touchButton);
		ButtonUtil.drawButtonI(gl, button01, button02, flag, touch, 1f, 0f, m_slider);
	}

	public static void drawCoopPlanetTime(GL10 gl, float posX, float posY, float scale, float alpha) {
		// Renders seconds as hhh:mm:ss, with the input clamped to 0..5999999. For example, 3725
		// gives hours 1 (digits 0, 0, 1), minutes 62 % 60 = 2 (0, 2) and seconds 5 (0, 5), shown
		// as 001:02:05.
		long score = Math.min(Math.max(GarbevanUtil.HttpGetParamInteger_time_limit(), 0), 5999999);
		float x = posX;
		float y = posY;
		float loopX = 14f;
		long value = 0;
		ItoAConv sprite = null;
		
		// 時:分:秒 表示
		value = ((score / (360000)) % 10);
		// The pivot passed in drops from 1.0 to 0.2 across the nine glyphs. It only shifts a glyph
		// when scale differs from 1.
		sprite = YELLOW_NUM[(int) value];
		drawCoopPlanetTime(gl, sprite, 1.0f, x, y, scale, alpha);
		x += loopX;
		value = ((score / (36000)) % 10);
		sprite = YELLOW_NUM[(int) value];
		drawCoopPlanetTime(gl, sprite, 0.90f, x, y, scale, alpha);
		x += loopX;
		value = ((score / (3600)) % 10);
		sprite = YELLOW_NUM[(int)value];
		drawCoopPlanetTime(gl, sprite, 0.80f, x, y, scale, alpha);
		// Colons and the glyphs around them advance by 0.8 of the normal 14 px step, so separators
		// pack tighter.
		x += loopX * 0.8f;
		sprite = YELLOW_NUM_C;
		drawCoopPlanetTime(gl, sprite, 0.70f, x, y, scale, alpha);
		x += loopX * 0.8f;
		value = ((score / (60)) % 60 )/10;
		sprite = YELLOW_NUM[(int)value];
		drawCoopPlanetTime(gl, sprite, 0.60f, x, y, scale, alpha);
		x += loopX;
		value = ((score / (60)) % 60 )%10;
		sprite = YELLOW_NUM[(int)value];
		drawCoopPlanetTime(gl, sprite, 0.50f, x, y, scale, alpha);
		x += loopX * 0.8f;
		sprite = YELLOW_NUM_C;
		drawCoopPlanetTime(gl, sprite, 0.40f, x, y, scale, alpha);
		x += loopX * 0.8f;
		value = (((score) % 60 )/10);
		sprite = YELLOW_NUM[(int)value];
		drawCoopPlanetTime(gl, sprite, 0.30f, x, y, scale, alpha);
		x += loopX;
		value = ((score) % 10);
		sprite = YELLOW_NUM[(int)value];
		drawCoopPlanetTime(gl,  sprite, 0.20f, x, y, scale, alpha);
	}
	private static void drawCoopPlanetTime(GL10 gl, ItoAConv sprite, float pivotX, float posX, float posY, float scale, float alpha) {
		// The shift is (pivot − 0.5) × half-width × (1 − scale). For example, pivot 1.0, width 40
		// and scale 0.5 give 0.5 × 20 × 0.5 = 5 px, and scale 1 gives 0.
		float p = (pivotX - 0.5f) * ((sprite.calSpriteWidth() / 2f) * (1f - scale));
		float oldScaleX = sprite.getScaleX();
		float oldScaleY = sprite.getScaleY();
		// The sprite is shared static state, so its scale is restored in finally and later draws
		// keep the original size.
		try {
			sprite.setScaleX(scale);
			sprite.setScaleY(scale);
			sprite.drawSpriteI(gl, alpha, posX + p, posY);
		} finally {
			sprite.setScaleX(oldScaleX);
			sprite.setScaleY(oldScaleY);
		}
	}
	private void drawCoopPlanetDis(GL10 gl, float start, float x) {
		drawCoopPlanetDis(gl, start, x, m_numDis);
	}
	private void drawCoopPlanetAdd(GL10 gl, float start, float x) {
		drawCoopPlanetDis(gl, start, x, m_numAdd);
	}
	private static void drawCoopPlanetDis(GL10 gl, float start, float x, long distance) {
		// Always draws eight zero-padded digits, with the value clamped to 0..99999999. For
		// example, 1234 shows as 00001234, followed by the unit glyph 4 px after the last digit.
		long score = Math.min(Math.max(distance, 0), 99999999);
		float posX = start;
		float posY = x;
		float loopX = 14f;
		for(int i = 7;i >= 0 ;i--)
		{
			// The remainder by 10^(i+1), divided by 10^i, gives the digit at position i. For 1234
			// with i = 2, that is 234 / 100 = 2.
			long value = score % ((long)Math.pow(10.0f, i + 1));
			value = (long)(value / ((long)Math.pow(10.0f, i)));
			ItoAConv sprite = YELLOW_NUM[(int) value];
			sprite.drawSpriteI(gl, 1.0f, posX, posY);
		
			posX += loopX;
		}
		posX += 4f;
		YELLOW_NUM_M.drawSpriteI(gl, 1.0f, posX, posY);
	}

	private void drawCoopPlanetNow(GL10 gl, float start, float x) {
		float posX = start;
		float posY = x;
		float loopX = 7.2f;
		// Same eight-digit layout in the smaller black glyphs at 7.2 px spacing, clamped to
		// 0..m_goal and followed by the unit glyph 2 px after.
		long score = Math.min(Math.max(m_numNow , 0), this.m_goal);
		for(int i = 7; i >= 0 ; i--)
		{
			long value = score % ((long)Math.pow(10.0f, i + 1));
			value = (long)(value / ((long)Math.pow(10.0f, i)));
			ItoAConv sprite = BLACK_NUM[(int) value];
			sprite.drawSpriteI(gl, 1.0f, posX, posY);
			
			posX += loopX;
		}
		posX += 2f;
		BLACK_NUM_M.drawSpriteI(gl, 1.0f, posX, posY);
	}

	/*----------------------------------
	 * [Constent Value]
	 *--------------------------------*/
	public static final String[] imageResIdList = new String[]{
		  GraphicUtil.TD.comsei_hd()
		, GraphicUtil.TD.comsei2_hd()
		, GraphicUtil.TD.comsei3_hd()
		, GraphicUtil.TD.comsei4_hd()
	};
	/**
	 * Texture coordinates are fractions of a 960-pixel sheet; the full panel spans 600 × 900 of
	 * the first image.
	 */
	private static final ItoAConv BACKGROUND = ItoAConv.createForI(imageResIdList[0], 0, 0, 600/960f, 900/960f, 0, 0, 0, 0);

	/** 上部メニューボタン */
	private static final ItoAConv TWITTER_OFF = ItoAConv.createForI(imageResIdList[1], 0, 0, 525/960f, 150/960f, 0, 0, 21, 378.3f);
	/**
	 * The pressed, not-linked and sent looks reuse the normal button's position, so swapping
	 * between them draws in the same place.
	 */
	private static final ItoAConv TWITTER_ON =  ItoAConv.createForI(imageResIdList[1],
			0, 150/960f, 525/960f, 300/960f, 0f, 0, TWITTER_OFF.getPosX(), TWITTER_OFF.getPosY());
	private static final ItoAConv TWITTER_NG = ItoAConv.createForI(imageResIdList[1],
			0, 300/960f, 525/960f, 450/960f, 0f, 0, TWITTER_OFF.getPosX(), TWITTER_OFF.getPosY());
	private static final ItoAConv TWITTER_OK = ItoAConv.createForI(imageResIdList[1],
			0, 450/960f, 525/960f, 600/960f, 0f, 0, TWITTER_OFF.getPosX(), TWITTER_OFF.getPosY());
	private static final ItoAConv MENU_OFF = ItoAConv.createForI(imageResIdList[1], 0, 600/960f, 150/960f, 750/960f, 0, 0, 120, 423.8f);
	private static final ItoAConv MENU_ON = ItoAConv.createForI(imageResIdList[1], 150/960f, 600/960f, 300/960f, 750/960f, 0, 0, MENU_OFF.getPosX(), MENU_OFF.getPosY());

	/**
	 * The centre is set again in the static block right after creation, to the same 0.35 and
	 * 0.125.
	 */
	private static final ItoAConv SEI_POSITION = ItoAConv.createForI(imageResIdList[1], 525f/960f, 0f/960f, 675f/960f, 420f/960f, 0.35f, 0.125f, 0, 0);
	static {
		SEI_POSITION.setCenterX(0.35f);
		SEI_POSITION.setCenterY(0.125f);
	}
	private static final ItoAConv ADD_DISTANCE = ItoAConv.createForI(imageResIdList[1], 510f/960f, 840f/960f, 960f/960f, 960f/960f, 0.5f, 0.5f, 160, 330);

	/** 数値の黄色 */
	private static final ItoAConv YELLOW_NUM_0 = ItoAConv.createForI(imageResIdList[1], 0    /960f, 750/960f, 45f/960f, 840/960f, 0.5f, 0.5f, 0, 0);
	private static final ItoAConv YELLOW_NUM_1 = ItoAConv.createForI(imageResIdList[1], 45f/960f, 750/960f, 90f/960f, 840/960f, 0.5f, 0.5f, 0, 0);
	private static final ItoAConv YELLOW_NUM_2 = ItoAConv.createForI(imageResIdList[1], 90f/960f, 750/960f, 135f/960f, 840/960f, 0.5f, 0.5f, 0, 0);
	private static final ItoAConv YELLOW_NUM_3 = ItoAConv.createForI(imageResIdList[1], 135f/960f, 750/960f, 180f/960f, 840/960f, 0.5f, 0.5f, 0, 0);
	private static final ItoAConv YELLOW_NUM_4 = ItoAConv.createForI(imageResIdList[1], 180f/960f, 750/960f, 225f/960f, 840/960f, 0.5f, 0.5f, 0, 0);
	private static final ItoAConv YELLOW_NUM_5 = ItoAConv.createForI(imageResIdList[1], 225f/960f, 750/960f, 270f/960f, 840/960f, 0.5f, 0.5f, 0, 0);
	private static final ItoAConv YELLOW_NUM_6 = ItoAConv.createForI(imageResIdList[1], 270f/960f, 750/960f, 315f/960f, 840/960f, 0.5f, 0.5f, 0, 0);
	private static final ItoAConv YELLOW_NUM_7 = ItoAConv.createForI(imageResIdList[1], 315f/960f, 750/960f, 360f/960f, 840/960f, 0.5f, 0.5f, 0, 0);
	private static final ItoAConv YELLOW_NUM_8 = ItoAConv.createForI(imageResIdList[1], 360f/960f, 750/960f, 405f/960f, 840/960f, 0.5f, 0.5f, 0, 0);
	private static final ItoAConv YELLOW_NUM_9 = ItoAConv.createForI(imageResIdList[1], 405f/960f, 750/960f, 450f/960f, 840/960f, 0.5f, 0.5f, 0, 0);
	private static final ItoAConv YELLOW_NUM_C = ItoAConv.createForI(imageResIdList[1], 450f/960f, 750/960f, 465f/960f, 840/960f, 0.5f, 0.5f, 0, 0);
	private static final ItoAConv YELLOW_NUM_M = ItoAConv.createForI(imageResIdList[1], 465f/960f, 750/960f, 510f/960f, 840/960f, 0.5f, 0.5f, 0, 0);
	/**
	 * Indexed by digit value 0–9. The colon (C) and unit (M) glyphs are kept outside the array.
	 */
	private static final ItoAConv YELLOW_NUM[] = {YELLOW_NUM_0, YELLOW_NUM_1, YELLOW_NUM_2, YELLOW_NUM_3, YELLOW_NUM_4, YELLOW_NUM_5, YELLOW_NUM_6, YELLOW_NUM_7, YELLOW_NUM_8, YELLOW_NUM_9};

	/** 数値の黒 */
	private static final ItoAConv BLACK_NUM_0 = ItoAConv.createForI(imageResIdList[1], 0    /960f, 840/960f, 30f/960f, 900/960f, 0.5f, 0.5f, 0, 0);
	private static final ItoAConv BLACK_NUM_1 = ItoAConv.createForI(imageResIdList[1], 30f/960f, 840/960f, 60f/960f, 900/960f, 0.5f, 0.5f, 0, 0);
	private static final ItoAConv BLACK_NUM_2 = ItoAConv.createForI(imageResIdList[1], 60f/960f, 840/960f, 90f/960f, 900/960f, 0.5f, 0.5f, 0, 0);
	private static final ItoAConv BLACK_NUM_3 = ItoAConv.createForI(imageResIdList[1], 90f/960f, 840/960f, 120f/960f, 900/960f, 0.5f, 0.5f, 0, 0);
	private static final ItoAConv BLACK_NUM_4 = ItoAConv.createForI(imageResIdList[1], 120f/960f, 840/960f, 150f/960f, 900/960f, 0.5f, 0.5f, 0, 0);
	private static final ItoAConv BLACK_NUM_5 = ItoAConv.createForI(imageResIdList[1], 150f/960f, 840/960f, 180f/960f, 900/960f, 0.5f, 0.5f, 0, 0);
	private static final ItoAConv BLACK_NUM_6 = ItoAConv.createForI(imageResIdList[1], 180f/960f, 840/960f, 210f/960f, 900/960f, 0.5f, 0.5f, 0, 0);
	private static final ItoAConv BLACK_NUM_7 = ItoAConv.createForI(imageResIdList[1], 210f/960f, 840/960f, 240f/960f, 900/960f, 0.5f, 0.5f, 0, 0);
	private static final ItoAConv BLACK_NUM_8 = ItoAConv.createForI(imageResIdList[1], 240f/960f, 840/960f, 270f/960f, 900/960f, 0.5f, 0.5f, 0, 0);
	private static final ItoAConv BLACK_NUM_9 = ItoAConv.createForI(imageResIdList[1], 270f/960f, 840/960f, 300f/960f, 900/960f, 0.5f, 0.5f, 0, 0);
	private static final ItoAConv BLACK_NUM_M = ItoAConv.createForI(imageResIdList[1], 300f/960f, 840/960f, 330f/960f, 900/960f, 0.5f, 0.5f, 0, 0);
	private static final ItoAConv BLACK_NUM[] = {BLACK_NUM_0, BLACK_NUM_1, BLACK_NUM_2, BLACK_NUM_3, BLACK_NUM_4, BLACK_NUM_5, BLACK_NUM_6, BLACK_NUM_7, BLACK_NUM_8, BLACK_NUM_9};

	/** 現在地の表示（星人）  */
	private static final ItoAConv SEI_NOW = ItoAConv.createForI(imageResIdList[1], 0f/960f, 900/960f, 120f/960f, 960/960f, 0.5f, 0.5f, 0, 0);
	/** スムーモ・ジャンプアイコン  */
	public static final ItoAConv SUUMOSEI = ItoAConv.createForI(imageResIdList[1], 525f/960f, 420/960f, 870f/960f, 810/960f, 0.0f, 0.0f, 10, 180);

	/**
	 * The reached and time-up overlays are full-panel images from the third and fourth images,
	 * moved only by m_sliderResult.
	 */
	private static final ItoAConv RESULT_REACH = ItoAConv.createForI(imageResIdList[2], 0f/960f, 0f/960f, 600f/960f, 900/960f, 0, 0, 0, 0);
	private static final ItoAConv RESULT_TIMEUP = ItoAConv.createForI(imageResIdList[3], 0f/960f, 0f/960f, 600f/960f, 900/960f, 0, 0, 0, 0);
}
