/*
 * Defines a pooled platform that scrolls with altitude and draws a spring on top of the normal
 * floor sprite. move shifts y by the altitude change and sets taskStatus from y, as the other
 * floors do. draw picks the spring sprite from itemStatus on every call, so other code animates
 * the spring simply by setting itemStatus to 1 or 2 and back. Creation and release use a static
 * free list: taskNew reuses or builds an instance, and initialize clears the state a previous use
 * left behind.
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

public class TaskFloorSpring extends TaskFloor
{
	private static List<TaskFloorSpring> _freeTaskList = new LinkedList<TaskFloorSpring>();
	public static void log_ObjectCount(){
		Log.d("TaskFloorSpring Task Count" , String.valueOf(_freeTaskList.size()));
	}
	
	public static TaskFloorSpring taskNew()
	{
		TaskFloorSpring task;
		
		if(_freeTaskList.size() > 0)
		{
			task = _freeTaskList.remove(0);
		}
		else
		{
			task = new TaskFloorSpring();
		}

		task.initialize();

		return task;
	}

	public static TaskFloorSpring taskNew(PointF p,	float baseAlt)
	{
		TaskFloorSpring task;
		task = TaskFloorSpring.taskNew();
		task.iniTaskFloorSpring(p, baseAlt);
		return task;
	}

	/**
	 * Same sprite region as the plain floor; it is drawn underneath the spring.
	 */
	private static final ItoAConv normalFloor = ItoAConv.createForA(
			GraphicUtil.TD.gamechara2_hd(), 0/512.0f, 0/512.0f, 128/512.0f, 64/512.0f);

	/**
	 * The three spring frames sit side by side, 80 apart in the first coordinate, and share the
	 * range 128 to 224 in the second, all divided by 512.
	 */
	private static final ItoAConv springFloor_IDLE = ItoAConv.createForA(
			GraphicUtil.TD.gamechara2_hd(), 0/512.0f, 128/512.0f, 80/512.0f, 224/512.0f);
	private static final ItoAConv springFloor_READY = ItoAConv.createForA(
			GraphicUtil.TD.gamechara2_hd(), 80/512.0f, 128/512.0f, 160/512.0f, 224/512.0f);
	private static final ItoAConv springFloor_GO = ItoAConv.createForA(
			GraphicUtil.TD.gamechara2_hd(), 160/512.0f, 128/512.0f, 240/512.0f, 224/512.0f);

	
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
		// Only a cache of the last chosen frame; draw assigns it in every case before using it, so
		// this null is never drawn.
		spring = null;
		hit_active = true;
	}

	private PointF pPos = new PointF(0,0);
	private float altitude;
	private int taskStatus = 0;
	private int itemStatus = 0;
	private ItoAConv spring = null;
	private boolean hit_active = true;//当たり判定有効フラグ
	
	public int getItemStatus() {
		return itemStatus;
	}

	public void setItemStatus(int itemStatus) {
		this.itemStatus = itemStatus;
	}

	private TaskFloorSpring()
	{
	}

	private void iniTaskFloorSpring(PointF p,float inAltitude)
	{
		posCopy(pPos, p.x, p.y);
		this.altitude = inAltitude;
	}
	
	public int getKind() {
		return FLOOR_KIND.SPRING.getValue();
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
	@Override
	public void move() 
	{
		GameContext gc = GameContext.getInstance();
		
		// 飛距離設定
		float currentAltitude = gc.getAltitude();
		// Scrolls the tile by the altitude change: a stored altitude of 40, a current one of 60
		// and y 300 give y 280, and the stored altitude becomes 60.
		if (altitude != currentAltitude) {
			pPos.y -= currentAltitude - altitude;

			altitude = currentAltitude;
		}
		
		// Status 1 applies below y 960 and status 2 below 0; the later check wins, so y -3 ends at
		// 2.
		if (pPos.y < 960) taskStatus = 1;
		if (pPos.y < 0 ) taskStatus = 2;
	}
	
	@Override
	public void draw(GL10 gl) 
	{
		normalFloor.drawSpriteA(gl, 1.0f, this.pPos.x, this.pPos.y);
		
		// itemStatus 1 shows READY, 2 shows GO, and 0 or any other value shows IDLE.
		switch(itemStatus)
		{
		case 1:
			spring = springFloor_READY;
			break;
		case 2:
			spring = springFloor_GO;
			break;
		default:
			spring = springFloor_IDLE;
			break;
		}
		// Drawn after the floor so it overlaps it, offset by +40 in y.
		spring.drawSpriteA(gl, 1.0f, this.pPos.x, this.pPos.y+40);
		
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

	public boolean isHit_active() {
		return this.hit_active;
	}

	public void setHit_active(boolean bflag) {
		this.hit_active = bflag;
	}
}
