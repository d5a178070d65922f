/*
 * Shared base for objects that are moved and drawn each frame. It holds a position, status codes,
 * alpha, a draw layer and a hit flag, and subclasses supply move, draw and taskDelete. initialize
 * puts every field back to its default, so a reused object starts clean.
 */
package garbevan.suumojump.task;

import android.graphics.PointF;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public abstract class TaskBase {
	protected static Random rnd = new Random();

	protected PointF			pos			= new PointF(0, 0);
	protected int				kind		= 0;
	protected int				itemStatus	= 0;

	protected int				taskStatus		= 0;
	protected float				alpha			= 1.0f;
	protected int				taksKind		= 0;

	protected Z_ORDER			zorder			= Z_ORDER.DEFAULT;
	protected boolean			hit_active		= false;

	public enum Z_ORDER {
		DEFAULT, BOTH, TOP
	}

	/**
	 * Restores each field to its declared default. Subclasses that pool instances call this on
	 * reuse, so nothing from a previous use carries over.
	 */
	public void initialize() {
		posCopy(pos, 0, 0);
		kind		= 0;
		itemStatus	= 0;

		taskStatus	= 0;
		alpha		= 1.0f;
		taksKind	= 0;

		zorder		= Z_ORDER.DEFAULT;
		hit_active	= false;
	}

	// 子定義からの呼び出す関数
	public static void posCopy(PointF to, PointF from) {
		// Copies the components rather than the reference, so the target keeps its own PointF and
		// later changes to from do not move it.
		to.x = from.x;
		to.y = from.y;
	}

	public static void posCopy(PointF to, float x, float y) {
		to.x = x;
		to.y = y;
	}

	public PointF getPos() {
		// Returns the live PointF, not a copy, so changing it moves the object.
		return pos;
	}
	public void setPos(PointF pos) {
		posCopy(this.pos, pos);
	}
	public void setPos(float x, float y) {
		posCopy(this.pos, x, y);
	}

	public void draw_ZOrderTop(GL10 gl) {}	// ZOrder上位
	public abstract void draw(GL10 gl);

	public void dispose() {}

	public abstract void taskDelete();
	public abstract void move();


	// アクセサ
	public float getAlpha() {
		return alpha;
	}
	public int getTaskStatus() {
		return taskStatus;
	}

	public int getKind() {
		return kind;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	public int getItemStatus() {
		return itemStatus;
	}

	public void setItemStatus(int itemStatus) {
		this.itemStatus = itemStatus;
	}

	public int getTaksKind() {
		return taksKind;
	}

	public boolean isHit_active() {
		return hit_active;
	}
	public void setHit_active(boolean hit_active) {
		this.hit_active = hit_active;
	}

	public Z_ORDER getZorder() {
		return zorder;
	}
	public void setZorder(Z_ORDER zorder) {
		this.zorder = zorder;
	}

	public boolean isWarpObject() {
		return false;
	}
}
