/*
 * Pooled smoke effect drawn in the top z-order pass. Two mirrored sprites spread left and right of
 * a spawn point while they grow and fade. move keeps the point aligned with the scrolling world
 * and advances the spread, scale and alpha; draw_ZOrderTop renders both halves, and the plain draw
 * does nothing. taskNew reuses and resets a pooled object before the spawn values are set, and
 * taskDelete returns it to the pool.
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
 * 床から左右に広がる煙のエフェクト
 * @brief	ゲームキャラ03
 *
 */
public class TaskEffFloor extends TaskBase
{
	private static List<TaskEffFloor> _freeTaskList = new LinkedList<TaskEffFloor>();

	public static void log_ObjectCount() {
		Log.d("TaskEffFloor Task Count", String.valueOf(_freeTaskList.size()));
	}

	public static TaskEffFloor taskNew() {
		TaskEffFloor task;
		if (TaskEffFloor._freeTaskList.size() > 0)
			task = TaskEffFloor._freeTaskList.remove(0);
		else
			task = new TaskEffFloor();

		task.initialize();
		return task;
	}
	/**
	 * Only this overload sets the spawn point and the top z-order; the no-argument taskNew does
	 * not set zorder here.
	 */
	public static TaskEffFloor taskNew(PointF pos, float inAltitude) {
		TaskEffFloor task = taskNew();
		task.iniTaskEffFloor(pos, inAltitude);
		return task;
	}

	@Override
	public void taskDelete() {
		TaskEffFloor._freeTaskList.add(this);
	}

	@Override
	public void initialize() {
		super.initialize();
		posCopy(this.pPos, 0, 0);
		altitude = 0;
		this.taskStatus = this.itemStatus = 0;

		m_alp = 1.0f;
		m_scl = 0.75f;
		m_offset = 32.0f;
	}

	private static final ItoAConv GAMECHARA3_SMOKE_L = ItoAConv.createForA(GraphicUtil.TD.gamechara3_hd(),
			10.0f/64.0f, 0.0f, 20.0f/64.0f, 8.0f/64.0f);
	private static final ItoAConv GAMECHARA3_SMOKE_R = ItoAConv.createForA(GraphicUtil.TD.gamechara3_hd(),
			20.0f/64.0f, 0.0f, 30.0f/64.0f, 8.0f/64.0f);
	private PointF pPos = new PointF(0, 0);

	private float altitude;
	private int taskStatus = 0;
	private int itemStatus = 0;
	private float m_alp;
	private float m_scl;
	private float m_offset;
	private TaskEffFloor() {//初回の初期化
		m_alp = 1.0f;
		m_scl = 0.75f;
		m_offset = 32.0f;
	}
	private void iniTaskEffFloor(PointF pos, float inAltitude) {
		posCopy(this.pPos, pos.x, pos.y);
		this.altitude = inAltitude;

		zorder = Z_ORDER.TOP;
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

		// Each frame the halves move 1 unit further apart, the scale grows 0.02 and the alpha
		// drops 0.04. After about 25 frames the alpha goes negative and status 2 is set; by then
		// the scale is about 1.25 and the offset about 57. Only the fade sets a status here, since
		// there is no height check.
		m_offset += 1.0f;
		m_scl += 0.02f;
		m_alp -= 0.04f;
		if (m_alp < 0.0f){
			this.taskStatus = 2;
		}
	}


	@Override
	public void draw( GL10 gl ) {
	}

	@Override
	public void draw_ZOrderTop( GL10 gl ) {
		// Both sprite objects are static and shared, so their scale is set before each draw.
		GAMECHARA3_SMOKE_L.setScaleX(m_scl);
		GAMECHARA3_SMOKE_L.setScaleY(m_scl);
		GAMECHARA3_SMOKE_R.setScaleX(m_scl);
		GAMECHARA3_SMOKE_R.setScaleY(m_scl);
		// The left half is drawn m_offset to the left of the point and the right half the same
		// distance to the right.
		GAMECHARA3_SMOKE_L.drawSpriteA(gl, m_alp, pPos.x-m_offset, pPos.y);
		GAMECHARA3_SMOKE_R.drawSpriteA(gl, m_alp, pPos.x+m_offset, pPos.y);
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
