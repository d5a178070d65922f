/*
 * Runs the title screen as a reused singleton scene. startScene resets all animation state and
 * starts loading, BGM, ranking and jewel fetches; each move call advances one frame of logic, and
 * draw renders from the fields move leaves. move waits for the loading task, then runs a fade-in
 * and a five-stage intro (town and clouds, title, characters, jump, buttons sliding in), after
 * which menu touches are accepted. A touched button is stored in touchButton and its press
 * animation plays before the action fires: a fade-out into SceneGame, the help or other-app
 * overlay, the dashboard, or planet mode. While an overlay is open, move consumes every touch and
 * returns before the menu logic.
 */
package garbevan.suumojump.scene;

import javax.microedition.khronos.opengles.GL10;

import garbevan.suumojump.GameContext;
import garbevan.suumojump.task.TaskCockpit;
import garbevan.suumojump.util.BgmUtil;
import garbevan.suumojump.util.ButtonUtil;
import garbevan.suumojump.util.GraphicUtil;
import garbevan.suumojump.util.HttpUtil;
import garbevan.suumojump.util.ItoAConv;
import garbevan.suumojump.util.GarbevanUtil;
import garbevan.suumojump.util.SeUtil;

/**
 * タイトル画面処理をまとめたメインシーンのクラスです。<br>
 * タイトル画面の主な処理をこのクラスで行います。
 * @category SceneClass
 */
public class SceneTitle extends SceneBase {
	/**
	 * Fade lengths are counted in move frames, and alpha runs linearly over them: frame 15 of the
	 * fade-in gives alpha 15/30 = 0.5.
	 */
	private static final float FI_TIME = 30;
	private static final float FO_TIME = 30;

	/**
	 * Texture keys are loaded on each draw and freed in releaseTexture; sprites below refer to
	 * them by index, so reordering this array changes which image each sprite samples.
	 */
	private static final String[] imgResIdList = {
			GraphicUtil.TD.title_hd() ,
			GraphicUtil.TD.titleobject_hd() ,
			GraphicUtil.TD.titlecharacter_hd() ,
			GraphicUtil.TD.titlemenu_hd() ,
			GraphicUtil.TD.titlehelp_hd() ,
			GraphicUtil.TD.titlemenu2_hd() ,
			GraphicUtil.TD.titlehelp2_hd(),
			GraphicUtil.TD.titleapp_hd(),
	};

	/**
	 * Starting offset for the town, clouds and diamond (step1NowOffset) and for the title
	 * (step2NowOffset, drawn negated); the intro eases both back to 0.
	 */
	private static final float ANIM_START_OFFSET = 300.0f;
	private static final ItoAConv TITLE_BG = ItoAConv.createForI(imgResIdList[0],
			 0.0f,			  0.0f,				0.62500f,		  0.93750f,
			0.0f, 0.0f,		0, 0);

	private static final ItoAConv TOWN = ItoAConv.createForI(imgResIdList[1],
			 0.0f,			0.43750f,		0.64453125f,		  0.96875f,
			0.0f, 0.0f,		-0.5f, 344f);

	//小雲
	private static final ItoAConv CLOUD_L = ItoAConv.createForI(imgResIdList[3],
			0.0f,			0.640625f,			0.28125f,				 1.0f,
						0.0f,		0.0f,				-60f, 180f);
	static{
		// Scale is set in a static block right after each cloud is created, so it is in place
		// before any draw.
		CLOUD_L.setScaleX(0.5f);
		CLOUD_L.setScaleY(0.5f);
	}

	//上の方の雲
	private static final ItoAConv CLOUD_U = ItoAConv.createForI(imgResIdList[3],
			0.0f,			0.640625f,			0.28125f,				 1.0f,
							0.0f,		0.0f,				-4f, 410f);
	static {
		CLOUD_U.setScaleX(0.5f);
		CLOUD_U.setScaleY(0.5f);
	}

	//右側の大雲
	private static final ItoAConv CLOUD_R = ItoAConv.createForI(imgResIdList[3],
			0.0f,			0.640625f,			0.28125f,				 1.0f,
								0.0f,		0.0f,			220f, 360f);
	static {
		CLOUD_R.setScaleX(0.90f);
		CLOUD_R.setScaleY(0.90f);
	}

	/**
	 * Clouds bob by these per-frame steps between plus and minus MAX: the left one takes 60 frames
	 * from 0 to 3.0, then 120 frames to -3.0, a 240-frame cycle; the right one turns at 2.0 after
	 * about 34 frames.
	 */
	private static final float CLOUD_L_ADD = 0.05f;
	private static final float CLOUD_L_MAX_ADD = 3.0f;
	private static final float CLOUD_R_ADD = 0.06f;
	private static final float CLOUD_R_MAX_ADD = 2.0f;

	private static final ItoAConv DIAMOND = ItoAConv.createForI(imgResIdList[3],
			0.4453125f,		0.515625f,			0.6484375f,		  0.671875f,
			0.5f, 0.0f,		202, 440);

	private static final ItoAConv TITLE = ItoAConv.createForI(imgResIdList[3],
			0.0f,			0.0f,				0.578125f,		  0.515625f,
			0.5f, 0.0f,		160, 50);

	//自機Domomo
	private static final ItoAConv DOMOMO_HOLD = ItoAConv.createForI(imgResIdList[2],
			0.1875f,			0.8125f,			0.375f,			 1.0f,
			0.5f,		0.5f,			-50, 690);

	//自機Suumo
	private static final ItoAConv SUUMO_STAND = ItoAConv.createForI(imgResIdList[2],
			0.75f,			0.0f,			1.0f,			0.25f,
			0.5f,		0.5f,			-46, 680);
	//手
	private static final ItoAConv DOMOMO_HOLD_HAND = ItoAConv.createForI(imgResIdList[2],
			0.0f,			0.8125f,			0.1875f,		 1.0f,
			0.5f,		0.5f,			-48, 685);
	static {
		// The hand is positioned relative to DOMOMO_HOLD so the two stay aligned; static
		// initialisers run in text order, so DOMOMO_HOLD already exists here.
		DOMOMO_HOLD_HAND.setPosX(DOMOMO_HOLD.getPosX() +2);
		DOMOMO_HOLD_HAND.setPosY(DOMOMO_HOLD.getPosY() -5);
	}

	//ダッシュ時Domomo
	private static final ItoAConv DOMOMO_UP = ItoAConv.createForI(imgResIdList[2],
			0.375f,			0.8125f,			0.5625f,		 1.0f,
			0.5f,		0.5f,			-50, 690);

	//ダッシュ時Suumo
	private static final ItoAConv SUUMO_BIG_HOLD_UP = ItoAConv.createForI(imgResIdList[2],
			0.0f,			0.0f,			0.6875f,		0.6875f,
			0.5f, 0.5f,		-46, 680);


	private static final ItoAConv VS_TITLE = ItoAConv.createForI(imgResIdList[1],
			0.65625f ,			0.0f ,				   0.984375f  ,		   0.09375f,
			0.5f, 0.5f,   156, 350);

	//OFF網ボタン
	private static final ItoAConv NET_OFF = ItoAConv.createForI(imgResIdList[1],
			0.65625f ,		 0.09375f ,       	 0.921875f  ,		    0.28125f ,
			0.0f, 0.0f,	  30, 345);

	//ON網ボタン
	private static final ItoAConv NET_ON = ItoAConv.createForI(imgResIdList[1],
			0.65625f,			 0.28125f,			0.921875f,			0.46875f,
			0.0f, 0.0f,				 30, 345);

	//OFF野良ボタン
	private static final ItoAConv LOCAL_OFF = ItoAConv.createForI(imgResIdList[1],
			0.65625f,			 0.46875f,			0.921875f,						0.65625f,
			0.0f, 0.0f,				155, 345);

	//ON野良ボタン
	private static final ItoAConv LOCAL_ON = ItoAConv.createForI(imgResIdList[1],
			0.65625f,			 0.65625f,			0.921875f,						0.84375f,
			0.0f, 0.0f,				155, 345);

	//メニューボタン
	private static final ItoAConv MENU_OFF = ItoAConv.createForI(imgResIdList[1],
			0.0f ,		 0.0f ,       	 0.234375f  ,		    0.125f ,
			0.0f, 0.0f,	  99, 442);

	//ON メニューボタン
	private static final ItoAConv MENU_ON = ItoAConv.createForI(imgResIdList[1],
			0.234375f,			 0.0f,			0.46875f,			0.125f,
			0.0f, 0.0f,				 99, 442);

	//右
	private static final ItoAConv RIGHT_OFF = ItoAConv.createForI(imgResIdList[1],
			0.0f,			 0.125f,     0.0625f,						0.250f,
			0.0f, 0.0f,				258, 39);

	//on	右
	private static final ItoAConv RIGHT_ON = ItoAConv.createForI(imgResIdList[1],
			0.0625f,			 0.125f,		0.125f,						0.250f,
			0.0f, 0.0f,				258, 39);

	//左
	private static final ItoAConv LEFT_OFF = ItoAConv.createForI(imgResIdList[1],
			0.125f,			 0.125f,     0.18750f,						0.250f,
			0.0f, 0.0f,				29, 39);

	//on	左
	private static final ItoAConv LEFT_ON = ItoAConv.createForI(imgResIdList[1],
			0.18750f,			 0.125f,		0.250f,						0.250f,
			0.0f, 0.0f,				29, 39);

	//OFF サウンド　乗せ
	private static final ItoAConv SOUND_ON_OFF = ItoAConv.createForI(imgResIdList[1],
			0.250f,			 0.125f,     0.390625f,						0.28125f,
			0.0f, 0.0f,				168, 0);

	//ON サウンド
	private static final ItoAConv SOUND_ON_ON = ItoAConv.createForI(imgResIdList[1],
			0.390625f,			 0.125f,		0.53125f,						0.28125f,
			0.0f, 0.0f,				168, 0);

	//OFF サウンド　消し
	private static final ItoAConv SOUND_OFF_OFF = ItoAConv.createForI(imgResIdList[1],
			0.65625f,			0.84375f,			0.796875f,			1.0f,
			0.0f, 0.0f,			168, 0);

	//ON サウンド
	private static final ItoAConv SOUND_OFF_ON = ItoAConv.createForI(imgResIdList[1],
			0.796875f,			 0.84375f,			0.9375f,			1.0f,
			0.0f, 0.0f,				168, 0);

	/***テキスト**/
	//HELPメッセージ
	private static final ItoAConv MENU_HELP_MSG = ItoAConv.createForI(imgResIdList[3],
			0.0f,			0.53125f,			0.40625f,				0.59375f,
			1.0f, 0.5f,					0, 0);

	//パンキアボタン
	private static final ItoAConv MENU_GARBEVAN = ItoAConv.createForI(imgResIdList[3],
			0.28125f,			0.625f,			0.40625f,				0.84375f,
			0.0f, 0.0f,					262, 432);

	/**
	 * Help button; move tests its touch with the same -1.5 x and -m_offsetUIOutside y offsets used
	 * to draw it, so the hit area follows the sliding button.
	 */
	private static final ItoAConv MENU_MANUAL_OFF = ItoAConv.createForI(imgResIdList[3],
			0.296875f,			0.84375f,			0.484375f,	        1.0f,
			0.0f, 0.0f,			230, 0);

	private static final ItoAConv MENU_MANUAL_ON = ItoAConv.createForI(imgResIdList[3],
			0.484375f,			0.84375f,			0.671875f,	        1.0f,
			0.0f, 0.0f,			230, 0);

	//チャレンジ
	private static final ItoAConv MENU_CHALLENGE_OFF = ItoAConv.createForI(imgResIdList[3],
			0.734375f, 0.0f, 1.00f, 0.1875f,
			0.0f, 0.0f, 30, 295);

	//チャレンジ
	private static final ItoAConv MENU_CHALLENGE_ON = ItoAConv.createForI(imgResIdList[3],
			0.734375f, 0.1875f, 1.00f, 0.375f,
			0.0f, 0.0f, 30, 295);

	//エンドレス
	private static final ItoAConv MENU_ENDLESS_OFF = ItoAConv.createForI(imgResIdList[3],
			0.734375f, 0.375f, 1.0f, 0.5625f,
			0.0f, 0.0f, 155, 295);

	//エンドレス
	private static final ItoAConv MENU_ENDLESS_ON = ItoAConv.createForI(imgResIdList[3],
			0.734375f, 0.5625f, 1.0f, 0.75f,
			0.0f, 0.0f, 155, 295);


	/**1P**/
	private static final ItoAConv MENU_1P_PLAY = ItoAConv.createForI(imgResIdList[3],
			0.703125f, 0.75f, 1.0f, 0.84375f,
			0.5f, 0.5f, 156, 300);

	/**APP**/
	private static final ItoAConv MENU_APP = ItoAConv.createForI(imgResIdList[3],
			0.703125f, 0.84375f, 1.0f, 1.0f,
			0.0f, 0.0f, -1, 446);

	/*網選択画面*/
	private static final ItoAConv MENU2_WARNING = ItoAConv.createForI(imgResIdList[5],
			0.0f, 0.0f, 0.5625f, 0.875f,
			0.5f, 0.5f, 160, 415);

	//もう少々おまちください
	private static final ItoAConv MENU2_COMINGSOON = ItoAConv.createForI(imgResIdList[5],
			0.578125f, 0.0f, 0.84375f, 0.75f,
			0.0f, 0.0f, 28, 293);

	/**
	 * Help pages are drawn at y = helpy, so they slide together with the overlay.
	 */
	private static final ItoAConv HELP_01 = ItoAConv.createForI(imgResIdList[4],
			0.0f, 0.0f, 0.625f, 0.9375f,
			0, 0, 0, 0);

	private static final ItoAConv HELP_02 = ItoAConv.createForI(imgResIdList[6],
			0.0f, 0.0f, 0.625f, 0.9375f,
			0, 0, 0, 0);

	/* ヘルプ */
	private static final ItoAConv[] HELP = { HELP_01, HELP_02 };

	/*アプリ*/
	private static final ItoAConv TitleApp = ItoAConv.createForI(imgResIdList[7],
			0.0f, 0.0f, 0.625f, 0.9375f,
			0, 0, 0, 0);



	/**  インスタンス。 シングルトン */
	private static SceneTitle	mInstance
	= new  SceneTitle( );
	/** 進行フレーム数。 */
	private  long stepNowFrame      = 0L;
	/** 町と雲の登場オフセット。 */
	private  float  step1NowOffset   = ANIM_START_OFFSET;
	/** タイトルの登場オフセット。 */
	private  float  step2NowOffset   = ANIM_START_OFFSET;
	/** スーモとドモモの登場オフセット。 */
	private  float  step3NowOffset   = 0;
	/** 飛び上がるスーモのオフセット。 */
	private  float  step4NowOffset   = 0;
	/** 飛び上がるドモモのオフセット。 */
	private  float  step4NowOffset_domomo   = 0;

	/** スムモ 大きさ */
	private  float m_sclSuumo = 0.4f;

	/* メニューを下に出す */
	private float m_offsetUIOutside = 0;

	/** 雲 */
	private float m_posYAddCloudL = CLOUD_L_ADD;
	private float m_posYAddCloudR = CLOUD_R_ADD;
	private float m_posYOffsetCloudL = 0.0f;
	private float m_posYOffsetCloudR = 0.0f;

	/* 現在のヘルプのページ */
	private int m_help_page = 0;

	/** 選択中のボタン種別。 */
	private TouchButton touchButton = TouchButton.NON;

	/**
	 * Help overlay counter: MENU_HELP sets modeHelpStep_Reverse to 60, and move counts it down.
	 * The overlay slides in while weight is above 1, holds at 30 waiting for touches, and hides
	 * once the counter hits 0; modeHelpStep_Close selects the slide-out.
	 */
	private final float  MODE_HELP_TIME = 30f;
	private float  modeHelpStep_Reverse = 0f;
	private boolean  modeHelpStep_Close = false;

	/**
	 * Same scheme for the other-app overlay, which slides in from othery 480 and out toward 560.
	 */
	private final float  MODE_OTHER_TIME = 30f;
	private float  modeOtherStep_Reverse = 0f;
	private boolean  modeOtherStep_Close = false;

	/**
	 * Fade frame counter; during LOGO move increments it and then decrements it each frame, so it
	 * stays at FI_TIME until a fade-out resets it.
	 */
	private long  passedFrame = 0;
	/**
	 * Scene brightness; draw whitens the screen by 1 - alpha. help_alpha and other_alpha are 1
	 * only while their overlay runs, so the overlay sprites are invisible otherwise.
	 */
	private float alpha = 0.0f;
	private float help_alpha = 0.0f;
	private float other_alpha = 0.0f;

	/**
	 * Cached by startScene for COOP_PLANET_ENABLE, so the online check is not repeated every
	 * frame.
	 */
	private boolean m_isOnline = false;

	/**
	 * ゲーム画面のステップ数種別。
	 */
	private  enum  step  {
		/**
		 * FI fades in, LOGO covers the intro and menu, FO fades out, and END means control has
		 * passed to SceneGame, after which draw does nothing.
		 */
		FI, LOGO, FO, END;
	}

	/**
	 * m_step, declared below, picks the intro stage within LOGO: 0 town and clouds, 1 title, 2
	 * characters walking in, 3 jump, 4 buttons.
	 */
	private step nowStep = step.FI;
	/**
	 * 【サブ】のステップ数種別。
	 */
	private int m_step = 0;


	/**
	 * インスタンスを取得します。
	 * @return シングルトン。
	 */
	public static SceneTitle getInstance()
	{
		return mInstance;
	}

	/**
	 * コンストラクタ<br>
	 * 状態の初期化を行います。<br>
	 */
	private SceneTitle( ) {
		modeHelpStep_Reverse = 0f;
		modeOtherStep_Reverse = 0f;
		touchButton = TouchButton.NON;
	}

	@Override
	public void startScene() {
		// Every per-visit field is reset here because the same singleton is reused each time the
		// title is shown again.
		nowStep = step.FI;
		passedFrame = 0;
		alpha = 0.0f;

		BgmUtil.set_bgm(0);
		m_step = 0;
		// Both overlays are put back out of view and closed, and help returns to its first page.
		helpy = -480;
		m_help_page = 0;
		modeHelpStep_Reverse = 0;
		othery = 480;
		modeOtherStep_Reverse = 0;

		touchButton = TouchButton.NON;

		m_posYAddCloudL = CLOUD_L_ADD;
		m_posYAddCloudR = CLOUD_R_ADD;
		m_posYOffsetCloudL = 0.0f;
		m_posYOffsetCloudR = 0.0f;

		stepNowFrame = 0L;
		step1NowOffset   = ANIM_START_OFFSET;
		step2NowOffset   = ANIM_START_OFFSET;
		step3NowOffset   = 0;
		step4NowOffset = 0;
		step4NowOffset_domomo   = 0;

		// m_sclSuumo starts at 1 here and is set to 0.4 when stage 2 ends, just before the jumping
		// sprite begins to grow.
		m_sclSuumo = 1;

		// move returns early until taskLoading reports its end, so no animation begins before this
		// load finishes.
		GameContext.getInstance().taskLoading.threadStart();

		//ランキング取得
		GarbevanUtil.fetchAllLeaderboardsRank();
		GameContext.getInstance().setTotal_jewel(GarbevanUtil.sjGetJewel());

		// Sliding buttons start 240 units outside and ease to 0 in intro stage 4.
		m_offsetUIOutside = 240;

		// Exceptions from the online check or round request are caught and dropped so startScene
		// still completes; if isOnline throws, m_isOnline keeps its previous value.
		try{
			m_isOnline = HttpUtil.isOnline();
			// COOP_PLANET_ENABLE reads the m_isOnline just assigned, so the order of these two
			// steps matters.
			if(COOP_PLANET_ENABLE())
			{
				GarbevanUtil.HttpReqGetRoundInfo();
			}
		} catch (Exception e) {
			e.getMessage();
		}

	}

	@Override
	public void endScene() {
		//リソースの解除処理
		BgmUtil.bgm_stop();

		// Registers this scene in the context as the one whose textures are to be released.
		GameContext.getInstance().releaseTextureScene = this;
	}

	@Override
	public void move() {
		try {

			// During loading the outer finally still runs, but nowStep is FI there, so no menu
			// touches are tested.
			if (!GameContext.getInstance().taskLoading.isEnd()){
				return;
			}
			// The BGM follows the flag that the sound button toggles, and it is re-applied every
			// frame.
			if ( GameContext.getInstance().isBgmplaying() ) {
				BgmUtil.bgm_play();
			} else{
				BgmUtil.bgm_pause();
			}

			// -----------------------------------------------暫定ヘルプ---------
			/************************************************
			 * ヘルプ
			 *************************************************/
			if (0 < modeHelpStep_Reverse)
			{
				// Decrementing first means a fresh value of 60 gives 59, weight 59/30 > 1, so the
				// overlay slides in for 30 frames before its buttons respond at weight 1.
				modeHelpStep_Reverse--;
				if (0 < modeHelpStep_Reverse)
				{
					try
					{
						help_alpha = 1.0f;
						float weight = modeHelpStep_Reverse / MODE_HELP_TIME;
						if (1 < weight)
						{
							// ヘルプを開く
							helpy = ItoAConv.snInterpolate2Value(helpy, 0, 0.2f);

						}
						else if(modeHelpStep_Close == false)
						{
							// With no touch the +1 cancels the decrement, so the counter holds and
							// the overlay stays open until something is touched.
							if (!GameContext.getInstance().hasTouchEvent())
							{
								// タッチイベントが無い
								helpy = 0;
								modeHelpStep_Reverse += 1;
							}
							else if (ButtonUtil.isTouchI(MENU_OFF, 0.0f, helpy))
							{
								// ヘルプを閉じる状態へ移行。
								modeHelpStep_Close  = true;
							}
							else if (ButtonUtil.isTouchI(RIGHT_OFF, 0.0f, helpy)) {
								// １ページ進む
								m_help_page = Math.min(m_help_page+1, HELP.length-1);
							}
							else if (ButtonUtil.isTouchI(LEFT_OFF, 0.0f, helpy)) {
								// １ページ戻る
								m_help_page = Math.max(m_help_page-1, 0);
							}
						}
						else
						{
							// The target of -560 lies past the -480 test, so the threshold is
							// actually reached instead of only approached.
							helpy = ItoAConv.snInterpolate2Value(helpy, -560, 0.2f);

							// 画面外に出たら閉じる
							if( -480 >= helpy)
							{
								// Set to 1 so the next move decrements it to 0, clears help_alpha
								// and resumes the menu.
								modeHelpStep_Reverse = 1;
							}
						}
					}
					finally{
						// Touches are cleared before returning, so the menu checks in the outer
						// finally never see touches meant for the overlay.
						GameContext.getInstance().clearTouch();
					}
					// Returning skips the intro and fade logic, so their counters are frozen while
					// an overlay is shown.
					return;
				}
			}
			help_alpha = 0.0f;

			/************************************************
			 * 他のアプリ
			 *************************************************/
			if (0 < modeOtherStep_Reverse){
				modeOtherStep_Reverse--;
				if (0 < modeOtherStep_Reverse)
				{
					try{
						other_alpha = 1.0f;
						float weight = modeOtherStep_Reverse / MODE_OTHER_TIME;
						if (1 < weight)
						{
							// 他のアプリ画面を開く
							othery = ItoAConv.snInterpolate2Value(othery, 0, 0.2f);

						}
						else if(modeOtherStep_Close == false)
						{
							if (!GameContext.getInstance().hasTouchEvent())
							{
								// タッチイベントが無い
								othery = 0;
								modeOtherStep_Reverse += 1;
							}
							else if (ButtonUtil.isTouchR( -320, 960, 192, 96))		// ボタン
							{
								// The close area is a fixed rectangle given to isTouchR rather
								// than a sprite hit test.
								modeOtherStep_Close  = true;
							}
							//マーケットへ
							else if (ButtonUtil.isTouchR(120, 800, 160, 64))		// ボタン
							{
								// Sets the androidmarket flag and clears gamerunning on the
								// context; nothing further happens in this scene.
								GameContext.getInstance().setAndroidmarket(true);
								GameContext.getInstance().setGamerunning(false);
							}

						}
						else
						{
							// Mirror of the help close: slides toward 560 and finishes once othery
							// is at least 480.
							othery = ItoAConv.snInterpolate2Value(othery, 560, 0.2f);

							// 画面外に出たら閉じる
							if( 480 <= othery)
							{
								modeOtherStep_Reverse = 1;
							}
						}
					}
					finally{
						GameContext.getInstance().clearTouch();
					}
					return;
				}
			}
			other_alpha = 0.0f;

			// メニューボタンが押されている状態を解除
			if(TouchButton.NON != touchButton){
				// ボタンアニメーションを進める
				ButtonUtil.addNowFrame();
				// The chosen action waits until ButtonUtil's press animation ends; that animation
				// was started when touchButton was set in the finally block.
				if(ButtonUtil.isEndAnimation()){
					// ボタンアニメーションを初期化
					ButtonUtil.setNowFrame(0);
					try{
						// 選択されたシーンへ遷移
						switch(touchButton){
						case MENU_SINGLE:{
							nowStep = step.FO;
							// Fade-out trace: passedFrame 30 makes the next nowFrame 30 - FI_TIME
							// = 0, so alpha starts at 1, falls to 0 at nowFrame 30, and at 31 the
							// scene ends.
							passedFrame = (long)Math.ceil(FO_TIME);
							// ゲームモードをエンドレスに
							GameContext.getInstance().setPlayMode(0);
						}
						// The finally below resets touchButton to NON on every path out of this
						// switch, letting new presses register.
						return;
						case MENU_CHALLENGE:{
							nowStep = step.FO;
							passedFrame = (long)Math.ceil(FO_TIME);
							// ゲームモードをチャレンジに
							GameContext.getInstance().setPlayMode(2);
						}
						return;
						case MENU_GARBEVAN:{
							GarbevanUtil.launchDashboardRequest();
						}
						return;
						case MENU_SOUND:{

						}
						// Sound is toggled at touch time, so this case only lets the press
						// animation finish and then continues to the frame update.
						break;
						case MENU_HELP:{
							// 2 × 30 = 60 frames: 30 of slide-in, then the interactive hold
							// described in the help block.
							modeHelpStep_Reverse = MODE_HELP_TIME * 2.0f;
							helpy = -480;
							m_help_page = 0;
							modeHelpStep_Close  = false;
						}
						return;
						case MENU_OTHERAPP:{
							modeOtherStep_Reverse = MODE_OTHER_TIME * 2.0f;
							othery = 480;
							modeOtherStep_Close  = false;
						}
						return;
						case MENU_PLANET:{
							ScenePlanet.getInstance().toModeStart(0, 0);
						}
						return;
						default:{
						}
						break;
						}
					}finally{
						// ボタンを未選択状態に変更する。
						touchButton = TouchButton.NON;
					}
				}
			}

			// ステップ数を更新する。
			float nowFrame = passedFrame;
			if(Float.MAX_VALUE > passedFrame)
			{
				passedFrame++;
			}

			// フェードイン
			if(FI_TIME > nowFrame)
			{
				nowStep = step.FI;
				// alpha = nowFrame / 30, from 0 on the first frame to 29/30 on the last; returning
				// keeps the intro from starting during the fade.
				alpha = nowFrame / FI_TIME;
				return;
			}

			// インフレーム数を　フェードイン分増やす
			nowFrame -= FI_TIME;

			// At nowFrame 30 the fade-in is over, and nowFrame now counts frames past it.
			if(step.FI == nowStep) nowStep = step.LOGO;

			if(nowStep == step.LOGO)
			{
				alpha = 1.0f;
				// ロゴ描画
				stepNowFrame++;
				// Keeps the counter from wrapping past Long.MAX_VALUE.
				if(Long.MAX_VALUE == stepNowFrame) stepNowFrame--;

				float frameWeight = 1.0f;

				switch(m_step){
				case 0:
				{
					//町と雲の登場
					step1NowOffset = ItoAConv.snInterpolate2Value(step1NowOffset, 0,  0.3f);
					// The ease is cut off once the offset is 4 or less and snapped to 0, so the
					// stage ends after a finite number of frames.
					if (step1NowOffset > 4f)
					{
					}
					else {
						step1NowOffset = 0F;
						//ここからスーモが出現してくる
						m_step++;
					}
				}
				break;
				case 1:
				{
					//タイトル登場
					step2NowOffset = ItoAConv.snInterpolate2Value(step2NowOffset, 0,  0.2f);
					if (step2NowOffset > 4f)
					{
					}
					else {
						step2NowOffset = 0F;
						m_step++;
					}
				}
				break;
				case 2:
				{
					//スーモとドモモの登場
					step3NowOffset = ItoAConv.snInterpolate2Value(step3NowOffset, 270.0f, 0.075f);
					// Eases toward 270 and stops at 269.5; the offset reached is handed to step4
					// so the jump starts where the walk-in ended.
					if (step3NowOffset < 269.5f)
					{
					}
					else {
						m_step++;
						//スーモも一緒にうえにのせる
						step4NowOffset =  step3NowOffset;
						// The Domomo offset is copied once and not advanced in stage 3, so
						// DOMOMO_UP stays where the walk-in ended.
						step4NowOffset_domomo = step4NowOffset;
						// Puts the walking sprites back at offset 0.
						step3NowOffset = 0;
						// The jumping sprite grows 0.012 per frame from 0.4, reaching 1.0 after 50
						// frames, while its offset climbs 5 per frame from about 269.5 to 530 in
						// about 53 frames.
						m_sclSuumo = 0.4f;
					}
				}
				break;

				case 3:
				{
					//スーモ飛んでく
					//スーモ飛ぶようになったら大きくなる
					m_sclSuumo += 0.012f*frameWeight;
					if (m_sclSuumo > 1.0f) m_sclSuumo = 1.0f;
					step4NowOffset += 5*frameWeight;
					if (step4NowOffset < 530.0f)
					{
					}
					else{
						m_sclSuumo = 1.0f;
						step4NowOffset = 530.0f;
						m_step++;
					}
				}
				break;
				case 4:
				{
					// ボタンの表示
					m_offsetUIOutside = ItoAConv.snInterpolate2Value(m_offsetUIOutside, 0, 0.2f);
				}
				// Stage 4 runs into default and has no end condition, so the buttons keep easing
				// toward 0 on every later frame.
				default:
					break;
				}

				//雲ふわふわ
				if (m_step > 0)
				{
					// The bob runs from stage 1 on, so the clouds stay still while they first
					// enter.
					m_posYOffsetCloudL += m_posYAddCloudL;
					if (CLOUD_L_MAX_ADD < m_posYOffsetCloudL)
					{
						m_posYOffsetCloudL = CLOUD_L_MAX_ADD;
						m_posYAddCloudL *= -1;
					}
					if (-CLOUD_L_MAX_ADD > m_posYOffsetCloudL)
					{
						m_posYOffsetCloudL = -CLOUD_L_MAX_ADD;
						m_posYAddCloudL *= -1;
					}
					m_posYOffsetCloudR += m_posYAddCloudR;
					if (CLOUD_R_MAX_ADD < m_posYOffsetCloudR)
					{
						m_posYOffsetCloudR = CLOUD_R_MAX_ADD;
						m_posYAddCloudR *= -1;
					}
					if (-CLOUD_R_MAX_ADD > m_posYOffsetCloudR)
					{
						m_posYOffsetCloudR = -CLOUD_R_MAX_ADD;
						m_posYAddCloudR *= -1;
					}
				}
			}
			// FO is entered only from the button handler, which returns on that frame, so this
			// branch runs from the next frame on.
			if(step.FO == nowStep)
			{
				if(FO_TIME >= nowFrame)
				{
					// フェードアウト。
					alpha = 1.0f - nowFrame / FO_TIME;
					return;
				}
				else
				{
					// フェードアウトが終わったら 次のステップ。
					if(step.END != nowStep)
					{
						nowStep = step.END;
						alpha = 0.0f;
						// endScene stops the BGM and registers textures for release before the
						// switch; END then makes draw return at once.
						endScene();

						// ゲーム画面へ
						changeScene(SceneGame.getInstance());
						return;
					}
				}
			}

			// Balances the increment above on LOGO frames, so passedFrame stays at 30.
			passedFrame--;
		}
		finally{
			// 以後、タッチ判定を確認
			if((step.LOGO == nowStep) && (TouchButton.NON == touchButton))
			{
				// This finally runs on every exit from move, but tests touches only in LOGO with
				// no press pending. The tests are independent, so if several match, the last one
				// listed wins.
				GameContext g = GameContext.getInstance();

				ButtonUtil.setNowFrame(0);
				//1プレイ
				float addY = 0;
				if (!GameContext.MULTIPLAY_ENABLE())
				{
					// Without multiplay, the mode buttons are shifted by half the vertical gap
					// between VS_TITLE and MENU_1P_PLAY, in both hit tests and drawing.
					addY = (VS_TITLE.getPosY() - MENU_1P_PLAY.getPosY())/2;
				}
				if (ButtonUtil.isTouchI(MENU_ENDLESS_ON, 10, 0+addY, 9)){
					touchButton = TouchButton.MENU_SINGLE;
				}
				//チャレンジ
				if(ButtonUtil.isTouchI(MENU_CHALLENGE_ON, -10, 0+addY, 9)){
					if(GameContext.CHALLENGE_ENABLE()){
						touchButton = TouchButton.MENU_CHALLENGE;
					}else{
						// With challenge disabled, only a sound effect plays and touchButton is
						// left unchanged.
						SeUtil.se_play(16);
					}
				}
				// パンキアボタン
				if(ButtonUtil.isTouchI(MENU_GARBEVAN, 0, 0)){
					touchButton = TouchButton.MENU_GARBEVAN;
				}
				//サウンドボタン
				if(ButtonUtil.isTouchI(SOUND_ON_ON, 0, -m_offsetUIOutside)){
					//BGM On/Off 切り換え
					touchButton = TouchButton.MENU_SOUND;

					// The flag flips as soon as the button is touched; the press animation then
					// runs before the switch reaches MENU_SOUND.
					if(g.isBgmplaying())	{
						g.setBgmplaying(false);
						g.clearTouch();

					}else{
						g.setBgmplaying(true);
						g.clearTouch();
					}
				}
				//ヘルプボタン
				if(ButtonUtil.isTouchI(MENU_MANUAL_ON, -1.5f, -m_offsetUIOutside)){
					touchButton = TouchButton.MENU_HELP;
				}
				//アプリボタン
				if(ButtonUtil.isTouchI(MENU_APP, 0, m_offsetUIOutside))
				{
					touchButton = TouchButton.MENU_OTHERAPP;
				}

				//コープ
				if (COOP_PLANET_ENABLE()) {
					// The planet button slides along x by twice the UI offset, as in draw.
					if(ButtonUtil.isTouchI(ScenePlanet.SUUMOSEI,  -m_offsetUIOutside*2, 0) )
					{
						touchButton = TouchButton.MENU_PLANET;
					}
				}

				if(TouchButton.NON != touchButton)
				{
					// Starts the press animation, which move advances each frame until the action
					// fires.
					ButtonUtil.startAnimation();
				}
			}
		}
	}

	@Override
	public void draw(GL10 gl) {
		if(step.END == nowStep) return;

		// All title and planet textures are requested on every frame; releaseTexture frees only
		// imgResIdList.
		for(String resID : imgResIdList)
		{
			GraphicUtil.loadTexture(gl,resID);
		}

		for(String resID : ScenePlanet.imageResIdList)
		{
			GraphicUtil.loadTexture(gl,resID);
		}

		switch(nowStep)
		{
		case FI:{
			// Only FI and FO clear the frame; in LOGO nothing is cleared and TITLE_BG is drawn
			// first over it.
			gl.glClearColor(1, 1, 1, 1);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		}
		break;
		case FO:{
			gl.glClearColor(1, 1, 1, 1);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		}
		break;
		default:{
		}
		break;
		}

		//背景描画
		TITLE_BG.drawSpriteI(gl, 1.0f, 0.0f, 0);

		//HELPメッセージ
		MENU_HELP_MSG.drawSpriteI(gl, 1.0f, 310.0f, 40.0f - m_offsetUIOutside);

		//タウン描画
		TOWN.drawSpriteI(gl, 1.0f, 0, step1NowOffset);
		//小雲描画
		CLOUD_L.drawSpriteI(gl, 1.0f, 0, step1NowOffset + m_posYOffsetCloudL);
		//上大雲描画
		CLOUD_U.drawSpriteI(gl, 1.0f, 0, step1NowOffset + m_posYOffsetCloudL);
		//横大雲描画
		CLOUD_R.drawSpriteI(gl, 1.0f, 0, step1NowOffset + m_posYOffsetCloudR);

		// The title offset is negated, so the title enters from the side opposite the town.
		TITLE.drawSpriteI(gl, 1.0f, 0, -step2NowOffset);

		// 30 degrees gives an angle of -60 degrees, cos 0.5 and sin about -0.866, so offset 270
		// moves a character by (135, about -233.8); the walk-in and the jump follow this line, and
		// the Suumo sprites are also rotated by -30.
		final float rotSuumo = 30;
		double angleRad = Math.toRadians(rotSuumo - 90);
		float cos = (float) Math.cos(angleRad);
		float sin = (float) Math.sin(angleRad);


		//ブォーンな登場
		DOMOMO_HOLD.drawSpriteI(gl, 1.0f, step3NowOffset*cos, -3.0f + step3NowOffset*sin);

		SUUMO_STAND.drawSpriteI(gl, -rotSuumo, 1.0f, step3NowOffset*cos, step3NowOffset*sin);

		DOMOMO_HOLD_HAND.drawSpriteI(gl, 1.0f, step3NowOffset*cos, step3NowOffset*sin);

		//スーマ登場
		DOMOMO_UP.drawSpriteI(gl, 1.0f, step4NowOffset_domomo*cos, -3.0f + step4NowOffset_domomo*sin);
		// The sprite is a shared static, so its scale is set from m_sclSuumo on every frame before
		// drawing.
		SUUMO_BIG_HOLD_UP.setScaleX(m_sclSuumo);
		SUUMO_BIG_HOLD_UP.setScaleY(m_sclSuumo);
		SUUMO_BIG_HOLD_UP.drawSpriteI(gl, -rotSuumo, 1.0f, step4NowOffset*cos,step4NowOffset*sin );



		//以後、ボタン描画
		boolean isButtonEnabled = (step.LOGO == nowStep) && (TouchButton.NON == touchButton);

		//プレイ
		float addY = 0;
		// Same addY as in move, so drawn buttons and their hit tests line up.
		if (!GameContext.MULTIPLAY_ENABLE())
		{
			addY = (VS_TITLE.getPosY() - MENU_1P_PLAY.getPosY())/2;
		}

		//エンドレス選択ボタン描画
		ButtonUtil.drawButtonI(gl,
				MENU_ENDLESS_OFF ,
				MENU_ENDLESS_ON ,
				isButtonEnabled,
				(TouchButton.MENU_SINGLE == touchButton),
				1.0f, 1.0f, addY, 9, 0.0f, 0.5f);

		//チャレンジ選択ボタン描画
		if (GameContext.CHALLENGE_ENABLE()) {
			// If challenge is disabled, the else branch draws MENU2_COMINGSOON in that slot with
			// both flags false.
			ButtonUtil.drawButtonI(gl,
					MENU_CHALLENGE_OFF,
					MENU_CHALLENGE_ON,
					isButtonEnabled,
					(TouchButton.MENU_CHALLENGE == touchButton),
					1.0f, -1.0f, addY, 9, 1.0f, 0.5f);
		}
		else {
			//もう少々お待ちください
			ButtonUtil.drawButtonI(gl,
					MENU2_COMINGSOON,
					MENU2_COMINGSOON,
					false,
					false,
					1.0f, -1.0f, addY, 9, 1.0f, 0.5f);
		}

		//1PLAY
		if (GameContext.MULTIPLAY_ENABLE()) {
			MENU_1P_PLAY.drawSpriteI(gl, 1.0f, 0, addY);
		}

		{
			// Net and local buttons are always drawn disabled, and move never tests touches on
			// them.
			if (GameContext.MULTIPLAY_ENABLE()) {
				//net選択ボタン
				ButtonUtil.drawButtonI(gl,
						NET_OFF,
						NET_ON,
						false,
						false,
						1.0f, -1.0f, 0, 9, 1.0f, 0.5f);

				//local選択ボタン
				ButtonUtil.drawButtonI(gl,
						LOCAL_OFF,
						LOCAL_ON,
						false,
						false,
						1.0f, 1.0f, 0, 9, 0.0f, 0.5f);


				//対戦文字
				VS_TITLE.drawSpriteI(gl, 1.0f, 0.0f, 0.0f);

				//ワーニング文字
				MENU2_WARNING.drawSpriteI(gl, 1.0f, 0.0f, 0.0f);

			}
		}

		//パンキア
		ButtonUtil.drawButtonI(gl,
				MENU_GARBEVAN,
				MENU_GARBEVAN,
				isButtonEnabled,
				(TouchButton.MENU_GARBEVAN == touchButton),
				1.0f, 0.0f, 0.0f, 0.0f, 0.75f, 0.75f);

		//サウンドボタン ON
		if(GameContext.getInstance().isBgmplaying())	{
			ButtonUtil.drawButtonI(gl,
					SOUND_ON_OFF,
					SOUND_ON_ON,
					isButtonEnabled,
					(TouchButton.MENU_SOUND == touchButton),
					1.0f, 0.0f, -m_offsetUIOutside);
		}else{
			//サウンドボタン OFF
			ButtonUtil.drawButtonI(gl,
					SOUND_OFF_OFF,
					SOUND_OFF_ON,
					isButtonEnabled,
					(TouchButton.MENU_SOUND == touchButton),
					1.0f, 0.0f, -m_offsetUIOutside);
		}

		//Help
		ButtonUtil.drawButtonI(gl,
				MENU_MANUAL_OFF,
				MENU_MANUAL_ON,
				isButtonEnabled,
				(TouchButton.MENU_HELP == touchButton),
				1.0f, -1.5f, -m_offsetUIOutside, 0, 0.75f, 0.5f);

		//アプリ
		ButtonUtil.drawButtonI(gl,
				MENU_APP,
				MENU_APP,
				isButtonEnabled,
				(TouchButton.MENU_OTHERAPP == touchButton),
				1.0f, 0.0f, m_offsetUIOutside, 0, 0.25f, 0.5f);

		//スムモのプラネット
		if(COOP_PLANET_ENABLE())
		{
			ButtonUtil.drawButtonI(gl,
					ScenePlanet.SUUMOSEI,
					ScenePlanet.SUUMOSEI,
					isButtonEnabled,
					(TouchButton.MENU_PLANET == touchButton),
					1.0f, -m_offsetUIOutside*2, 0.0f);

			float frameWeight = 1.0f;
			if(TouchButton.MENU_PLANET == touchButton)
			{
				// While the planet button's press animation runs, the time display is scaled by
				// ButtonUtil.getScale so it pulses with the button.
				frameWeight = ButtonUtil.getScale();
			}
			ScenePlanet.drawCoopPlanetTime(gl, 40.0f - m_offsetUIOutside*2, 240, frameWeight, 1.0f);
		}

		// その他 UI

		// ダイヤ
		DIAMOND.drawSpriteI(gl, 1.0f, 0, step1NowOffset);
		// The jewel count is placed relative to DIAMOND and follows step1NowOffset during the
		// intro.
		TaskCockpit.drawNumOfJewel(gl, 198.0f, DIAMOND.getPosY() + step1NowOffset + 21, 1.0f,
				(long) GameContext.getInstance().getTotal_jewel());


		//ヘルプ内容描画
		HELP[m_help_page].drawSpriteI(gl, help_alpha, 0.0f, helpy );
		//戻るボタン
		ButtonUtil.drawButtonI(gl, MENU_OFF, MENU_ON,
				true, false, help_alpha, 0.0f, helpy);

		// Arrows appear only where a page exists in that direction, matching the clamped page
		// change in move.
		if ((HELP.length - 1) > m_help_page) {
			ButtonUtil.drawButtonI(gl, RIGHT_OFF, RIGHT_ON,
					true, false, help_alpha, 0.0f, helpy);
		}
		if (m_help_page > 0) {
			ButtonUtil.drawButtonI(gl, LEFT_OFF, LEFT_ON,
					true, false, help_alpha, 0.0f, helpy);
		}

		//他のアプリ
		TitleApp.drawSpriteI(gl, other_alpha, 0.0f, othery);


		switch(nowStep)
		{
		case FI:{
			// fadeWhite gets 1 - alpha: full white at alpha 0 and no white at alpha 1.
			GraphicUtil.fadeWhite(gl,1.0f - alpha);
		}
		break;
		case FO:{
			GraphicUtil.fadeWhite(gl,1.0f - alpha);
		}
		break;
		case END:{
			GraphicUtil.fadeWhite(gl,1.0f);
		}
		break;
		default:{
		}
		break;
		}
	}

	@Override
	public void releaseTexture(GL10 gl) {
		// Frees only this scene's array; the ScenePlanet textures that draw loads are not released
		// here.
		for(String resID : imgResIdList)
		{
			GraphicUtil.releaseTexture(resID);
		}
	}

	// ------------------------------------------- enum


	/**
	 * タッチボタンのenum case<br>
	 */
	private  enum  TouchButton  {
		/** 未選択。 */
		NON,
		/** 通常ボタンを押した。 */
		MENU_SINGLE,
		/** チャレンジボタンを押した。 */
		MENU_CHALLENGE,
		/** パンキアボタンを押した。 */
		MENU_GARBEVAN,
		/** サウンドボタンを押した。 */
		MENU_SOUND,
		/** ヘルプボタンを押した。 */
		MENU_HELP,
		/** 他のアプリボタンを押した。 */
		MENU_OTHERAPP,
		/** Coopプラネットボタンを押した。 */
		MENU_PLANET,


	}
	/**
	 * Start at the values the closing tests treat as out of view (-480 for help, 480 for other
	 * apps).
	 */
	private float helpy = -480;
	private float othery=  480;


	// ====================================================================================

	/**
	 * 協力プレイのログインしているか 判定します。<br>
	 */
	private boolean COOP_PLANET_ENABLE() {
		// With debug constant values only the GameContext flag counts; otherwise it also needs a
		// login and the m_isOnline value cached in startScene.
		return  GameContext.isDebugConstHttpValue() ? GameContext.COOP_PLANET_ENABLE() : (GameContext.COOP_PLANET_ENABLE() && (GarbevanUtil.isLoginRequest() && m_isOnline));
	}
}
