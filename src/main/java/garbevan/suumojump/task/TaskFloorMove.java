/*
 * Runs a pooled moving floor. taskNew reuses or builds an instance, the positioned overload
 * records the start point, and setDirection and setM_ara then choose the motion. Each move scrolls
 * both the floor and its start y with the game's altitude and updates taskStatus as y passes 960
 * and 0. It then steps 2 units per frame: sideways with wrap-around or bouncing, or up and down
 * around the start. While the floor moves sideways, draw also renders a copy on the opposite side
 * where it crosses the screen edge.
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

public class TaskFloorMove extends TaskFloor {
	private static List<TaskFloorMove> _freeTaskList = new LinkedList<TaskFloorMove>();
	private static final ItoAConv moveFloor = ItoAConv.createForA(GraphicUtil.TD.gamechara2_hd(),
			0.0f, 0.125f, 0.25f, 0.25f);
	private PointF pPos = new PointF(0 ,0)	;
	private int taskStatus			= 0	;
	private float altitude			;
	private int itemStatus			= 0	;
	// Width of the movement range; 0 means wrap around the screen
	private int m_ara = 0;

	/**
	 * Starts at 0, so a floor moves right unless setDirection picks another direction.
	 */
	private int direction	=0	;
	// Starting position
	private float mPosx							;
	private float mPosy							;

	private boolean m_flgSink = false;
	private boolean hit_active = true;

	public static void log_ObjectCount() {
		Log.d("TaskFloorMove Task Count", String.valueOf(_freeTaskList.size()));
	}
	/**
 * Returns a pooled instance if one is free, otherwise a new one.
 */
	public static TaskFloorMove taskNew() {
		TaskFloorMove object;
		if(_freeTaskList.size() > 0) {
			object = _freeTaskList.remove(0);
		} else {
			object = new TaskFloorMove();
		}
		object.initialize();
		return object;
	}
	public static TaskFloorMove taskNew(PointF pos, float inAltitude) {
		TaskFloorMove object = taskNew();
		object.iniTaskFloorMove(pos,inAltitude);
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
		
		mPosx =
		mPosy = 0;
		m_ara = 0;
		
		altitude		= 0;
		taskStatus			= 0;
		itemStatus			= 0;
		direction 		= 0;
		m_flgSink = false;
		hit_active = true;
	}

	private TaskFloorMove() {
	}

	private void iniTaskFloorMove(PointF pos,float inAltitude) {
		
		posCopy(pPos, pos.x, pos.y);
		altitude = inAltitude ;
		mPosy = pPos.y ;
		mPosx = pPos.x;
	}
	public PointF getPos() {
		return pPos;
	}

	public void setPos(PointF pos) {
		this.pPos = pos;
	}
	/**
	 * @see garbevan.suumojump.task.TaskBase#getKind()
	 */
	public int getKind() {
		return FLOOR_KIND.MOVE.getValue();
	}
	public void move() {
		float suumo;
		suumo = GameContext.getInstance().getAltitude();

		// Scroll with the change in altitude
		if( altitude != suumo){
			pPos.y -= ( suumo - altitude );
			// Shifting mPosy as well keeps the vertical swing centred on the scrolled start point.
			mPosy -= ( suumo - altitude );
			altitude = suumo;
		}

		
		if( pPos.y < 960 ){
			taskStatus	= 1;
		}

		// Off the bottom of the screen
		if( pPos.y < 0 ){
			taskStatus	= 2;
		}

		// 0: right, 1: left, 2: down, 3: up
		switch(direction){
		case 0 :

			pPos.x +=2 ;

			if( m_ara == 0 ){
				// Wrap around to the other side
				if( pPos.x > 320.0f ){
					pPos.x = -320.0f;
				}

			}else{
				// Turn at the end of the range
				if( pPos.x > mPosx + (m_ara/2) ){
					// m_ara is halved with integer division. For example, m_ara 100 with mPosx 0
					// bounces between -50 and 50, and the ±276 clamp below still limits a start
					// near the edge.
					pPos.x= mPosx+ (m_ara/2) ;
					direction = 1;
				}
				// Turn at the screen edge
				if( pPos.x > 276.0f ){
					pPos.x= 276.0f ;
					direction = 1;

				}
			}
			break;

		case 1 :
			pPos.x -=2 ;
			if( m_ara == 0 ){
				if( pPos.x < -320.0f  ){
					pPos.x = 320.0f ;
				}
			}else{
				if( pPos.x < mPosx - (m_ara/2) ){
					pPos.x= mPosx - (m_ara/2) ;
					direction = 0;
				}
				if( pPos.x < -276.0f ){
					pPos.x= -276.0f ;
					direction = 0;

				}
			}
			break;

		case 2 :
			pPos.y -= 2 ;
			// The swing reaches 64 units each way from mPosy, and y can overshoot by up to 2
			// before the direction flips.
			if( pPos.y < mPosy - 64 )	 {
				direction = 3;
			}
			break;
		case 3 :
			pPos.y += 2 ;
			if( pPos.y > mPosy +64 ) {
				direction =2;
			}
			break;
		}

	}

	public void draw(GL10 gl) {

		float sinky = 0.0f ;
		if( m_flgSink ) {
			sinky = 6.0f ;
			m_flgSink = false ;
		}

		moveFloor.drawSpriteA(gl,1.0f, pPos.x, pPos.y-sinky);
		
		// Draw the part that wrapped past the screen edge on the other side
		if (isWarpObject()) {
			float half_view_width = 320.0f;
			// Half the sprite width, used to tell when part of the sprite sticks out past ±320.
			float half_width = (moveFloor.calSpriteWidth() / 2.0f);
			// For example, a sprite 128 wide at x 300 reaches 364, which is past 320, so a copy is
			// drawn at 300-640 = -340 to show the part that wrapped.
			if (0.0f < pPos.x && half_view_width < pPos.x + half_width) {
				float otherX = - half_view_width * 2.0f + pPos.x;
				moveFloor.drawSpriteA(gl, 1.0f, otherX, pPos.y-sinky);
			}
			// Mirror case for the left edge, where the copy goes 640 units to the right.
			if (0.0f > pPos.x && -half_view_width > pPos.x - half_width) {
				float otherX = half_view_width * 2.0f + pPos.x;
				moveFloor.drawSpriteA(gl, 1.0f, otherX, pPos.y-sinky);
			}

		}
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

	public void setDirection(int direction){
		this.direction = direction;
	}
	public void setSink() {
		m_flgSink = true ;
	}

	/**
	 * True only for directions 0 and 1, the sideways ones, so floors moving vertically never get
	 * the extra copy.
	 */
	public boolean isWarpObject() {
		boolean flag = false;
		if (direction == 0 || 1 == direction) {
			flag = true;
		}
		return flag;
	}
	/**
	 * Takes effect on the next move. A non-zero width switches from wrap-around to bouncing
	 * between mPosx ± m_ara/2, still clamped to ±276.
	 */
	public void setM_ara(int m_ara){
		this.m_ara = m_ara ;
	}

	public boolean isHit_active() {
		return	hit_active;
	}

	@Override
	public void setHit_active(boolean hitActive) {
		this.hit_active = hitActive;
	}
}
