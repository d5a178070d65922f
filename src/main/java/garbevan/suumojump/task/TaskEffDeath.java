/*
 * Pooled, short-lived effect that follows the player. Each move call shifts it by the change in
 * game altitude, sets status codes by height, pushes it further from the player along an easing
 * curve and fades it; draw renders one light sprite at the faded alpha. The taskNew overloads
 * reuse a pooled object, reset it through initialize and then apply the spawn values; taskDelete
 * returns the object to the pool.
 */
package garbevan.suumojump.task;

import android.graphics.PointF;

import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import garbevan.suumojump.GameContext;
import garbevan.suumojump.util.GraphicUtil;
import garbevan.suumojump.util.ItoAConv;

public class TaskEffDeath extends TaskBase
{
	private static List<TaskEffDeath> _freeTaskList = new LinkedList<TaskEffDeath>();
	public static TaskEffDeath taskNew()
	{
		TaskEffDeath task;
		if (TaskEffDeath._freeTaskList.size() > 0)
			task = TaskEffDeath._freeTaskList.remove(0);
		else
			task = new TaskEffDeath();

		task.initialize();
		return task;
	}
	public static TaskEffDeath taskNew(PointF pos, float inAltitude)
	{
		TaskEffDeath task = taskNew();
		task.iniTaskEffDeath(pos, inAltitude);
		return task;
	}
	/**
	 * Only this overload sets m_id and a random starting angle of 0 to 359 whole degrees; the
	 * other overloads leave m_id at 0.
	 */
	public static TaskEffDeath taskNew(PointF pos, float inAltitude, int id)
	{
		TaskEffDeath task = taskNew();
		task.iniTaskEffDeath(pos, inAltitude, id);
		return task;
	}

	@Override
	public void taskDelete() {
		TaskEffDeath._freeTaskList.add(this);
	}

	/**
	 * Restores every per-use field to the constructor's starting values so that a recycled object
	 * behaves like a new one.
	 */
	@Override
	public void initialize() {
		super.initialize();
		posCopy(this.pPos, 0, 0);
		altitude = 0;
		this.taskStatus = this.itemStatus = 0;
		Item = null;
		
		m_alp = 1.0f;
		m_scl = 0.0f;
		m_rot = 0.0f;
		m_rotDis = 30.0f;
		m_rotDisAdd = 3.0f;
		m_id = 0;
	}

	private static final ItoAConv GAMECHARA3_LIGHT = ItoAConv.createForA(GraphicUtil.TD.gamechara3_hd(),
			0.0f, 0.0f, 10.0f/64.0f, 10.0f/64.0f);
	private PointF pPos = new PointF(0, 0);
	private ItoAConv Item;

	private float altitude;
	private int taskStatus = 0;
	private int itemStatus = 0;
	private float m_alp;
	private float m_scl;
	private float m_rot;
	private float m_rotDis;
	private float m_rotDisAdd;
	private int m_id;

	private TaskEffDeath() {//初回の初期化
		m_alp = 1.0f;
		m_scl = 0.0f;
		m_rot = 0.0f;
		m_rotDis = 30.0f;
		m_rotDisAdd = 3.0f;
		m_id = 0;
	}
	private void iniTaskEffDeath(PointF pos, float inAltitude) {
		posCopy(this.pPos, pos.x, pos.y);
		this.altitude = inAltitude;
	}
	private void iniTaskEffDeath(PointF pos, float inAltitude, int id) {
		posCopy(this.pPos, pos.x, pos.y);
		this.altitude = inAltitude;
		this.m_id = id;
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
		// Returns a constant 1.0, not the fading m_alp that draw uses.
		return 1.0f;
	}

	@Override
	public void move() {
		// Subtracting the altitude change keeps the effect fixed against the scrolling world.
		// Altitude is then updated so that the same change is not applied twice.
		float suumo = GameContext.getInstance().getAltitude();
		if (altitude != suumo){
			pPos.y -= (suumo - altitude);
			altitude = suumo;
		}

		// These height checks use the scrolled position, before the position is rebuilt from the
		// player below. A height under 960 gives status 1 and a height under 0 gives status 2.
		if (pPos.y < 320 * 3){
			taskStatus = 1;	//削除フラグ
		}
		if (pPos.y < 0){
			this.taskStatus = 2;
		}

		m_rot += 10.0f;
		// The distance step starts at 3 and shrinks by 15% each frame, so m_rotDis rises from 30
		// toward a limit of 30 + 3 / 0.15 = 50.
		m_rotDis += m_rotDisAdd;
		m_rotDisAdd *= 0.85f;

		if (m_id == 0){
			pPos.x = (float)(GameContext.getInstance().getTaskPlayer().getPlayerPos().x + Math.sin(Math.toRadians(45)) * m_rotDis);
			pPos.y = (float)(GameContext.getInstance().getTaskPlayer().getPlayerPos().y + Math.sin(Math.toRadians(45)) * m_rotDis);
		}
		else{
			pPos.x = (float)(GameContext.getInstance().getTaskPlayer().getPlayerPos().x + Math.sin(Math.toRadians(135)) * m_rotDis);
			pPos.y = (float)(GameContext.getInstance().getTaskPlayer().getPlayerPos().y + Math.sin(Math.toRadians(135)) * m_rotDis);
		}

		m_scl += 0.2f;
		// Alpha drops 0.05 per frame from 1.0, so after about 20 frames it goes negative and
		// status 2 is set.
		m_alp -= 0.05f;
		if (m_alp < 0.0f){
			this.taskStatus = 2;
		}

	}


	@Override
	public void draw( GL10 gl ) {

		GAMECHARA3_LIGHT.drawSpriteA(gl, m_alp, pPos.x, pPos.y);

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
