/*
 * Runs the end-of-run result screen as a singleton scene that overlays the scene that was current
 * when it opened. toModeOpening stores the run's score and diamonds and reports them through
 * achievements, a leaderboard fetch and, when the co-op planet feature is on, a server round
 * exchange. It then saves the previous scene in sceneGame and makes itself current. Each frame,
 * move() advances a mode machine (OPENING, OPEN, CLOSING, then FO or CLOSE), sliding the panel
 * through offset and alpha, counting up the shown numbers and reading button taps. draw() picks a
 * layout by play mode from the same fields, and toModeClose hands the current scene back and
 * applies the retry or title action.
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

public class SceneResult extends SceneBase{
	/**
	 * Panel phases: move() runs OPENING into OPEN and OPEN into CLOSING. CLOSING goes to FO (white
	 * fade) for retry or title and straight to CLOSE otherwise; CLOSE does nothing.
	 */
	private enum Mode{
		CLOSE,
		OPENING,
		OPEN,
		CLOSING,
		FO,
		;
	}
	/**
	 * The tapped button on the open panel. NON means no press animation is running, and new taps
	 * are read only in that state.
	 */
	private enum TouchButton{
		NON,
		RETRY,
		TWITTER,
		GARBEVAN,
		TITLE,
		MENU_PLANET,
		;
	}
	
	/**
	 * Frame count used twice: as the length of each challenge-clear caption step, and as the
	 * number of frames over which the FO white mask ramps to full.
	 */
	private static final float END_FADE_TIME = 60.0f;
	
	private static final ItoAConv WINDOW_UPPER_PANEL = ItoAConv.createForI(GraphicUtil.TD.gamecockpit_hd(), 0.0f, 0.5f, 0.5625f, 0.59375f, 0.5f, 0.5f, 160.0f,  52.0f);
	private static final ItoAConv WINDOW_MIDDLE_PANEL = ItoAConv.createForI(GraphicUtil.TD.gamecockpit_hd(), 0.0f, 0.59375f, 0.5625f, 0.6875f, 0.5f, 0.5f, 160.0f, 160.0f);
	private static final ItoAConv WINDOW_UNDER_PANEL;
	static {
		// The middle strip is stretched eight times vertically, so a small texture region covers
		// the tall panel body.
		WINDOW_MIDDLE_PANEL.setScaleY(8.0f);
		WINDOW_UNDER_PANEL = ItoAConv.createForI(GraphicUtil.TD.gamecockpit_hd(), 0.0f, 0.6875f, 0.5625f, 0.78125f, 0.5f, 0.5f, 160.0f, 268.0f);
	}
	private static final ItoAConv GAME_OVER = ItoAConv.createForI(GraphicUtil.TD.gameresult_hd(), 0.542968750f, 0.71875f, 0.996093750f, 0.84375f, 0.5f, 0.5f, 160.0f, 80.0f);
	private static final ItoAConv SUUMO = ItoAConv.createForI(GraphicUtil.TD.gameresult2_hd(), 0.750000000f, 0.328125000f, 0.9375f, 0.6171875f, 0.5f, 0.5f, 160.0f, 150.0f);
	private static final ItoAConv MENU_RETRY_ON = ItoAConv.createForI(GraphicUtil.TD.gameresult2_hd(), 0.375000000f, 0.000000000f, 0.921875f, 0.1640625f, 0.0f, 0.0f, 22.0f, 290.0f);
	private static final ItoAConv MENU_RETRY_OFF = ItoAConv.createForI(GraphicUtil.TD.gameresult2_hd(), 0.375000000f, 0.1640625f, 0.921875f, 0.328125f, 0.0f, 0.0f, 22.0f, 290.0f);
	private static final ItoAConv MENU_TWITTER_ON = ItoAConv.createForI(GraphicUtil.TD.gameresult_hd(), 0.000000000f, 0.000000000f, 0.542968750f, 0.1640625f, 0.0f, 0.0f, 22.0f, 335.0f);
	private static final ItoAConv MENU_TWITTER_OFF = ItoAConv.createForI(GraphicUtil.TD.gameresult_hd(), 0.000000000f, 0.1640625f, 0.542968750f, 0.328125f, 0.0f, 0.0f, 22.0f, 335.0f);
	private static final ItoAConv MENU_TRANSMISSION = ItoAConv.createForI(GraphicUtil.TD.gameresult3_hd(), 0.000000000f, 0.000000000f, 0.546875f, 0.328125f, 0.0f, 0.0f, 22.0f, 335.0f);
	private static final ItoAConv MENU_TWITTER_OFFLINE = ItoAConv.createForI(GraphicUtil.TD.gameresult2_hd(), 0.453125000f, 0.617187500f, 1.0f, 0.78125f, 0.0f, 0.0f, 22.0f, 335.0f);
	private static final ItoAConv MENU_GARBEVAN_ON = ItoAConv.createForI(GraphicUtil.TD.gameresult_hd(), 0.000000000f, 0.32812500f, 0.542968750f, 0.4921875f, 0.0f, 0.0f, 22.0f, 380.0f);
	private static final ItoAConv MENU_GARBEVAN_OFF = ItoAConv.createForI(GraphicUtil.TD.gameresult_hd(), 0.000000000f, 0.4921875f, 0.542968750f, 0.65625f, 0.0f, 0.0f, 22.0f, 380.0f);
	private static final ItoAConv MENU_GARBEVAN_OFFLINE = ItoAConv.createForI(GraphicUtil.TD.gameresult2_hd(), 0.453125000f, 0.781250f, 1.0f, 0.9453125f, 0.0f, 0.0f, 22.0f, 380.0f);
	private static final ItoAConv MENU_TITLE_ON = ItoAConv.createForI(GraphicUtil.TD.gameresult_hd(), 0.542968750f, 0.125f, 0.777343750f, 0.25f, 0.0f, 0.0f, 173.0f, 430.0f);
	private static final ItoAConv MENU_TITLE_OFF = ItoAConv.createForI(GraphicUtil.TD.gameresult_hd(), 0.542968750f, 0.25f, 0.777343750f, 0.375f, 0.0f, 0.0f, 173.0f, 430.0f);
	private static final ItoAConv RESULT_YOU_DISTANCE = ItoAConv.createForI(GraphicUtil.TD.gameresult_hd(), 0.546875000f, 0.000000000f, 0.796875f, 0.09375f, 0.0f, 0.5f, 40.0f, 220.0f);
	private static final ItoAConv RESULT_YOU_ACQUISITION = ItoAConv.createForI(GraphicUtil.TD.gameresult_hd(), 0.546875000f, 0.843750000f, 0.843750f, 0.9375f, 0.0f, 0.5f, 40.0f, 245.0f);
	private static final ItoAConv RESULT_DIAMOND = ItoAConv.createForI(GraphicUtil.TD.gamecockpit_hd(), 0.15625f, 0.210937500f, 0.21093750f, 0.296875f, 0.5f, 0.5f, 215.0f, 244.0f);
	private static final ItoAConv RESULT_SCORE_x = ItoAConv.createForI(GraphicUtil.TD.com_hd(), 0.46875f, 0.492187500f, 0.515625f, 0.546875f, 0.5f, 0.5f, 235.0f, 245.0f);
	
	private static final ItoAConv GAMEGOAL_GOAL = ItoAConv.createForI(GraphicUtil.TD.gamegoal_hd(), 0.000000000f, 0.75f, 0.218750f, 0.875f, 0.5f, 0.5f, 160.0f, 60.0f);
	private static final ItoAConv GAMEGOAL_CHALLENGEMODE = ItoAConv.createForI(GraphicUtil.TD.gamegoal_hd(), 0.000000000f, 0.875f, 0.562500f, 1.000000000f, 0.5f, 0.5f, 160.0f, 100.0f);
	private static final ItoAConv GAMEGOAL_JEWEL_GET = ItoAConv.createForI(GraphicUtil.TD.gamegoal_hd(), 0.218750000f, 0.750000000f, 0.593750f, 0.8750f, 0.5f, 0.5f, 160.0f, 130.0f);
	private static final ItoAConv GAMEGOAL_CONGRATULATIONS = ItoAConv.createForI(GraphicUtil.TD.gamegoal_hd(), 0.562500000f, 0.875f, 0.901367188f, 1.000000000f, 0.5f, 0.5f, 160.0f, 460.0f);
	private static final ItoAConv GAMECLEAR_BG = ItoAConv.createForI(GraphicUtil.TD.gameclear_hd(), 0f, 0f, 0.625f, 0.9375f, 0f, 0f, 0f, 0f);
	private static final ItoAConv GAMEGOAL_JEWEL_ADD = ItoAConv.createForI(GraphicUtil.TD.gamegoal_hd(), 0.593750000f, 0.375000000f, 0.71875f, 0.500000000f, 0.5f, 0.5f, 272.0f,  76.0f);
	
	/**
	 * Names every texture the sprites above sample from.
	 */
	public static final String[] imageResIdList = {
		GraphicUtil.TD.gamecockpit_hd(),
		GraphicUtil.TD.gameresult_hd(),
		GraphicUtil.TD.gameresult2_hd(),
		GraphicUtil.TD.gameresult3_hd(),
		GraphicUtil.TD.com_hd(),
		GraphicUtil.TD.gamegoal_hd(),
		GraphicUtil.TD.gameclear_hd(),
	};
	
	/**
	 * Vertical start offset for the panel. OPENING eases offset from here to 0, so the panel
	 * slides in from 480 units away.
	 */
	private static float OPENING_START_OFFSET = 480.0f;
	private static float CLOSING_END_OFFSET = -40.0f;
	/**
	 * OPENING animates while nowFrame < 10.2, which is 11 move() calls, and switches on the 12th.
	 * CLOSING also ends on this value.
	 */
	private static float OPENING_TIME = 10.2f;
	/**
	 * CLOSING divides nowFrame by this. Because CLOSING stops on OPENING_TIME, its last drawn step
	 * is 10/12: alpha about 0.17 and offset about -33.
	 */
	private static float CLOSING_TIME = 12.0f;
	/**
	 * Count-up length in frames. At nowFrame 10 the shown value is about 0.505 of the final one,
	 * and from nowFrame 20 on, min() caps it at the final value.
	 */
	private static float COUNTUP_TIME = 19.800001f;
	
	/**
	 * Sole instance, since the constructor is private.
	 */
	private static SceneResult mInstance = new SceneResult();
	
	private Mode nowMode = Mode.CLOSE;
	
	/**
	 * Per-mode frame counter; every mode change resets it to 0.
	 */
	private float nowFrame = 0.0f;
	/**
	 * Strength of the white fade in FO, from 0 to 1.
	 */
	private float maskAlpha = 0.0f;
	/**
	 * The planet button is placed at -2 times this (x 40) and the co-op timer at 40 minus 2 times
	 * this (x 80).
	 */
	private float m_offsetUIOutside = -20.0f;
	/**
	 * Vertical shift added to every panel sprite, touch area and number, so they all slide
	 * together.
	 */
	private float offset = OPENING_START_OFFSET;
	private float alpha = 0.0f;
	
	/**
	 * Challenge-clear caption scale and alpha pairs. toModeOpening starts every scale at 3 and
	 * every alpha at -2, and move() eases each pair toward 1 in its own step.
	 */
	private float m_sclGoal = 0.0f;
	private float m_alpGoal = 0.0f;
	private float m_sclClear = 0.0f;
	private float m_alpClear = 0.0f;
	private float m_sclJewelGet = 0.0f;
	private float m_alpJewelGet = 0.0f;
	private float m_sclCongratu = 0.0f;
	private float m_alpCongratu = 0.0f;
	private float m_posAddJewel = 1.0f;
	private float m_posAddJewelAdd = 0.1f;
	
	/**
	 * Frame counter and step index for the challenge-clear caption sequence.
	 */
	private float m_cntChallengeClear = 0.0f;
	private int m_stepChallengeClear = 0;
	
	
	private int m_timeCal = 60;
	private int m_timeRem = 0;
	
	private int m_nowRound = 0;
	private int m_nowNum = 0;
	private int m_goal = 0;
	/**
	 * Final values passed to toModeOpening. The nowView fields without Fix are the shown copies
	 * that count up to them.
	 */
	private long nowViewScoreFix = 0;
	private long nowViewDiamondFix = 0;
	/**
	 * Challenge bonus: 100 when a challenge run was cleared, else 0. It is added only to the
	 * diamonds reported for achievements, never to the shown counter.
	 */
	private long m_diamondFix = 0;
	/**
	 * High score read when the screen opens, then passed to achievements and to the tweet.
	 */
	private long nowViewScoreHeight = 0;
	private long nowViewScore = 0;
	private long nowViewDiamond = 0;
	
	private TouchButton touchButton = TouchButton.NON;
	
	/**
	 * Set once a tweet is posted. It blocks further tweets and swaps the Twitter button for the
	 * transmission sprite until the next toModeOpening.
	 */
	private boolean m_flgSendTwitter = false;
	/**
	 * Online state captured in toModeOpening. COOP_PLANET_ENABLE reads it, so it stays fixed for
	 * the whole screen.
	 */
	boolean m_isOnline = false;
	
	/**
	 * Scene that was current when the screen opened. It is drawn beneath the panel and restored by
	 * toModeClose, which falls back to SceneGame's instance when this is null.
	 */
	private SceneBase sceneGame = null;
	
	private SceneResult(){
		
	}
	
	/**
	 * Resets the animation to the closed state. It leaves sceneGame, the final values and the
	 * tweet flag untouched.
	 */
	public void init(){
		nowFrame = 0.0f;
		offset = OPENING_START_OFFSET;
		alpha = 0.0f;
		//スコア
		nowViewScore = 0L;
		
		nowMode = Mode.CLOSE;
		touchButton  = TouchButton.NON;
	}
	
	/**
	 * Puts the panel in its final open pose and restarts nowFrame at 0 for the count-up. move()
	 * calls it once the OPENING time is up.
	 */
	public void toModeOpen(){
		offset = 0.0f;
		alpha = 1.0f;
		nowFrame = 0.0f;
		
		//スコア
		nowViewScore = 0L;
		touchButton  = TouchButton.NON;
		nowMode = Mode.OPEN;
	}
	
	/**
	 * Leaves the screen by restoring the saved scene first, then applying the tapped action. For
	 * TITLE, the change to the title scene therefore comes after the game scene has been made
	 * current again; RETRY re-inits the game scene, and other buttons only restore.
	 */
	public void toModeClose(){
		offset = CLOSING_END_OFFSET;
		alpha = 0.0f;
		nowFrame = 0.0f;
		//スコア
		nowViewScore = 0L;
		
		nowMode = Mode.CLOSE;
		
		GameContext.getInstance().setCurrentScene(sceneGame!=null?sceneGame:SceneGame.getInstance());
		switch(touchButton){
		case NON:
			break;
		case RETRY:
			SceneGame.getInstance().init();
			break;
		case TWITTER:
			break;
		case GARBEVAN:
			break;
		case TITLE:
			// endScene runs only when a saved scene exists; the change to the title scene happens
			// either way.
			if(sceneGame!=null){
				sceneGame.endScene();
			}
			SceneBase.changeScene(SceneTitle.getInstance());
			break;
		case MENU_PLANET:
			break;
			default:
				break;
		}
		// Restores the BGM volume that toModeOpening lowered.
		BgmUtil.bgm_toVolumeUpper();
	}
	/**
	 * Starts the white fade used before retry or title, hiding the panel at once with alpha 0.
	 */
	private void toModeFadeout(){
		nowFrame = 0.0f;
		offset = CLOSING_END_OFFSET;
		maskAlpha = 0.0f;
		alpha = 0.0f;
		nowMode = Mode.FO;
	}
	/**
	 * Called at the end of a run with its score and diamonds. It does all reporting once here,
	 * then starts OPENING.
	 */
	public void toModeOpening(long score,long diamond){
		SeUtil.se_play(9);
		BgmUtil.bgm_toVolumeMinimum();
		
		GarbevanUtil.fetchAllLeaderboardsRank();

		m_flgSendTwitter = false;
		
		nowViewScoreFix = score;
		nowViewDiamondFix = diamond;
		
		nowViewScore = 0L;
		nowViewDiamond = 0L;
		
		nowViewScoreHeight = GarbevanUtil.sjGetHightScore();

		// A cleared challenge run adds one to the challenge count and earns the 100-diamond
		// achievement bonus.
		if(GameContext.getInstance().getPlayMode()==2 
			&& GameContext.getInstance().isChallengeClear()){
			GarbevanUtil.AddChallengeNum(1);
			m_diamondFix = 100;
		}else{
			m_diamondFix = 0;
		}

		int step = 0;
		// Must be read before the loop, because COOP_PLANET_ENABLE in step 0 depends on it.
		m_isOnline = HttpUtil.isOnline();
		// Small step machine. Step 0 quits early when co-op is off; otherwise it falls into step
		// 1, which may jump to step 3. Whichever case breaks sets step 4, which ends the loop.
		lp:while(step!=4){
			switch(step){
			case 0:
				if(!COOP_PLANET_ENABLE()){
					break lp;
				}
				GarbevanUtil.HttpReqGetRoundInfo();
				// fall through
			case 1:
				// Reads the round info just requested, then posts this run's score to the server's
				// current round.
				m_timeRem = GarbevanUtil.HttpGetParamInteger_time_limit();
				m_nowRound = GarbevanUtil.HttpGetParamInteger_round_id();
				m_goal = GarbevanUtil.HttpGetParamInteger_goal_distance();
				m_nowNum = GarbevanUtil.HttpGetParamInteger_current_total_distance();
				
				GarbevanUtil.HttpReqPostScore(m_nowRound, nowViewScoreFix);
				// the locally saved round has ended: fetch its result
				if(GarbevanUtil.getRound()!=m_nowRound && GarbevanUtil.getRound()>=0){
					GarbevanUtil.HttpReqGetRoundResult(GarbevanUtil.getRound());
					step=3;
					continue lp;
				}
				GarbevanUtil.setRoundClear(0);
				GarbevanUtil.setRound(m_nowRound);
				break;
			case 2:
				break;
			case 3:
				// Records whether the saved round reached its goal, then moves the saved round on
				// to the current one.
				if(GarbevanUtil.HttpGetParamInteger_reached()){
					GarbevanUtil.setRoundClear(1);
				}else{
					GarbevanUtil.setRoundClear(-1);
				}
				GarbevanUtil.setRound(m_nowRound);
				break;
			default:
				continue lp;
			}
			step = 4;
		}
		
		// Achievements get the diamond count including the bonus; the shown counter uses only the
		// diamond argument.
		GarbevanUtil.sjUnlockAchievementResult(m_diamondFix + diamond, score, nowViewScoreHeight);
		
		// OPENING starts from the start offset with a fully transparent panel.
		offset = OPENING_START_OFFSET;
		alpha = 0.0f;
		nowFrame = 0.0f;
		nowViewScore = 0L;
		touchButton  = TouchButton.NON;
		nowMode = Mode.OPENING;
		
		m_cntChallengeClear = 0.0f;
		m_stepChallengeClear = 0;
		// Each caption eases in from three times its size and from an alpha below zero.
		m_sclGoal = 3.0f;
		m_sclClear = 3.0f;
		m_sclJewelGet = 3.0f;
		m_sclCongratu = 3.0f;
		m_alpGoal = - 2.0f;
		m_alpClear = - 2.0f;
		m_alpJewelGet = - 2.0f;
		m_alpCongratu = - 2.0f;
		m_posAddJewel = 1.0f;
		m_posAddJewelAdd = 0.1f;

		// Captured before this scene is made current, so sceneGame holds the scene being overlaid.
		sceneGame = GameContext.getInstance().getCurrentScene();
		GameContext.getInstance().setCurrentScene(this);
	}
	
	/**
	 * Snaps the counters to their final values and starts the slide-out.
	 */
	public void toModeClosing(){
		nowViewScore = nowViewScoreFix;
		nowViewDiamond = nowViewDiamondFix;
		offset = 0.0f;
		alpha = 1.0f;
		nowFrame = 0.0f;
		nowMode = Mode.CLOSING;
	}
	
	public static SceneResult getInstance(){
		return mInstance;
	}
	
	@Override
	public void move() {
		// BGM keeps playing every frame, even while the challenge-clear captions hold the panel
		// back.
		BgmUtil.bgm_play();
		
		// チャレンジモードクリア
		if(GameContext.getInstance().getPlayMode()==2 && GameContext.getInstance().isChallengeClear()){
			//0 : none ,1 : goal, 2 : challenge , 3 : jewel get , 4 : congratulation,  
			m_posAddJewel += m_posAddJewelAdd;
			// m_posAddJewel swings back and forth between about -1.5 and 1.5 in steps of 0.1.
			if(m_posAddJewel<-1.5f || m_posAddJewel>1.5f){
				m_posAddJewelAdd *= -1.0f;
			}

			// The step advances once the counter passes 60, which is every 61 frames. Step 1 (goal
			// caption) begins after 61 frames and step 4 (congratulations) after 244.
			m_cntChallengeClear += 1.0f;
			if(m_cntChallengeClear > END_FADE_TIME){
				m_cntChallengeClear = 0;
				m_stepChallengeClear++;
			}
			switch(m_stepChallengeClear){
				case 1:
					m_sclGoal = ItoAConv.snInterpolate2Value(m_sclGoal, 1.0f, 0.4f);
					m_alpGoal = ItoAConv.snInterpolate2Value(m_alpGoal, 1.0f, 0.4f);
					break;
				case 2:
					m_sclClear = ItoAConv.snInterpolate2Value(m_sclClear, 1.0f, 0.4f);
					m_alpClear = ItoAConv.snInterpolate2Value(m_alpClear, 1.0f, 0.4f);
					break;
				case 3:
					m_sclJewelGet = ItoAConv.snInterpolate2Value(m_sclJewelGet, 1.0f, 0.4f);
					m_alpJewelGet = ItoAConv.snInterpolate2Value(m_alpJewelGet, 1.0f, 0.4f);
					break;
				case 4:
					m_sclCongratu = ItoAConv.snInterpolate2Value(m_sclCongratu, 1.0f, 0.4f);
					m_alpCongratu = ItoAConv.snInterpolate2Value(m_alpCongratu, 1.0f, 0.4f);
					break;
				default:
					break;
			}
			// Through step 6, the first 427 frames, the method returns here and skips the mode
			// switch below, so the panel stays in OPENING, unmoved and untouchable. From step 7
			// on, all captions fade toward 0 every frame and the panel proceeds.
			if(m_stepChallengeClear<=6)
			return;
			
			m_alpGoal = ItoAConv.snInterpolate2Value(m_alpGoal, 0.0f, 0.4f);
			m_alpClear = ItoAConv.snInterpolate2Value(m_alpClear, 0.0f, 0.4f);
			m_alpJewelGet = ItoAConv.snInterpolate2Value(m_alpJewelGet, 0.0f, 0.4f);
			m_alpCongratu = ItoAConv.snInterpolate2Value(m_alpCongratu, 0.0f, 0.4f);
		}
		switch(nowMode){
		case CLOSE:
			break;
		case OPENING:
			// Eases offset to 0 and alpha to 1 for 11 frames, then switches to OPEN.
			if(OPENING_TIME<=nowFrame){
				toModeOpen();
			}else{
				offset = ItoAConv.snInterpolate2Value(offset, 0.0f, 0.4f);
				alpha = ItoAConv.snInterpolate2Value(alpha, 1.0f, 0.4f);
				nowFrame+=1.0f;
			}
			break;
		case OPEN:
			// nowFrame equals 1 only on the second OPEN frame, and afterwards it stays clamped
			// near 20.8, so this sound plays once.
			if(1f==nowFrame){
				SeUtil.se_play(8);
			}
			float ratioTime = nowFrame / COUNTUP_TIME;
			nowViewScore = (long)Math.min(((float)nowViewScoreFix)*ratioTime, nowViewScoreFix);
			nowViewDiamond = (long)Math.min(((float)nowViewDiamondFix)*ratioTime, nowViewDiamondFix);
			// The clamp keeps ratioTime at or just above 1, so min() holds the final values and
			// nowFrame stops growing.
			if(COUNTUP_TIME<nowFrame){
				nowFrame = COUNTUP_TIME;
			}
			nowFrame+=1.0f;
			
			if(TouchButton.NON==touchButton){
				// Holds the shared button animation at frame 0 while nothing is selected.
				ButtonUtil.setNowFrame(0.0f);
				// The checks run in order, so if several areas report a touch in the same frame,
				// the later one wins.
				if(ButtonUtil.isTouchI(MENU_RETRY_ON, 0.0f, offset)){
					touchButton = TouchButton.RETRY;
					SeUtil.se_play(0);
				}
				if(ButtonUtil.isTouchI(MENU_TITLE_ON, 0.0f, offset)){
					touchButton = TouchButton.TITLE;
					SeUtil.se_play(0);
				}
				if(ButtonUtil.isTouchI(MENU_TWITTER_ON, 0.0f, offset)){
					// Twitter is accepted only when the player is logged in, linked and has not
					// yet posted. Otherwise sound 16 plays and nothing is selected.
					if(GarbevanUtil.isLoginRequest()){
						if(m_flgSendTwitter==false && GarbevanUtil.isTwitterLinkedRequest()){
							touchButton = TouchButton.TWITTER;
						}else{
							SeUtil.se_play(16);
						}
					}else{
						SeUtil.se_play(16);
					}
				}
				if(ButtonUtil.isTouchI(MENU_GARBEVAN_ON, 0.0f, offset)){
					if(GarbevanUtil.isLoginRequest()){
						touchButton = TouchButton.GARBEVAN;
					}else{
						SeUtil.se_play(16);
					}
				}
				// The planet button's hit area uses the same offsets it is drawn with in draw().
				if(COOP_PLANET_ENABLE()
						&&ButtonUtil.isTouchI(ScenePlanet.SUUMOSEI, -m_offsetUIOutside*2.0f, -80.0f)){
					touchButton = TouchButton.MENU_PLANET;
				}
				if(TouchButton.NON!=touchButton){
					ButtonUtil.startAnimation();
				}
			}
			// While a button animates, the counters jump to their final values.
			if(TouchButton.NON!=touchButton){
				//スコア そろえる
				nowViewScore = nowViewScoreFix;
				nowViewDiamond = nowViewDiamondFix;
				
				ButtonUtil.addNowFrame();
				// Once the press animation ends, the dashboard, tweet and planet actions run and
				// free the buttons for another tap. Retry and title slide the panel out instead.
				if(ButtonUtil.isEndAnimation()){
					ButtonUtil.setNowFrame(0.0f);
					if(TouchButton.GARBEVAN==touchButton){
						touchButton = TouchButton.NON;
						GarbevanUtil.launchDashboardWithLeaderboardsRequest();
					}else
					if(TouchButton.TWITTER==touchButton){
						// Twitter投稿
						if(m_flgSendTwitter==false){
							m_flgSendTwitter=true;
							touchButton = TouchButton.NON;
							GarbevanUtil.sjPostTweetRequest(nowViewDiamondFix
									, nowViewScoreFix
									, nowViewScoreHeight
									, GameContext.getInstance().isChallengeClear());
						}
					}else if(TouchButton.MENU_PLANET==touchButton){
						touchButton = TouchButton.NON;
						
						// Hands the final score to the planet scene without leaving OPEN here.
						ScenePlanet.getInstance().toModeStart(nowViewScoreFix,1);
					}
					else{
						toModeClosing();
					}
				}
			}
			break;
		case CLOSING:
			// CLOSING ends on OPENING_TIME, after 11 frames. Retry and title go through the white
			// fade, and any other value closes at once.
			if(OPENING_TIME<=nowFrame){
				switch(touchButton){
				case RETRY:
				case TITLE:
					toModeFadeout();
					break;
					default:
						toModeClose();
						break;
				}
			}else{
				// Linear slide-out: at nowFrame 6, time 0.5 gives offset -20 and alpha 0.5.
				float time = nowFrame / CLOSING_TIME;
				offset = CLOSING_END_OFFSET * time;
				alpha = 1.0f - time;
				nowFrame+=1.0f;
			}
			break;
		case FO:
			// The mask reaches 1 at frame 60 and holds there. The post-increment compares the old
			// value, so toModeClose runs on the 74th FO frame, when nowFrame was 73.
			maskAlpha = nowFrame / END_FADE_TIME;
			if(1.0f<maskAlpha){
				maskAlpha = 1.0f;
			}
			if(END_FADE_TIME+12<nowFrame++){
				toModeClose();
			}
			break;
		}
	}
	
	@Override
	public void draw(GL10 gl) {
// The layout depends on play mode: 0 draws the game-over panel and 2 the challenge clear or fail
// layout. Other modes draw only the planet button below.
switch(GameContext.getInstance().getPlayMode()){
case 0:
	gameOverDraw(gl);
	break;
case 2:
	if(GameContext.getInstance().isChallengeClear()){
		challengeClearDraw(gl);
	}else{
		challengefailDraw(gl);
	}
	break;
	default:
		break;
		
}
boolean openMode;
if(Mode.OPEN==nowMode){
	openMode = true;
}else{
	openMode = false;
}

// The planet button and co-op timer are drawn over any layout with the panel's alpha but not its
// offset. While the planet button animates, the timer uses the button's current scale.
if(COOP_PLANET_ENABLE()){
ButtonUtil.drawButtonI(gl, ScenePlanet.SUUMOSEI, ScenePlanet.SUUMOSEI, openMode, TouchButton.MENU_PLANET==touchButton, alpha, -m_offsetUIOutside*2.0f, -80.0f);
float scale = 1.0f;
if(TouchButton.MENU_PLANET == touchButton){
	scale = ButtonUtil.getScale();
}
ScenePlanet.drawCoopPlanetTime(gl, 40.0f- m_offsetUIOutside*2.0f, 160.0f, scale, alpha);
}
	}

	/**
	 * Draws the saved scene, then either the white fade alone or the panel. Every panel piece uses
	 * the same alpha and offset, so the parts slide as one.
	 */
	public void gameOverDraw(GL10 gl) {
		if(sceneGame!=null)sceneGame.draw(gl);
		if(Mode.FO==nowMode){
			GraphicUtil.fadeWhite(gl, maskAlpha);
		}else{
			boolean openMode;
			if(Mode.OPEN==nowMode){
				openMode = true;
			}else{
				openMode = false;
			}
			WINDOW_UPPER_PANEL.drawSpriteI(gl, alpha, 0, offset);
			WINDOW_MIDDLE_PANEL.drawSpriteI(gl, alpha, 0, offset);
			WINDOW_UNDER_PANEL.drawSpriteI(gl, alpha, 0, offset);
			GAME_OVER.drawSpriteI(gl, alpha, 0, offset);
			if(COOP_PLANET_ENABLE()){
				// When the co-op planet button is shown, SUUMO is drawn with 90 in place of 0 in
				// its first offset argument.
				SUUMO.drawSpriteI(gl, alpha, 90, offset);
			}else{
				SUUMO.drawSpriteI(gl, alpha, 0, offset);
			}
			RESULT_YOU_DISTANCE.drawSpriteI(gl, alpha, 0, offset);
			RESULT_YOU_ACQUISITION.drawSpriteI(gl, alpha, 0, offset);
			RESULT_DIAMOND.drawSpriteI(gl, alpha, 0, offset);
			RESULT_SCORE_x.drawSpriteI(gl, alpha, 0, offset);
			
			ButtonUtil.drawButtonI(gl, MENU_RETRY_ON, MENU_RETRY_OFF, openMode, TouchButton.RETRY==touchButton, alpha, 0, offset);

			// Button states mirror the tap checks in move(). Logged out shows both offline
			// sprites. Logged in shows the transmission sprite after a tweet, the offline sprite
			// if Twitter isn't linked, and the live button otherwise.
			if(GarbevanUtil.isLoginRequest()){
				if(m_flgSendTwitter){
					MENU_TRANSMISSION.drawSpriteI(gl, alpha, 0, offset);
				}else
				if(!GarbevanUtil.isTwitterLinkedRequest())
				{
					MENU_TWITTER_OFFLINE.drawSpriteI(gl, alpha, 0, offset);
				}else{
					ButtonUtil.drawButtonI(gl, MENU_TWITTER_ON, MENU_TWITTER_OFF, openMode, TouchButton.TWITTER==touchButton, alpha, 0, offset);
				}
				ButtonUtil.drawButtonI(gl, MENU_GARBEVAN_ON, MENU_GARBEVAN_OFF, openMode, TouchButton.GARBEVAN==touchButton, alpha, 0, offset);
			}else{
				MENU_TWITTER_OFFLINE.drawSpriteI(gl, alpha, 0, offset);
				MENU_GARBEVAN_OFFLINE.drawSpriteI(gl, alpha, 0, offset);
			}
			ButtonUtil.drawButtonI(gl, MENU_TITLE_ON, MENU_TITLE_OFF, openMode, TouchButton.TITLE==touchButton, alpha, 0, offset);

			// Numbers are drawn at offset plus a base y, so they slide with the panel.
			TaskCockpit.drawScore(gl, 171, offset+220f, alpha, nowViewScore);
			TaskCockpit.drawNumOfJewel(gl, 250f, offset+245f, alpha, nowViewDiamond);

		}//endFO
	}
	
	/**
	 * When the planet scene is current, SceneGame.loadTextures is called instead of drawing
	 * sceneGame.
	 */
	public void challengeClearDraw(GL10 gl) {
		if(sceneGame!=null){
			if(ScenePlanet.getInstance()==GameContext.getInstance().getCurrentScene()){
				SceneGame.loadTextures(gl);
			}else{
				sceneGame.draw(gl);
			}
		}
		if(Mode.FO==nowMode){
			GraphicUtil.fadeWhite(gl, maskAlpha);
		}else{
			// Captions are drawn at offset 0 with their own scale and alpha, independent of the
			// panel slide. Their scales are set on shared static sprites each frame before
			// drawing.
			GAMEGOAL_GOAL.setScaleX(m_sclGoal);
			GAMEGOAL_GOAL.setScaleY(m_sclGoal);
			GAMEGOAL_GOAL.drawSpriteI(gl, m_alpGoal, 0, 0);
			GAMEGOAL_CHALLENGEMODE.setScaleX(m_sclClear);
			GAMEGOAL_CHALLENGEMODE.setScaleY(m_sclClear);
			GAMEGOAL_CHALLENGEMODE.drawSpriteI(gl, m_alpClear, 0, 0);
			GAMEGOAL_JEWEL_GET.setScaleX(m_sclJewelGet);
			GAMEGOAL_JEWEL_GET.setScaleY(m_sclJewelGet);
			GAMEGOAL_JEWEL_GET.drawSpriteI(gl, m_alpJewelGet, 0, 0);
			GAMEGOAL_CONGRATULATIONS.setScaleX(m_sclCongratu);
			GAMEGOAL_CONGRATULATIONS.setScaleY(m_sclCongratu);
			GAMEGOAL_CONGRATULATIONS.drawSpriteI(gl, m_alpCongratu, 0, 0);
			
			boolean openMode;
			if(Mode.OPEN==nowMode)openMode = true;
			else openMode = false;
			
			GAMECLEAR_BG.drawSpriteI(gl, alpha, 0, offset);
			GAMEGOAL_JEWEL_ADD.drawSpriteI(gl, alpha, 0, offset);
			
			ButtonUtil.drawButtonI(gl, MENU_RETRY_ON, MENU_RETRY_OFF, openMode, TouchButton.RETRY==touchButton, alpha, 0, offset);

			if(GarbevanUtil.isLoginRequest()){
				if(m_flgSendTwitter){
					MENU_TRANSMISSION.drawSpriteI(gl, alpha, 0, offset);
				}else
				if(!GarbevanUtil.isTwitterLinkedRequest())
				{
					MENU_TWITTER_OFFLINE.drawSpriteI(gl, alpha, 0, offset);
				}else{
					ButtonUtil.drawButtonI(gl, MENU_TWITTER_ON, MENU_TWITTER_OFF, openMode, TouchButton.TWITTER==touchButton, alpha, 0, offset);
				}
				ButtonUtil.drawButtonI(gl, MENU_GARBEVAN_ON, MENU_GARBEVAN_OFF, openMode, TouchButton.GARBEVAN==touchButton, alpha, 0, offset);
			}else{
				MENU_TWITTER_OFFLINE.drawSpriteI(gl, alpha, 0, offset);
				MENU_GARBEVAN_OFFLINE.drawSpriteI(gl, alpha, 0, offset);
			}
			ButtonUtil.drawButtonI(gl, MENU_TITLE_ON, MENU_TITLE_OFF, openMode, TouchButton.TITLE==touchButton, alpha, 0, offset);
			
			// Only the diamond counter is shown here. It counts up to the diamond argument,
			// without the 100 bonus.
			TaskCockpit.drawNumOfJewel(gl, 215f, offset+76f, alpha, nowViewDiamond);
			
			
		}
	}
	
	/**
	 * Same layout as gameOverDraw, used for challenge runs that were not cleared.
	 */
	public void challengefailDraw(GL10 gl) {
		if(sceneGame!=null)sceneGame.draw(gl);
		if(Mode.FO==nowMode){
			GraphicUtil.fadeWhite(gl, maskAlpha);
		}else{
			boolean openMode;
			if(Mode.OPEN==nowMode){
				openMode = true;
			}else{
				openMode = false;
			}
			WINDOW_UPPER_PANEL.drawSpriteI(gl, alpha, 0, offset);
			WINDOW_MIDDLE_PANEL.drawSpriteI(gl, alpha, 0, offset);
			WINDOW_UNDER_PANEL.drawSpriteI(gl, alpha, 0, offset);
			GAME_OVER.drawSpriteI(gl, alpha, 0, offset);
			if(COOP_PLANET_ENABLE()){
				SUUMO.drawSpriteI(gl, alpha, 90, offset);
			}else{
				SUUMO.drawSpriteI(gl, alpha, 0, offset);
			}
			RESULT_YOU_DISTANCE.drawSpriteI(gl, alpha, 0, offset);
			RESULT_YOU_ACQUISITION.drawSpriteI(gl, alpha, 0, offset);
			RESULT_DIAMOND.drawSpriteI(gl, alpha, 0, offset);
			RESULT_SCORE_x.drawSpriteI(gl, alpha, 0, offset);
			
			ButtonUtil.drawButtonI(gl, MENU_RETRY_ON, MENU_RETRY_OFF, openMode, TouchButton.RETRY==touchButton, alpha, 0, offset);

			if(GarbevanUtil.isLoginRequest()){
				if(m_flgSendTwitter){
					MENU_TRANSMISSION.drawSpriteI(gl, alpha, 0, offset);
				}else
				if(!GarbevanUtil.isTwitterLinkedRequest()){
					MENU_TWITTER_OFFLINE.drawSpriteI(gl, alpha, 0, offset);
				}else{
					ButtonUtil.drawButtonI(gl, MENU_TWITTER_ON, MENU_TWITTER_OFF, openMode, TouchButton.TWITTER==touchButton, alpha, 0, offset);
				}
				ButtonUtil.drawButtonI(gl, MENU_GARBEVAN_ON, MENU_GARBEVAN_OFF, openMode, TouchButton.GARBEVAN==touchButton, alpha, 0, offset);
			}else{
				MENU_TWITTER_OFFLINE.drawSpriteI(gl, alpha, 0, offset);
				MENU_GARBEVAN_OFFLINE.drawSpriteI(gl, alpha, 0, offset);
			}
			ButtonUtil.drawButtonI(gl, MENU_TITLE_ON, MENU_TITLE_OFF, openMode, TouchButton.TITLE==touchButton, alpha, 0, offset);

			TaskCockpit.drawScore(gl, 171, offset+220f, alpha, nowViewScore);
			TaskCockpit.drawNumOfJewel(gl, 250f, offset+245f, alpha, nowViewDiamond);

		}//endFO
	}
	
	/**
	 * In debug-constant mode the GameContext flag alone decides. Otherwise the feature also needs
	 * a login and the online state captured in toModeOpening.
	 */
	private boolean COOP_PLANET_ENABLE(){
		return GameContext.isDebugConstHttpValue() 
				?GameContext.COOP_PLANET_ENABLE() 
				: (GameContext.COOP_PLANET_ENABLE()
				&&GarbevanUtil.isLoginRequest()
				&&m_isOnline);
	}
}
