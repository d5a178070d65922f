/*
 * Pooled heart effect that flies outward from the player in a random direction, slows as it goes
 * and fades over about 40 frames. Each move places it on that ray relative to the current player
 * position, applies any altitude change and fades it; draw renders one heart sprite at the current
 * alpha. taskNew reuses and resets a pooled object, the two-argument overload also picks the
 * direction, and taskDelete returns the object to the pool.
 */
package garbevan.suumojump.task;

import android.graphics.PointF;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import garbevan.suumojump.GameContext;
import garbevan.suumojump.util.GraphicUtil;
import garbevan.suumojump.util.ItoAConv;

/**
 * ハートを出すエフェクト
 * @brief	ゲームキャラ03
 *
 */
public class TaskEffHeart extends TaskBase
{
	private static List<TaskEffHeart> _freeTaskList = new LinkedList<TaskEffHeart>();

	public static void log_ObjectCount() {
		Log.d("TaskEffHeart Task Count", String.valueOf(_freeTaskList.size()));
	}

	public static TaskEffHeart taskNew() {
		TaskEffHeart task;
		if (TaskEffHeart._freeTaskList.size() > 0)
			task = TaskEffHeart._freeTaskList.remove(0);
		else
			task = new TaskEffHeart();

		task.initialize();
		return task;
	}
	public static TaskEffHeart taskNew(PointF pos, float inAltitude) {
		TaskEffHeart task = taskNew();
		task.iniTaskEffHeart(pos, inAltitude);
		return task;
	}

	@Override
	public void taskDelete() {
		TaskEffHeart._freeTaskList.add(this);
	}

	@Override
	public void initialize() {
		super.initialize();
		posCopy(this.pPos, 0, 0);
		altitude = 0;
		this.taskStatus = this.itemStatus = 0;

		m_alp = 1.0f;
		m_rot = 0.0f;
		m_rotDis = 0.0f;
		m_rotDisAdd = 10.0f;
	}

	private static final ItoAConv GAMECHARA3_HEART = ItoAConv.createForA(GraphicUtil.TD.gamechara3_hd(),
			38.0f/64.0f, 0.0f, 42.0f/64.0f, 4.0f/64.0f);
	private PointF pPos = new PointF(0, 0);

	private float altitude;
	private int taskStatus = 0;
	private int itemStatus = 0;
	private float m_alp;
	private float m_rot;
	private float m_rotDis;
	private float m_rotDisAdd;
	private TaskEffHeart() {//初回の初期化
		m_alp = 1.0f;
		m_rot = 0.0f;
		m_rotDis = 0.0f;
		m_rotDisAdd = 10.0f;
	}
	private void iniTaskEffHeart(PointF pos, float inAltitude) {
		posCopy(this.pPos, pos.x, pos.y);
		this.altitude = inAltitude;

		// Picks a random direction of 0 to 359 whole degrees.
		m_rot = (float)rnd.nextInt(360);
	}

	public int getTaksKind(){
		return 0;
	}

	@Override
	public PointF getPos() {
		return this.pPos;
	}

	@Override
	public float getAlpha() {
		return 1.0f;
	}

	@Override
	public void move() {
		// The step starts at 10 and shrinks by 10% each frame (10, 9, 8.1, and so on), so the
		// distance approaches 10 / 0.1 = 100.
		m_rotDis += m_rotDisAdd;
		m_rotDisAdd *= 0.9f;
		PointF player = GameContext.getInstance().getTaskPlayer().getPlayerPos();
		pPos.x = (float)(player.x + Math.cos(Math.toRadians(m_rot)) * m_rotDis);
		pPos.y = (float)(player.y + Math.sin(Math.toRadians(m_rot)) * m_rotDis);

		// Alpha drops 0.025 per frame from 1.0, so status 2 is set after about 40 frames.
		m_alp -= 0.025f;
		if (m_alp < 0.0f){
			this.taskStatus = 2;
		}
		// This runs after the position is rebuilt from the player, so an altitude change offsets
		// only the frame in which it happens. Altitude is then updated so that the change is not
		// applied again.
		float suumo = GameContext.getInstance().getAltitude();
		if (altitude != suumo){
			pPos.y -= (suumo - altitude);
			altitude = suumo;
		}
	}


	@Override
	public void draw( GL10 gl ) {
		GAMECHARA3_HEART.drawSpriteA(gl, m_alp, pPos.x, pPos.y);
	}

	@Override
	public void dispose() {
	}

	public int getItemStatus() {
		return itemStatus;
	}

	public void setItemStatus(int itemstatus) {
		itemStatus = itemstatus;
	}

	public void setTaskStatus(int taskstatus) {taskStatus = taskstatus;}

	public int getTaskStatus() {
		return taskStatus;
	}

	public float getAltitude() {
		return altitude;
	}
}
