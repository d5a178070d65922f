/*
 * Defines a pooled bomb item that scrolls with altitude and decides when it should be removed.
 * move shifts y and sets taskStatus from y. It then combines RADIUS with the player's extra-jump
 * flag to give the bomb status 2 once it leaves the screen. draw renders a single sprite.
 * Instances come from a static free list and return to it through taskDelete.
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

public class TaskItemBomb extends TaskItem
{
	private static List<TaskItemBomb> _freeTaskList = new LinkedList<TaskItemBomb>();
	public static void log_ObjectCount(){
		Log.d("TaskItemBomb Task Count" , String.valueOf(_freeTaskList.size()));
	}
	
	public static TaskItemBomb taskNew()
	{
		TaskItemBomb it;
		if (_freeTaskList.size()>0)
		{
			it = _freeTaskList.remove(0);
		}
		else
		{
			it = new TaskItemBomb();
		}

		it.initialize();

		return it;
	}

	public static TaskItemBomb taskNew(PointF p,float baseAlt)
	{
		TaskItemBomb it;
		it = TaskItemBomb.taskNew();
		it.iniTaskItemBomb(p, baseAlt);
		return it;
	}

	/**
	 * Half-size used for the screen-edge tests in move; the sprite constructor also receives
	 * RADIUS*16.
	 */
	private static final float RADIUS = 10.0f;

	private static final ItoAConv bomb = new ItoAConv(
			GraphicUtil.TD.gamechara2_hd(),
			512, 512, 384/512f, 224/512f, 480/512f, 320/512f, 0.5f, 0.5f, RADIUS*16, 480);
	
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
		m_flgDelete = false;
		m_rot = 0;
		m_rotAdd = 0.3f;
		m_flgSafeDelete = false;
	}

	private PointF pPos = new PointF(0,0);
	private float altitude;
	private int taskStatus = 0;
	private int itemStatus = 0;
	private boolean m_flgDelete = false;
	private float m_rot = 0.0f;
	private float m_rotAdd = 0.3f;
	private boolean m_flgSafeDelete = false;
	
	public int getItemStatus() {
		return itemStatus;
	}

	public void setItemStatus(int itemStatus) {
		this.itemStatus = itemStatus;
	}

	private TaskItemBomb()
	{
	}

	private void iniTaskItemBomb(PointF p,float inAltitude)
	{
		posCopy(pPos, p.x, p.y);
		this.altitude = inAltitude;
	}
	
	public PointF getPos(){
		return pPos;
	}
	
	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}
	@Override
	public void move() {
		// 高度処理
		GameContext gc = GameContext.getInstance();
		
		// 飛距離設定
		float currentAltitude = gc.getAltitude();
		if (altitude != currentAltitude) {
			// Scrolls by the altitude gained: a stored altitude of 0, a current one of 50 and y
			// 600 give y 550.
			pPos.y -= currentAltitude - altitude;

			altitude = currentAltitude;
		}
		
		// Status 1 applies below y 960 (480*2) and status 2 below 0, with the later check winning.
		if (pPos.y < (480*2)) taskStatus = 1; 
		if (pPos.y < 0 ) taskStatus = 2;
		
		// 画面下に出たときのジャンプ状態で削除可否を決める
		if(pPos.y + RADIUS < 0){
			// Records whether the player is in the extra jump; this is rechecked on every frame
			// the bomb stays fully below, so the last such frame decides.
			if(GameContext.getInstance().getTaskPlayer().isM_flgExJump()){
				m_flgSafeDelete = true;
			} else {
				m_flgSafeDelete = false;
			}
		}
		// With the flag set, the bomb gets status 2 again as soon as its lower edge comes back
		// above 0.
		if(m_flgSafeDelete){
			if(pPos.y + RADIUS >  0){
				taskStatus = 2;
			}
		}
		// A bomb fully above 480 also ends: at y 495, y minus RADIUS is 485.
		if(pPos.y - RADIUS >  480){
			taskStatus = 2;
		}
	}
	
	@Override
	public void draw(GL10 gl) 
	{
		bomb.drawSpriteA(gl, 1.0f, this.pPos.x, this.pPos.y);
	}
	
	@Override
	public void dispose() {
	}

	public int getTaksKind() {
		return 1;
	}

	public float getAlpha() {
		return alpha;
	}
	
	public int getKind() {
		return ITEM_KIND.KIND_BOMB.getValue();
	}

	public int getTaskStatus() {
		return this.taskStatus;
	}

}
