/*
 * Pooled burst effect that travels outward from the player. Each move keeps it aligned with the
 * scrolling world, pushes it 10 units further along a fixed angle and runs a two-step scale
 * animation in itemStatus: grow, then shrink, ending with status 2. draw applies the scale to a
 * shared light sprite and renders it with drawSpriteA_SCR at the current alpha. taskNew reuses and
 * resets a pooled object before the spawn values are set, and taskDelete returns it to the pool.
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

public class TaskEffExJump extends TaskBase
{
	private static List<TaskEffExJump> _freeTaskList = new LinkedList<TaskEffExJump>();

	/**
	 * Logs how many released instances are waiting in the pool.
	 */
	public static void log_ObjectCount() {
		Log.d("TaskEffExJump Task Count", String.valueOf(_freeTaskList.size()));
	}

	public static TaskEffExJump taskNew() {
		TaskEffExJump task;
		if (TaskEffExJump._freeTaskList.size() > 0)
			task = TaskEffExJump._freeTaskList.remove(0);
		else
			task = new TaskEffExJump();

		task.initialize();
		return task;
	}
	public static TaskEffExJump taskNew(PointF pos, float inAltitude) {
		TaskEffExJump task = taskNew();
		task.iniTaskEffExJump(pos, inAltitude);
		return task;
	}
	/**
	 * Sets the angle from rot and picks a random horizontal offset. nextInt(80) gives 0 to 79, so
	 * the offset lies between -40 and 39. The other overloads leave both the angle and the offset
	 * at 0.
	 */
	public static TaskEffExJump taskNew(PointF pos, float inAltitude, float rot) {
		TaskEffExJump task = taskNew();
		task.iniTaskEffExJump(pos, inAltitude, rot);
		return task;
	}

	@Override
	public void taskDelete() {
		TaskEffExJump._freeTaskList.add(this);
	}

	@Override
	public void initialize() {
		super.initialize();
		posCopy(this.pPos, 0, 0);
		altitude = 0;
		this.taskStatus = this.itemStatus = 0;

		m_alp = 0.75f;
		m_scl = 0.75f;
		m_rot = 0.0f;
		m_rotDis = 32.0f;
		m_offsetX = 0.0f;
	}

	private static final ItoAConv GAMECHARA3_LIGHT = ItoAConv.createForA(GraphicUtil.TD.gamechara3_hd(),
			0.0f, 0.0f, 10.0f/64.0f, 10.0f/64.0f);
	private PointF pPos = new PointF(0, 0);

	private float altitude;
	private int taskStatus = 0;
	private int itemStatus = 0;
	private float m_alp;
	private float m_scl;
	private float m_rot;
	private float m_rotDis;
	private float m_offsetX;
	private TaskEffExJump() {//初回の初期化
		m_alp = 0.75f;
		m_scl = 0.75f;
		m_rot = 0.0f;
		m_rotDis = 32.0f;
	}
	private void iniTaskEffExJump(PointF pos, float inAltitude) {
		posCopy(this.pPos, pos.x, pos.y);
		this.altitude = inAltitude;
	}
	private void iniTaskEffExJump(PointF pos, float inAltitude, float rot) {
		posCopy(this.pPos, pos.x, pos.y);
		this.altitude = inAltitude;
		m_rot = rot;
		m_offsetX = ((float)rnd.nextInt(80)) - 40.0f;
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
		float suumo = GameContext.getInstance().getAltitude();
		if (altitude != suumo){
			pPos.y -= (suumo - altitude);
			altitude = suumo;
		}

		// Status is set from the scrolled height before the position is rebuilt below. A height
		// under 960 gives 1 and a height under 0 gives 2.
		if (pPos.y < 320 * 3){
			taskStatus = 1;	//削除フラグ
		}
		if (pPos.y < 0){
			this.taskStatus = 2;
		}

		float sclAdd = 0.1f;
		// The scale starts at 0.75 and grows 0.1 per frame until it is clamped at 1.25, about five
		// frames. Then it shrinks 0.1 per frame until it reaches 0, which sets status 2 and moves
		// itemStatus past both cases.
		switch(itemStatus){

		case 0:
			m_scl += sclAdd;
			if (m_scl < 1.25f){
			}
			else{
				m_scl = 1.25f;
				itemStatus++;
			}
			break;

		case 1:
			m_scl -= sclAdd;
			if (m_scl > 0.0f){
			}
			else{
				m_scl = 0.0f;
				taskStatus = 2;
				itemStatus++;
			}
			break;

		}

		// The distance from the player grows by 10 per frame from 32. The point lies on the ray at
		// angle m_rot and is then shifted sideways by m_offsetX.
		m_rotDis += 10.0f;
		PointF player = GameContext.getInstance().getTaskPlayer().getPlayerPos();
		pPos.x = (float)(player.x + Math.cos(Math.toRadians(m_rot)) * m_rotDis);
		pPos.y = (float)(player.y + Math.sin(Math.toRadians(m_rot)) * m_rotDis);
		pPos.x += m_offsetX;
	}


	@Override
	public void draw( GL10 gl ) {
		// The sprite object is static and shared by every instance, so this instance's scale is
		// set right before each draw.
		GAMECHARA3_LIGHT.setScaleX(m_scl);
		GAMECHARA3_LIGHT.setScaleY(m_scl);
		GAMECHARA3_LIGHT.drawSpriteA_SCR(gl, m_alp, pPos.x, pPos.y);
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
