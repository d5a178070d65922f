/*
 * Runs a pooled floor that carries a picture above it. taskNew reuses or builds an instance, and
 * the positioned overload sets position and altitude. move scrolls the floor with the game's
 * altitude and sets taskStatus to 1 once y is below 960 and to 2 once it is below 0. draw renders
 * the plain floor, 6 units lower for the one draw after setSink, and the picture 50 units above
 * it, hidden once itemStatus is 1.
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

public class TaskFloorGravure extends TaskFloor {
	private static List<TaskFloorGravure> _freeTaskList = new LinkedList<TaskFloorGravure>();
	private static final ItoAConv normalFloor = ItoAConv.createForA(GraphicUtil.TD.gamechara2_hd(),
			0.0f, 0.0f, 0.25f, 0.125f);
	private static final ItoAConv gravureFloor = ItoAConv.createForA(GraphicUtil.TD.gamechara2_hd(),
			0.5f, 0.0f, 0.75f, 0.25f);
	private boolean m_flgSink = false;
	private PointF pPos = new PointF(0 ,0)	;
	private int taskStatus			= 0	;
	private float altitude			;
	/**
	 * Alpha of the picture only, and this is what getAlpha reports; the floor itself always draws
	 * at 1.0.
	 */
	private float alpha = 1.0f;

	private int itemStatus			= 0	;

	/**
	 * Starts true and move never changes it, so only setHit_active turns it off.
	 */
	private boolean hit_active = true;
	public static void log_ObjectCount() {
		Log.d("TaskFloorGravure Task Count", String.valueOf(_freeTaskList.size()));
	}
		/**
	 * Returns a pooled instance if one is free, otherwise a new one.
	 */
	public static TaskFloorGravure taskNew() {
		TaskFloorGravure object;
		if(_freeTaskList.size() > 0) {
			object = _freeTaskList.remove(0);
		} else {
			object = new TaskFloorGravure();
		}
		object.initialize();
		return object;
	}
	public static TaskFloorGravure taskNew(PointF pos, float inAltitude) {
		TaskFloorGravure object = taskNew();
		object.iniTaskFloorGravure(pos,inAltitude);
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
		m_flgSink = false;
		posCopy(pPos, 0, 0);
		altitude = 0 ;
		taskStatus		= 0;
		alpha				= 1.0f;
		itemStatus			= 0;
		hit_active = true;
	}

	private TaskFloorGravure() {
	}


	public int getItemStatus(){
		return itemStatus;
	}
	public void setItemStatus(int itemStatus){
		this.itemStatus = itemStatus;
	}

	private void iniTaskFloorGravure(PointF pos,float inAltitude) {
		posCopy(pPos, pos.x, pos.y);
		altitude = inAltitude ;
	}
	public PointF getPos() {
		return pPos;
	}

	/**
	 * Keeps the passed PointF itself, so the caller and this floor share one object.
	 */
	public void setPos(PointF pos) {
		this.pPos = pos;
	}

	/**
	 * @see garbevan.suumojump.task.TaskBase#getKind()
	 */
	public int getKind() {
		return FLOOR_KIND.GRAVURE.getValue();
	}

	public void move() {

		float suumo;
		suumo = GameContext.getInstance().getAltitude();

		// Scroll with the change in altitude
		if( altitude != suumo){
			pPos.y -= ( suumo - altitude );
			altitude = suumo;
		}

		// Both checks can fire in one call, and when y goes below 0 the second overrides the first
		// with 2.
		if( pPos.y < 960 ){
			taskStatus	= 1;
		}

		// Off the bottom of the screen
		if( pPos.y < 0 ){
			taskStatus	= 2;
		}

	}

	public void draw(GL10 gl) {
		float sinky = 0.0f ;
		if( m_flgSink ) {
			sinky = 6.0f ;
			m_flgSink = false ;
		}
		normalFloor.drawSpriteA(gl, 1.0f, pPos.x, pPos.y-sinky);

		// Hide the picture once the item has been taken
		if( itemStatus == 1 ) {
			// Once alpha is set to 0 the picture stays hidden, even if itemStatus changes later,
			// until initialize restores 1.0.
			alpha = 0f;
		}
		gravureFloor.drawSpriteA(gl, alpha, pPos.x, pPos.y+50f);

	}

	public void setTaskStatus(int taskStatus){
		this.taskStatus = taskStatus;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	public float getAlpha() {
		return alpha;
	}

	public void dispose() {

	}

	public int getTaksKind() {
		return 0;
	}

	public void setSink() {
		m_flgSink = true ;
	}

	@Override
	public boolean isHit_active() {
		return hit_active;
	}

	@Override
	public void setHit_active(boolean hitActive) {
		this.hit_active = hitActive;
	}
}
