/*
 * Process-wide singleton that holds the shared game state: the current scene that draw and move go
 * to, the touch state from the view, the score values whose setters unlock achievements, and mode
 * and debug flags. The UI thread, the GL event queue and the game loop thread all reach it through
 * getInstance, and touch writes and scene moves lock on the instance itself. A touch comes in two
 * forms: a one-shot release that lives until the loop's next clearTouch, and a held position that
 * stays set while the finger is down. getCon and getResources return null until their setters have
 * been called.
 */
package garbevan.suumojump;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import garbevan.suumojump.scene.SceneBase;
import garbevan.suumojump.task.Player;
import garbevan.suumojump.task.TaskBase;
import garbevan.suumojump.task.TaskLoading;
import garbevan.suumojump.util.BgmUtil;
import garbevan.suumojump.util.GarbevanUtil;

public class GameContext {
    public static String IMAGE_PATH;
    
    // デバッグ用GLES表示On/Off
    private final static boolean DEBUG_OUT = true;
    /**
     * Follows GameActivity.isDebuggable() at run time rather than the DEBUG_OUT constant above.
     */
    public final static boolean DEBUG_OUT(){return GameActivity.isDebuggable();}// true:表示、false:隠す  
    // デバッグ用強制無敵
    private final static boolean DEBUG_STRONG = false;
    public static boolean DEBUG_STRONG(){return DEBUG_STRONG;}
    // デバッグ用ミスしない
    private final static boolean DEBUG_NO_MISS = false;
    public static boolean DEBUG_NO_MISS(){return DEBUG_NO_MISS;}

    // *** サーバーシミュレータ用フラグ
    private static DebugConstHttpValueMode DEBUG_CONST_HTTP_VALUE_MODE = DebugConstHttpValueMode.RELEASE;
    
    public enum DebugConstHttpValueMode {
    	RELEASE, ROUND01,
    }
    
    public static DebugConstHttpValueMode DEBUG_CONST_HTTP_VALUE_MODE() {
    	return DEBUG_CONST_HTTP_VALUE_MODE;
    }
    
    /**
     * True for any mode other than RELEASE; with the mode left at RELEASE it returns false.
     */
    public static boolean isDebugConstHttpValue() {
    	return(DebugConstHttpValueMode.RELEASE != DEBUG_CONST_HTTP_VALUE_MODE);
    }

    // *** BGM強制DLフラグ
    private final static boolean DEBUG_BGM_FORCE_DL = false;
    public static boolean DEBUG_BGM_FORCE_DL(){return DEBUG_BGM_FORCE_DL;}


    /**
     * Frame length in milliseconds: 1000 / 60 is about 16.7, kept as 16.
     */
    public final static long FRAME_SPAN = 16;
    public final static long FRAME_RATE = 60;
    public final static int  ACHIV_HARF  = 5000;   // ハーフアチーブメント
    public final static int  ACHIV_ZOROME = 7777;   // ゾロ目アチーブメント    
    public static BitmapFactory.Options option;
    private static GameContext context = null;
    private static String syncObj = "";
    private Context con;
    private Resources res = null;
    private boolean isGamerunning = false;
    private boolean bgmplaying = true;
    private float altitude = 0;//up&down
    
    private float num_of_jewel = 654;
    private float total_jewel = 369;    

    private String playerName = "PLAYER60320";
    private int roundid = 0;
    private Map requestMap = new HashMap();// 通信で取得したパラメータの保存先
    
    private int playMode = 0;//MODE 0：無限日本一モード
                             //MODE 1：チャレンジモード
    
    private boolean challengeClear = false;//チャレンジモード クリアフラグ
    
    public final static float CHALLENGE_MODE_GOAL = 10000.0f;// チャレンジモード時のゴール地点の高度

    private final static boolean COOP_PLANET_ENABLE = true;// 惑星協力モード
    public static boolean COOP_PLANET_ENABLE(){return COOP_PLANET_ENABLE;}

    private final static boolean CHALLENGE_ENABLE = true;// チャレンジモード
    public static boolean CHALLENGE_ENABLE(){return CHALLENGE_ENABLE;}

    private final static boolean MULTIPLAY_ENABLE = false;
    public static boolean MULTIPLAY_ENABLE(){return MULTIPLAY_ENABLE;}
    
    public static boolean isHD;
    public static boolean isAC;

    /**
     * Created together with the singleton and never replaced, because the field is final.
     */
    public final TaskLoading taskLoading = new TaskLoading();
    
    /**
     * Created in the constructor; getTaskList hands out this live list, so callers change it in
     * place.
     */
    private LinkedList<TaskBase> taskList = null;    
    private Player taskPlayer = null;
    private boolean androidmarket = false;
    
    // シーンの保存
    private SceneBase currentScene = null;   
    
    // 前シーンのテクスチャ解放のためのもの
    public SceneBase releaseTextureScene = null;
    
    // タッチイベント
    private boolean isTouch  = false;
    /**
     * Virtual coordinates of the last release; they mean something only while isTouch is true, and
     * clearTouch resets them to 0,0.
     */
    private float touchx = 0;
    private float touchy = 0;
    
    // タッチイベント(確認用)
    private boolean isTouching  = false;
    /**
     * Virtual coordinates where the finger is held; they are updated on every down or move and
     * reset to 0,0 on release or cancel.
     */
    private float touchingX = 0;
    private float touchingY = 0;

    // エフェクトタスク
    private LinkedList<TaskBase> taskEffect = null;
    // ゲーム内時間
    private float m_frame = 0;

    /**
     * Private, so getInstance is the only way to get an instance; the task lists are never null
     * unless a setter replaces them.
     */
    private GameContext() {
        taskList = new LinkedList<TaskBase>();
        taskEffect = new LinkedList<TaskBase>();
    }

    /**
     * The first check skips the lock once the instance exists, and the second check under syncObj
     * makes sure that two threads racing on the first call get the same object.
     */
    public static GameContext getInstance() {
        if (context != null)
            return context;
        else
        	synchronized (syncObj) {
                if (context != null)
                    return context;
                else
                    context = new GameContext();
        	}
            return context;
    }

    public Context getCon() {
        return con;
    }

    public void setCon(Context con) {
        this.con = con;
    }

    public void setResources(Resources res) {
        this.res = res;
    }

    public Resources getResources() {
        return res;
    }

    public boolean isGamerunning() {
        return isGamerunning;
    }

    public void setGamerunning(boolean isGamerunning) {
        this.isGamerunning = isGamerunning;
    }

    public LinkedList<TaskBase> getTaskList() {
        return taskList;
    }

    public void setTaskPlayer(Player taskPlayer) {
        this.taskPlayer = taskPlayer;
    }
    public Player getTaskPlayer() {
		return taskPlayer;
	}

	public SceneBase getCurrentScene() {
		return currentScene;
	}

	/**
	 * draw and move go to whichever scene is set here, and a null scene makes both of them do
	 * nothing.
	 */
	public void setCurrentScene(SceneBase currentScene) {
		this.currentScene = currentScene;
	}
	

    /**
     * 
     * ゲーム内描画処理
     * 
     * @param gl
     */
	
    public void draw(GL10 gl) {
    	
    	// 現在作動中のシーンの描画
    	
    	if(currentScene != null)currentScene.draw(gl);

    } 
    
    
    /**
    *
    * 
    * 
    * ゲーム内処理
    * 
    */
    
   public void move() {
	   
	   // 現在作動中のシーンの移動処理
	   
	   if(currentScene != null)currentScene.move();

	   }
   
   // タッチイベント
   
   public void setTouch(boolean isTouch, float x, float y){
	   // The view sets this with true from the GL event queue when the finger is released.
	   this.isTouch = isTouch;
	   setTouchx(x);
	   setTouchy(y);

	   
   }
   
   /**
    * The game loop calls this after each scene.move, so a release is seen by exactly one move.
    */
   public void clearTouch(){
 	  
	   setTouch(false, 0, 0);
	   
   }
   
   public boolean hasTouchEvent(){
	   
	   return isTouch;
	   
   }
   
   /**
    * Rectangle given by its centre, with y growing upward; for x=0, y=0, w=100, h=50 the box is
    * l=-50, r=50, t=25, b=-25, and its edges count as hits.
    */
   public boolean isTouchRect(float x, float y, float w, float h){
	   
		if(!hasTouchEvent()){

			return false;
		}

		float l = x - w / 2;
		float t = y + h / 2;
		float r = l + w;
		float b = t - h;

		if(getTouchx() < l) return false;
		if(getTouchx() > r) return false;
		if(getTouchy() > t) return false;
		if(getTouchy() < b) return false;

		return true;  
	   
   }

	public float getTouchx() {
		return touchx;
	}

	public void setTouchx(float touchx) {
		this.touchx = touchx;
	}

	public float getTouchy() {
		return touchy;
	}

	public void setTouchy(float touchy) {
		this.touchy = touchy;
	}
	
	
	
		
	   // タッチイベント(確認用)
	  public void setTouching(boolean isTouching, float x, float y){
		   // A held touch stays set across frames until a release or another action clears it.
		   this.isTouching = isTouching;
		   setTouchingX(x);
		   setTouchingY(y);
		   
	  }
	   
	  public void clearTouching(){	 	  
		   setTouching(false, 0, 0);
	  } 
	   
	   public boolean isTouching() {
		   
		   return isTouching;
		   
	   }
	   
	   /**
	    * Same centre-based test as isTouchRect, but checked against the held position, so it stays
	    * true for as long as the finger stays inside.
	    */
	   public boolean isTouchingRect(float x, float y, float w, float h){
		   
			if(!isTouching()){

				return false;
			}

			float l = x - w / 2;
			float t = y + h / 2;
			float r = l + w;
			float b = t - h;

			if(getTouchingX() < l) return false;
			if(getTouchingX() > r) return false;
			if(getTouchingY() > t) return false;
			if(getTouchingY() < b) return false;

			return true;  
		   
	   }
	   
	 // 左上基準の矩形とタッチ位置の判定
	 public boolean isTouchDirectRect(float l, float t, float w, float h){
		   
		 if(!hasTouchEvent()){

				return false;
			}
		 
		 // Here (l,t) is the top-left corner and the box extends downward; for l=0, t=100, w=50,
		 // h=20 it spans x 0..50 and y 80..100.
		 float r = l + w;
		 float b = t - h;

			if(getTouchx() < l) return false;
			if(getTouchx() > r) return false;
			if(getTouchy() > t) return false;
			if(getTouchy() < b) return false;

			return true;  
		 
	   }

	public float getTouchingX() {
		return touchingX;
	}

	public void setTouchingX(float touchx) {
		this.touchingX = touchx;
	}

	public float getTouchingY() {
		return touchingY;
	}

	public void setTouchingY(float touchy) {
		this.touchingY = touchy;
	}
	
	/**
	 * The stored altitude is halved before the thresholds are checked, so altitude 60000 gives
	 * 30000 and unlocks 101, 102 and 103; each threshold is checked on its own, and every call
	 * unlocks again every level already reached.
	 */
	public void setAltitude(float altitude) {

		this.altitude = altitude;
		
		// アチーブメント処理
				
		float localAlt = this.altitude/2;
    	// 到達高度10000mでリボン解除
		if(localAlt >= 10000){ 	 	
	    	GarbevanUtil.sjUnlockAchievement(101);
	    }
		// 到達高度20000mでリボン解除
	    if(localAlt >= 20000){ 	 	
	    	GarbevanUtil.sjUnlockAchievement(102);
	    }
		// 到達高度30000mでリボン解除
	    if(localAlt >= 30000){ 	 	
	    	GarbevanUtil.sjUnlockAchievement(103);
	    }
		// 到達高度50000mでリボン解除
	    if(localAlt >= 50000){ 	 	
	    	GarbevanUtil.sjUnlockAchievement(104);
	    }
		// 到達高度100000mでリボン解除
	    if(localAlt >= 100000){ 	 	
	    	GarbevanUtil.sjUnlockAchievement(105);
	    }		
		
	}

	public float getAltitude() {
		return this.altitude;
	}
	
	/**
	 * Any positive count unlocks 114, again on every call; zero or a negative count unlocks
	 * nothing.
	 */
	public void setNum_of_jewel(float num_of_jewel) {
		
		this.num_of_jewel = num_of_jewel;
		
		// アチーブメント処理
		
		if(0 < this.num_of_jewel){
			// 最初のジュエルゲットなのでリボン解除
		    GarbevanUtil.sjUnlockAchievement(114);	
		}		
		
		
	}	
	
	public float getNum_of_jewel() {
		return this.num_of_jewel;
	}
	
	/**
	 * Unlike the current count, setting the total unlocks nothing.
	 */
	public void setTotal_jewel(float total_jewel) {
		this.total_jewel = total_jewel;
	}	
	
	public float getTotal_jewel() {
		return this.total_jewel;
	}	
	
	public void setPlayerName(String playerName){
		
		this.playerName = playerName;
		
	}
	
	public String getPlayerName(){
		
		return playerName;
		
	}
	
	/**
	 * 
	 * シーン上のBGMプレイ設定
	 * 
	 */	
	
	public void setBgmplaying(boolean isPlay){
		
		this.bgmplaying = isPlay;
		
		// false pauses the BGM at once, while true only records the flag and does not resume
		// playback here.
		if(!isPlay){        	
        	BgmUtil.bgm_pause();    		    		
    	}
		
	}
	
	public boolean isBgmplaying(){
		
			  return bgmplaying;
			
	}	

	public LinkedList<TaskBase> getTaskEffect() {
		return taskEffect;
	}

	/**
	 * Replaces the list object, so a reference taken earlier from getTaskEffect no longer matches
	 * the stored list.
	 */
	public void setTaskEffect(LinkedList<TaskBase> taskEffect) {
		this.taskEffect = taskEffect;
	}

	public float getM_frame() {
		return m_frame;
	}

	public void setM_frame(float m_frame) {
		this.m_frame = m_frame;
	}

	public int getRoundid() {
		return roundid;
	}

	public void setRoundid(int roundid) {
		this.roundid = roundid;
	}

	public Map getRequestMap() {
		return requestMap;
	}

	public void setRequestMap(Map requestMap) {
		this.requestMap = requestMap;
	}
	
	public boolean isAndroidmarket() {
		return androidmarket;
	}

	public void setAndroidmarket(boolean androidmarket) {
		this.androidmarket = androidmarket;
	}
	
	public int getPlayMode() {
		return playMode;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

	public boolean isChallengeClear() {
		return challengeClear;
	}

	public void setChallengeClear(boolean challengeClear) {
		this.challengeClear = challengeClear;
	}
	
	/**
	 * Not final, and it starts as true; setDebugServerStaging can switch it at run time.
	 */
	private static boolean DEBUG_SERVER_STAGING = true;
	public static final void setDebugServerStaging(boolean boo) {
		GameContext.DEBUG_SERVER_STAGING = boo;
	}
	public static final boolean DEBUG_SERVER_STAGING() {
		return GameContext.DEBUG_SERVER_STAGING;
	}
	
}
