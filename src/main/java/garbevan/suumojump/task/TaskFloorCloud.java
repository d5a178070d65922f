/*
 * Runs a pooled cloud floor that fades away and reappears on a repeating timer. taskNew reuses or
 * builds an instance, and the positioned overload sets a random phase in the cycle. Each move
 * scrolls it with the game's altitude, sets taskStatus to 1 below y 960 and to 2 below y 0,
 * advances the cycle counter, and derives hit_active and alpha from it. draw renders at that
 * alpha, 6 units lower for one frame after setSink.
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

public class TaskFloorCloud extends TaskFloor {
	private static List<TaskFloorCloud> _freeTaskList = new LinkedList<TaskFloorCloud>();
	private static final ItoAConv cloudBG = ItoAConv.createForA(GraphicUtil.TD.gamechara2_hd(),
			0.25f, 0.125f, 0.5f, 0.25f);
	private long passedFrame = 0l;
	private boolean m_flgSink = false;
	private PointF pPos = new PointF(0 ,0)	;
	private int taskStatus			= 0	;
	private float altitude	;
	private int itemStatus			= 0	;

	private int m_cntMax			=0x00	;
	private int m_cnt					=0x00	;
	private float m_alf					=1.0f	;
	private boolean hit_active = false;
	private int m_timeTotal=210;
	private int m_timeLost=30;
	private int m_timeApp=180;

	public static void log_ObjectCount() {
		Log.d("TaskFloorCloud Task Count", String.valueOf(_freeTaskList.size()));
	}
		/**
	 * Returns a pooled instance if one is free, otherwise a new one.
	 */
	public static TaskFloorCloud taskNew() {
		TaskFloorCloud object;
		if(_freeTaskList.size() > 0) {
			object = _freeTaskList.remove(0);
		} else {
			object = new TaskFloorCloud();
		}
		object.initialize();
		return object;
	}
	public static TaskFloorCloud taskNew(PointF pos, float inAltitude) {
		TaskFloorCloud object = taskNew();
		object.iniTaskFloorCloud(pos,inAltitude);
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
		passedFrame  = 0l;
		m_flgSink = false;
		posCopy(pPos, 0, 0);
		taskStatus		= 0;
		itemStatus			= 0;
		m_cntMax			=0x00;
		m_cnt					=0x00;
		m_alf					=1.0f;
		hit_active = false;
		m_timeTotal=210;
		m_timeLost=30;
		m_timeApp=180;
	}

	private TaskFloorCloud() {
	}


	public int getItemStatus(){
		return itemStatus;
	}
	public void setItemStatus(int itemStatus){
		this.itemStatus = itemStatus;
	}
	public int getTaskStatus(){
		return taskStatus;
	}
	public float getAltitude(){
		return altitude;
	}

	private void iniTaskFloorCloud(PointF pos,float inAltitude) {
		posCopy(pPos, pos.x, pos.y);
		altitude = inAltitude ;
		// Random starting point in the appear/vanish cycle
		m_cntMax = rnd.nextInt( 180 ) + 60 ;
		// m_cntMax is 60..239 and m_cnt is 0..m_cntMax-1, so clouds placed together start at
		// different points of the cycle.
		m_cnt = rnd.nextInt( m_cntMax );
	}
	/**
	 * @see garbevan.suumojump.task.TaskBase#getKind()
	 */
	public int getKind() {
		return FLOOR_KIND.CLOUD.getValue();
	}
	public PointF getPos() {
		return pPos;
	}

	/**
	 * Stores the caller's PointF itself rather than a copy, so later changes to that object move
	 * this cloud.
	 */
	public void setPos(PointF pos) {
		this.pPos = pos;
	}

	public void move() {
		passedFrame++;
		float lastCycle = passedFrame;
		float suumo;
		suumo = GameContext.getInstance().getAltitude();

		// Scroll with the change in altitude
		if( altitude != suumo){
			pPos.y -= ( suumo - altitude );
			altitude = suumo;
		}

		if( pPos.y < 960 ){
			taskStatus	= 1;
		}

		// Off the bottom of the screen
		if( pPos.y < 0 ){
			taskStatus	= 2;
		}

		// m_cnt is an int, so the compound assignment adds 1. After 210 it wraps to 0, which gives
		// a 211-frame cycle.
		m_cnt += 1.0f;
		if( m_cnt > m_timeTotal ){
			m_cnt = 0   ;
		}

		// Vanished at the start of the cycle, flickering near its end
		if( m_cnt < m_timeLost ){
			// While m_cnt is 0..29 the cloud cannot be hit and its alpha falls by 0.05 per frame.
			// From 30 on it can be hit and alpha climbs back.
			hit_active = false ;

		}else {
			// 180/10 is the integer 18, so the flicker runs for m_cnt 193..210. Alpha drops 0.4 in
			// the first half of each ten and rises 0.4 in the second. For example, m_cnt 200 after
			// a clamped 1.0 gives 1.0-0.4+0.05=0.65.
			if( m_cnt > (m_timeTotal - m_timeApp/10) ){
				if(m_cnt%10 < 5){
					m_alf -= .4f ;
				}else{
					m_alf += .4f ;
				}

			}
			hit_active = true ;

		}

		if( hit_active ){
			m_alf += .05f ;
		}else{
			m_alf -= .05f ;

		}

		// Clamping keeps alpha in 0..1 after the ±0.4 and ±0.05 steps.
		if( m_alf >= 1.0f ){
			m_alf = 1.0f ;

		}
		if( m_alf <= 0.0f ){
			m_alf = 0.0f ;
		}
	}

	public void setTaskStatus(int taskStatus){
		this.taskStatus = taskStatus;
	}

	public void setSink() {
		m_flgSink = true ;
	}

	public void draw(GL10 gl) {
		float sinky = 0.0f ;
		if( m_flgSink ) {
			sinky = 6.0f ;
			m_flgSink = false ;
		}

		cloudBG.drawSpriteA(gl,m_alf, pPos.x, pPos.y-sinky);

	}

	public float getAlpha() {
		return m_alf;
	}

	public void dispose() {

	}

	public int getTaksKind() {
		return 0;
	}

	public boolean isHit_active() {
		return	hit_active;
	}
	@Override
	public void setHit_active(boolean hitActive) {
		this.hit_active = hitActive;

	}
}
