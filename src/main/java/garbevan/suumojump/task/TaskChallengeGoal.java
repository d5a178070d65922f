/*
 * Goal sprite that scrolls with the player's altitude and spawns star effects. Instances come from
 * a static free list: taskNew reuses or creates one and calls initialize, the two-argument form
 * then sets position and altitude, and taskDelete returns it to the list. Each move call shifts
 * the sprite by the altitude change, sets taskStatus to 1 once y is under 960, and adds a star
 * effect to the shared effect list every sixth call.
 */
package garbevan.suumojump.task;

import android.graphics.PointF;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import garbevan.suumojump.GameContext;
import garbevan.suumojump.util.GraphicUtil;
import garbevan.suumojump.util.ItoAConv;

public class TaskChallengeGoal extends TaskFloor {
	private static List<TaskChallengeGoal> _freeTaskList = new LinkedList<TaskChallengeGoal>();
	public static void log_ObjectCount() {
		Log.d("TaskChallengeGoal Task Count", String.valueOf(_freeTaskList.size()));
	}

	private static final float DEFAULT_OFFSET	= -40.0f;
	private static final float MOVE_TIME		= 12.0f;
	private static final ItoAConv GAMEGOAL_JEWEL_PYRAMID	= ItoAConv.createForI(GraphicUtil.TD.gamegoal_hd(),			0f/128f, 0f/128f, 76f/128f, 96f/128f,		0f, 0f, 0, 0);

	private static float	offset			= DEFAULT_OFFSET;
	private static float	step			= 0.0f;

	private static int		m_mode			= 0;

	private float altitude;
	private long passedFrame	= 0;
	private TaskEffStarlike taskEffStarlike = null;
	private PointF pPos			= new PointF(0, 0);
	private int m_cnt			= 0;
	/**
	 * Shadows the inherited taskStatus. getTaskStatus and setTaskStatus here read and write this
	 * field, not the base-class one.
	 */
	private int taskStatus		= 0;
	private int itemStatus		= 0;
	Random rand					= new Random();

	public static TaskChallengeGoal taskNew() {
		TaskChallengeGoal task;
		if (_freeTaskList.size() > 0){
			task = _freeTaskList.remove(0);
		}
		else {
			task = new TaskChallengeGoal();
		}

		task.initialize();
		return task;
	}

	public static TaskChallengeGoal taskNew(PointF initialPos, float altitude){
		TaskChallengeGoal task = taskNew();
		task.initTaskChallengeGoal(initialPos, altitude);
		return task;
	}

	public void taskDelete() {
		_freeTaskList.add(this);
	}

	public void initialize() {
		super.initialize();
		posCopy(pPos, 0, 0);
		altitude		= 0;
		taskStatus		= 0;
		m_cnt			= 0;
	}

	public PointF getPos() {
		return pPos;
	}

	public void setPos(PointF pos) {
		posCopy(pPos, pos);
	}

	private void initTaskChallengeGoal(PointF pos, float altitude) {
		posCopy(pPos, pos.x, pos.y);	// 引数のposは参照が入っているクラス参照

		this.altitude	= altitude;
		taskStatus		= 0;
	}

	public void move() {
		float suumo_y = GameContext.getInstance().getAltitude();
		// Shifting by the altitude difference keeps the goal fixed in world space: a change from
		// 1000 to 1100 lowers pPos.y by 100.
		if (altitude != suumo_y) {
			pPos.y -= (suumo_y - altitude);
			altitude = suumo_y;
		}

		if (pPos.y < 960){
			taskStatus = 1;			// 上がり切ってしまっただったらタスク削除
		}

		m_cnt++;				// 6フレームに一回演出エフェクト追加
		// m_cnt counts 1 to 6 and resets on reaching 6, so one effect is spawned every six calls.
		if (m_cnt > 5) {
			m_cnt = 0;

			PointF pos = new PointF();
			// nextInt()%320 keeps the sign of nextInt, so x falls in -319..319, and y falls in
			// pPos.y+191..pPos.y+509.
			pos.x = rand.nextInt()%320;
			pos.y = pPos.y + 350 + rand.nextInt()%160;

			taskEffStarlike = TaskEffStarlike.taskNew(pos, GameContext.getInstance().getAltitude());
			GameContext.getInstance().getTaskEffect().add(taskEffStarlike);
		}
	}

	public void draw(GL10 gl) {
		GAMEGOAL_JEWEL_PYRAMID.drawSpriteA(gl, 1.0f, pPos.x, pPos.y-450);
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	public int getTaskStatus() {
		return this.taskStatus;
	}

	public static void init() {

	}
}
