/*
 * Defines a pooled platform tile that scrolls down as the game's altitude rises and draws one
 * fixed sprite. taskNew either takes an object from a static free list or builds a new one, then
 * resets it with initialize; the two-argument form also sets the position and the altitude at
 * which the tile was placed. Each frame, move shifts y by the altitude change and sets taskStatus
 * from y, and draw renders the tile, one frame lower after setSink. taskDelete puts the object
 * back on the free list.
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

public class TaskFloorNormal extends TaskFloor
{
	/**
	 * Shared by every instance: taskDelete appends to it and taskNew takes from its head, so
	 * released tiles are reused in the order they were freed.
	 */
	private static List<TaskFloorNormal> _freeTaskList = new LinkedList<TaskFloorNormal>();
	public static void log_ObjectCount(){
		Log.d("TaskFloorNormal Task Count" , String.valueOf(_freeTaskList.size()));
	}
	
	public static TaskFloorNormal taskNew()
	{
		TaskFloorNormal task;
		
		if(_freeTaskList.size() > 0)
		{
			task = _freeTaskList.remove(0);
		}
		else
		{
			task = new TaskFloorNormal();
		}

		// Needed because a reused object still holds the previous tile's position, status and
		// flags.
		task.initialize();

		return task;
	}

	public static TaskFloorNormal taskNew(PointF p,	float baseAlt)
	{
		TaskFloorNormal task;
		task = TaskFloorNormal.taskNew();
		// Runs after initialize, so the given position and altitude overwrite the zeroed values.
		task.iniTaskFloorNormal(p, baseAlt);
		return task;
	}

	private static final ItoAConv normalFloor = ItoAConv.createForA(
			GraphicUtil.TD.gamechara2_hd(), 0/512.0f, 0/512.0f, 128/512.0f, 64/512.0f);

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
		altitude = 0;
		taskStatus = 0;
		itemStatus = 0;
		m_flgSink = false;
		hit_active = true;
	}

	private PointF pPos = new PointF(0,0);
	private float altitude;
	private int taskStatus = 0;
	private int itemStatus = 0;
	private boolean m_flgSink = false;
	private boolean hit_active = true;//当たり判定有効フラグ
	
	private TaskFloorNormal()
	{
	}

	private void iniTaskFloorNormal(PointF p,float inAltitude)
	{
		posCopy(pPos, p.x, p.y);
		this.altitude = inAltitude;
	}
	
	public PointF getPos(){
		return pPos;
	}

	public void setPos(PointF p){
		this.pPos = p;
	}
	
	public int getKind() {
		return FLOOR_KIND.NORMAL.getValue();
	}
	
	@Override
	public void move() 
	{
		GameContext gc = GameContext.getInstance();
		
		// 飛距離設定
		float currentAltitude = gc.getAltitude();
		if (altitude != currentAltitude) {
			// Moves the tile by the altitude gained since the last frame: a stored altitude of
			// 100, a current one of 130 and y 500 give y 470, and the stored altitude becomes 130.
			pPos.y -= currentAltitude - altitude;

			altitude = currentAltitude;
		}
		
		// Status 1 applies below y 1000. The check below runs afterwards, so y -5 ends at status
		// 2.
		if (pPos.y < 1000) taskStatus = 1;
		if (pPos.y < 0 ) taskStatus = 2;
	}
	
	@Override
	public void draw(GL10 gl) 
	{
		float sinky = 0.0f;
		
		// The sink offset lasts for one draw only, because the flag is cleared here; setSink must
		// be called again each frame to keep the tile 6 lower.
		if (m_flgSink == true) {
			sinky = 6;
			m_flgSink = false;
		} 
		// 床表示用y座標
		float drawfloor = this.pPos.y - sinky;
		
		// 床表示
		normalFloor.drawSpriteA(gl, 1.0f, this.pPos.x, drawfloor);
	}

	@Override
	public void dispose() {
	}

	public int getTaksKind() {
		return 0;
	}

	public float getAlpha() {
		return 1.0f;
	}

	public int getItemStatus() {
		return itemStatus;
	}

	public void setItemStatus(int itemstatus) {
		this.itemStatus = itemstatus;
	}
	
	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}
	
	public int  getTaskStatus() {
		return this.taskStatus;
	}
	
	public float getAltitude(){
		return this.altitude;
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
