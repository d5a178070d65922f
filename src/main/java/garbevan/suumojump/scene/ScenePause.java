/*
 * Pause overlay that becomes the current scene while open. toModeOpening saves the running scene
 * and installs this one, then move steps a frame-counted state machine: OPENING, OPEN, CLOSING,
 * then CLOSE, or FO before CLOSE when the end button was chosen. Each move call advances nowFrame
 * and derives the black mask alpha, panel alpha and vertical offset from it, and draw renders the
 * saved scene beneath the mask, panels and buttons. toModeClose restores the saved scene or, after
 * the end button, changes to the title scene.
 */
package garbevan.suumojump.scene;

import javax.microedition.khronos.opengles.GL10;

import garbevan.suumojump.GameContext;
import garbevan.suumojump.task.TaskBase;
import garbevan.suumojump.task.TaskCockpit;
import garbevan.suumojump.util.BgmUtil;
import garbevan.suumojump.util.ButtonUtil;
import garbevan.suumojump.util.GraphicUtil;
import garbevan.suumojump.util.ItoAConv;

public class ScenePause extends SceneBase{

	private enum Mode{
		CLOSE,  // 閉じた状態
		OPENING,// 開き始め時
		OPEN,   // 開いた状態
		CLOSING,// 閉じ始め時
		FO,     // フェードアウト
		}
	
	private enum TouchButton{
		NON,
		RESTERT,
		END
	}
	
	/**
	 * MAX_OFFSET is the panel displacement at the hidden end of a slide; panels slide over
	 * MOVE_TIME frames, the black mask ramps over FADE_TIME frames, and the white end fade lasts
	 * END_FADE_TIME frames.
	 */
	private final static float MAX_OFFSET = -20;
	private final static float MOVE_TIME = 12;
	private final static float FADE_TIME = 4.7999997f;
	private final static float END_FADE_TIME = 18.0f;
	private final static float MAX_MASK_ALPHA = 0.75f;
	
	// コクピットの上のバー
	private final static ItoAConv COCKPIT_UPPER_PANEL = ItoAConv.createForI(GraphicUtil.TD.gamecockpit_hd(),
			0f     ,0.5f,
			0.5625f,0.59375f,
			0.5f, 0.5f,
			160f, 180f);
	
	// コクピットの中央のバー
	private final static ItoAConv COCKPIT_MIDDLE_PANEL = ItoAConv.createForI(GraphicUtil.TD.gamecockpit_hd(),
			0f     ,0.59375f,
			0.5625f,0.6875f,
			0.5f, 0.5f,
			160f, 240f);
	
	static{
		COCKPIT_MIDDLE_PANEL.setScaleY(4.0f);
	}
	
	// コクピットの下のバー
	private final static ItoAConv COCKPIT_UNDER_PANEL = ItoAConv.createForI(GraphicUtil.TD.gamecockpit_hd(),
			0f     ,0.6875f,
			0.5625f,0.78125f,
			0.5f, 0.5f,
			160f, 300f);
	
	private final static ItoAConv COCKPIT_GAME_END = ItoAConv.createForI(GraphicUtil.TD.gamecockpit_hd(),
			0f              ,0.78125f,
			0.3984375f    ,0.859375f,
			0.5f      ,0.5f,
			160f, 200f);
	
	// コクピットのポーズ中ボタン
	private final static ItoAConv COCKPIT_RESTART_ON = ItoAConv.createForI(GraphicUtil.TD.gamecockpit_hd(),
			0.4238281f         ,0f,
			0.7109375f           ,0.15625f,
			0f, 0f,
			87f, 220f);
	
	private final static ItoAConv COCKPIT_RESTART_OFF = ItoAConv.createForI(GraphicUtil.TD.gamecockpit_hd(),
			0.7128906f         ,0f,
			1f           ,0.15625f,
			0f, 0f,
			87f, 220f);
	
	private final static ItoAConv COCKPIT_END_ON = ItoAConv.createForI(GraphicUtil.TD.gamecockpit_hd(),
			0.4238281f,0.15625f,
			0.7109375f,0.3125f,
			0f, 0f,
			87f, 260f);
	
	private final static ItoAConv COCKPIT_END_OFF = ItoAConv.createForI(GraphicUtil.TD.gamecockpit_hd(),
			0.7128906f,0.15625f,
			1f         ,0.3125f,
			0f, 0f,
			87f, 260f);
		
	private Mode nowMode = Mode.CLOSE;
	
	public static final String[] imageResIdList = new String[]{
		GraphicUtil.TD.gamecockpit_hd()
	};

	private float nowFrame      = 0;
	private float offset        = MAX_OFFSET;
	private float maskAlpha     = 0f;
	private float alpha         = 0f;
	private TouchButton touchButton  = TouchButton.NON;

	/**
	 * The scene that was current when the pause opened; draw keeps rendering it, but its move is
	 * not called from here, so it stays frozen.
	 */
	private SceneBase sceneGame = null;
	
	public void init(){
		nowFrame      = 0;
		offset        = MAX_OFFSET;
		maskAlpha     = 0f;
		alpha         = 0f;
		nowMode       = Mode.CLOSE;
		touchButton        = TouchButton.NON;
	}
	
	/**
	 * Restores the saved scene, falling back to SceneGame's instance. touchButton is read before
	 * it is reset, so an END choice ends the saved scene and changeScene then replaces it with the
	 * title scene.
	 */
	private void toModeClose(){
		nowFrame      = 0;
		offset        = MAX_OFFSET;
		maskAlpha = 0f;
		alpha     = 0f;
		nowMode   = Mode.CLOSE;
		
		// cockpitを開く
		TaskCockpit.toModeOpening();
		
		GameContext gContext = GameContext.getInstance();
		// 現在のシーンを変更する
		gContext.setCurrentScene(sceneGame != null ? sceneGame:SceneGame.getInstance());
		if(TouchButton.END == touchButton){
			if (null != sceneGame){
				sceneGame.endScene();
			}
			SceneBase.changeScene(SceneTitle.getInstance());
		}
		
		touchButton = TouchButton.NON;
		
	}
	
	private void toModeFadeout(){
		nowFrame  = 0;
		offset    = MAX_OFFSET;
		maskAlpha = 0f;
		alpha     = 0f;
		nowMode   = Mode.FO;
	}
	
	public void toModeOpening(){
		nowFrame    = 0;
		offset      = 0;
		maskAlpha   = 0f;
		alpha       = 0f;
		nowMode     = Mode.OPENING;
		touchButton = TouchButton.NON;
		
		BgmUtil.bgm_toVolumeDowner();
		
		// cockpitを閉じる
		TaskCockpit.toModeClosing();
		
		// 現在のシーンを変更する
		sceneGame = GameContext.getInstance().getCurrentScene();
		GameContext.getInstance().setCurrentScene(this);
	}
	
	public void toModeOpen(){
		nowFrame    = 0;
		offset      = 0;
		maskAlpha      = 0.75f;
		alpha       = 1f;
		nowMode     = Mode.OPEN;
		touchButton = TouchButton.NON;
	}
	
	public void toModeClosing(){
		nowFrame    = 0;
		offset      = 0;
		maskAlpha   = 0.75f;
		alpha       = 1f;
		nowMode     = Mode.CLOSING;
		
		BgmUtil.bgm_toVolumeUpper();
	}
	
	private static ScenePause instance;
	static{
		instance = new ScenePause();
	}
	public static ScenePause getInstance(){
		return instance;
	}

	@Override
	public void move() {
		BgmUtil.bgm_play();
		
		// 常時動作タスクを回す
		TaskCockpit.s_move();
		
		switch (nowMode){
		case CLOSE:
			break;
			
		case OPENING:
			// OPENING with FADE_TIME ≈ 4.8 and MOVE_TIME 12: maskAlpha reaches its 0.75 cap by
			// frame 5, while alpha stays 0 until frame 4.8 and then rises. For example, frame 10
			// gives alpha (10 - 4.8) / 12 ≈ 0.43 and offset ≈ -11.3.
			maskAlpha = (float)(nowFrame * MAX_MASK_ALPHA) / FADE_TIME;
			if (MAX_MASK_ALPHA < maskAlpha){
				maskAlpha = MAX_MASK_ALPHA;
			}
			
			alpha = (float)(nowFrame - FADE_TIME) / (float)MOVE_TIME;
			if (0 > alpha){
				alpha = 0f;
			}
			
			offset  = MAX_OFFSET * (1f - alpha);//コクピットのoffset
			
			// nowFrame is incremented before the test, so the state ends after frame 16 (17 >
			// 16.8) and toModeOpen sets the final values exactly.
			if (FADE_TIME + MOVE_TIME >= ++nowFrame){
				break;
			}
			
			this.toModeOpen();
			break;
			
		case OPEN:
			if (TouchButton.NON == touchButton){
				// リスタート・ゲーム終了ボタンのタッチ判定
				ButtonUtil.setNowFrame(0);
				// Both buttons are tested and RESTERT is assigned last, so it wins if one touch
				// hits both.
				if (ButtonUtil.isTouchI(COCKPIT_END_ON, 0f, offset)){
					this.touchButton = TouchButton.END;
				}
					
				if (ButtonUtil.isTouchI(COCKPIT_RESTART_ON, 0f, offset)){
					this.touchButton = TouchButton.RESTERT;
				}
					
				if (TouchButton.NON != touchButton){
					ButtonUtil.startAnimation();
				}
			}
			
			// After a choice, the button animation runs for as many move calls as ButtonUtil
			// needs, and then closing begins.
			if (TouchButton.NON != touchButton){
				ButtonUtil.addNowFrame();
				if (!ButtonUtil.isEndAnimation()){
					break;
				}
				
				ButtonUtil.setNowFrame(0);
				this.toModeClosing();
			}
			
			break;
			
		case CLOSING:
			// CLOSING runs opening in reverse: over the first 12 frames, alpha falls from 1 to 0
			// and offset moves from 0 to 20. maskAlpha holds 0.75 until frame 12 and then drops;
			// for example, frame 16 gives 0.75 - 4·0.75/4.8 = 0.125.
			maskAlpha = ((float)(nowFrame - MOVE_TIME) * MAX_MASK_ALPHA) / FADE_TIME;
			
			if (0 > maskAlpha){
				maskAlpha = 0;
			}
			
			maskAlpha = (float)MAX_MASK_ALPHA - maskAlpha;
			

			alpha = nowFrame / (float)MOVE_TIME;
			if (1 < alpha){
				alpha = 1f;
			}
			
			alpha = 1f - alpha;
			
			offset  = (MAX_OFFSET * -1) * (1f - alpha);//コクピットのoffset
			
			if(FADE_TIME + MOVE_TIME >= ++nowFrame){
				break;
			}
			
			// Only the end choice goes through the white fade; restart returns straight to the
			// saved scene.
			if (TouchButton.END == touchButton){
				this.toModeFadeout();
			}
			else{
				this.toModeClose();
			}
			
			break;
			
		case FO:
			// maskAlpha = nowFrame / 18, and the post-increment test makes frame 18 (alpha 1) the
			// last one drawn; the call where nowFrame is 19 closes.
			maskAlpha = (float)nowFrame / END_FADE_TIME;
			if (END_FADE_TIME < nowFrame++){
				this.toModeClose();
			}
			
			break;
		}
		
	}

	@Override
	public void draw(GL10 gl) {
		
		// タスクの描画
		for (TaskBase t : GameContext.getInstance().getTaskList()) {
			t.draw(gl);
		}
		
		// The saved scene is drawn after the tasks and before the mask, so the overlay covers
		// both.
		if (null != this.sceneGame){
			this.sceneGame.draw(gl);
		}
		
		switch (nowMode){
		case CLOSE:
			break;
			
		case FO:
			GraphicUtil.fadeWhite(gl, maskAlpha);
			break;
			
		// OPENING, OPEN and CLOSING draw the black mask, the panel pieces and both buttons;
		// isMoveMode is true only in OPEN, and the chosen button is passed as selected.
		default:
			GraphicUtil.fadeBlack(gl, maskAlpha);
			COCKPIT_UPPER_PANEL.drawSpriteI (gl,alpha, 0, this.offset); //コクピット枠作成
			COCKPIT_MIDDLE_PANEL.drawSpriteI(gl,alpha, 0, this.offset); //コクピット枠作成
			COCKPIT_UNDER_PANEL.drawSpriteI (gl,alpha, 0, this.offset); //コクピット枠作成
			COCKPIT_GAME_END.drawSpriteI    (gl,alpha, 0, this.offset); //コクピット枠作成
			
			// ボタン表示
			boolean isMoveMode = Mode.OPEN == nowMode;
			ButtonUtil.drawButtonI(gl, COCKPIT_RESTART_ON, COCKPIT_RESTART_OFF,
					isMoveMode, TouchButton.RESTERT == touchButton, alpha, 0, this.offset);
			ButtonUtil.drawButtonI(gl, COCKPIT_END_ON    , COCKPIT_END_OFF,
					isMoveMode, TouchButton.END == touchButton    , alpha, 0, this.offset);
		}
	}
}
