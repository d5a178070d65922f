/*
 * Pooled placeholder floor. It extends TaskFloor but never moves and draws nothing; it only holds
 * a position, an altitude and two status codes. Instances come only from taskNew, which reuses a
 * pooled object or builds one and then resets it, and taskDelete puts the object back in the pool.
 */
package garbevan.suumojump.task;

import android.graphics.PointF;

import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class TaskDammy extends TaskFloor {
	/**
	 * Pool of released instances: taskNew takes from the front and taskDelete appends to the back.
	 */
	private static List<TaskDammy> _freeTaskList = new LinkedList<TaskDammy>();

	public static TaskDammy taskNew() {
		TaskDammy task;
		if (TaskDammy._freeTaskList.size() > 0)
			task = TaskDammy._freeTaskList.remove(0);
		else
			task = new TaskDammy();

		task.initialize();

		return task;
	}

	public void taskDelete() {
		TaskDammy._freeTaskList.add(this);
	}

	/**
	 * Resets a recycled instance. The position goes to (0,0), item status to 0 and task status to
	 * 3, which is the same status value the constructor gives a new object.
	 */
	public void initialize() {
		super.initialize();
		posCopy(this.pPos, 0, 0);
		this.taskStatus = this.itemStatus = 0;
		taskStatus = 3;
	}


	private PointF pPos = new PointF(0, 0);
	private float altitude;
	private int taskStatus = 0;
	private int itemStatus = 0;

	private TaskDammy() {//初回の初期化
		taskStatus = 3;
	}

	public int getItemStatus() {
		return itemStatus;
	}

	public void setItemStatus(int itemstatus) {
		itemStatus = itemstatus;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	public float getAltitude() {
		return altitude;
	}

	@Override
	public PointF getPos() {
		return this.pPos;
	}

	@Override
	public void move() {
	}

	@Override
	public void setTaskStatus(int taskstatus) {taskStatus = taskstatus;}

	@Override
	public void draw(GL10 gl) {
	}

	@Override
	public void dispose() {
	}
}
