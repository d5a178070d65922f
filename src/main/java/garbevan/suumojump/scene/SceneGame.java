/*
 * Runs the in-game scene as a singleton: startScene starts the loading task, resets all state
 * through init and pre-fills each object pool, and move does nothing until that loading has ended.
 * Each frame, move first steps the fade-in, the intro sequence and the countdown, and only in
 * STEP_MAIN moves the floor creator, the tasks, the effects and the player. draw follows the same
 * layers: textures, background, the intro sprites, then tasks and effects in two z-order passes,
 * then the countdown, the cockpit and the white fade on top. nowState goes STEP_FI to STEP_IN to
 * STEP_MAIN, and the intro and countdown flags hand control between the stages.
 */
package garbevan.suumojump.scene;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import garbevan.suumojump.GameActivity;
import garbevan.suumojump.GameContext;
import garbevan.suumojump.task.Player;
import garbevan.suumojump.task.StageBackground;
import garbevan.suumojump.task.TaskBase;
import garbevan.suumojump.task.TaskCockpit;
import garbevan.suumojump.task.TaskCreater;
import garbevan.suumojump.task.TaskEffExJump;
import garbevan.suumojump.task.TaskEffFloor;
import garbevan.suumojump.task.TaskEffGetItem;
import garbevan.suumojump.task.TaskEffHeart;
import garbevan.suumojump.task.TaskEffPigeon;
import garbevan.suumojump.task.TaskFloorCloud;
import garbevan.suumojump.task.TaskFloorGravure;
import garbevan.suumojump.task.TaskFloorMove;
import garbevan.suumojump.task.TaskFloorNormal;
import garbevan.suumojump.task.TaskFloorShootingstar;
import garbevan.suumojump.task.TaskFloorSpring;
import garbevan.suumojump.task.TaskItemBomb;
import garbevan.suumojump.task.TaskItemDiamond;
import garbevan.suumojump.task.TaskItemDomomo;
import garbevan.suumojump.task.TaskItemPigeon;
import garbevan.suumojump.util.BgmUtil;
import garbevan.suumojump.util.GraphicUtil;
import garbevan.suumojump.util.ItoAConv;
import garbevan.suumojump.util.GarbevanUtil;
import garbevan.suumojump.util.SeUtil;

public class SceneGame extends SceneBase {
	
	public static final float APP_SPEED = 1.0f;
	
	// 定数
	private static final float FI_TIME = 12;				// フェードインフレーム数
	
	public static final float START_OFFSET = -180.0f;
	
	// シングルトン
	private static SceneGame mInstance = new SceneGame();
	
	
	/**
	 * These sprite objects are static and shared, so draw_STEP_IN sets their position right before
	 * every draw call; a position left over from an earlier call is never relied on.
	 */
	private static final ItoAConv TRACK              = ItoAConv.createForI(GraphicUtil.TD.gameobject_hd(), 0.0f, 0.0f, 0.625f, 0.375f, 0.5f, 0.5f, -320.0f, -480.0f);
	private static final ItoAConv DOMOMO_IDLE = ItoAConv.createForI(GraphicUtil.TD.gamechara3_hd(), 0.25f, 0.5f, 0.5f, 0.75f, 0.5f, 0.5f, -320.0f, -480.0f);
	private static final ItoAConv DOMOMO_UP          = ItoAConv.createForI(GraphicUtil.TD.gamechara3_hd(), 0.5f, 0.5f, 0.75f, 0.75f, 0.5f, 0.5f, -320.0f, -480.0f);
	private static final ItoAConv DOMOMO_HOLD      = ItoAConv.createForI(GraphicUtil.TD.gamechara3_hd(), 0.75f, 0.5f, 1.0f, 0.75f, 0.5f, 0.5f, -320.0f, -480.0f);
	private static final ItoAConv DOMOMO_UP_HAND      = ItoAConv.createForI(GraphicUtil.TD.gamechara3_hd(), 0.75f, 0.75f, 1.0f, 0.875f, 0.5f, 1.0f, -320.0f, -480.0f);
	private static final ItoAConv DOMOMO_HOLD_HAND      = ItoAConv.createForI(GraphicUtil.TD.gamechara3_hd(), 0.75f, 0.875f, 1.0f, 1.0f, 0.5f, 0.0f, -320.0f, -480.0f);
	private static final ItoAConv DOMOMO_HOLD_HAND_02      = ItoAConv.createForI(GraphicUtil.TD.gamechara3_hd(), 0.5f, 0.875f, 0.75f, 1.0f, 0.5f, 0.0f, -320.0f, -480.0f);
	
	private static final ItoAConv SUUMO_STAND        = ItoAConv.createForI(GraphicUtil.TD.gamechara_hd(), 0.5f, 0.0f, 0.75f, 0.25f, 0.5f, 0.5f, -320.0f, -480.0f);
	
	/**
	 * The countdown sprites are never moved in this class; draw_CountDown only changes their scale
	 * and alpha and picks one by m_cd_num (3, 2, 1, or 0 for GO).
	 */
	private static final ItoAConv COUNT_1        = ItoAConv.createForI(GraphicUtil.TD.gamecount_hd(), 0.0f, 0.0f, 0.3125f, 0.375f, 0.5f, 0.5f, 160.0f, 240.0f);
	private static final ItoAConv COUNT_2        = ItoAConv.createForI(GraphicUtil.TD.gamecount_hd(), 0.3125f, 0.0f, 0.625f, 0.375f, 0.5f, 0.5f, 160.0f, 240.0f);
	private static final ItoAConv COUNT_3        = ItoAConv.createForI(GraphicUtil.TD.gamecount_hd(), 0.625f, 0.0f, 0.9375f, 0.375f, 0.5f, 0.5f, 160.0f, 240.0f);
	private static final ItoAConv COUNT_GO        = ItoAConv.createForI(GraphicUtil.TD.gamecount_hd(), 0.0f, 0.375f, 0.75f, 0.75f, 0.5f, 0.5f, 160.0f, 240.0f);
	
	// 画像ID
	public static final String[] imageResIdList = {
		GraphicUtil.TD.gamechara_hd(),	GraphicUtil.TD.gamechara3_hd(), GraphicUtil.TD.gameobject_hd(),
		GraphicUtil.TD.gamecount_hd(),
		GraphicUtil.TD.gamechara_hd(),
		GraphicUtil.TD.gamechara2_hd(),
		GraphicUtil.TD.gamechara3_hd(),
	};
	/**
	 * Static, but init sets it back to 1; move_FADE_IN lowers it by 1/FI_TIME per frame while in
	 * STEP_FI.
	 */
	private static float fade_alpha = 1;
	
	private Player player;			// プレイヤー
	
	/**
	 * Only STEP_FI, STEP_IN and STEP_MAIN are assigned in this class; any other value falls into
	 * the default branch of move and behaves like STEP_MAIN.
	 */
	private enum State{
		STEP_FI,
		STEP_IN,
		STEP_MAIN,
		STEP_RESULT,
		STEP_OUT,
	}
	
	// 現在のシーン
	private State nowState = State.STEP_FI;
	// フラグ
	private boolean isState_STEP_IN = false;
	
	/**
	 * m_in_cntShake has to pass 20, so the shake direction flips every 21 frames; at 0.2 per frame
	 * the offset swings over roughly 4 units.
	 */
	private final float CNT_SHAKE_MAX = 20;
	private int m_in_step = 0;
	private float m_in_pos_x = 0;
	private float m_in_pos_y = 0;
	private float m_in_offsetSuumo = 0;
	private float m_in_shake = 0;
	/**
	 * m_in_cnt counts intro frames; m_in_cntOld holds the previous frame's count so each threshold
	 * event (sound, countdown digit) fires only on the one frame that crosses it.
	 */
	private float m_in_cnt = 0;
	private float m_in_cntOld = 0;
	private float m_in_cntShake = 0;
	private float m_in_shakeAdd = 0.2f;
	private float m_in_posCOffset = 0;
	/**
	 * Sprite for the left, center and right slot, drawn 64 units apart.
	 */
	private ItoAConv[] m_in_graph = new ItoAConv[3];
	/**
	 * Countdown state: m_cd_step 0 is hidden, 1 starts a digit, 2 grows, 3 shrinks, 4 fades GO,
	 * and 5 holds at scale 1 until the next digit.
	 */
	private float m_cd_alp = 1;
	private float m_cd_scl = 1;
	private int m_cd_num = 3;
	private int m_cd_step = 0;
	
	/**
	 * Rebuilt on every draw with the tasks and effects that must also be drawn above the player.
	 */
	private LinkedList<TaskBase> m_zOrderTopList = new LinkedList<TaskBase>();
	
	//コンストラクタ
	private SceneGame(){
		
	}
	
	// インスタンス取得
	public static SceneGame getInstance(){
		
		// Created eagerly in the static initializer, so this never returns null.
		return mInstance;
	}
	
	@Override
	public void startScene() {
		// move returns early until this loading task reports isEnd.
		GameContext.getInstance().taskLoading.threadStart();
		
		// The state reset runs before the pools are filled.
		this.init();
		
		// 初期のプールによるインスタンス作成負荷を回避
		List<TaskBase> instances = new LinkedList<TaskBase>();
		
		// Each block holds all N new instances before deleting any, which makes N separate objects
		// exist at once; the delete calls then return them for later taskNew calls during play.
		for (int i = 0; i < 100; i++) {
			instances.add(TaskFloorNormal.taskNew());
		}
		while (!instances.isEmpty()) {
		    // remove(0) on a LinkedList is constant time, so draining the list stays linear.
		    TaskBase target = instances.remove(0);
		    target.taskDelete();
		}
		
		for (int i = 0; i < 80; i++) {
			instances.add(TaskFloorMove.taskNew());
		}
		while (!instances.isEmpty()) {
		    TaskBase target = instances.remove(0);
		    target.taskDelete();
		}
		
		for (int i = 0; i < 30; i++) {
			instances.add(TaskFloorShootingstar.taskNew());
		}
		while (!instances.isEmpty()) {
		    TaskBase target = instances.remove(0);
		    target.taskDelete();
		}
		
		for (int i = 0; i < 10; i++) {
			instances.add(TaskEffExJump.taskNew());
		}
		while (!instances.isEmpty()) {
		    TaskBase target = instances.remove(0);
		    target.taskDelete();
		}
		
		for (int i = 0; i < 10; i++) {
			instances.add(TaskEffFloor.taskNew());
		}
		while (!instances.isEmpty()) {
		    TaskBase target = instances.remove(0);
		    target.taskDelete();
		}
		
		for (int i = 0; i < 10; i++) {
			instances.add(TaskEffGetItem.taskNew());
		}
		while (!instances.isEmpty()) {
		    TaskBase target = instances.remove(0);
		    target.taskDelete();
		}
		
		for (int i = 0; i < 20; i++) {
			instances.add(TaskEffHeart.taskNew());
		}
		while (!instances.isEmpty()) {
		    TaskBase target = instances.remove(0);
		    target.taskDelete();
		}
		
		for (int i = 0; i < 10; i++) {
			instances.add(TaskEffPigeon.taskNew());
		}
		while (!instances.isEmpty()) {
		    TaskBase target = instances.remove(0);
		    target.taskDelete();
		}
		
		for (int i = 0; i < 20; i++) {
			instances.add(TaskFloorCloud.taskNew());
		}
		while (!instances.isEmpty()) {
		    TaskBase target = instances.remove(0);
		    target.taskDelete();
		}
		
		for (int i = 0; i < 20; i++) {
			instances.add(TaskFloorGravure.taskNew());
		}
		while (!instances.isEmpty()) {
		    TaskBase target = instances.remove(0);
		    target.taskDelete();
		}
		
		for (int i = 0; i < 20; i++) {
			instances.add(TaskFloorSpring.taskNew());
		}
		while (!instances.isEmpty()) {
		    TaskBase target = instances.remove(0);
		    target.taskDelete();
		}
		
		for (int i = 0; i < 10; i++) {
			instances.add(TaskItemBomb.taskNew());
		}
		while (!instances.isEmpty()) {
		    TaskBase target = instances.remove(0);
		    target.taskDelete();
		}
		
		for (int i = 0; i < 10; i++) {
			instances.add(TaskItemDiamond.taskNew());
		}
		while (!instances.isEmpty()) {
		    TaskBase target = instances.remove(0);
		    target.taskDelete();
		}
		
		for (int i = 0; i < 10; i++) {
			instances.add(TaskItemDomomo.taskNew());
		}
		while (!instances.isEmpty()) {
		    TaskBase target = instances.remove(0);
		    target.taskDelete();
		}
		
		for (int i = 0; i < 10; i++) {
			instances.add(TaskItemPigeon.taskNew());
		}
		while (!instances.isEmpty()) {
		    TaskBase target = instances.remove(0);
		    target.taskDelete();
		}
		
		
		
		
		
	}
	
	/**
	 * Stops music, logs pool counts in debug builds, empties both task lists, and schedules
	 * texture release.
	 */
	@Override
	public void endScene() {
		
		// res BGM停止
		BgmUtil.bgm_stop();

		// Pool usage counts are only logged in debuggable builds.
		if (GameActivity.isDebuggable()) {
			GraphicUtil.log_ObjectCount();
			TaskEffExJump.log_ObjectCount();
			TaskEffFloor.log_ObjectCount();
			TaskEffGetItem.log_ObjectCount();
			TaskEffHeart.log_ObjectCount();
			TaskEffPigeon.log_ObjectCount();
			TaskFloorCloud.log_ObjectCount();
			TaskFloorGravure.log_ObjectCount();
			TaskFloorMove.log_ObjectCount();
			TaskFloorNormal.log_ObjectCount();
			TaskFloorShootingstar.log_ObjectCount();
			TaskFloorSpring.log_ObjectCount();
			TaskItemBomb.log_ObjectCount();
			TaskItemDiamond.log_ObjectCount();
			TaskItemDomomo.log_ObjectCount();
			TaskItemPigeon.log_ObjectCount();
		}

		GameContext context = GameContext.getInstance();
		
		// Taskを削除
		context.getTaskList().clear();
		// Both lists are cleared, so the next startScene begins with no floors, items or effects
		// left over.
		context.getTaskEffect().clear();
		
		// テクスチャを解放するコールバック登録
		context.releaseTextureScene = this;
		
		// GC
		System.gc();
	}
	
	/**
	 * Must run before the first move; the intro's end check reads the altitude reset here.
	 */
	public void init() {
		// Altitude: renew.
		GameContext.getInstance().setAltitude(0);
		
		// STATE
		nowState = State.STEP_FI;
		isState_STEP_IN = false;
		

		// BG
		StageBackground.getInstance().init();
		
		// フェード
		fade_alpha = 1;
		
		// 入場
		m_in_step = 0;
		// The intro group starts at x 160, y 480, and step 0 raises it 4 units per frame to 384,
		// which takes 24 frames.
		m_in_pos_x = 160;
		m_in_pos_y = 480;
		m_in_offsetSuumo = -10;
		m_in_cntOld = m_in_cnt = 0;
		m_in_cntShake = 0;
		m_in_shake = 0;
		m_in_shakeAdd = 0.2f;
		m_in_posCOffset = 0;
		// Left and right start idle and the center slot starts holding.
		m_in_graph[0] = DOMOMO_IDLE;
		m_in_graph[1] = DOMOMO_HOLD;
		m_in_graph[2] = DOMOMO_IDLE;
		
		// cd
		m_cd_alp = 1;
		m_cd_scl = 1;
		m_cd_num = 3;
		m_cd_step = 0;
		
		// Pause画面の初期化
		ScenePause.getInstance().init();
		
		// Result画面の初期化
		SceneResult.getInstance().init();
		
		// コックピットが表示された場合、... 終了状態に戻す
		TaskCockpit.toModeClose();
		
		// The player name is requested again on every init.
		GameContext.getInstance().setPlayerName(GarbevanUtil.getUserNameRequest());

		
		// BGM 再生位置を初期化
		BgmUtil.set_bgm(1);
		
		// FloorCreater 初期化
		TaskCreater.getInstance().FloorCreaterInit();
		
		// プレイヤーの生成
		Player player = GameContext.getInstance().getTaskPlayer();
		// An existing player is reset in place with initPlayer; a new Player is made only on the
		// first run.
		if (player != null) {
			GameContext.getInstance().getTaskPlayer().initPlayer();
		} else if (player == null) {

			GameContext.getInstance().setTaskPlayer(new Player());
		}
		
		
		
		
	}
	
	@Override
	public void move() {
		// move bails out while another scene is current or while loading is still running, so
		// nothing advances then.
		GameContext context = GameContext.getInstance();
		
		// 現在が表示中シーン以外は処理しない
		if (this != context.getCurrentScene()) {
			return;
		}
		
		if (!GameContext.getInstance().taskLoading.isEnd()) {
			return;
		}
		
		// Cockpit: move trigger.
		TaskCockpit.s_move();
		// res Play BGM
		BgmUtil.bgm_play();
		
		
		// フェードイン
		this.move_FADE_IN();
		// STEP入場
		this.move_STEP_IN();
		// カウントダウン
		this.move_CountDown();
		
		switch(nowState){
		
		case STEP_FI:
			break;
			
		case STEP_IN:
			
			break;
			
		// Floors, items, effects and the player move only in this branch; before the intro hands
		// over, the level is frozen.
		case STEP_MAIN:
		default:
			// 透明度を使用している場合がある。
			player = context.getTaskPlayer();
			// The player's alpha is forced back to 1 every frame in case something lowered it.
			player.setM_alpha(1.0f);
			
			long t01 = System.currentTimeMillis();

			TaskCreater FloorCreater = TaskCreater.getInstance();
			
			// Floor: create next.
			FloorCreater.FloorCreaterMove();
			
			long t02 = System.currentTimeMillis();
			
			
			// 床、アイテムの Move処理
			for (TaskBase task : context.getTaskList()) {
				// Null entries in the task list are skipped.
				if (task != null) task.move();
			}
			
			
			// エフェクトの Move処理
			for (TaskBase taskEff : context.getTaskEffect()) {
			    if(taskEff != null){
					for (int i = 0; i < 1; i++) {
						taskEff.move();
					}
			    }
			}
			
			
			//  Playerの Move処理
			player.move();
			
			long t03 = System.currentTimeMillis();
			
			// マップの作成
			FloorCreater.TaskCreaterTerm();
			
			long t04 = System.currentTimeMillis();
			
			if (GameActivity.isDebuggable()) {
				long s_t02 = t02 - t01;
				long s_t03 = t03 - t02;
				long s_t04 = t04 - t03;
			}
			
			// The frame counter advances only while play is running, not during the fade or intro.
			context.setM_frame(context.getM_frame() + 1);
			break;

		}
		
		
	    // The background moves every frame after loading, in every state.
	    StageBackground.getInstance().move();
		
		
		
		
	}

	/**
	 * draw calls this at the start of every frame, passing the pause, result, game, background and
	 * planet image lists to GraphicUtil.loadTexture.
	 */
	public static void loadTextures(GL10 gl) {
		// ポーズ画面の画像読み込み
		for (String resID : ScenePause.imageResIdList) {
			GraphicUtil.loadTexture(gl, resID);
		}

		// リザルト画面の画像読み込み
		for (String resID : SceneResult.imageResIdList) {
			GraphicUtil.loadTexture(gl, resID);
		}
		
		// ゲーム画面の画像読み込み
		for (String resID : imageResIdList) {
			GraphicUtil.loadTexture(gl, resID);
		}
		
		for (String resID : StageBackground.imageResIdList) {
			GraphicUtil.loadTexture(gl, resID);
		}
		
		for (String resID : ScenePlanet.imageResIdList) {
			GraphicUtil.loadTexture(gl, resID);
		}
	}

	/**
	 * Called through the context after endScene registers this scene, because releasing needs a
	 * GL10 that endScene doesn't have.
	 */
	@Override
	public void releaseTexture(GL10 gl) {
		// ポーズ画面の画像解放
		for (String resID : ScenePause.imageResIdList) {
			GraphicUtil.releaseTexture(resID);
		}

		// リザルト画面の画像解放
		for (String resID : SceneResult.imageResIdList) {
			GraphicUtil.releaseTexture(resID);
		}
		
		// ゲーム画面の画像解放
		for (String resID : imageResIdList) {
			GraphicUtil.releaseTexture(resID);
		}
		
		// 背景の画像解放
		for (String resID : StageBackground.imageResIdList) {
			GraphicUtil.releaseTexture(resID);
		}
	}

	
	/**
	 * One try wraps the whole frame, so any exception is logged and the rest of that frame is
	 * skipped.
	 */
	@Override
	public void draw(GL10 gl) {

		try {
			loadTextures(gl);
			
			// 背景
			StageBackground.getInstance().draw(gl);
			
			// The intro group is drawn after the background and under the floors, effects and
			// player.
			draw_STEP_IN(gl);
			
			try {
				m_zOrderTopList.clear();
				
				GameContext context = GameContext.getInstance();
				
				// 床やアイテムの 表示処理
				for (TaskBase task : context.getTaskList()) {
					// Only tasks whose status is 1 are drawn. A DEFAULT task is drawn only here; a
					// TOP task is only queued for draw_ZOrderTop; a task with any other z-order
					// gets both calls.
					if(task.getTaskStatus() == 1){
						if (TaskBase.Z_ORDER.DEFAULT != task.getZorder()) {
							m_zOrderTopList.add(task);
						}
						if (TaskBase.Z_ORDER.TOP != task.getZorder()) {
							task.draw(gl);
						}
					}
				}

				// エフェクトの 表示処理
				for (TaskBase taskEff : context.getTaskEffect()) {
				    // Effects get the same two-pass split as tasks, but with a null check instead
				    // of a status check.
				    if(taskEff != null){
				    	if (TaskBase.Z_ORDER.DEFAULT != taskEff.getZorder()) {
				    		m_zOrderTopList.add(taskEff);
				    	}
				    	if (TaskBase.Z_ORDER.TOP != taskEff.getZorder()) {
				    		taskEff.draw(gl);
				    	}
				    }
				}
				
				// プレイヤーの表示処理
				if (context.getTaskPlayer() != null) {
					context.getTaskPlayer().draw(gl);
				}
				
				// This pass runs after the player, so queued tasks appear above it.
				for (TaskBase task :m_zOrderTopList) {
					task.draw_ZOrderTop(gl);
				}
			} finally {
				// Clearing in finally keeps no task references once drawing fails.
				m_zOrderTopList.clear();
			}
			
			// カウントダウン
			draw_CountDown(gl);
			
			// コックピット車
			TaskCockpit.drawCockpit(gl);
			
			// フェードイン
			this.draw_FADE_IN(gl);
		} catch (Exception e) {
			// 描画中の例外はログに記録する
			Log.e("SceneGame", "draw failed", e);
		}
	}
	
	
	/**
	 * Step 0 raises the group to 384; step 1 runs a 240-frame timeline; step 2 keeps the shake
	 * going until the player's altitude passes 480.
	 */
	private void move_STEP_IN() {
		if (!isState_STEP_IN) {
			return;
		}
		
		switch (m_in_step){
		case 0:
			m_in_pos_y -= 4;
			if (m_in_pos_y > 384) return;
			m_in_pos_y = 384;
			m_in_step ++;
			break;
		case 1:
			m_in_cntShake += 1;
			if (m_in_cntShake > CNT_SHAKE_MAX) {
				m_in_cntShake = 0;
				m_in_shakeAdd *= -1;
			}
			m_in_shake += m_in_shakeAdd;
			m_in_cnt += 1;
			// Above 60 frames, digit 3 appears and the left slot switches to UP; above 120, digit
			// 2 and the right slot; above 180, digit 1, the center slot, and the standing sprite
			// lifted to -24.
			if (m_in_cnt > 60) {
				if (m_in_cntOld <= 60) {
					m_cd_step = 1;
					m_cd_num = 3;
					SeUtil.se_play(1);
				}
				m_in_graph[0] = DOMOMO_UP;
			}
			if (m_in_cnt > 120) {
				if (m_in_cntOld <= 120) {
					m_cd_step = 1;
					m_cd_num = 2;
					SeUtil.se_play(1);
				}
				m_in_graph[2] = DOMOMO_UP;
			}
			if (m_in_cnt > 180) {
				if (m_in_cntOld <= 180) {
					m_cd_step = 1;
					m_cd_num = 1;
					SeUtil.se_play(1);
				}
				m_in_graph[1] = DOMOMO_UP;
				m_in_offsetSuumo = -24;
			}
			
			// From frame 211 all three hold and the group rises 1 unit per frame; m_in_posCOffset
			// falls in step so the TRACK sprite stays put.
			if (m_in_cnt > 210) {
				m_in_graph[0] = DOMOMO_HOLD;
				m_in_graph[1] = DOMOMO_HOLD;
				m_in_graph[2] = DOMOMO_HOLD;
				m_in_offsetSuumo = -10;
				m_in_pos_y -= 1;
				m_in_posCOffset -= 1;
			}
			
			
			// At frame 241 GO shows with sound 2, play starts and the cockpit opens; m_in_step
			// moves to 2, so this branch runs once and m_in_cntOld is not updated.
			if (m_in_cnt > 240) {
				if (m_in_cntOld <= 240) {
					m_cd_step = 1;
					m_cd_num = 0;
					SeUtil.se_play(2);
				}
				m_in_graph[0] = DOMOMO_UP;
				m_in_graph[1] = DOMOMO_UP;
				m_in_graph[2] = DOMOMO_UP;
				m_in_pos_y -= 1;
				m_in_step ++;
				nowState = State.STEP_MAIN;
				TaskCockpit.toModeOpening();
			}else{
				m_in_cntOld = m_in_cnt;
			}
			
			break;
		case 2:
			m_in_cntShake += 1;
			if (m_in_cntShake > CNT_SHAKE_MAX) {
				m_in_cntShake = 0;
				m_in_shakeAdd *= -1;
			}
			m_in_shake += m_in_shakeAdd;

			// 上昇して画面外に行ったら……
			if (GameContext.getInstance().getAltitude() > 480) {
				isState_STEP_IN = false;
			}
			
		}
		
		
	}
	
	/**
	 * Intro positions are shifted by the background scroll plus 90, so the group scrolls away with
	 * the stage once play starts.
	 */
	public void draw_STEP_IN(GL10 gl) {
		if (!isState_STEP_IN) {
			return;
		}
		
		float pos_y = m_in_pos_y + (StageBackground.getScroll() - (-90));
		
		TRACK.setPosX(m_in_pos_x);
		// The TRACK sprite shakes at half amplitude. With posCOffset subtracted, 10 frames past
		// 210 lower m_in_pos_y by 10 and add 10 back here, so its y stays still.
		TRACK.setPosY(pos_y - m_in_shake*0.5f - m_in_posCOffset);
		TRACK.drawSpriteI(gl, 1, 0, 0);
		
		for (int i = 0; i < 3; ++i) {
			float posDomomo_x = 0;
			float posDomomo_y = 0;
			
			switch(i){
			case 0:
				posDomomo_x = m_in_pos_x - 64;
				posDomomo_y = pos_y + m_in_shake;
				break;
			case 1:
				posDomomo_x = m_in_pos_x;
				posDomomo_y = pos_y + m_in_shake;
				break;
			case 2:
				posDomomo_x = m_in_pos_x + 64;
				posDomomo_y = pos_y + m_in_shake;
				break;
			}
			
			m_in_graph[i].setPosX(posDomomo_x);
			m_in_graph[i].setPosY(posDomomo_y);
			m_in_graph[i].drawSpriteI(gl, 1, 0, 0);
			
			// The standing sprite is drawn over the center slot only during steps 0 and 1, so it
			// is gone once play begins.
			if((m_in_step < 2) && (i == 1)){
				SUUMO_STAND.setPosX(m_in_pos_x);
				SUUMO_STAND.setPosY(m_in_offsetSuumo + pos_y + m_in_shake);
				SUUMO_STAND.drawSpriteI(gl, 1, 0, 0);
			}
			
			// A slot in the UP pose gets the raised-hand overlay; a slot in HOLD gets a hand
			// overlay 3 units up in the center or 4 units up on the sides.
			if(m_in_graph[i] == DOMOMO_UP){
				DOMOMO_UP_HAND.setPosX(posDomomo_x);
				DOMOMO_UP_HAND.setPosY(posDomomo_y);
				DOMOMO_UP_HAND.drawSpriteI(gl, 1, 0, 0);
			}
			
			if(i == 1){
				if(m_in_graph[i] == DOMOMO_HOLD){
					DOMOMO_HOLD_HAND.setPosX(posDomomo_x);
					DOMOMO_HOLD_HAND.setPosY(posDomomo_y - 3.0f);
					DOMOMO_HOLD_HAND.drawSpriteI(gl, 1, 0, 0);
				}
			}else{
				if(m_in_graph[i] == DOMOMO_HOLD){
					DOMOMO_HOLD_HAND_02.setPosX(posDomomo_x);
					DOMOMO_HOLD_HAND_02.setPosY(posDomomo_y - 4.0f);
					DOMOMO_HOLD_HAND_02.drawSpriteI(gl, 1, 0, 0);
				}
			}		
		}
	}
	
	/**
	 * Step 1 resets the scale to 1 and goes to grow, or to the GO fade when m_cd_num is 0.
	 */
	private void move_CountDown() {
		if (m_cd_step == 0) {
			return;
		}
		
		float sclAdd = 0.1f;
		float sclMin  = 0.8f;
		float sclMax  = 1.3f;
		
		switch (m_cd_step){
		case 1:
			m_cd_scl = 1;
			if (m_cd_num == 0) {
				m_cd_step = 4;
			} else {
				m_cd_step ++;
			}
			
			break;
		case 2:
			// Growth runs at 0.1 per frame: 1.1, 1.2, then clamps at 1.3 and starts shrinking.
			m_cd_scl += sclAdd;
			if (!(m_cd_scl < sclMax)) {
				m_cd_scl = sclMax;
				m_cd_step ++;
			}
			break;
		case 3:
			m_cd_scl -= sclAdd;
			// Once the scale reaches 0.8 it snaps back to 1 and goes to step 5, which has no case,
			// so the digit stays at full size until the next one.
			if (!(m_cd_scl > sclMin)) {
				m_cd_scl = 1;
				m_cd_step = 5;
			}
			break;
		case 4:
			// GO grows 0.005 and loses 0.013 alpha per frame, so from 1 it falls below zero after
			// about 77 frames and the countdown hides.
			m_cd_scl  += sclAdd * 0.05f;
			m_cd_alp   -= sclAdd * 0.13f;
			break;
		}
		
		if (m_cd_alp < 0) {
			m_cd_step = 0;
		}
	}
	
	/**
	 * Draws nothing while hidden; m_cd_alp only drops during GO, so digits 3 to 1 are drawn fully
	 * opaque.
	 */
	private void draw_CountDown(GL10 gl) {
		if (m_cd_step == 0) {
			return;
		}
		
		ItoAConv m_graphCnt = null;
		if (m_cd_num == 3) m_graphCnt = COUNT_3;
		if (m_cd_num == 2) m_graphCnt = COUNT_2;
		if (m_cd_num == 1) m_graphCnt = COUNT_1;
		if (m_cd_num == 0) m_graphCnt = COUNT_GO;
		
		if (m_graphCnt != null) {
			m_graphCnt.setScaleX(m_cd_scl);
			m_graphCnt.setScaleY(m_cd_scl);
			
			m_graphCnt.drawSpriteI(gl, m_cd_alp, 0, 0);
		}
	}
	
	
	private void move_FADE_IN() {
		if (State.STEP_FI == this.nowState) {
			// At 1/12 per frame the alpha goes below zero on about the 13th frame; it is then
			// clamped to 0 and the intro is started.
			fade_alpha -= 1.0f / FI_TIME;
			if (0.0f <= fade_alpha)
				return;
			fade_alpha = 0.0f;
			this.nowState = State.STEP_IN;
			this.isState_STEP_IN = true;
		}
	}
	
	/**
	 * The white overlay is drawn only during STEP_FI, on top of everything else in the frame.
	 */
	private void draw_FADE_IN(GL10 gl) {
		if (State.STEP_FI == this.nowState) {
			GraphicUtil.fadeWhite(gl, fade_alpha);
		}
	}
	
}
