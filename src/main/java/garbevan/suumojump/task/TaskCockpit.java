/*
 * Heads-up cockpit kept entirely in static state; the instance methods are empty, and callers use
 * s_move and the drawCockpit overloads. s_move runs a four-state slide (CLOSE, OPENING, OPEN,
 * CLOSING) through offset and a frame counter, step. In OPEN, a tap on the pause button closes the
 * cockpit and opens the pause scene. The GL drawCockpit picks a layout from the play mode cached
 * by init and draws frame sprites shifted by offset, plus the score and jewel digits; the Canvas
 * overload draws the player name.
 */
package garbevan.suumojump.task;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

import garbevan.suumojump.GameContext;
import garbevan.suumojump.GameGLSurfaceView;
import garbevan.suumojump.scene.ScenePause;
import garbevan.suumojump.util.GraphicUtil;
import garbevan.suumojump.util.ItoAConv;
import garbevan.suumojump.util.SeUtil;

public class TaskCockpit extends TaskBase {
	/**
	 * Offset while fully hidden. The slide moves offset between this value and 0.
	 */
	private static final float DEFAULT_OFFSET	= -40.0f;
	/**
	 * OPENING and CLOSING end on the first s_move call where step exceeds this value.
	 */
	private static final float MOVE_TIME		= 12.0f;

	private static final ItoAConv nameBG					= ItoAConv.createForI(GraphicUtil.TD.gamecockpit_hd(),			0.0f, 64f/512f, 148f/512f, 0.1885f,		0.0f, 0.0f, 4f, 2f);
	private static final ItoAConv oneP						= ItoAConv.createForI(GraphicUtil.TD.gamecockpit_hd(),			0f/512f, 100f/512f, 40f/512f, 0.3135f,		0.0f, 0.0f, -4f, -8f);
	private static final ItoAConv jewelWnd					= ItoAConv.createForI(GraphicUtil.TD.gamecockpit_hd(),			426f/512f, 432f/512f, 512f/512f, 508f/512f,		0.5f, 0.0f, 160f, 440f);
	private static final ItoAConv pauseBtnOFF				= ItoAConv.createForI(GraphicUtil.TD.gamecockpit_hd(),			0f/512f, 448f/512f, 96f/512f, 512f/512f,		0.5f, 0.0f, 270f, 4f);
	private static final ItoAConv pauseBtnON				= ItoAConv.createForI(GraphicUtil.TD.gamecockpit_hd(),			96f/512f, 448f/512f, 192f/512f, 512f/512f,		0.5f, 0.0f, 270f, 4f);

	/**
	 * Green digits 0-9 sit side by side in 32-pixel cells of one texture row, and drawScore picks
	 * them by digit value. numGreenM is drawn after the digits.
	 */
	private static final ItoAConv numGreen0					= ItoAConv.createForI(GraphicUtil.TD.com_hd(),					0f/512f, 280f/512f, 32f/512f, 320f/512f,		0.5f, 0.5f, 0.0f, 0.0f);
	private static final ItoAConv numGreen1					= ItoAConv.createForI(GraphicUtil.TD.com_hd(),					32f/512f, 280f/512f, 64f/512f, 320f/512f,		0.5f, 0.5f, 0.0f, 0.0f);
	private static final ItoAConv numGreen2					= ItoAConv.createForI(GraphicUtil.TD.com_hd(),					64f/512f, 280f/512f, 96f/512f, 320f/512f,		0.5f, 0.5f, 0.0f, 0.0f);
	private static final ItoAConv numGreen3					= ItoAConv.createForI(GraphicUtil.TD.com_hd(),					96f/512f, 280f/512f, 128f/512f, 320f/512f,		0.5f, 0.5f, 0.0f, 0.0f);
	private static final ItoAConv numGreen4					= ItoAConv.createForI(GraphicUtil.TD.com_hd(),					128f/512f, 280f/512f, 160f/512f, 320f/512f,		0.5f, 0.5f, 0.0f, 0.0f);
	private static final ItoAConv numGreen5					= ItoAConv.createForI(GraphicUtil.TD.com_hd(),					160f/512f, 280f/512f, 192f/512f, 320f/512f,		0.5f, 0.5f, 0.0f, 0.0f);
	private static final ItoAConv numGreen6					= ItoAConv.createForI(GraphicUtil.TD.com_hd(),					192f/512f, 280f/512f, 224f/512f, 320f/512f,		0.5f, 0.5f, 0.0f, 0.0f);
	private static final ItoAConv numGreen7					= ItoAConv.createForI(GraphicUtil.TD.com_hd(),					224f/512f, 280f/512f, 256f/512f, 320f/512f,		0.5f, 0.5f, 0.0f, 0.0f);
	private static final ItoAConv numGreen8					= ItoAConv.createForI(GraphicUtil.TD.com_hd(),					256f/512f, 280f/512f, 288f/512f, 320f/512f,		0.5f, 0.5f, 0.0f, 0.0f);
	private static final ItoAConv numGreen9					= ItoAConv.createForI(GraphicUtil.TD.com_hd(),					288f/512f, 280f/512f, 320f/512f, 320f/512f,		0.5f, 0.5f, 0.0f, 0.0f);
	private static final ItoAConv numGreenM					= ItoAConv.createForI(GraphicUtil.TD.com_hd(),					320f/512f, 280f/512f, 368f/512f, 320f/512f,		0.5f, 0.0f, 0.0f, 0.0f);

	/**
	 * Blue digits use the same 32-pixel layout one row lower and are used for the jewel count.
	 */
	private static final ItoAConv numBlue0					= ItoAConv.createForI(GraphicUtil.TD.com_hd(),					0f/512f, 320f/512f, 32f/512f, 360f/512f,		0.5f, 0.5f, 0.0f, 0.0f);
	private static final ItoAConv numBlue1					= ItoAConv.createForI(GraphicUtil.TD.com_hd(),					32f/512f, 320f/512f, 64f/512f, 360f/512f,		0.5f, 0.5f, 0.0f, 0.0f);
	private static final ItoAConv numBlue2					= ItoAConv.createForI(GraphicUtil.TD.com_hd(),					64f/512f, 320f/512f, 96f/512f, 360f/512f,		0.5f, 0.5f, 0.0f, 0.0f);
	private static final ItoAConv numBlue3					= ItoAConv.createForI(GraphicUtil.TD.com_hd(),					96f/512f, 320f/512f, 128f/512f, 360f/512f,		0.5f, 0.5f, 0.0f, 0.0f);
	private static final ItoAConv numBlue4					= ItoAConv.createForI(GraphicUtil.TD.com_hd(),					128f/512f, 320f/512f, 160f/512f, 360f/512f,		0.5f, 0.5f, 0.0f, 0.0f);
	private static final ItoAConv numBlue5					= ItoAConv.createForI(GraphicUtil.TD.com_hd(),					160f/512f, 320f/512f, 192f/512f, 360f/512f,		0.5f, 0.5f, 0.0f, 0.0f);
	private static final ItoAConv numBlue6					= ItoAConv.createForI(GraphicUtil.TD.com_hd(),					192f/512f, 320f/512f, 224f/512f, 360f/512f,		0.5f, 0.5f, 0.0f, 0.0f);
	private static final ItoAConv numBlue7					= ItoAConv.createForI(GraphicUtil.TD.com_hd(),					224f/512f, 320f/512f, 256f/512f, 360f/512f,		0.5f, 0.5f, 0.0f, 0.0f);
	private static final ItoAConv numBlue8					= ItoAConv.createForI(GraphicUtil.TD.com_hd(),					256f/512f, 320f/512f, 288f/512f, 360f/512f,		0.5f, 0.5f, 0.0f, 0.0f);
	private static final ItoAConv numBlue9					= ItoAConv.createForI(GraphicUtil.TD.com_hd(),					288f/512f, 320f/512f, 320f/512f, 360f/512f,		0.5f, 0.5f, 0.0f, 0.0f);

	private static final ItoAConv nameText					= new ItoAConv("", 0.0f, 0.0f, 0.0f, 0.0f,		0.0f, 0.0f, 0f, 0f, 30f, 4.5f);

	// チャレンジモード
	private static final ItoAConv green_bar					= ItoAConv.createForI(GraphicUtil.TD.gameobject2_hd(),			208f/256f, 0.0f, 224f/256f, 392.0f/512f,		0.5f, 0.5f, 0f, 0f);

	private static final ItoAConv smallIcon					= ItoAConv.createForI(GraphicUtil.TD.gamecockpit_hd(),			0f/512f, 160f/512f, 24f/512f, 208f/512f,		0.5f, 0.5f, 0f, 0f);

	private static final ItoAConv bar_0						= ItoAConv.createForI(GraphicUtil.TD.gamegoal_hd(),			304f/512f, 352f/512f, 368f/512f, 384f/512f,		0.5f, 0.5f, 0.0f, 0.0f);
	private static final ItoAConv bar_5000					= ItoAConv.createForI(GraphicUtil.TD.gamegoal_hd(),			304f/512f, 320f/512f, 368f/512f, 352f/512f,		0.5f, 0.5f, 0.0f, 0.0f);
	private static final ItoAConv bar_10000					= ItoAConv.createForI(GraphicUtil.TD.gamegoal_hd(),			304f/512f, 288f/512f, 368f/512f, 320f/512f,		0.5f, 0.5f, 0.0f, 0.0f);
	private static final ItoAConv bar_15000					= ItoAConv.createForI(GraphicUtil.TD.gamegoal_hd(),			304f/512f, 256f/512f, 368f/512f, 288f/512f,		0.5f, 0.5f, 0.0f, 0.0f);

	/**
	 * Shared Paint for the Canvas name text. The static block sets anti-aliasing and a dark blue
	 * colour once.
	 */
	private static final Paint p = new Paint();
	static {
		p.setAntiAlias(true);
		p.setColor(Color.rgb(0, 0, 102));
	}

	public static enum Mode {
		CLOSE, OPENING, OPEN, CLOSING,
	}

	/**
	 * offset is how far the frame is pushed out, step counts s_move calls in the current mode, and
	 * m_mode caches the play mode read by init.
	 */
	private static float	offset			= DEFAULT_OFFSET;
	private static float	step			= 0.0f;
	private static Mode		mode			= Mode.CLOSE;
	private static int		m_mode			= 0;

	public void taskDelete() {
	}

	public static Mode getMode() {
		return mode;
	}

	public void move() {
	}

	public void draw(GL10 gl) {
	}

	/**
	 * Every mode change goes through this, so each transition restarts step at 0, sets offset back
	 * to -40 and rereads the play mode. The caller then overrides offset or mode.
	 */
	public static void init() {
		mode	= Mode.CLOSE;
		offset	= DEFAULT_OFFSET;
		step	= 0.0f;
		m_mode	= GameContext.getInstance().getPlayMode();
	}

	public static void toModeClose() {
		init();
	}

	public static void toModeOpening() {
		init();
		mode = Mode.OPENING;
	}

	public static void toModeOpen() {
		init();
		offset = 0.0f;
		mode = Mode.OPEN;
	}

	public static void toModeClosing() {
		init();
		// CLOSING starts from the fully shown position, so a close always slides from 0 out toward
		// -40.
		offset = 0.0f;
		mode = Mode.CLOSING;
	}

	public static void s_move() {
		switch (mode) {
		case CLOSE:
			step = 0.0f;
			break;

		case OPENING:
			// step is 0 on entry, so offset is updated on 13 calls (step 0 through 12), and the
			// 14th call switches to OPEN.
			if (MOVE_TIME < step) {
				toModeOpen();
				break;
			}
			// Each frame, the new offset is the result of snInterpolate2Value given the current
			// offset and target 0.
			offset = ItoAConv.snInterpolate2Value(offset, 0.0f, 0.2f);
			break;

		case OPEN:
			step = 0.0f;
			// Any value under 0.25, negatives included, snaps to exactly 0.
			if (0.25f > offset) {
				offset = 0.0f;
				break;
			}
			offset = ItoAConv.snInterpolate2Value(offset, 0.0f, 0.2f);
			break;

		case CLOSING:
			if (MOVE_TIME < step) {
				// toModeClose runs init, so CLOSE resumes with offset -40 and step 0.
				toModeClose();
				break;
			}
			offset = ItoAConv.snInterpolate2Value(offset, DEFAULT_OFFSET, 0.2f);
			break;
		default:
			break;
		}

		// Counted after the switch, so a transition made above, which resets step to 0, still
		// leaves step at 1 when this call ends.
		step += 1.0f;

		/* OPEN状態のときのみタッチ処理の受け付けをする。OPENING中に一時停止ボタンを押下処理が入ってくる */
		if (Mode.OPEN == mode) {
			// タッチ処理
			if (GameContext.getInstance().isTouchRect(pauseBtnOFF.calPosX(), pauseBtnOFF.calPosY(), pauseBtnOFF.calSpriteWidth(), pauseBtnOFF.calSpriteHeight())) {
				// SE
				SeUtil.se_play(0);
				// Leaving OPEN first means this tap check cannot fire again until the cockpit is
				// back in OPEN.
				toModeClose();
				ScenePause.getInstance().toModeOpening();
			}
		}
	}

	public static void drawCockpit(GL10 gl) {
		// Play mode 0 gets the standard layout and 2 the challenge layout; any other value draws
		// nothing.
		switch (m_mode) {
		case 0:
			Draw1pMode(gl);
			break;

		case 2:
			DrawChallengeMode(gl);
			break;
		}
	}

	public static void Draw1pMode(GL10 gl) {
		// Nothing is drawn while closed; during the slides, every sprite follows offset.
		if (Mode.CLOSE == mode) {
			return;
		}

		nameBG.drawSpriteI(gl,	0.0f, 1.0f, 0.0f, offset);
		oneP.drawSpriteI(gl,	0.0f, 1.0f, 0.0f, offset);
		// The jewel window is shifted by -offset, the opposite direction from the top items.
		jewelWnd.drawSpriteI(gl, 0.0f, 1.0f, 0.0f, -offset);

		ItoAConv sprite = pauseBtnOFF;
		// The pressed image shows while a touch stays inside the button's rectangle; the tap that
		// acts is handled in s_move.
		if (GameContext.getInstance().isTouchingRect(pauseBtnOFF.calPosX(), pauseBtnOFF.calPosY(), pauseBtnOFF.calSpriteWidth(), pauseBtnOFF.calSpriteHeight())) {
			sprite = pauseBtnON;
		}
		sprite.drawSpriteI(gl, 0.0f, 1.0f, 0.0f, offset);

		// 高度(スコア)の表示
		drawScore(gl, 12f, offset + 30f, 1f, (long)GameContext.getInstance().getAltitude()/20L);

		// The score above shows altitude divided by 20 (24000 reads 1200). The jewel count is
		// drawn at y = 461 - offset, so it moves with the jewel window.
		drawNumOfJewel(gl, 158f, (480f) -offset - 20f + 1f, 1f, (long)GameContext.getInstance().getNum_of_jewel());
	}

	public static void DrawChallengeMode(GL10 gl) {
		if (Mode.CLOSE == mode) {
			return;
		}

		nameBG.drawSpriteI(gl,	0.0f, 1.0f, 0.0f, offset);
		oneP.drawSpriteI(gl,	0.0f, 1.0f, 0.0f, offset);
		jewelWnd.drawSpriteI(gl, 0.0f, 1.0f, 0.0f, -offset);

		// The bars use x = offset*4 + 20 or + 40, so they slide four times as far as the top
		// items: at offset -40, this bar is at x -140.
		green_bar.drawSpriteI(gl, 0.0f, 1.0f, offset*2.0f*2.0f +20f, 260);
		// The 10000, 5000 and 0 labels sit at y 74, 262 and 450, next to where the icon lands for
		// those heights (70, 260, 450).
		bar_10000.drawSpriteI(gl, 0.0f, 1.0f, offset*2.0f*2.0f +40f, 74);
		bar_5000.drawSpriteI(gl, 0.0f, 1.0f, offset*2.0f*2.0f +40f, 262);
		bar_0.drawSpriteI(gl, 0.0f, 1.0f, offset*2.0f*2.0f +40f, 450);

		int alti = (int)GameContext.getInstance().getAltitude() / 20;
		int dist = 10000;
		int posYMin = 450;
		int posYMax = 70;

		// Maps altitude/20 linearly from y 450 at 0 to y 70 at 10000: 5000 gives 450 - 0.5*380 =
		// 260. Nothing clamps the value, so above 10000 the icon moves past 70.
		float drawAltitude_Y = (float) posYMin - ((float)alti/(float)dist) * (posYMin - posYMax);

		// スモジのアイコン表示
		smallIcon.drawSpriteI(gl, 0.0f, 1.0f, offset*2.0f*2.0f +20f, drawAltitude_Y);

		// ポーズボタン
		ItoAConv sprite = pauseBtnOFF;
		if (GameContext.getInstance().isTouchingRect(pauseBtnOFF.calPosX(), pauseBtnOFF.calPosY(), pauseBtnOFF.calSpriteWidth(), pauseBtnOFF.calSpriteHeight())) {
			sprite = pauseBtnON;
		}
		sprite.drawSpriteI(gl, 0.0f, 1.0f, 0.0f, offset);

		// 高度(スコア)の表示
		drawScore(gl, 12f, offset + 30f, 1f, (long)GameContext.getInstance().getAltitude()/20L);

		drawNumOfJewel(gl, 158f, (480f) -offset - 20f + 1f, 1f, (long)GameContext.getInstance().getNum_of_jewel());
	}

	public static void drawCockpit(Canvas c) {
		if (Mode.CLOSE == mode) {
			return;
		}

		// The name appears only outside CLOSE. Its size is 24 units converted to physical height.
		p.setTextSize(GameGLSurfaceView.toPhysicalHeight(24f));
		// The text y is nameText's y at the current offset minus the text size, passed through
		// toPhysicalPosY.
		c.drawText(GameContext.getInstance().getPlayerName(), GameGLSurfaceView.toPhysicalPosX(nameText.calPosX()), GameGLSurfaceView.toPhysicalPosY(nameText.calPosY(offset) - p.getTextSize()), p);
	}

	public static void drawScore(GL10 gl, float x, float y, float alpha, long score) {
		float xAdd			= 12f;
		ItoAConv sprite		= numGreen0;
		long l_score		= score;

		// drawX starts one step left of x because it advances before each digit, so the first
		// digit lands at x and the rest follow 12 apart.
		float drawX			= x - xAdd;

		if (l_score < 0) {
			l_score = 0;
		}
		// The score is clamped to 0..9999999 before any digit is picked.
		l_score = Math.min(l_score, 9999999);

		int iMax = 0;
		// Play mode 0 draws eight digits (10^7 down to 1) and other modes draw five (10^4 down to
		// 1), with leading zeros: in five digits, 1234 reads 01234 and 123456 reads 23456.
		if (m_mode == 0) {
			iMax = 10000000;
		}
		else {
			iMax = 10000;
		}

		for (int i = iMax; i > 0; i /= 10) {
			// (score / i) % 10 is the digit at place i. It is never negative after the clamp, so
			// one case always matches.
			switch ((int)((l_score / i) % 10)) {
			case 0:
				sprite = numGreen0;
				break;

			case 1:
				sprite = numGreen1;
				break;

			case 2:
				sprite = numGreen2;
				break;

			case 3:
				sprite = numGreen3;
				break;

			case 4:
				sprite = numGreen4;
				break;

			case 5:
				sprite = numGreen5;
				break;

			case 6:
				sprite = numGreen6;
				break;

			case 7:
				sprite = numGreen7;
				break;

			case 8:
				sprite = numGreen8;
				break;

			case 9:
				sprite = numGreen9;
				break;
			}

			drawX += xAdd;
			sprite.drawSpriteI(gl, alpha, drawX, y);
		}

		drawX += xAdd + 4f;
		// numGreenM goes 16 units past the last digit, at y - 10.
		numGreenM.drawSpriteI(gl, alpha, drawX, y-10f);
	}

	// ジュエル数
	public static void drawNumOfJewel(GL10 gl, float x, float y, float alpha, long num) {
		float xAdd = 12f;
		ItoAConv sprite = null;
		long l_num = num;

		float drawX = x - xAdd;

		if (l_num < 0) {
			l_num = 0;
		}
		// The count is clamped to 0..999 and drawn as three blue digits at x, x+12 and x+24, with
		// leading zeros: 7 reads 007.
		l_num = Math.min(l_num, 999);

		for (int i = 100; i > 0; i /= 10) {
			sprite = numBlue0;

			switch ((int)((l_num / i) % 10)) {
			case 0:
				sprite = numBlue0;
				break;

			case 1:
				sprite = numBlue1;
				break;

			case 2:
				sprite = numBlue2;
				break;

			case 3:
				sprite = numBlue3;
				break;

			case 4:
				sprite = numBlue4;
				break;

			case 5:
				sprite = numBlue5;
				break;

			case 6:
				sprite = numBlue6;
				break;

			case 7:
				sprite = numBlue7;
				break;

			case 8:
				sprite = numBlue8;
				break;

			case 9:
				sprite = numBlue9;
				break;
			}

			drawX += xAdd;
			sprite.drawSpriteI(gl, alpha, drawX, y);
		}
	}
}
