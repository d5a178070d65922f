/*
 * Defines a pooled platform that scrolls with altitude like the other floors, but also slides
 * sideways, wraps across the band from -320 to 320, and fades in and out. move first applies the
 * altitude shift and status thresholds, then moves x by twice m_vecX. It then steps alpha toward 1
 * or 0 depending on how far x has drifted from m_posRoot, and turns hit_active off while the tile
 * is nearly invisible. draw passes angle and alpha to the sprite. Instances are created and
 * released through a static free list, and initialize clears the state of a reused object.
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

public class TaskFloorShootingstar extends TaskFloor
{
	/**
	 * Alpha step per frame for the drift fade, so a full fade from 1 to 0 takes 20 frames.
	 */
	private static final float ALPHA_SUB = 0.05f; 
	private static final float LOGO_TIME = 30*6;
	private static final float FI_TIME = LOGO_TIME;
	private static final float FO_TIME = LOGO_TIME;

	private static List<TaskFloorShootingstar> _freeTaskList = new LinkedList<TaskFloorShootingstar>();
	public static void log_ObjectCount(){
		Log.d("TaskFloorShootingstar Task Count" , String.valueOf(_freeTaskList.size()));
	}
	
	public static TaskFloorShootingstar taskNew()
	{
		TaskFloorShootingstar task;
		
		if(_freeTaskList.size() > 0)
		{
			task = _freeTaskList.remove(0);
		}
		else
		{
			task = new TaskFloorShootingstar();
		}

		task.initialize();

		return task;
	}

	public static TaskFloorShootingstar taskNew(PointF p,	float baseAlt)
	{
		TaskFloorShootingstar task;
		task = TaskFloorShootingstar.taskNew();
		task.iniTaskFloorShootingstar(p, baseAlt);
		return task;
	}

	/**
	 * Only this form sets a sideways speed and a drift width of 120. The two-argument form leaves
	 * both at 0, so the tile stays at its root while alpha rises to 1.
	 */
	public static TaskFloorShootingstar taskNew(PointF p,	float baseAlt, float inm_vex)
	{
		TaskFloorShootingstar task;
		task = TaskFloorShootingstar.taskNew();
		task.iniTaskFloorShootingstar(p, baseAlt, inm_vex);
		return task;
	}
	
	private static final ItoAConv shootingstarFloor = ItoAConv.createForA(
			GraphicUtil.TD.gamechara2_hd(), 128/512.0f, 0/512.0f, 256/512.0f, 64/512.0f);

	@Override
	public void taskDelete()
	{
		_freeTaskList.add(this);
	}

	@Override
	public void initialize()
	{
		super.initialize();

		posCopy(pPos, 0, 0);
		posCopy(m_posRoot, 0, 0);
		altitude = 0;
		itemStatus = 0;
		direction = 0;
		passedFrame = 0;
		alpha = 0;
		angle = 0;
		taskStatus = 0;
		moveAmount = 0;
		m_flgSink = false;
		hit_active = true;
		m_vecX = 0;
		m_moveWidth = 0;
	}

	private PointF pPos = new PointF(0,0);

	private float altitude;
	/**
	 * Spawn point of the tile; a tile that has faded out jumps back here, and the drift width is
	 * measured from it.
	 */
	private PointF m_posRoot = new PointF(0, 0);

	private int itemStatus = 0;
	private int direction = 0;
	private long passedFrame = 0;
	private float alpha = 0;
	private float angle = 0;
	private int taskStatus = 0;
	private int moveAmount = 0;
	private boolean m_flgSink = false;
	private boolean hit_active = true;//当たり判定有効フラグ
	private float m_vecX = 0f;
	private float m_moveWidth = 0f;
	
	private TaskFloorShootingstar()
	{
	}

	private void iniTaskFloorShootingstar(PointF p,float inAltitude)
	{
		posCopy(pPos, p.x, p.y);
		this.altitude = inAltitude;
		posCopy(m_posRoot, p.x, p.y);
	}
	
	private void iniTaskFloorShootingstar(PointF p,float inAltitude, float inm_vex)
	{
		posCopy(pPos, p.x, p.y);
		this.altitude = inAltitude;
		posCopy(m_posRoot, p.x, p.y);
		this.m_vecX = inm_vex;
		this.m_moveWidth = 120;
	}

	public float getAltitude(){
		return altitude;
	}
	
	public PointF getPos(){
		return pPos;
	}

	public void setPos(PointF p){
		this.pPos = p;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}
	
	public int  getTaskStatus() {
		return this.taskStatus;
	}
	
	public void move() 
	{
		GameContext gc = GameContext.getInstance();
		
		// 飛距離設定
		float currentAltitude = gc.getAltitude();
		if (altitude != currentAltitude) {
			pPos.y -= currentAltitude - altitude;

			altitude = currentAltitude;
		}
		
		// Status 1 applies below y 960. The later check wins, so y -4 ends at status 2.
		if (pPos.y < 960) taskStatus = 1;
		if (pPos.y < 0 ) taskStatus = 2;
		
		// The body runs once per call, with i taking 0 and then 1. Each pass adds 2*m_vecX to x,
		// so an m_vecX of -1 moves the tile 2 left per frame.
		for(int i = 0; i < 1.0f; i++){
			pPos.x += 2*m_vecX;
			
			// Direction 0 wraps x below -320 back to 320 and leaves angle at 0. Direction 1 wraps
			// x above 320 to -320 and sets angle to 180. Any other value moves the tile without
			// wrapping.
			switch(direction){
				case 0:
					//画面外に出た場合の処理
					if(pPos.x < (0-320))
						{
							pPos.x = 320;
						}
					
					angle = 0.0f;
					
					break;
					
				case 1:
					//画面外に出た場合の処理
					if(pPos.x > 320)
						{
							pPos.x = -320;
						}

					angle = 180.0f;
					
					break;
			}			

		}

		
		// Once itemStatus is 1, the tile only fades, by 0.1 per frame, with hits off, and alpha is
		// not clamped in this branch.
		if(itemStatus == 1){
			alpha -= 0.1f;
			this.setHit_active(false);
		} else {
			//ゆらゆら移動用
			if(m_vecX < 0.0 ){
				if(pPos.x < m_posRoot.x -  m_moveWidth){
					alpha -= ALPHA_SUB;
				} else {
					alpha += ALPHA_SUB;
				}
			} else {
				if(pPos.x > m_posRoot.x +  m_moveWidth){
					alpha -= ALPHA_SUB;
				} else {
					alpha += ALPHA_SUB;
				}
			}
			
			//ゆらめく毎に判定を消したり出したりする
			if(alpha < 0.1f) {
				this.setHit_active(false);
			} else {
				this.setHit_active(true);
			}
		
			//ゆらゆら移動のリミット調整
			if(alpha < 0.0)
			{
				pPos.x = m_posRoot.x;
			}
			
			// Keeps alpha between 0 and 1 for the next frame and for draw.
			if(alpha >= 1.0)
			{
				alpha = 1.0f;
			}
	
			if(alpha <= 0.0)
			{
			    alpha = 0.0f;
			}
		}

	}
	
	public int getKind() {
		return FLOOR_KIND.SHOOTINGSTAR.getValue();
	}

	@Override
	public void draw(GL10 gl) 
	{
		float sinky = 0.0f;
		
		// One-frame sink: the tile is drawn 6 lower in the draw after setSink, and the flag is
		// then cleared.
		if (m_flgSink == true) {
			sinky = 6;
			m_flgSink = false;
		} 
		// 床表示用y座標
		float drawfloor = this.pPos.y - sinky;
		
		// 床表示
		shootingstarFloor.drawSpriteA(gl, this.angle, this.alpha, this.pPos.x, drawfloor);
	}
	public float getAlpha() {
		return this.alpha;
	}
	
	@Override
	public void dispose() {
	}

	public int getTaksKind() {
		return 0;
	}

	public int getItemStatus() {
		return itemStatus;
	}

	public void setItemStatus(int itemstatus) {
		this.itemStatus = itemstatus;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}
	public void setSink() {
		this.m_flgSink = true;
	}
	public boolean isHit_active() {
		return this.hit_active;
	}

	public void setHit_active(boolean bflag) {
		this.hit_active = bflag;
	}

}
