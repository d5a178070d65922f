/*
 * A collectible diamond is drawn as a wobbling sprite with two pulsing yellow glow sprites, and it
 * scrolls with the game's altitude. Instances come from taskNew, which takes one from the static
 * free list or constructs one and then resets it through initialize. taskDelete puts the instance
 * back on that list, so callers must drop their reference afterwards. Each frame, move shifts the
 * position by the altitude change, sets taskStatus, and steps the wobble and pulse. It also runs
 * the collect animation once itemStatus is set to 1 from outside, and draw renders the current
 * state.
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

public class  TaskItemDiamond extends TaskItem
{
	
	/**
	 * Pool shared by every diamond: taskNew takes from the front and taskDelete appends, with no
	 * check against adding the same instance twice.
	 */
	private static List<TaskItemDiamond> _freeTaskList 				= new LinkedList<TaskItemDiamond>();		//Task貯蔵用のリスト


    /**
     * These sprites are static and shared by all diamonds. The two glow sprites use the same
     * texture rectangle, and draw sets their scale just before each use, so one diamond's scale
     * never carries over to another.
     */
    private static final  ItoAConv
    diamondItem		 	= ItoAConv.createForA(
							  GraphicUtil.TD.gamechara2_hd(), 0.75f, 0.f, 1.0f, 0.25f),
	GAMECHARA3_DIAMOND_LIGHT = ItoAConv.createForA(
			  GraphicUtil.TD.gamechara3_hd(), 0.46875f, 0.f, 0.53125f, 0.09375f
			  ),
			  GAMECHARA3_DIAMOND_LIGHT2 = ItoAConv.createForA(
					  GraphicUtil.TD.gamechara3_hd(), 0.46875f, 0.f, 0.53125f, 0.09375f
					  );

	/**
	 * Altitude seen on the previous move; the difference to the current altitude is how far the
	 * item scrolls.
	 */
	private float 		altitude;												//1フレームまでの高度 更新フレーム時に使う
	private PointF pPos = new PointF(0, 0);										//画像ポジション
	private int taskStatus = 0;
	private int itemStatus = 0;
	
	//アイテム毎に違う処理を行う必要がある場合用　private変数で設定して下さい
	private float		m_alp 					= 1.0f;								//アルファ値
	private boolean		m_flgDelete 			= false;							//アイテムを削除するかのフラグ
	private float		m_rot					= 0.0f;								//角度
	private float		m_rotAdd				= 0.3f;
	private float 		m_sclEff 				= 1.0f;
	private float 		m_sclAddEff				= 0.05f;
	
	
	/** フリーアイテムタスクの数 */
	public static void log_ObjectCount(){
        Log.d("TaskItemDiamond Task Count", String.valueOf(_freeTaskList.size()));
	}
	
	
	/** アイテムタスクの新規作成  */
	public static TaskItemDiamond taskNew() {
		TaskItemDiamond pTask;
		if (_freeTaskList.size() > 0) {
			pTask = _freeTaskList.remove(0);
		} else {
			pTask = new TaskItemDiamond();

		}
		// A recycled object still holds its previous state, so every field is reset here before
		// the object is handed out.
		pTask.initialize();

		return pTask;
	}
	
	
	/** アイテムタスクの新規作成 @param p 位置  */
	public static TaskItemDiamond taskNew(PointF p,float inAltitude) {
		TaskItemDiamond pTask = taskNew();
		// posCopy writes the coordinates into this task's own pPos rather than keeping a reference
		// to p.
		pTask.iniTaskItemDiamond(p,inAltitude);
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

		TaskItemDiamond.posCopy(pPos, 0, 0);
		altitude 			= 0.0f;
		taskStatus 			= 0;
		itemStatus		 	= 0;
		m_alp				= 1.0f;
		m_flgDelete			= false;
		m_rot				= 0.0f;
		m_rotAdd			= 0.3f;
		m_sclEff 			= 1.0f;
		m_sclAddEff			= 0.05f;
	}
	
	private TaskItemDiamond() {
		
	} 
	
	@Override
	public PointF getPos() {
		return pPos;
	}

	@Override
	public void setPos(PointF p) {
		// The reference itself is replaced, so later moves change the caller's PointF, and a later
		// initialize or posCopy writes into it too.
		pPos = p;
	}

	@Override
	public void move() {
		// Holds this frame's altitude gain; case 1 uses it to offset the fly-off target.
		float getscore = 0.0f;
        float suumo = GameContext.getInstance().getAltitude();
		if(altitude != suumo)
		{
			// For example, a stored altitude of 100 and a current altitude of 130 give getscore 30
			// and move pPos.y down by 30.
			getscore = suumo - altitude;
			pPos.y -= suumo - altitude;
			altitude = suumo;	
		}
		
		// Both checks run in order, so a y below 0 ends with status 2 even though it also passed
		// the 960 test.
		if(pPos.y < 960.0f)
			taskStatus = 1;
		
		if(pPos.y < 0)
			taskStatus = 2;
		
		// The pulse scale moves 0.05 per frame between 0.80 and 1.3. For example, 1.28 becomes
		// 1.33, which is clamped to 1.3, and the step becomes -0.05.
		m_sclEff += m_sclAddEff;
		if (m_sclEff < 0.80f) {
			m_sclEff = 0.80f;
			m_sclAddEff *= -1.0f;
		}
		if (m_sclEff > 1.3f) {
			m_sclEff = 1.3f;
			m_sclAddEff *= -1.0f;
		}
		
		switch (itemStatus){
		case 0:
			m_rot += m_rotAdd;
			// The step reverses only after the angle passes ±3, so it overshoots slightly (3.0 to
			// 3.3) before turning back.
			if( m_rot < -3 || 3 < m_rot){ 
				m_rotAdd *= -1;
			}
			if( m_flgDelete ){ itemStatus++; }
			break;
		// In the collect animation the sprite spins 20 per frame. x and y ease 10% toward (0, (20
		// + getscore) * 2), and alpha drops 0.025 per frame, so it fades from 1.0 in about 40
		// frames before moving to state 2.
		case 1:
			m_rot 	+= 20;  
			pPos.x = ItoAConv.snInterpolate2Value(pPos.x, 0, 0.1f);
			pPos.y = ItoAConv.snInterpolate2Value(pPos.y,(20 + getscore) * 2, 0.1f);
			m_alp	-= 0.025f;
			if( m_alp > 0 ){}
			else{ itemStatus++; }
			break;
		// Marks the task finished once, then parks in state 3, which does nothing.
		case 2:
			taskStatus = 2; 
			itemStatus++;
			break;
		default:
			break;
		}	
	}

	@Override
	public void draw(GL10 gl) {
		diamondItem.drawSpriteA(gl, m_rot, m_alp, pPos.x, pPos.y);
		// The glow is drawn only before collection starts. The two copies are offset by (-12, -16)
		// and (-4, -8).
		if(itemStatus < 1){
			GAMECHARA3_DIAMOND_LIGHT.setScaleX(m_sclEff);
			GAMECHARA3_DIAMOND_LIGHT.setScaleY(m_sclEff);
			this.drawSpriteA_yellow(GAMECHARA3_DIAMOND_LIGHT, gl, m_alp, pPos.x - 12, pPos.y - 16);
			GAMECHARA3_DIAMOND_LIGHT2.setScaleX(m_sclEff);
			GAMECHARA3_DIAMOND_LIGHT2.setScaleY(m_sclEff);
			this.drawSpriteA_yellow(GAMECHARA3_DIAMOND_LIGHT2, gl, m_alp, pPos.x - 4, pPos.y - 8);
		}
	}

	/**
	 * Loads the sprite's texture by resource name on every call. It then passes the sprite's
	 * computed position plus the offsets, rotation 0, and the texture rectangle to
	 * GraphicUtil.drawSprite_yellow.
	 */
	public void drawSpriteA_yellow(ItoAConv sp, GL10 gl, float alpha, float offsetX, float offsetY) {
        int tex = GraphicUtil.loadTexture(gl, sp.getResourceName());
		GraphicUtil.drawSprite_yellow(gl, sp.calPosX() + offsetX, sp.calPosY() + offsetY, 0, alpha, tex,
				  sp.getResourceLeft(), sp.getResourceTop(), sp.getResourceRight(), sp.getResourceBottom(),
				  sp.calSpriteWidth(), sp.calSpriteHeight());	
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
		// Returns 1 regardless of the fade in m_alp.
		return 1.f;
	}


	
	@Override
	public int getItemStatus() {
		return itemStatus;
	}
	
	@Override
	public void setItemStatus(int status) {
		itemStatus = status;
	}
	
	
	private void iniTaskItemDiamond(PointF p, float inAltitude) {
		TaskItemDiamond.posCopy(pPos, p.x, p.y);
		altitude = inAltitude;
	}


	@Override
	public int getKind() {
		return ITEM_KIND.KIND_DIAMOND.getValue();
	}
	
	@Override
	public void setTaskStatus(int status) {
		taskStatus = status;
	}

	@Override
	public int getTaskStatus() {
		return taskStatus;
	}

}
