/*
 * Runs a short-lived wing sprite effect at a given point. taskNew takes an instance from a static
 * free list or builds one and resets it through initialize, and the positioned overload then
 * places it. Each move call shifts it down by the rise in the game's altitude and lowers its
 * alpha, and once alpha drops below zero taskStatus becomes 2. draw renders the sprite at the
 * current alpha, and taskDelete puts the instance back in the free list.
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

public class TaskEffPigeon extends TaskBase {
	/**
	 * Shared by every instance: taskNew takes from the front and taskDelete appends, and an
	 * instance's fields are reset only when taskNew hands it out again.
	 */
	private static List<TaskEffPigeon> _freeTaskList = new LinkedList<TaskEffPigeon>();

	private PointF pPos = new PointF(0 ,0)	;
	private int taskStatus			= 0	;
	private float altitude		;
	private int itemStatus			= 0	;
	private static final ItoAConv GAMECHARA3_WING = ItoAConv.createForA(GraphicUtil.TD.gamechara3_hd(),
			0.53125f, 0.0f, 0.59375f, 0.0625f);

	private float m_alp	;

	public static void log_ObjectCount() {
		Log.d("TaskEffPigeon Task Count", String.valueOf(_freeTaskList.size()));
	}
	/**
	 * Returns a pooled instance if one is free, otherwise a new one.
	 */
	public static TaskEffPigeon taskNew() {
		TaskEffPigeon object;
		if(_freeTaskList.size() > 0) {
			object = _freeTaskList.remove(0);
		} else {
			object = new TaskEffPigeon();
		}
		object.initialize();
		return object;
	}
	public static TaskEffPigeon taskNew(PointF pos, float inAltitude) {
		TaskEffPigeon object = taskNew();
		object.iniTaskEffPigeon(pos,inAltitude);
		return object;
	}

	public void taskDelete() {
		_freeTaskList.add(this);
	}

	/**
	 * Initializes this object.
	 *
	 */
	public void initialize() {
		super.initialize();
		posCopy(pPos, 0, 0);
		altitude = 0;
		taskStatus		= 0;
		itemStatus			= 0;

		m_alp	= 1.0f;
	}

	private TaskEffPigeon() {
	}

	/**
	 * The remainder of a signed int by 32 lies in -31..31, so the start x moves at most 31 units
	 * either way while y is kept.
	 */
	private void iniTaskEffPigeon(PointF pos,float inAltitude) {
		// Small random horizontal jitter
		posCopy(pPos, pos.x + rnd.nextInt() % 32, pos.y );
		altitude = inAltitude ;
		m_alp		= 1.0f ;
	}

	public PointF getPos() {
		return pPos;
	}

	/**
	 * @see garbevan.suumojump.task.TaskBase#move()
	 */
	public void move() {

		float suumo;
		suumo = GameContext.getInstance().getAltitude();

		// Scroll with the change in altitude
		if( altitude != suumo){
			// For example, a stored altitude of 100 and a game altitude of 130 move the sprite 30
			// down, keeping it fixed against the scrolling scene.
			pPos.y -= ( suumo - altitude );
			altitude = suumo;
		}

		// Fade out, then terminate
		m_alp -= .05f;
		// Starting from 1.0, alpha reaches zero after about twenty calls, so the effect lasts
		// roughly twenty frames.
		if( m_alp < 0.0f ){
			taskStatus = 2;
		}

	}

	public void draw(GL10 gl) {

		GAMECHARA3_WING.drawSpriteA(gl,m_alp,pPos.x,pPos.y);

	}

	public void dispose() {

	}

	public int getTaksKind() {
		return 0;
	}
	public float getAlpha() {
		return	1.0f;
	}
	public int getItemStatus(){
		return itemStatus;
	}
	public void setItemStatus(int itemStatus){
		this.itemStatus = itemStatus;
	}
	public void setTaskStatus(int taskStatus){
		this.taskStatus = taskStatus;
	}
	public int getTaskStatus(){
		return taskStatus;
	}
	public float getAltitude(){
		return altitude;
	}
}
