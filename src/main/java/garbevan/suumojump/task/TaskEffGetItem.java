/*
 * Pooled pickup flash at a fixed world point. A glow sprite grows from zero scale while it fades,
 * and three diamond sparkles appear at new random spots around the point in every frame. move
 * keeps the point aligned with the scrolling world, sets status by height and advances the scale
 * and fade; draw renders the glow and the sparkles. taskNew reuses and resets a pooled object
 * before the spawn point is applied, and taskDelete returns it to the pool.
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

public class TaskEffGetItem extends TaskBase
{
	private static List<TaskEffGetItem> _freeTaskList = new LinkedList<TaskEffGetItem>();

	public static void log_ObjectCount() {
		Log.d("TaskEffGetItem Task Count", String.valueOf(_freeTaskList.size()));
	}

	public static TaskEffGetItem taskNew() {
		TaskEffGetItem task;
		if (TaskEffGetItem._freeTaskList.size() > 0)
			task = TaskEffGetItem._freeTaskList.remove(0);
		else
			task = new TaskEffGetItem();

		task.initialize();
		return task;
	}
	public static TaskEffGetItem taskNew(PointF pos, float inAltitude) {
		TaskEffGetItem task = taskNew();
		task.iniTaskEffGetItem(pos, inAltitude);
		return task;
	}

	@Override
	public void taskDelete() {
		TaskEffGetItem._freeTaskList.add(this);
	}

	@Override
	public void initialize() {
		super.initialize();
		posCopy(this.pPos, 0, 0);
		altitude = 0;
		this.taskStatus = this.itemStatus = 0;
		Item = null;

		m_alp = 1.0f;
		m_scl = 0.0f;
	}

	private static final ItoAConv GAMECHARA3_DIAMOND_LIGHT = ItoAConv.createForA(GraphicUtil.TD.gamechara3_hd(),
			30.0f/64.0f, 0.0f, 34.0f/64.0f, 6.0f/64.0f);
	private static final ItoAConv GAMECHARA3_GLOW = ItoAConv.createForA(GraphicUtil.TD.gamechara3_hd(),
			44.0f/64.0f, 0.0f, 62.0f/64.0f, 18.0f/64.0f);
	private PointF pPos = new PointF(0, 0);
	private ItoAConv Item;

	private float altitude;
	private int taskStatus = 0;
	private int itemStatus = 0;
	private float m_alp;
	private float m_scl;
	private TaskEffGetItem() {//初回の初期化
		m_alp = 1.0f;
		m_scl = 0.0f;
	}
	private void iniTaskEffGetItem(PointF pos, float inAltitude) {
		posCopy(this.pPos, pos.x, pos.y);
		this.altitude = inAltitude;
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

		// A height under 960 sets status 1 and a height under 0 sets status 2.
		if (pPos.y < 320 * 3){
			taskStatus = 1;	//削除フラグ
		}
		if (pPos.y < 0){
			this.taskStatus = 2;
		}

		// The scale grows 0.2 and the alpha drops 0.05 per frame. After about 20 frames the glow
		// is near scale 4, the alpha goes negative and status 2 is set.
		m_scl += 0.2f;
		m_alp -= 0.05f;
		if (m_alp < 0.0f){
			this.taskStatus = 2;
		}

	}


	@Override
	public void draw( GL10 gl ) {
		// The glow sprite is static and shared, so its scale is set before each draw.
		GAMECHARA3_GLOW.setScaleX(m_scl);
		GAMECHARA3_GLOW.setScaleY(m_scl);
		GAMECHARA3_GLOW.drawSpriteA_SCR(gl, 0.0f, m_alp, pPos.x, pPos.y);

		// Each sparkle's offset on each axis is (nextInt(64) - 32) * 2, an even value from -64 to
		// 62; the % 64 does not change a value that is already under 64. New offsets are picked
		// every frame, so the sparkles jump around.
		for (int i = 0; i < 3; i++) {
			GAMECHARA3_DIAMOND_LIGHT.drawSpriteA_SCR(	gl, 0.0f, m_alp,
														pPos.x + ((rnd.nextInt(64) % 64) - 32) * 2,
														pPos.y + ((rnd.nextInt(64) % 64) - 32) * 2	);
		}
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
