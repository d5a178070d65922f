/*
 * A pooled pigeon item is drawn as a floor sprite at fPos and a pigeon sprite at pPos, which start
 * at the same point but can separate. While itemStatus is 0 both scroll with the game's altitude.
 * When itemStatus is set to 1 or 2 from outside, only the floor keeps scrolling, and the pigeon
 * alternates flap sprites and adds a TaskEffPigeon effect to GameContext's effect list on each
 * downstroke. Status 2 also moves it by (-8, +20) per frame. draw renders the floor,
 * draw_ZOrderTop renders the pigeon with horizontal wrap-around, and taskStatus follows the
 * pigeon's y, not the floor's.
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

/**
 * アイテム：ハト
 *
 */
public class  TaskItemPigeon extends TaskItem
{
    /**
     * cntFly goes 1, 2, 3; on the third frame it exceeds 2, so the sprite switches and the count
     * resets, giving one switch every three frames.
     */
    private static final float FLY_COUNT_MAX = 2.0f;
	private static List<TaskItemPigeon> _freeTaskList 				= new LinkedList<TaskItemPigeon>();		//Task貯蔵用のリスト

    private static final ItoAConv
		normalFloor = ItoAConv.createForA(
            GraphicUtil.TD.gamechara2_hd(), 0.0f, 0.0f, 0.25f, 0.125f),
		PIGEON_IDLE = ItoAConv.createForA(
            GraphicUtil.TD.gamechara2_hd(), 0.0f, 0.625f, 0.25f, 1.0f),
		PIGEON_FLY_UP = ItoAConv.createForA(
            GraphicUtil.TD.gamechara2_hd(), 0.25f, 0.625f, 0.5f, 1.0f),
		PIGEON_DOWN = ItoAConv.createForA(
            GraphicUtil.TD.gamechara2_hd(), 0.5f, 0.625f, 0.75f, 1.0f),
		PIGEON_STANDING = ItoAConv.createForA(
            GraphicUtil.TD.gamechara2_hd(), 0.75f, 0.625f, 1.0f, 1.0f);
							 
	private float 		altitude;												//1フレームまでの高度 更新フレーム時に使う
	private ItoAConv	pigeon = null;
	private PointF 		pPos = new PointF(0, 0);								//画像ポジション
    /**
     * Floor position; it keeps scrolling after the pigeon leaves it.
     */
    private PointF      fPos = new PointF(0, 0);
    private int itemStatus = 0;
    private int taskStatus = 0;
    private float cntFly = 0;                                                   //モーション切り替え用
    /**
     * Holds only the most recently spawned effect; each new one replaces the reference.
     */
    private TaskEffPigeon effPigeon;
	
	/** フリーアイテムタスクの数 */
	public static void log_ObjectCount(){
        Log.d("TaskItemPigeon Task Count", String.valueOf(_freeTaskList.size()));
	}
	
	
	/** アイテムタスクの新規作成  */
	public static TaskItemPigeon taskNew() {
		TaskItemPigeon pTask;
		if (_freeTaskList.size() > 0) {
			pTask = _freeTaskList.remove(0);
		} else {
			pTask = new TaskItemPigeon();

		}
		pTask.initialize();

		return pTask;
	}
	
	
	/** アイテムタスクの新規作成 @param p 位置  */
	public static TaskItemPigeon taskNew(PointF p, float inAltitude) {
		TaskItemPigeon pTask = taskNew();
		pTask.iniTaskItemPigeon(p,inAltitude);
		return pTask;
	}

	/** タスク破棄 */
	@Override
	public void taskDelete(){
		_freeTaskList.add(this);
	}	
	
	@Override
	public void initialize(){
		super.initialize();
		
		pigeon = null;
		TaskItemPigeon.posCopy(pPos, 0, 0);
        TaskItemPigeon.posCopy(fPos, 0, 0);
        itemStatus = 0;
		altitude 			= 0.0f;
		taskStatus 			= 0;
        cntFly              = 0;
        effPigeon           = null;
	}
	
	private TaskItemPigeon() {
		
	} 
	
	private void iniTaskItemPigeon(PointF p,float inAltitude) {
		TaskItemPigeon.posCopy(pPos, p.x, p.y);
        TaskItemPigeon.posCopy(fPos, p.x, p.y);
		altitude = inAltitude;
		pigeon = PIGEON_IDLE;
		zorder  = Z_ORDER.BOTH;
	}
	
	@Override
	public PointF getPos() {
		return pPos;
	}

	@Override
	public void setPos(PointF p) {
		pPos = p;
	}
	
	public void setpPos(PointF inPos,float altitude)
	{
		// The stored position is inPos.y + 96 + altitude. For example, an inPos.y of 200 and an
		// altitude of 50 give a y of 346.
		pPos.y = inPos.y + 96;                  //オフセット設定
		pPos.x = inPos.x;
		
		pPos.y += altitude;
	}

	@Override
	public void move() {
        
        float suumo = GameContext.getInstance().getAltitude();

		if(altitude != suumo){
            // The pigeon scrolls only while idle. In flight its y changes only by the flight
            // steps, while the floor below still scrolls.
            if(itemStatus == 0){
                pPos.y -= suumo - altitude;
            }
            fPos.y -= suumo - altitude;
            altitude = suumo;
        }
        
        switch(itemStatus){
            case 1:
                cntFly++;
                if(cntFly > FLY_COUNT_MAX){
                    cntFly = 0.0f;
                    // The pigeon starts as PIGEON_IDLE, so the first switch goes to FLY_UP and the
                    // next to DOWN, which spawns the first effect.
                    if(pigeon == PIGEON_FLY_UP){
                        pigeon = PIGEON_DOWN;
                        // The effect starts at the pigeon's current position and altitude and is
                        // added to the shared effect list, which then takes over drawing it.
                        effPigeon = TaskEffPigeon.taskNew(pPos, GameContext.getInstance().getAltitude());
                        GameContext.getInstance().getTaskEffect().add(effPigeon);
                    }else{
                        pigeon = PIGEON_FLY_UP;
                    }
                }
                break;
            case 2:
                cntFly++;
                if(cntFly > FLY_COUNT_MAX){
                    cntFly = 0.0f;
                    if(pigeon == PIGEON_FLY_UP){
                        pigeon = PIGEON_DOWN;
                        effPigeon = TaskEffPigeon.taskNew(pPos, GameContext.getInstance().getAltitude());
                        GameContext.getInstance().getTaskEffect().add(effPigeon);
                    }else{
                        pigeon = PIGEON_FLY_UP;
                    }
                }
                // Flying away adds 20 to y and subtracts 8 from x per frame, so after 10 frames it
                // has moved (-80, +200).
                pPos.y += 20;
                pPos.x -= 8;
                break;
        }
		// Both checks run in order, so a y below 0 ends with status 2.
		if(pPos.y < 960.0f)
			taskStatus = 1;
		
		if(pPos.y < 0)
			taskStatus = 2;
		

	}

	@Override
	public void draw(GL10 gl) {
        normalFloor.drawSpriteA(gl, 1.f, fPos.x, fPos.y);
	}
	
	@Override
	public void draw_ZOrderTop(GL10 gl) {
        if(itemStatus == 0){
            // While idle, the pigeon is drawn 50 above the stored position, which lines it up on
            // the floor.
            pigeon.drawSpriteA(gl, 1.f, pPos.x, pPos.y + 50);
        }else{
            pigeon.drawSpriteA(gl, 1.f, pPos.x, pPos.y);
            // The view is treated as 640 wide centred on x 0. When the sprite crosses one edge, a
            // second copy is drawn 640 away on the other side. For example, x 300 with a half
            // width of 40 reaches 340, so a copy is drawn at -340.
            float half_view_width = 320.0f;
            float half_width = pigeon.calSpriteWidth() / 2.0f;
            if(0 < pPos.x && half_view_width < pPos.x + half_width){
                float otherX = -half_view_width * 2.0f + pPos.x;
                pigeon.drawSpriteA(gl, 1.f, otherX, pPos.y);
            }
            if(0 > pPos.x && -half_view_width > pPos.x - half_width){
                float otherX = half_view_width * 2.0f + pPos.x;
                pigeon.drawSpriteA(gl, 1.f, otherX, pPos.y);
            }
        }
    }
	
	@Override
	public void setTaskStatus(int status) {
		taskStatus = status;
	}

	@Override
	public int getTaskStatus() {
		return taskStatus;
	}
	
	@Override
	public void dispose() {
		
	}

	@Override
	public int getTaksKind() {
		return 1;
	}


    @Override
    public int getKind() {
        return ITEM_KIND.KIND_PIGEON.getValue();
    }
	
	/*
	 * アルファ値を取得します
	 */
	@Override
	public float getAlpha() {
		// Returns a constant 1, since the pigeon never fades.
		return 1.f;
	}

    /*
     * アイテムステータスを取得します
     */
    @Override
    public int getItemStatus() {
        return itemStatus;
    }

    /*
     * アイテムステータスのセッター
     */
   @Override
    public void setItemStatus(int status){
       itemStatus = status;
   }

}
