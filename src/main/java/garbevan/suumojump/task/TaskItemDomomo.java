/*
 * A pooled item shows a character that scrolls with the game's altitude and swaps body and hand
 * sprites according to a catch step. The catch step is held in itemStatus and changed only through
 * setItemStatus. taskNew takes a pooled or new object and resets it through initialize. The
 * two-argument form places it, selects the idle sprite, records the anchor m_posRoot, and sets
 * zorder to BOTH so both draw passes are used. move scrolls the position and anchor together and
 * eases y around the anchor for each catch step. draw renders the body, and draw_ZOrderTop renders
 * the hand in the top layer during catch steps.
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

public class  TaskItemDomomo extends TaskItem
{
	/**
	 * Values stored in itemStatus; move and draw_ZOrderTop branch on them.
	 */
	private static final int DOMOMO_STEP_IDLE 		= 0;
	private static final int DOMOMO_STEP_CATCH_FIRST	= 1;
	private static final int DOMOMO_STEP_CATCH_UP 	= 2;
	private static final int DOMOMO_STEP_CATCH_DOWN 		= 3;
	private static final int DOMOMO_STEP_CATCH_THROW		= 4;
	
	
	/**
	 * m_cntShake rises by 1 per move and is reset to 0 on the frame it passes 20.
	 */
	private static final float 		CNT_SHAKE_MAX 		= 20.0f;
	private static final float      RADIUS                  = 10.0f;
	private static List<TaskItemDomomo> _freeTaskList 				= new LinkedList<TaskItemDomomo>();/**< Task貯蔵用のリスト */


	


    private static final ItoAConv
    domomo_idol			    = ItoAConv.createForA(
        GraphicUtil.TD.gamechara3_hd(), 0.25f, 0.5f, 0.5f, 0.75f),
	domomo_up   		    = ItoAConv.createForA(
        GraphicUtil.TD.gamechara3_hd(), 0.5f, 0.5f, 0.75f, 0.75f),
	domomo_hold             = ItoAConv.createForA(
        GraphicUtil.TD.gamechara3_hd(), 0.75f, 0.5f, 1.0f, 0.75f),
	domomo_up_hand      	= ItoAConv.createForA(
	    GraphicUtil.TD.gamechara3_hd(), 0.75f, 0.75f, 1.0f, 0.875f),
	domomo_hold_hand    	= ItoAConv.createForA(
	    GraphicUtil.TD.gamechara3_hd(), 0.75f, 0.875f, 1.0f, 1.0f);
	
	private float 		altitude;													/**< 1フレームまでの高度 更新フレーム時に使う*/
	/**
	 * Stays null until iniTaskItemDomomo sets it, so draw needs the object to come from taskNew(p,
	 * inAltitude).
	 */
	private ItoAConv    domomo				= null;
	private ItoAConv    domomo_hand			= null;								  	//プレイヤーの条件に応じてドモ画像を切り替える

	private PointF pPos 			= new PointF(0, 0);									//画像ポジション
	/**
	 * Anchor that the catch steps ease toward; it scrolls with pPos so the target keeps its place
	 * relative to the item.
	 */
	private PointF m_posRoot		= new PointF(0, 0);
	private int taskStatus 					= 0;
	private int itemStatus 				= 0;
    private float m_cntShake                = 0; 

	
	

	
	
	/** フリーアイテムタスクの数 */
	public static void log_ObjectCount(){
        Log.d("TaskItemDomomo Task Count", String.valueOf(_freeTaskList.size()));
	}
	
	
	/** アイテムタスクの新規作成  */
	public static TaskItemDomomo taskNew() {
		TaskItemDomomo pTask;
		if (_freeTaskList.size() > 0) {
			pTask = _freeTaskList.remove(0);
		} else {
			pTask = new TaskItemDomomo();

		}
		pTask.initialize();

		return pTask;
	}
	
	
	/** アイテムタスクの新規作成 @param p 位置  */
	public static TaskItemDomomo taskNew(PointF p,float inAltitude) {
		TaskItemDomomo pTask = taskNew();
		pTask.iniTaskItemDomomo(p,inAltitude);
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
		
		domomo				= null;
		domomo_hand			= null;
								  												
		TaskItemDomomo.posCopy(pPos, 0, 0);
		TaskItemDomomo.posCopy(m_posRoot, 0, 0);
		altitude 			= 0.0f;
		taskStatus 			= 0;
		itemStatus		 	= 0;
        m_cntShake          = 0;
	}
	
	private TaskItemDomomo() {
		
	} 

	@Override 
	public int getItemStatus(){
		return itemStatus;
	}

	@Override
	public void setItemStatus(int status){
		itemStatus = status;
	}

	private void iniTaskItemDomomo(PointF p,float inAltitude) {
		TaskItemDomomo.posCopy(pPos, p.x, p.y);
		altitude = inAltitude;
		domomo  = domomo_idol;
		TaskItemDomomo.posCopy(m_posRoot, p.x, p.y);
		// BOTH makes the body draw in the normal pass and the hand draw above other objects in
		// draw_ZOrderTop.
		zorder  = Z_ORDER.BOTH;
	}


	@Override
	public int getKind() {
		return ITEM_KIND.KIND_DOMOMO.getValue();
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
	public PointF getPos() {
		return pPos;
	}

	@Override
	public void setPos(PointF p) {
		pPos = p;
	}

	@Override
	public void move() {
        float suumo = GameContext.getInstance().getAltitude();
		if(altitude != suumo)
		{
			pPos.y -= suumo - altitude;
			m_posRoot.y -= suumo - altitude;
			altitude = suumo;	
		}
		
		if(pPos.y < 960.0f)
			taskStatus = 1;
		
		// Only the idle and throw steps can finish the task off screen; during the other catch
		// steps it stays alive below y 0.
		if(pPos.y < 0 &&(itemStatus == DOMOMO_STEP_IDLE || DOMOMO_STEP_CATCH_THROW == itemStatus))
			taskStatus = 2;
		
		switch (itemStatus){
		case DOMOMO_STEP_IDLE:
			break;
		case DOMOMO_STEP_CATCH_FIRST:
			// For example, with root and pos both at 500, the target is 450 and pos becomes 495.
			// The root then copies 495, so the target moves too and y keeps moving 5 per frame for
			// as long as this step lasts.
			pPos.y += ((m_posRoot.y -50) - pPos.y) * 0.1f;
			// The anchor moves to the current position; the later steps ease toward it.
			TaskItemDomomo.posCopy(m_posRoot, pPos.x, pPos.y);
			domomo = domomo_hold;
			break;
		case DOMOMO_STEP_CATCH_UP:
			domomo = domomo_up;
			break;
		case DOMOMO_STEP_CATCH_DOWN:
			// Here the root stays fixed, so y converges on root - 50. For example, with root 495,
			// pos goes 495, 490, 485.5, and so on.
			pPos.y += ((m_posRoot.y -50) - pPos.y) * 0.1f;
			domomo = domomo_hold;
			break;
		case DOMOMO_STEP_CATCH_THROW:
			// Eases 10% of the remaining distance per frame toward 50 past the anchor on the other
			// side.
			pPos.y += ((m_posRoot.y +50) - pPos.y) * 0.1f;
			domomo = domomo_up;
			break;
		}
		m_cntShake += 1;
		if(m_cntShake > CNT_SHAKE_MAX){
			m_cntShake = 0;
		}
	}

	@Override
	public void draw(GL10 gl) {
		domomo.drawSpriteA(gl, 1.f, pPos.x, pPos.y);
	}

	@Override
	public void draw_ZOrderTop(GL10 gl) {
		// The hand uses the raised sprite at y + 30 for the up and throw steps and the holding
		// sprite at y - 20 for the first and down steps. domomo_hand is overwritten on each call.
		if(itemStatus == DOMOMO_STEP_CATCH_UP || itemStatus == DOMOMO_STEP_CATCH_THROW){				//捕獲中以外は手描画しない　　他では描画しない
			domomo_hand = domomo_up_hand;
			domomo_hand.drawSpriteA(gl, 1.f, pPos.x , pPos.y + 30);
		}
		if(itemStatus == DOMOMO_STEP_CATCH_DOWN || itemStatus == DOMOMO_STEP_CATCH_FIRST){				//捕獲中以外は手描画しない　　他では描画しない
			domomo_hand = domomo_hold_hand;
			domomo_hand.drawSpriteA(gl, 1.f, pPos.x, pPos.y - 20);
		}
	}
	
	@Override
	public void dispose() {
		
	}

	@Override
	public int getTaksKind() {
		return 1;
	}


	/*
	 * アルファ値を取得します
	 */
	@Override
	public float getAlpha() {
		return 1.f;
	}
}
