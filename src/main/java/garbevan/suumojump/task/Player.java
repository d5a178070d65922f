/*
 * Runs the player character of a vertical jumping game. Each frame, move() first checks contact
 * with items, then advances a jump, fall and landing state machine, applies gravity and
 * tilt-driven sideways motion, and watches for falling off the bottom. draw() renders the current
 * sprite with horizontal wrap-around. suumoItem() always runs before suumoJump() and can start a
 * star-capture sequence (m_stepDomomo); suumoJump() is skipped while that sequence runs. Vertical
 * speed lives in jump, and above y 480 the shared GameContext altitude grows instead of y, so the
 * world scrolls. Death and challenge clear are driven by m_step, which ends by opening the result
 * scene.
 */
package garbevan.suumojump.task;

import android.graphics.PointF;

import javax.microedition.khronos.opengles.GL10;

import garbevan.suumojump.GameContext;
import garbevan.suumojump.scene.SceneResult;
import garbevan.suumojump.util.GraphicUtil;
import garbevan.suumojump.util.ItoAConv;
import garbevan.suumojump.util.SeUtil;
import garbevan.suumojump.util.SensorUtil;

/**
 * Coordinates here keep x within -320..320 on a 640-wide wrapped field, and y grows while jumping
 * upward; a y below 0 counts as falling out.
 */
public class Player extends TaskBase {

	// ﾌﾟﾚｲﾔｰﾃｸｽﾁｬｰ(横)
	private static final ItoAConv GAMECHARA_JUMP =
			ItoAConv.createForA(GraphicUtil.TD.gamechara_hd(), 0.00f, 0.00f, 0.25f, 0.25f);
	/**
	 * Every pose is cut from the texture returned by the same gamechara_hd() call, using fractions
	 * in steps of 0.25.
	 */
	private static final ItoAConv GAMECHARA_DOWN =
			ItoAConv.createForA(GraphicUtil.TD.gamechara_hd(), 0.25f, 0.00f, 0.50f, 0.25f);
	private static final ItoAConv GAMECHARA_STAND =
			ItoAConv.createForA(GraphicUtil.TD.gamechara_hd(), 0.50f, 0.00f, 0.75f, 0.25f);
	private static final ItoAConv GAMECHARA_SQUAT =
			ItoAConv.createForA(GraphicUtil.TD.gamechara_hd(), 0.75f, 0.00f, 1.00f, 0.25f);
	// ﾌﾟﾚｲﾔｰﾃｸｽﾁｬｰ
	private static final ItoAConv GAMECHARA_SPRING_JUMP =
			ItoAConv.createForA(GraphicUtil.TD.gamechara_hd(), 0.00f, 0.25f, 0.25f, 0.50f);
	private static final ItoAConv GAMECHARA_PIGEON_JUMP =
			ItoAConv.createForA(GraphicUtil.TD.gamechara_hd(), 0.25f, 0.25f, 0.50f, 0.50f);
	private static final ItoAConv GAMECHARA_GRAVURE_JUMP =
			ItoAConv.createForA(GraphicUtil.TD.gamechara_hd(), 0.75f, 0.25f, 1.00f, 0.50f);
	private static final ItoAConv GAMECHARA_HOLD_UP =
			ItoAConv.createForA(GraphicUtil.TD.gamechara_hd(), 0.00f, 0.50f, 0.25f, 0.75f);
	// ﾌﾟﾚｲﾔｰﾃｸｽﾁｬｰ（特殊処理）
	private static final ItoAConv GAMECHARA_DEATH_FALL =
			ItoAConv.createForA(GraphicUtil.TD.gamechara_hd(), 0.50f, 0.50f, 0.75f, 0.75f);
	private static final ItoAConv GAMECHARA_DEATH_UP =
			ItoAConv.createForA(GraphicUtil.TD.gamechara_hd(), 0.75f, 0.50f, 1.00f, 0.75f);
	// ﾌﾟﾚｲﾔｰﾃｸｽﾁｬｰ（発熱）
	private static final ItoAConv GAMECHARA_SICK_STAND =
			ItoAConv.createForA(GraphicUtil.TD.gamechara_hd(), 0.00f, 0.75f, 0.25f, 1.00f);
	private static final ItoAConv GAMECHARA_SICK_SQUAT =
			ItoAConv.createForA(GraphicUtil.TD.gamechara_hd(), 0.25f, 0.75f, 0.50f, 1.00f);
	private static final ItoAConv GAMECHARA_SICK_JUMP =
			ItoAConv.createForA(GraphicUtil.TD.gamechara_hd(), 0.50f, 0.75f, 0.75f, 1.00f);

	/**
	 * Sprite drawn this frame; several handlers reassign it, so the last assignment in a frame
	 * wins.
	 */
	private ItoAConv player = null;//ﾌﾟﾚｲﾔｰﾃｸｽﾁｬｰ

	//ﾌﾟﾚｲﾔｰが接地している床
	private TaskFloor pFloor = null;
	/**
	 * Item currently in use (the star being entered or the pigeon being ridden). It is taken on
	 * contact only when empty, and cleared when that sequence ends, a gem is picked up or an NG
	 * item hits.
	 */
	private TaskItem pItem = null;
	/**
	 * Created and loaded when constructed; sounds themselves are played through the static
	 * SeUtil.se_play.
	 */
	private SeUtil se = null;

	/**
	 * A normal launch of 24 loses 0.8 per frame, already once on the launch frame, so it climbs
	 * 23.2, 22.4, ... and tops out after 30 frames about 348 units up.
	 */
	private static final float GRAVITY = 0.8f;	//重力加速度
	/**
	 * Caps the per-frame sideways step from tilt in both directions.
	 */
	private static final float FALL_MAX = 20f;
	/**
	 * Three times stronger under DEBUG_STRONG.
	 */
	private static final float JUMP_POWER = GameContext.DEBUG_STRONG() ? 72f : 24f * 1.0f;		//ﾌﾟﾚｲﾔｰのｼﾞｬﾝﾌﾟ力
	private static final float SPRING_JUMP_POWER = 38f;
	private static final float GRAVURE_JUMP_POWER = 44f;
	private static final float DOMOMO_JUMP_POWER = 64f;
	private static final float PIGEON_POWER = 28f;
	/**
	 * cntFly count after which the pigeon lets go.
	 */
	private static final float PIGEON_TIME = 200;
	/**
	 * Counter limit for each star-capture step: step 1 adds 2 per frame so it lasts 8 frames,
	 * while steps 2 and 3 add 1 and last 16.
	 */
	private static final float DOMOMO_HOLD_TIME = 16f;

	/**
	 * Evaluates to 3: landing states show the squat sprite once the counter passes 1.5 (count 2)
	 * and relaunch once it passes 3 (count 4).
	 */
	private static final float SQUAT_TIME = Math.max( 3 / 1.0f , 2); 		//しゃがみ時間F値（1/60）単位
	/**
	 * Starting sideways step of a gravure jump; its sign flips every 11 frames.
	 */
	private static final float GRAVURE_SHAKE = 6f;	//横移動の分散値

	/**
	 * Replaced with a new object by initPlayer; getPlayerPos hands out this object itself.
	 */
	private PointF playerPos;		//ﾌﾟﾚｲﾔｰの座標

	private TaskEffGetItem getItem;//アイテムゲットエフェクト
	private TaskEffExJump exJump;
	/**
	 * Altitude / 10 taken when the player falls out or hits an NG item, then halved when passed to
	 * the result scene.
	 */
	private Long nowScore;
	private TaskEffHeart effheart;					//ハート
	private TaskEffFloor effFloor;							//落下エフェクト
	private TaskEffDeath effDeath;							//死亡エフェクト

	private float angle = 0f; //表示角度
	private float m_alpha = 0f; //α値
	private int gravure = 0; //gravureｽﾃｯﾌﾟ
	/**
	 * Remaining chained gravure jumps: a gravure landing sets 2, each following plain landing
	 * spends one, and spring, pigeon and star jumps reset it to 0.
	 */
	private int gravure_jump_limit = 0;
	/**
	 * Frames spent riding the pigeon; reset on release and by initPlayer.
	 */
	private float cntFly = 0;//ﾊﾄﾞｼｭｰﾀｰが飛んでいる時間をｶｳﾝﾄする

	/**
	 * Vertical velocity per frame: positive rises, negative falls.
	 */
	private float jump = JUMP_POWER;		//ｼﾞｬﾝﾌﾟ力
	/**
	 * Picks the launch STATE_JUMP_INIT performs: 0 normal or gravure chain, 1 spring, 2 pigeon, 3
	 * gravure, 4 star. Any other value only resets jump and stays in STATE_JUMP_INIT.
	 */
	private int jump_state = 0;		//空中の状態
	/**
	 * Frames spent standing on a floor; reset by STATE_LANDING_INIT.
	 */
	private int m_cntSquat = 0;
	private float m_cntVecXGravure = 0;
	private float m_cntDomomo = 0;
	/**
	 * Star-capture step: 0 idle, 1 pull toward the star, 2 sink, 3 ride the star, 4 launch. While
	 * it is nonzero, move() skips suumoJump and item reactions are ignored.
	 */
	private int m_stepDomomo = 0;
	private int floorposX = 0;
	private int floorposY = 0;
	/**
	 * While true, dropping below y 0 does not kill and the challenge-clear check is skipped. It is
	 * set during star capture and the pigeon's first frames, and cleared on a star launch, a
	 * pigeon release or the end of a star jump's rise.
	 */
	private boolean deathEvacFlag = false;
	/**
	 * Gems collected; mirrored into GameContext and passed to the result scene.
	 */
	private int m_numDiamond = 0;
	/**
	 * Play step: 0 normal play, 1 drop after an NG hit, 2 death scroll-out, 3 challenge clear.
	 */
	private int m_step = 0;
	/**
	 * Sub-step of m_step 2: 0 setup, 3 scroll up to 950, 1 clear tasks and drop below -100, 2 show
	 * the result.
	 */
	private int m_step_death = 0;

	public void setM_alpha(float m_alpha) {
		this.m_alpha = m_alpha;
	}

	/**
	 * Cleared at the start of each play frame in move() and raised again by the special-jump
	 * handlers, so it reflects only the current frame.
	 */
	private boolean m_flgExJump = false;	//このフラグが立っているときにはエクストラジャンプが可能。

	public boolean isM_flgExJump() {
		return m_flgExJump;
	}

	/**
	 * Sign is chosen from the tilt when landing on a spring; it decays by 0.8 per frame once the
	 * angle passes 315.
	 */
	private float m_rotAdd = 0f; /* ばねジャンプの回転角の変動 */

	private static final float SPRING_ROT_ADD = 10f; /* ばねジャンプの回転角の変動量*/

	private static final float GRAVURE_SHAKE_NUM = 10f;

	/**
	 * Scratch vector: the per-frame pull toward the star in capture step 1, and the death scroll
	 * speed (20, doubled to 40 per frame).
	 */
	private PointF m_vec = new PointF(0, 0);
	/**
	 * Current sideways gravure step, either +6 or -6.
	 */
	private float m_vecXGravure = 0;

	/**
	 * Ring buffer of the last six tilt x readings; oldAccCnt is the next slot to overwrite.
	 */
	private float[] oldAcc = { 0, 0, 0, 0, 0, 0 };
	private int oldAccCnt = 0;
	private int azmuth;

	/** ﾌﾟﾚがとる状態ﾘｽｯﾄ */
	public enum STATE_PLAYER {
		STATE_BEGIN, //初期状態
		STATE_JUMP_INIT, //ｼﾞｬﾝﾌﾟ初期化
		STATE_JUMP_NORMAL, // ﾉｰﾏﾙｼﾞｬﾝﾌﾟ
		STATE_JUMP_SPRING, // ﾊﾞﾈｼﾞｬﾝﾌﾟ
		STATE_JUMP_PIGEON, // ﾊﾄﾞｼｭ
		STATE_JUMP_GRAVURE, // ｸﾞﾗﾋﾞｭｰﾙ
		STATE_JUMP_DOMOMO, // ﾄﾞﾓﾓ
		/**
		 * Entered when upward velocity turns negative; it drops the floor and falls through into
		 * STATE_DOWN_01 in the same frame.
		 */
		STATE_DOWN_INIT,
		STATE_DOWN_01,
		STATE_LANDING_INIT, // 着陸時初期化
		STATE_LANDING_NORMAL, // 通常着陸
		STATE_LANDING_MOVE,
		STATE_LANDING_SPRING, // ばねに着陸
		STATE_LANDING_PIGEON, // ハトに着陸
		STATE_LANDING_SHOOTINGSTAR, // ｼｭｰﾃｨﾝｸﾞｽﾀｰ
		STATE_LANDING_GRAVURE, // ｸﾞﾗﾋﾞｭｰﾙ着陸
		/**
		 * Reached on the landing after a challenge clear; gravity is not applied here and sideways
		 * motion is zeroed, so the player holds still.
		 */
		STATE_CHALLENGE_FINISH, // チャレンジクリア時
	}
	private STATE_PLAYER m_state;

	@Override
	public void taskDelete() {
	}

	/**
	 * Starts the run already in a star jump (power 64) from y 200 with altitude -180, so the first
	 * rise needs no floor.
	 */
	public Player() {
		GameContext context = GameContext.getInstance();

		this.se = new SeUtil(context.getCon());
		this.se.se_load();

		m_state = STATE_PLAYER.STATE_JUMP_DOMOMO;

		this.player = GAMECHARA_HOLD_UP;

		this.jump = DOMOMO_JUMP_POWER;		//ｼﾞｬﾝﾌﾟ力
		this.playerPos = new PointF(0, 200);
		this.floorposY = 700;
		this.m_numDiamond = 0;
		GameContext.getInstance().setAltitude(-180);
		GameContext.getInstance().setNum_of_jewel(0);
		this.m_alpha = 0f; //α値
		this.m_step = 0;
		this.m_step_death = 0;
		this.m_vecXGravure = GRAVURE_SHAKE;

		context.setChallengeClear(false);
		oldAccCnt = 0;
		for (int i = 0; i < oldAcc.length; i++) {
			oldAcc[i] = 0;
		}
	}

	/**
	 * 再初期化用
	 */
	public void initPlayer() {
		// Repeats the constructor's reset so this instance can be reused, and also zeroes cntFly.
		GameContext context = GameContext.getInstance();
		this.se = new SeUtil(context.getCon());
		this.se.se_load();

		m_state = STATE_PLAYER.STATE_JUMP_DOMOMO;

		this.player = GAMECHARA_HOLD_UP;

		this.jump = DOMOMO_JUMP_POWER;		//ｼﾞｬﾝﾌﾟ力
		this.playerPos = new PointF(0, 200);
		this.floorposY = 700;
		this.m_numDiamond = 0;
		GameContext.getInstance().setAltitude(-180);
		GameContext.getInstance().setNum_of_jewel(0);
		this.m_alpha = 0f; //α値
		this.m_step = 0;
		this.m_step_death = 0;
		this.m_vecXGravure = GRAVURE_SHAKE;

		context.setChallengeClear(false);
		oldAccCnt = 0;
		for (int i = 0; i < oldAcc.length; i++) {
			oldAcc[i] = 0;
		}
		this.cntFly = 0;

	}

	/**
	 * Called once per frame and dispatches on m_step; the horizontal wrap at the end runs after
	 * whichever step ran.
	 */
	@Override
	public void move() {
		GameContext context = GameContext.getInstance();
		try {

			switch (this.m_step) {
			case 0:
				// Reset here so that only this frame's special-jump handlers can raise it again.
				this.m_flgExJump = false;

				suumoItem();
				// Runs once with i = 0; i only offsets the frame count that paces trail effects.
				for (int i = 0; i < 1; i++) {
					// suumoItem may have just ended a star capture, and in that case the pending
					// star launch runs in this same call.
					if (this.m_stepDomomo == 0) {
						suumoJump(i);
					}
				}
				// 床より下に落ちた場合は動きを止め、ゲームオーバーさせる
				if (0 > this.playerPos.y && !this.deathEvacFlag && STATE_PLAYER.STATE_JUMP_DOMOMO != m_state && !(STATE_PLAYER.STATE_JUMP_INIT == this.m_state && 4 == this.jump_state)) {
					// Reached only when y is below 0 and no exemption holds: deathEvacFlag, a
					// running star jump, or a star launch pending in STATE_JUMP_INIT with
					// jump_state 4. Debug mode relaunches with a normal jump instead of dying.
					if (GameContext.DEBUG_NO_MISS()) {
						this.m_state = STATE_PLAYER.STATE_JUMP_NORMAL;
						jump = (JUMP_POWER * 1);
						break;
					}
					// Example: altitude 50000 gives nowScore 5000, and the result scene later
					// receives 2500.
					this.m_step = 2; // 死亡演出へ
					// 落ちたときのスコア
					this.nowScore = (long) (context.getAltitude() / 10f);
					// 落下したときのＳＥ
					SeUtil.se_play(12);
				}

				// Checked after the fall test, so a clear in the same frame overrides m_step 2
				// with 3.
				if (context.isChallengeClear()) {
					this.m_step = 3;
				}
				break;

			// 死亡時処理(上昇＞下降)
			case 1:
				// 上昇
				if (this.playerPos.y > 0) {
					// Entered from an NG-item hit. The player drops 12 per frame with the rising
					// death sprite while y is above 0, then switches to the falling sprite and
					// sound and starts the scroll-out next frame.
					this.player = GAMECHARA_DEATH_UP;
				} else {
					// 下降
					this.player = GAMECHARA_DEATH_FALL;
					SeUtil.se_play(12);
					this.m_step++;
				}
				this.playerPos.y -= 12;
				break;

			// 死亡時の演出(全タスクがすべて下に移動する)
			case 2:
				switch (this.m_step_death) {
				case 0:
					// Goes to sub-step 3 first, so the scroll-up runs before the task lists are
					// cleared.
					TaskCockpit.toModeClose();
					this.m_step_death = 3;
					this.m_vec.y = 20;
					break;

				case 1:
					// Both shared task lists are emptied on every frame of this sub-step while the
					// player drops 12 per frame past -100.
					context.getTaskList().clear();
					context.getTaskEffect().clear();
					playerPos.y -= 12;
					if (-100 > this.playerPos.y) {
						this.m_step_death++;
					}
					break;

				case 2:
					// Passes half of nowScore together with the gem count.
					SceneResult.getInstance().toModeOpening(this.nowScore / 2, this.m_numDiamond);
					break;

				case 3:
					// プレイヤーと全タスクを下に移動させる
					this.playerPos.y += this.m_vec.y * 2;
					// Velocity 20 is doubled, so the player and every task climb 40 per frame;
					// starting from y 0 the player reaches the 950 clamp after 24 frames.
					PointF floorPOS;
					for (TaskBase tast : context.getTaskList()) {
						floorPOS = tast.getPos();
						floorPOS.y += this.m_vec.y * 2;
						tast.setPos(floorPOS);
					}
					if (950 <= this.playerPos.y) {
						this.playerPos.y = 950;
						this.m_step_death = 1;
					}
					break;
				}
				break;

			case 3:
				// 遷移
				TaskCockpit.toModeClose();
				// A cleared challenge reports a fixed score of 10000.
				SceneResult.getInstance().toModeOpening(10000, this.m_numDiamond);
				break;
			}

			// 画面外に抜けたときは反対側へ移す
			if (320 < this.playerPos.x) this.playerPos.x = -320;
			// Together with the line above, wraps x across the field: past 320 it reappears at
			// -320, below -320 at 320.
			if (-320 > this.playerPos.x) this.playerPos.x = 320;
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Draws the sprite, then a second copy shifted by 640 when half the sprite width pokes past an
	 * edge, so it shows on both sides before the wrap. Example: x 300 with half width 40 reaches
	 * 340 > 320, so a copy is drawn at -340.
	 */
	@Override
	public void draw(GL10 gl) {
		player.drawSpriteA(gl, this.angle, m_alpha, this.playerPos.x, this.playerPos.y);
		// 画面の半分以上に達してサイドワープ直前のｷｬﾗを表示
		float a = 640 / 2f;
		float w = player.calSpriteWidth() / 2f;

		if (0 < this.playerPos.x && a < this.playerPos.x + w) {
			float n = this.playerPos.x + -a * 2f;
			player.drawSpriteA(gl, this.angle, m_alpha, n, this.playerPos.y);
		}
		if (0 > this.playerPos.x && -a > this.playerPos.x - w) {
			float n = this.playerPos.x + a * 2f;
			player.drawSpriteA(gl, this.angle, m_alpha, n, this.playerPos.y);
		}
		drawFloor(gl);
	}

	public void drawFloor(GL10 gl) {
	}

	//　ｱｲﾃﾑとの当たり判定。
	public void suumoItem() {
		// Finds at most one touched item and reacts by its kind (1 star, 2 pigeon, 3 gem, 4 NG)
		// unless a star capture is running, then advances the star-capture steps.
		GameContext context = GameContext.getInstance();
		int hititem = 0;
		TaskItem hitTaslItem = null;
		// Only tasks with task status 1 and task kind 1 count. Used items are skipped: a released
		// pigeon (status 2), an entered star (status 4) and a collected gem (status 1), all
		// statuses this class sets.
		for (TaskBase task : context.getTaskList()) {

			// アクティブ状態のアイテムのみを当たり判定する
			if (1 != task.getTaskStatus() || 1 != task.getTaksKind() ||
					(2 == task.getKind() && 2 == task.getItemStatus()) ||
					(1 == task.getKind() && 4 == task.getItemStatus()) ||
					(3 == task.getKind() && (1 == task.getItemStatus() || 2 == task.getTaskStatus())))
				continue;

			PointF itemPOS = task.getPos();

			// The second pass tests a copy shifted 640 toward the other side. Example: item at 300
			// and player at -310 give a copy at -340, 30 away and inside the 64 box.
			for (int i = 0; i < 2; i++) {
				float ntemPosX = itemPOS.x;

				if (i > 0) {
					if (0 < ntemPosX) ntemPosX -= 640f;
					else ntemPosX += 640f;
				}
				//画面の左右ループを考慮した当たり判定
				if (this.playerPos.x < ntemPosX + 64 && this.playerPos.x > ntemPosX - 64 &&
						this.playerPos.y < itemPOS.y + 64 && this.playerPos.y > itemPOS.y - 64) {
					hititem = task.getKind();
					hitTaslItem = (TaskItem) task;
					// pItem is taken only when empty, so a star or pigeon already in use is not
					// replaced by a new contact.
					if (null == this.pItem || 0 == hititem) this.pItem = (TaskItem) task;
					break;
				}
			}
			// Stops at the first item touched.
			if (null != hitTaslItem) break;
		}

		if (0 == m_stepDomomo) {
			switch (hititem) {
			case 1://スターアイテムとの接触
				// During a pigeon ride, touching a star only resets the capture counters.
				if (m_state != STATE_PLAYER.STATE_JUMP_PIGEON) {
					this.m_stepDomomo++;
					// Zero velocity halts the jump while the capture pulls the player in.
					this.jump = 0;

				} else {
					this.m_cntDomomo = 0;
					this.m_stepDomomo = 0;
				}
				break;

			case 2://ハトとの接触
				if (m_state != STATE_PLAYER.STATE_JUMP_PIGEON) {
					// The pigeon ride begins on the next suumoJump through jump_state 2.
					m_state = STATE_PLAYER.STATE_JUMP_INIT;
					jump_state = 2;
				}
				break;

			case 3:
				//gemのあたり判定後処理
				getItem = TaskEffGetItem.taskNew(this.playerPos, context.getAltitude());
				context.getTaskEffect().add(getItem);
				m_numDiamond++;
				context.setNum_of_jewel(this.m_numDiamond);
				SeUtil.se_play(7);
				// Status 1 marks the gem collected, so the filter above skips it from now on.
				hitTaslItem.setItemStatus(1);
				if (this.pItem == hitTaslItem) this.pItem = null;
				break;

			case 4:
				// NGアイテムとの接触でゲームオーバー
				SeUtil.se_play(13);
				this.nowScore = (long) (context.getAltitude() / 10f);
				//あたり判定後即割れる処理
				effDeath = TaskEffDeath.taskNew(playerPos, context.getAltitude(), 0);
				context.getTaskEffect().add(this.effDeath);
				effDeath = TaskEffDeath.taskNew(this.playerPos, context.getAltitude(), 1);
				context.getTaskEffect().add(this.effDeath);
				// m_step moves from 0 to 1, starting the NG death drop in move().
				this.m_step++;
				m_state = STATE_PLAYER.STATE_DOWN_INIT;
				this.pItem = null;
				break;
			}
		}

		//ﾄﾞﾓﾓ状態の時に特殊処理を行う。
		switch (this.m_stepDomomo) {

		//ﾄﾞﾓﾓ処理なし
		case 0:
			this.m_cntDomomo = 0;
			break;

		//星に吸い込まれるための移動（星に飛び移る瞬間の処理）
		case 1:
			// Falling out is ignored while the capture runs.
			deathEvacFlag = true;
			player = GAMECHARA_STAND;
			// Closes 1/5 of the remaining gap each frame, taking the shorter way round the wrap
			// toward the star's y + 48. Example: player 300 and star -300 give span -600, which
			// becomes 40, so the player moves 8 right.
			for (int i = 0; i < 1; i++) {
				// プレイヤーとpItemのX軸距離
				float span = this.pItem.getPos().x - this.playerPos.x;
				// 距離が320px以上あったら離れすぎなので逆回りの距離をとる
				if (320 < Math.abs(span)) {
					// プレイヤーがプラス側にいたら+640、マイナス側に居たら-640
					if (0 < this.playerPos.x) span += 640;
					else span -= 640;
				}
				// プレイヤーのX軸にspanを1/5の割合で足す
				this.m_vec.x = span * 0.2f;
				// プレイヤーのY軸に星との距離を1/5の割合で足す
				this.m_vec.y = (pItem.getPos().y + 48 - this.playerPos.y) * 0.2f;
				this.playerPos.x += this.m_vec.x;
				this.playerPos.y += this.m_vec.y;
			}

			// The counter rises 2 per frame, so this step ends after 8 frames and goes straight to
			// step 3.
			this.m_cntDomomo += 1.0f;
			this.pItem.setItemStatus(2);
			this.m_cntDomomo += 1.0f;

			if (DOMOMO_HOLD_TIME <= m_cntDomomo) {
				this.m_cntDomomo = 0;
				this.m_stepDomomo = 3;
				this.m_rotAdd = 0f;
				this.angle = 0f;
			}
			break;

		//星に吸い込まれる寸前
		case 2:
			// Sinks 6 per frame for 16 frames before step 3.
			this.playerPos.y -= 6;

			this.pItem.setItemStatus(2);
			this.m_cntDomomo += 1.0f;

			if (DOMOMO_HOLD_TIME <= m_cntDomomo) {
				this.m_cntDomomo = 0;
				this.m_stepDomomo++;
			}
			break;

		//ｸﾘｽﾀﾙの中に入る寸前
		case 3:
			// The player is pinned to the star while both descend 4 per frame for 16 frames.
			this.playerPos.x = this.pItem.getPos().x;
			this.playerPos.y = this.pItem.getPos().y;
			this.pItem.getPos().y -= 4;
			this.playerPos.y -= 4;

			this.pItem.setItemStatus(3);
			this.m_cntDomomo += 1.0f;

			if (DOMOMO_HOLD_TIME <= m_cntDomomo) {
				this.m_cntDomomo = 0;
				this.m_stepDomomo++;
			}
			break;

		//ｸﾘｽﾀﾙの中に入った時のﾌﾟﾚｲの処理
		case 4:
			// Status 4 marks the star used; the launch itself happens in suumoJump's
			// STATE_JUMP_INIT with jump_state 4.
			this.pItem.setItemStatus(4);

			this.playerPos.x = this.pItem.getPos().x;
			this.playerPos.y = this.pItem.getPos().y;
			this.player = GAMECHARA_HOLD_UP;
			this.m_cntDomomo = 0;
			this.m_stepDomomo = 0;
			this.m_state = STATE_PLAYER.STATE_JUMP_INIT; //ジャンプ初期化へ
			jump_state = 4; //ﾄﾞﾓﾓｼﾞｬﾝﾌﾟに移行
			this.floorposY = 1000;
			this.pItem = null;
			break;
		}
	}

	public PointF getPlayerPos() {
		return playerPos;
	}

	/**
	 * Advances the state machine one frame, then applies gravity to rising and falling states and
	 * tilt-based sideways motion outside landing states.
	 */
	public void suumoJump(int i) {
		GameContext context = GameContext.getInstance();
		//状態ごとの処理
		switch (m_state) {
		//ジャンプ初期化
		case STATE_JUMP_INIT:
			this.pFloor = null;
			// The launch frame moves nothing, but gravity further down already acts on the newly
			// chosen state.
			player = GAMECHARA_JUMP;

			switch (jump_state) {
			case 0:
				//ｸﾞﾗﾋﾞｭｰﾙの連続ジャンプ
				if (gravure_jump_limit > 0) {
					// A chained gravure jump uses up one of the remaining count.
					gravure_jump_limit--;
					jump = GRAVURE_JUMP_POWER;
					m_state = STATE_PLAYER.STATE_JUMP_GRAVURE;
					SeUtil.se_play(11);
					break;
				}
				//通常ジャンプの時の処理
				m_state = STATE_PLAYER.STATE_JUMP_NORMAL;
				jump = JUMP_POWER;
				SeUtil.se_play(3);
				break;

			case 1:
				//バネの上に着陸したとき
				//ｸﾞﾗﾋﾞｭｰﾙ終了処理
				gravure_jump_limit = 0;
				//エクストラジャンプ判定するためにﾊﾞﾈ着陸したときにフラグを立てる
				m_flgExJump = true;
				//ｽﾌﾟﾘﾝｸﾞをｼﾞｬﾝﾌﾟした時の処理
				SeUtil.se_play(4);
				m_state = STATE_PLAYER.STATE_JUMP_SPRING;
				jump = SPRING_JUMP_POWER;
				break;

			case 2:
				//ﾊﾄに乗った時

				//エクストラジャンプ用フラグ有効
				m_flgExJump = true;
				//ｸﾞﾗﾋﾞｭｰﾙ状態の時は解除
				gravure_jump_limit = 0;
				//ﾊﾄｼｭの飛行状態に移行
				SeUtil.se_play(5);
				m_state = STATE_PLAYER.STATE_JUMP_PIGEON;
				break;

			case 3:
				//ｸﾞﾗﾋﾞｭｰﾙ着陸の時
				//ｴｸｽﾄﾗｼﾞｬﾝﾌﾟ有効
				m_flgExJump = true;
				m_state = STATE_PLAYER.STATE_JUMP_GRAVURE;
				gravure_jump_limit = 2;
				//ｸﾞﾗﾋﾞｭｰﾙｼﾞｬﾝﾌﾟのSEを鳴らす。
				SeUtil.se_play(11);
				jump = GRAVURE_JUMP_POWER;
				break;

			case 4:
				//ﾄﾞﾓﾓ通過時
				jump = DOMOMO_JUMP_POWER;
				// 落下判定の回避を解除
				this.deathEvacFlag = false;
				//エクストラジャンプ用フラグ有効
				m_flgExJump = true;
				//ﾄﾞﾓﾓｼﾞｬﾝﾌﾟの時の処理
				SeUtil.se_play(6);
				m_state = STATE_PLAYER.STATE_JUMP_DOMOMO;
				break;

			// Keeps the state here and only resets jump.
			default:
				//通常ｼﾞｬﾝﾌﾟ時の初期化動作
				jump = JUMP_POWER;
				break;
			}
			break;

		case STATE_JUMP_NORMAL:

			player = GAMECHARA_SPRING_JUMP;

			// Rising: y moves by jump; at or above 480 the move is undone and added to the
			// altitude instead, so the screen scrolls.
			this.playerPos.y += jump; //ジャンプ力
			floorposY -= jump;
			angle = 0;

			// Challenge mode clears once altitude exceeds 200000 (altitude / 20 > 10000); jump is
			// zeroed and this frame's movement is skipped.
			if (context.getPlayMode() == 2 && context.getAltitude() / 20 > 10000 && !deathEvacFlag) { // 10000を超えていて死んでいない場合のみクリアーフラグを立てる
				context.setChallengeClear(true);
				this.jump = 0;
				break;
			}
			// Gravity still applies this frame, since STATE_DOWN_INIT is in the gravity list.
			if (0 > this.jump) this.m_state = STATE_PLAYER.STATE_DOWN_INIT; // 下降

			if (this.playerPos.y >= 480) {
				float altitude = context.getAltitude();
				altitude += jump * (1);
				context.setAltitude(altitude);
				this.playerPos.y -= jump;
			}
			break;


		case STATE_JUMP_SPRING:
			player = GAMECHARA_SPRING_JUMP;

			if (context.getPlayMode() == 2 && context.getAltitude() / 20 > 10000 && !deathEvacFlag) { // 10000を超えていて死んでいない場合のみクリアーフラグを立てる
				context.setChallengeClear(true);
				this.jump = 0;
				break;
			}

			// angle grows by m_rotAdd each frame; past 315 degrees the step shrinks by 0.8 per
			// frame, so the spin slows down.
			this.angle += this.m_rotAdd;
			if (Math.abs(this.angle) > 360 - 45) {
				for (int n = 0; n < 1; n++)
					this.m_rotAdd *= 0.8f;
			}

			this.floorposY -= jump;
			this.playerPos.y += jump;
			//ｸﾞﾗﾋﾞｭｰﾙの連続ｼﾞｬﾝﾌﾟ解除
			gravure_jump_limit = 0;
			//エクストラジャンプ用フラグ有効
			m_flgExJump = true;
			if (0 > jump) {
				this.m_state = STATE_PLAYER.STATE_DOWN_INIT;
				this.m_rotAdd = 0f;
				this.angle = 0f;
			}

			// 一定上昇以上は画面移動
			if (this.playerPos.y >= 480) {
				float altitude = context.getAltitude();
				altitude += jump;
				context.setAltitude(altitude);
				this.playerPos.y -= jump;
			}

			// Trail effect every third frame, aimed against the spin angle.
			if ((context.getM_frame() + i) % 3 == 0) {
				exJump = TaskEffExJump.taskNew(this.playerPos, context.getAltitude(), -this.angle - 90);
				context.getTaskEffect().add(exJump);
			}
			break;

		case STATE_JUMP_PIGEON:

			float taskStatus = 0;
			// エクストラジャンプ判定するためにﾊﾄﾞｼｭｰﾀｰに乗ったときにフラグを立てる
			m_flgExJump = true;
			player = GAMECHARA_PIGEON_JUMP;
			this.angle = 0;

			// Relies on pItem being the pigeon whose contact set jump_state 2.
			TaskItemPigeon loitem = ((TaskItemPigeon) pItem);

			this.cntFly += 1;

			// For the first 10 frames the player lifts 1.5 per frame with falling deaths
			// suppressed.
			if (cntFly < 11) {
				this.deathEvacFlag = true;
				this.playerPos.y -= -1.5f;
				jump = -1.5f;
				loitem.setItemStatus(1);
			} else {
				// From frame 11 to 179, velocity grows 0.85 per frame from 0 (the -1.5 clamps up)
				// to the 28 cap in about 33 frames. From frame 180 it decays by 4% per frame, and
				// taskStatus reports how far it has dropped below 28.
				if (cntFly < 180) {
					jump += 0.85f;
					jump = Math.min(Math.max(jump, 0), PIGEON_POWER);
					this.playerPos.y += jump;
				} else {
					jump = jump * .96f;
					this.playerPos.y += jump;
					taskStatus = PIGEON_POWER - jump;
				}

				// Height is capped at 600.
				if (this.playerPos.y >= 600) this.playerPos.y = 600;
			}

			// ﾌﾟﾚｲの座標をﾊﾄﾞｼｭｰﾀｰに設定する。
			loitem.setpPos(this.playerPos, taskStatus);

			// 一定上昇以上は画面移動
			if (this.playerPos.y >= 400) {
				// Unlike the other rising states, altitude grows without y being moved back, and
				// the 600 cap holds the player on screen.
				float altitude = context.getAltitude();
				altitude += jump;
				context.setAltitude(altitude);
			}

			//ﾊﾄﾞｼｭｰﾀｰの飛行時間を過ぎたら落下させる。
			if (cntFly > PIGEON_TIME) {
				// Released after 200 frames with a small upward start of 0.8; the pigeon gets
				// status 2, so item contact skips it.
				deathEvacFlag = false;
				//ﾊﾄﾞｼｭｰﾀｰがﾌﾟﾚｲを落とす時に多少ふわっと落ちる感じに。
				jump = 0.8f;
				m_state = STATE_PLAYER.STATE_DOWN_INIT;
				// ﾊﾄﾞｼｭｰﾀｰを離す
				loitem.setItemStatus(2);
				pItem = null;
				cntFly = 0;
			}
			break;

		case STATE_JUMP_GRAVURE:

			//エクストラジャンプ用フラグ有効
			m_flgExJump = true;

			if (context.getPlayMode() == 2 && context.getAltitude() / 20 > 10000 && !deathEvacFlag) { // 10000を超えていて死んでいない場合のみクリアーフラグを立てる
				context.setChallengeClear(true);
				this.jump = 0;
				break;
			}

			this.player = GAMECHARA_GRAVURE_JUMP;
			this.angle = 0;
			this.floorposY -= jump;
			this.playerPos.y += jump;

			// 横方向に揺らす処理
			this.m_cntVecXGravure += 1;
			// The counter resets after passing 10, flipping sides every 11 frames.
			if (this.m_cntVecXGravure > GRAVURE_SHAKE_NUM) {
				this.m_cntVecXGravure = 0;
				this.m_vecXGravure *= -1;
			}
			this.playerPos.x += this.m_vecXGravure;

			if (0 > jump) {
				this.m_state = STATE_PLAYER.STATE_DOWN_INIT;
				this.floorposY = 0;
				this.m_rotAdd = 0f;
				this.angle = 0f;
			}

			if (this.playerPos.y >= 480) {
				float altitude = context.getAltitude();
				altitude += jump;
				context.setAltitude(altitude);
				this.playerPos.y -= jump;
			}

			// Heart effect every fourth frame.
			if ((context.getM_frame() + i) % 4 == 0) {
				effheart = TaskEffHeart.taskNew(this.playerPos, context.getAltitude());
				context.getTaskEffect().add(effheart);
			}
			break;

		case STATE_JUMP_DOMOMO:

			m_flgExJump = true;

			if (context.getPlayMode() == 2 && context.getAltitude() / 20 > 10000 && !deathEvacFlag) { // 10000を超えていて死んでいない場合のみクリアーフラグを立てる
				context.setChallengeClear(true);
				this.jump = 0;
				break;
			}

			this.player = GAMECHARA_HOLD_UP;
			this.angle = 0;

			this.floorposY -= jump;
			this.playerPos.y += jump;
			//ｸﾞﾗﾋﾞｭｰﾙの連続ｼﾞｬﾝﾌﾟ解除
			this.gravure_jump_limit = 0;
			// Reaching the apex ends the star jump and makes falling out deadly again.
			if (0 > jump) {
				this.m_state = STATE_PLAYER.STATE_DOWN_INIT;
				this.floorposY = 0;
				this.m_rotAdd = 0f;
				this.angle = 0f;
				this.deathEvacFlag = false;
			}
			if (this.playerPos.y >= 480) {
				float altitude = context.getAltitude();
				altitude += this.jump;
				context.setAltitude(altitude);
				this.playerPos.y -= jump;
			}
			// While deathEvacFlag is set, altitude grows even below 480, on top of the scroll
			// addition above it.
			if (deathEvacFlag) {
				float altitude = context.getAltitude();
				altitude += this.jump;
				context.setAltitude(altitude);
			}

			if ((context.getM_frame() + i) % 4 == 0) {
				exJump = TaskEffExJump.taskNew(this.playerPos, context.getAltitude(), -this.angle - 90);
				context.getTaskEffect().add(this.exJump);
			}
			break;

		case STATE_DOWN_INIT:
			// Falls through, so the first falling frame already moves and tests for floors.
			pFloor = null;
			m_state = STATE_PLAYER.STATE_DOWN_01;
			player = GAMECHARA_JUMP;
			// fall through
		case STATE_DOWN_01:
			// 落下と床への着地判定
			this.playerPos.y += jump;
			PointF floorPOS;
			// Only active floor tasks (task kind 0) are landing candidates, each also tested on
			// its wrapped copy.
			for (TaskBase tast : context.getTaskList()) {
				if (1 != tast.getTaskStatus() || 0 != tast.getTaksKind())
					continue;
				floorPOS = tast.getPos();
				// The feet sit 54 below y; a landing needs them within 24 of the floor's y, with x
				// within 76. Example: a floor at y 100 catches a player between y 130 and 178 and
				// seats it at 150 (100 + 54 - 4).
				float gomi = 54;
				float rad = 76;
				for (int n = 0; n < 2; n++) {
					float nox = floorPOS.x;
					if (n > 0) {
						if (0 < floorPOS.x) nox -= 640f;
						else nox += 640f;
					}

					if (this.playerPos.x < nox + rad
							&& this.playerPos.x > nox - rad
							&& this.playerPos.y - gomi < floorPOS.y + 24
							&& this.playerPos.y - gomi > floorPOS.y - 24) {
						// Floors that are not hit-active are passed through.
						if (tast.isHit_active()) {
							pFloor = (TaskFloor) tast;
							m_state = STATE_PLAYER.STATE_LANDING_INIT;
							float N = -4f;
							switch (pFloor.getKind()) {
							case 2:
								// Spring floors (kind 2) seat the player 28 higher, at floor y +
								// 82.
								N = 28f;
								break;

							}
							this.playerPos.y = floorPOS.y + gomi + N;
						}
					}
				}
			}
			break;

		case STATE_LANDING_INIT:
			player = GAMECHARA_STAND;
			// In challenge mode, a cleared run ends on this landing.
			if (context.getPlayMode() == 2 && context.isChallengeClear()) { // クリアー済みなら終了状態へ
				m_state = STATE_PLAYER.STATE_CHALLENGE_FINISH;
				break;
			}

			m_cntSquat = 0;
			// The floor kind picks the landing behavior; kinds 0 and 1 also place a floor effect
			// 40 below the player.
			switch (pFloor.getKind()) {

			case 0:
				m_state = STATE_PLAYER.STATE_LANDING_NORMAL;

				effFloor = TaskEffFloor.taskNew(this.playerPos, context.getAltitude());
				TaskBase.posCopy(effFloor.getPos(), this.playerPos.x, this.playerPos.y - 40);
				context.getTaskEffect().add(this.effFloor);
				break;

			case 1:
				m_state = STATE_PLAYER.STATE_LANDING_MOVE;

				effFloor = TaskEffFloor.taskNew(this.playerPos, context.getAltitude());
				TaskBase.posCopy(effFloor.getPos(), this.playerPos.x, this.playerPos.y - 40);
				context.getTaskEffect().add(this.effFloor);
				break;

			case 2:
				m_state = STATE_PLAYER.STATE_LANDING_SPRING;
				break;

			case 3:
				m_state = STATE_PLAYER.STATE_LANDING_NORMAL;
				break;

			case 4:
				m_state = STATE_PLAYER.STATE_LANDING_PIGEON;
				break;

			case 5:
				m_state = STATE_PLAYER.STATE_LANDING_SHOOTINGSTAR;
				break;

			case 6:
				m_state = STATE_PLAYER.STATE_LANDING_GRAVURE;
				break;
			}
			break;

		case STATE_LANDING_NORMAL:
			// Each landing state holds the player 4 frames, shows the squat sprite from count 2,
			// then relaunches through STATE_JUMP_INIT.
			m_cntSquat++;
			pFloor.setSink();
			if (m_cntSquat > SQUAT_TIME / 2) player = GAMECHARA_SQUAT;
			if (m_cntSquat > SQUAT_TIME) {
				m_state = STATE_PLAYER.STATE_JUMP_INIT;
				jump_state = 0;
				if (gravure_jump_limit > 0) { floorposY = 800; } else { floorposY = 300; }
			}
			break;

		case STATE_LANDING_MOVE:

			pFloor.setSink();
			m_cntSquat++;
			if (m_cntSquat > SQUAT_TIME / 2) player = GAMECHARA_SQUAT;
			if (m_cntSquat > SQUAT_TIME) {
				m_state = STATE_PLAYER.STATE_JUMP_INIT;
				jump_state = 0;
				if (gravure_jump_limit > 0) { floorposY = 800; } else { floorposY = 300; }
			}
			break;

		case STATE_LANDING_SPRING:

			// The sign of the tilt x reading at landing picks the spin direction for the coming
			// spring jump: a negative reading spins -10 per step.
			SensorUtil sensor = SensorUtil.getInstance();
			float[] mAccel = sensor.getmAccel();
			if (mAccel[0] < 0) {
				m_rotAdd = -SPRING_ROT_ADD;
			} else {
				m_rotAdd = SPRING_ROT_ADD;
			}

			m_cntSquat++;
			if (m_cntSquat > SQUAT_TIME / 2) {
				player = GAMECHARA_SQUAT;
				// The spring item gets status 1 while squatting and 2 on launch.
				pFloor.setItemStatus(1);
			}
			if (m_cntSquat > SQUAT_TIME) {
				m_state = STATE_PLAYER.STATE_JUMP_INIT;
				jump_state = 1;
				pFloor.setItemStatus(2);
				floorposY = 600;
			}
			break;

		case STATE_LANDING_SHOOTINGSTAR:
			pFloor.setSink();
			m_cntSquat++;
			if (m_cntSquat > SQUAT_TIME / 2) player = GAMECHARA_SQUAT;
			if (m_cntSquat > SQUAT_TIME) {
				m_state = STATE_PLAYER.STATE_JUMP_INIT;
				jump_state = 0;
				if (gravure_jump_limit > 0) { floorposY = 800; } else { floorposY = 300; }
				// The shooting-star floor gets status 1 once the player leaves it.
				pFloor.setItemStatus(1);
			}
			break;

		case STATE_LANDING_GRAVURE:
			m_cntSquat++;
			pFloor.setSink();
			pFloor.setItemStatus(1);

			if (m_cntSquat > SQUAT_TIME / 2) player = GAMECHARA_SQUAT;
			if (m_cntSquat > SQUAT_TIME) {
				m_state = STATE_PLAYER.STATE_JUMP_INIT;
				// jump_state 3 starts a gravure chain with 2 extra jumps.
				jump_state = 3;
				floorposY = 800;
			}
			break;
		}

		//重力加速度処理
		switch (m_state) {
		case STATE_JUMP_NORMAL:
		case STATE_JUMP_SPRING:
		case STATE_JUMP_GRAVURE:
		case STATE_JUMP_DOMOMO:
		case STATE_DOWN_INIT:
		case STATE_DOWN_01:
			// Reads m_state after this frame's transitions, so a freshly launched state already
			// loses 0.8 on its launch frame. Pigeon, init and landing states keep their velocity.
			jump -= GRAVITY;
			break;
		}

		// 傾きセンサーの移動平均から横移動量を求める（着陸中は移動しない）
		SensorUtil sensor = SensorUtil.getInstance();
		float[] mAccel = sensor.getmAccel();
		float charx = 0;
		switch (m_state) {
		case STATE_LANDING_INIT:
		case STATE_LANDING_NORMAL:
		case STATE_LANDING_MOVE:
		case STATE_LANDING_SPRING:
		case STATE_LANDING_PIGEON:
		case STATE_LANDING_SHOOTINGSTAR:
		case STATE_LANDING_GRAVURE:
			break;

		default:
			// Averages the last six tilt readings; the buffer is updated only outside landing
			// states.
			oldAcc[oldAccCnt++] = mAccel[0];
			if (oldAcc.length <= oldAccCnt) oldAccCnt = 0;
			float sum = 0;
			for (float x : oldAcc) {
				sum += x;
			}
			sum = sum / oldAcc.length;
			// Scaled by -3, clamped to ±20 and rounded away from zero to whole units. Example: an
			// average of 2.1 gives -6.3, which becomes -7.
			charx = 2 * sum * -1.5f;
			charx = Math.max(-FALL_MAX, charx);
			charx = Math.min(FALL_MAX, charx);
			charx = (float) (Math.ceil(Math.abs(charx)) * (0 > charx ? -1 : 1));
			break;
		}

		// No sideways motion once the challenge is cleared.
		if (context.isChallengeClear()) charx = 0;

		playerPos.x += charx;

	}
}
