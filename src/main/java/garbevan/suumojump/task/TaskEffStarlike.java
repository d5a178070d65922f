/*
 * Runs a pooled star effect. taskNew reuses a freed instance or makes one, initialize picks a
 * random rotation and one of two star sprites, and the positioned overloads set position, altitude
 * and, optionally, the rotation. Each move call scrolls it with the game's altitude, turns it by 3
 * and advances a three-stage state: fade in, fade out, then taskStatus 2. draw uses the chosen
 * sprite with the current rotation and alpha.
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

public class TaskEffStarlike extends TaskBase {
	private static List<TaskEffStarlike> _freeTaskList = new LinkedList<TaskEffStarlike>();

	private PointF pPos = new PointF(0 ,0)	;

	/**
	 * Per-instance generator used by initialize for the rotation and the sprite choice; the
	 * inherited rnd supplies the x offset.
	 */
	Random rand = new Random();

	private int taskStatus		= 0		;
	private float altitude	;
	private int itemStatus			= 0	;
	private float m_alp					=.75f	;
	private float m_scl					=.75f	;
	private static final ItoAConv GAMEGOAL_STAR1 = ItoAConv.createForA(GraphicUtil.TD.gamegoal_hd(),0.59375f, 0.0f, 0.640625f, 0.09375f);
	private static final ItoAConv GAMEGOAL_STAR2 = ItoAConv.createForA(GraphicUtil.TD.gamegoal_hd(),0.59375f, 0.09375f, 0.625f, 0.15625f);

	private float m_rot = 0;
	private float m_offsetX	= 0.0f;

	private int m_step = 0 ;
	private int m_rgn	= 0 ;

	public static void log_ObjectCount() {
		Log.d("TaskEffExJump Task Count", String.valueOf(_freeTaskList.size()));
	}

	/**
	 * Returns a pooled instance if one is free, otherwise a new one.
	 */
	public static TaskEffStarlike taskNew() {
		TaskEffStarlike object;

		if(_freeTaskList.size() > 0) {
			object = _freeTaskList.remove(0);
		} else {
			object = new TaskEffStarlike();
		}
		object.initialize();
		return object;
	}

	public static TaskEffStarlike taskNew(PointF pos ,float inAltitude ) {

		TaskEffStarlike object = taskNew();
		object.iniTaskEffExJump(pos, inAltitude );
		return object;

	}

	public static TaskEffStarlike taskNew(PointF pos ,float inAltitude ,float rot) {

		TaskEffStarlike object = taskNew();
		object.iniTaskEffExJump(pos, inAltitude, rot);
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
		m_alp					= .75f;
		m_scl					= .75f;

		// Random start angle in 0..359; the two-argument overload keeps it and the three-argument
		// one replaces it.
		m_rot					= rand.nextInt(360);
		m_offsetX			= 0.0f;

		m_step = 0 ;
		// Either 0 or 1, selecting GAMEGOAL_STAR1 or GAMEGOAL_STAR2 in draw.
		m_rgn	= rand.nextInt(2) ;

	}

	private TaskEffStarlike() {
	}

	private void iniTaskEffExJump(PointF pos,float inAltitude) {
		posCopy(pPos, pos.x, pos.y );
		altitude = inAltitude ;
	}

	private void iniTaskEffExJump(PointF pos,float inAltitude, float rot) {
		posCopy(pPos, pos.x, pos.y );
		altitude = inAltitude ;
		m_rot = rot ;

		m_offsetX=rnd.nextInt(80) - 40 ;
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
			pPos.y -= ( suumo - altitude );
			altitude = suumo;
		}

		m_rot += 3 ;

		// Fade in, fade out, then terminate
		switch( m_step ){
		// Step 0 raises alpha from 0.75 to 1.0 in 0.025 steps, about 10 frames. Step 1 lowers it
		// to 0, about 40 frames. Step 2 marks the task finished. In both fades the scale tracks
		// alpha plus 0.25.
		case 0 :
			taskStatus	= 1;

			m_alp += .025f ;
			m_scl = m_alp + .25f;

			// Reaching exactly 1.0 also ends the fade-in, and alpha is clamped to 1.0 so the
			// fade-out always starts from the same value.
			if( !( m_alp < 1.0f ) ){
				m_alp = 1.0f ;
				m_step++ ;
			}
			break ;

		case 1 :
			m_alp -= .025f ;
			m_scl = m_alp + .25f ;

			// Alpha is not clamped here, so it may sit slightly below zero when step 2 begins.
			if( !( m_alp > 0.0f ) ){
				m_step++ ;
			}
			break ;

		case 2 :
			taskStatus	= 2;
			break ;
		}

	}

	public void draw(GL10 gl) {

		if( m_rgn == 0 ){
			GAMEGOAL_STAR1.drawSpriteA_SCR(gl, m_rot, m_alp, pPos.x, pPos.y);

		}else{
			GAMEGOAL_STAR2.drawSpriteA_SCR(gl, m_rot, m_alp, pPos.x, pPos.y);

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
}
