/*
 * Builds the platforms, items and goal of a vertical jumping game as tasks appended to the shared
 * GameContext task list, choosing what to place from a fixed table of fifty altitude bands. The
 * single instance is reached through getInstance. FloorCreaterInit must run first to fill the band
 * table and empty the task and effect lists; after that, FloorCreaterMove is called repeatedly as
 * the altitude changes, and TaskCreaterTerm removes tasks whose status is 2. FloorCreaterMove
 * detects when the scaled altitude crosses a band start and fills that whole band in one burst
 * through RandumFloor, which rolls 0 to 99 against the band's cumulative percentages to pick a
 * piece. Above the last band it builds short endless batches instead, and counters kept between
 * calls space out items, hard floors and diamonds.
 */
package garbevan.suumojump.task;

import android.graphics.PointF;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

import garbevan.suumojump.GameContext;
import garbevan.suumojump.util.randomUtil;

//--------------------------------------------------------------------------------
//<summary>
//床生成クラス
//</summary>
//[説明]
//高度に応じて床・アイテムのタスクを生成する。
//--------------------------------------------------------------------------------

public class TaskCreater {

    /**
     * Number of rows in the band table; the last row, index 49, is also the one reused for every
     * endless batch.
     */
    private static final  int   OBJECTMAX = 50;					// オブジェクトの最大数
    private static final  int   FLOORMAX	=  30;					// 標準の床数



    /**
     * Lazily created instance returned by getInstance; its state carries over between games and is
     * reset only by FloorCreaterInit.
     */
    private static TaskCreater floorCreater = null;                // このインスタンス

    /**
     * Lock object for the creation step in getInstance.
     */
    private static String       syncObj     = "";                  // スレッド間の同期用オブジェクト

    /**
     * Raw altitude (the GameContext value, not divided by 20) reached by the generation loop;
     * RandumFloor reads it to decide when the challenge goal appears.
     */
    private float calcAltitude; //高度
    /**
     * Scaled altitude (GameContext altitude / 20) from the previous FloorCreaterMove call;
     * together with nowAltitude it detects a band start being crossed. It starts at 0, so the
     * first call at scaled altitude 10 or more fires band 0.
     */
    private float oldAltitude;
    /**
     * Scaled altitude read at the start of each FloorCreaterMove call and compared with the band
     * heights.
     */
    private float nowAltitude;
    /**
     * Vertical offset of the next piece within the current burst; it restarts at 0 for each burst
     * and is added to 960 to give the y position.
     */
    private float floorAltitude; //生成する床のY位置
    /**
     * Raw altitude at which the current endless batch ends; a new batch is allowed once the scaled
     * altitude reaches disEndless / 20.
     */
    private float disEndless;

    //	床ごとのランダム要素({変化開始高度、間隔}, {生成床比率[1]～[10] })
    private static final int	ONE_FLOORMAX = 10;
    private static final int	FLOOR_KIND_MAX = 14;
    /**
     * After a spring, pigeon or Domomo is placed, itemnum is set to this value, and item rolls
     * then become normal floors until it drops back to 0.
     */
    private static final int	ITEM_MAX = 3;	// アイテム生成後、通常床に置き換える回数
    
    /**
     * Each of these holds the most recent task of its type and is overwritten whenever another is
     * built.
     */
    private TaskFloorMove taskFloorMove=null;
    private TaskFloorCloud taskFloorCloud=null;
    private TaskFloorNormal taskFloorNormal=null;
    private TaskFloorShootingstar taskFloorShootingstar=null;
    private TaskFloorSpring taskFloorSpring=null;
    private TaskFloorGravure taskFloorGravure=null;
    private TaskItemDiamond taskItemDiamond=null;
    private TaskItemDomomo taskItemDomomo=null;
    private TaskItemPigeon taskItemPigeon=null;
    private TaskItemBomb taskItemBomb=null;
    private TaskChallengeGoal taskChallengeGoal=null;
	/**
	 * rnd drives the diamond rolls and diamond x, and supplies a fresh seed to rndU on every
	 * FloorCreaterInit and FloorCreaterMove call.
	 */
	private Random rnd = new Random();
	/**
	 * The PointF of the last piece placed by the normal branch of RandumFloor; a new piece less
	 * than 40 above its y is skipped, and FloorCreaterMove sets its y to 0 before each burst.
	 */
	private PointF lastFloorPos=new PointF(0,0);
	private PointF gs_posCreateNormal=new PointF(0,0);
    /**
     * Set, together with gs_posCreateNormal, whenever RandumFloor creates a normal floor,
     * including when a hard or item roll is replaced by one.
     */
    private boolean gs_flgCreateNormal;
    /**
     * Diamond budget for one game, reset to 3 by FloorCreaterInit; a successful 1-in-300 roll
     * spends one even when the 10000-altitude spacing then blocks the diamond.
     */
    private int   numDiamond=3;
    /**
     * Item spacing counter: every floor kind 1 to 10 lowers it by one, and so does an item roll
     * that is turned into a normal floor, while springs, pigeons and Domomo set it to ITEM_MAX. It
     * can go below zero.
     */
    private int itemnum=0;
    
    /**
     * Raw altitude at which the last diamond was placed; a new one needs the current altitude to
     * exceed it by more than 10000.
     */
    private float posLastDiamond=0;
    /**
     * True while an endless batch is outstanding, so FloorCreaterMove builds no other batch until
     * disEndless is passed.
     */
    private boolean 	flgEndless=false;
    /**
     * Set once the challenge goal is built, so the goal is placed at most once per game;
     * FloorCreaterInit clears it.
     */
    private boolean goalViewFlag=false; // ゴールが出現するとtrue

    TaskDammy taskDammy = null; // ダミータスクのインスタンス
    /**
     * Hard-floor counter for kinds 6 to 10. At 0, the next hard roll builds its hard floor and
     * raises the counter to 1; at 1, the next hard roll becomes a normal floor and resets it to 0.
     * Other kinds leave it unchanged.
     */
    private int gs_numFloorHard=0;
    /**
     * Source of the position and kind rolls in RandumFloor, reseeded from rnd before each use.
     */
    randomUtil rndU = new randomUtil();
    /**
     * Band table indexed by stage; it must be filled by FloorCreaterInit before FloorCreaterMove
     * reads it.
     */
    floorSeed[] seed = new floorSeed[OBJECTMAX];




    //--------------------------------------------------------------------------------
    //<summary>
    //インスタンス初期化
    //</summary>
    //[説明]
    //床作成用シードとタスクリストを初期化します。
    //--------------------------------------------------------------------------------
    public void FloorCreaterInit()
    {

        // Any exception during the reset is swallowed, leaving only the part of the state reset
        // before it.
        try
        {
            floorAltitude=0f;
        GameContext gameContext = GameContext.getInstance();
        numDiamond=3;
        posLastDiamond=0;
        flgEndless=false;
        goalViewFlag=false;

        // Reseeds rndU from rnd, so successive games get different layouts.
        rndU.initBySeed(rnd.nextLong());

          //床作成用シード設定
        for (int i=0;i<OBJECTMAX;i++)
            {
                // New entries are created on every call, so no table from an earlier game is
                // reused.
                seed[i]=new floorSeed();
                
            }
            // Band start heights in scaled altitude (GameContext altitude / 20). Band i covers
            // seed[i].high up to seed[i+1].high, and the last value, 10800, is where endless
            // generation begins.
            seed[0].high=10; seed[1].high=200; seed[2].high=300; seed[3].high=500; seed[4].high=700;
            seed[5].high=900; seed[6].high=1200; seed[7].high=1500; seed[8].high=1800; seed[9].high=2100;

            seed[10].high=2400; seed[11].high=2600; seed[12].high=2800; seed[13].high=3000; seed[14].high=3200;
            seed[15].high=3400; seed[16].high=3600; seed[17].high=3800; seed[18].high=4600; seed[19].high=4800;

            seed[20].high=5000; seed[21].high=5200; seed[22].high=5400; seed[23].high=5600; seed[24].high=5800;
            seed[25].high=6000; seed[26].high=6200; seed[27].high=6400; seed[28].high=6600; seed[29].high=6800;

            seed[30].high=7000; seed[31].high=7200; seed[32].high=7400; seed[33].high=7600; seed[34].high=7800;
            seed[35].high=8000; seed[36].high=8200; seed[37].high=8400; seed[38].high=8600; seed[39].high=8800;
            seed[40].high=9000; seed[41].high=9200; seed[42].high=9400; seed[43].high=9600; seed[44].high=9800;
            seed[45].high=10000; seed[46].high=10200; seed[47].high=10400; seed[48].high=10600; seed[49].high=10800;

            // Vertical spacing between pieces for each band, before the doubling below; for
            // example, band 0's 24 becomes 48, so its floors are 48 raw units apart.
            seed[0].highDistance=24; seed[1].highDistance=32; seed[2].highDistance=40; seed[3].highDistance=36; seed[4].highDistance=40;
            seed[5].highDistance=56; seed[6].highDistance=36; seed[7].highDistance=48; seed[8].highDistance=56; seed[9].highDistance=64;

            seed[10].highDistance=48; seed[11].highDistance=64; seed[12].highDistance=72; seed[13].highDistance=56; seed[14].highDistance=96;
            seed[15].highDistance=72; seed[16].highDistance=80; seed[17].highDistance=72; seed[18].highDistance=96; seed[19].highDistance=72;

            seed[20].highDistance=104; seed[21].highDistance=112; seed[22].highDistance=80; seed[23].highDistance=72; seed[24].highDistance=112;
            seed[25].highDistance=96; seed[26].highDistance=72; seed[27].highDistance=104; seed[28].highDistance=96; seed[29].highDistance=72;

            seed[30].highDistance=104; seed[31].highDistance=96; seed[32].highDistance=72; seed[33].highDistance=112; seed[34].highDistance=96;
            seed[35].highDistance=72; seed[36].highDistance=104; seed[37].highDistance=96; seed[38].highDistance=72; seed[39].highDistance=112;
            seed[40].highDistance=96; seed[41].highDistance=72; seed[42].highDistance=112; seed[43].highDistance=96; seed[44].highDistance=72;
            seed[45].highDistance=112; seed[46].highDistance=96; seed[47].highDistance=72; seed[48].highDistance=104; seed[49].highDistance=120;


            //1: 普通床100%
            seed[0].kind = new int[]  { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            // kind holds piece codes and prob the matching percentages. Each prob row here adds up
            // to 100, so any roll from 0 to 99 lands in exactly one slot; a 0 kind with 0 percent
            // is an unused slot.
            seed[0].prob = new int[]  { 100, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

            // Example for band 1: rolls 0-69 give kind 1, 70-79 kind 4, 80-89 kind 5, 90-94 kind
            // 11, 95-97 kind 13 and 98-99 kind 14.
            seed[1].kind = new int[]  { 1, 4, 5, 0, 0, 0, 0, 11, 13, 14 };
            seed[1].prob = new int[]  { 70, 10, 10, 0, 0, 0, 0, 5, 3, 2 };

            seed[2].kind = new int[]  { 1, 4, 5, 0, 0, 0, 0, 11, 12, 14 };
            seed[2].prob = new int[]  { 50, 18, 20, 0, 0, 0, 0, 5, 2, 5 };

            seed[3].kind = new int[]  { 1, 4, 5, 0, 0, 0, 0, 12, 13, 14 };
            seed[3].prob = new int[]  { 50, 20, 20, 0, 0, 0, 0, 2, 3, 5 };

            seed[4].kind = new int[]  { 1, 3, 6, 0, 0, 0, 0, 11, 12, 14 };
            seed[4].prob = new int[]  { 53, 25, 10, 0, 0, 0, 0, 5, 2, 5 };

            seed[5].kind = new int[]  { 1, 3, 4, 5, 6, 0, 0, 11, 13, 14 };
            seed[5].prob = new int[]  { 30, 20, 15, 15, 10, 0, 0, 3, 3, 4 };

            seed[6].kind = new int[]  { 1, 2, 6, 0, 0, 0, 0, 0, 11, 13 };
            seed[6].prob = new int[]  { 55, 20, 15, 0, 0, 0, 0, 0, 5, 5 };

            seed[7].kind = new int[]  { 3, 4, 5, 6, 0, 0, 0, 11, 12, 14 };
            seed[7].prob = new int[]  { 28, 40, 10, 10, 0, 0, 0, 5, 2, 5 };

            seed[8].kind = new int[]  { 1, 3, 6, 0, 0, 0, 0, 0, 0, 14 };
            seed[8].prob = new int[]  { 65, 10, 20, 0, 0, 0, 0, 0, 0, 5 };

            seed[9].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 0, 11, 14 };
            seed[9].prob = new int[]  { 70, 5, 5, 5, 5, 0, 0, 0, 5, 5 };

            seed[10].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[10].prob = new int[]  { 70, 5, 5, 5, 5, 0, 0, 3, 2, 5 };

            seed[11].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[11].prob = new int[]  { 70, 5, 5, 5, 5, 0, 0, 3, 2, 5 };

            seed[12].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[12].prob = new int[]  { 70, 5, 5, 5, 5, 0, 0, 3, 2, 5 };

            seed[13].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[13].prob = new int[]  { 60, 5, 10, 10, 5, 0, 0, 3, 2, 5 };

            seed[14].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[14].prob = new int[]  { 50, 10, 10, 10, 10, 0, 0, 3, 2, 5 };

            seed[15].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[15].prob = new int[]  { 60, 10, 5, 5, 10, 0, 0, 3, 2, 5 };

            seed[16].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[16].prob = new int[]  { 70, 5, 5, 5, 5, 0, 0, 3, 2, 5 };

            seed[17].kind = new int[]  { 4, 5, 7, 8, 9, 10, 0, 11, 12, 14 };
            seed[17].prob = new int[]  { 20, 20, 15, 15, 10, 10, 0, 3, 2, 5 };

            seed[18].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[18].prob = new int[]  { 30, 15, 15, 15, 15, 0, 0, 3, 2, 5 };

            seed[19].kind = new int[]  { 4, 5, 7, 8, 9, 10, 0, 11, 12, 14 };
            seed[19].prob = new int[]  { 20, 20, 15, 15, 10, 10, 0, 3, 2, 5 };

            seed[20].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[20].prob = new int[]  { 40, 10, 15, 15, 10, 0, 0, 3, 2, 5 };

            seed[21].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[21].prob = new int[]  { 30, 15, 15, 10, 20, 0, 0, 3, 2, 5 };

            seed[22].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[22].prob = new int[]  { 50, 10, 10, 10, 10, 0, 0, 3, 2, 5 };

            seed[23].kind = new int[]  { 4, 5, 7, 8, 9, 10, 0, 11, 12, 14 };
            seed[23].prob = new int[]  { 20, 20, 15, 15, 10, 10, 0, 3, 2, 5 };

            seed[24].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[24].prob = new int[]  { 40, 10, 15, 15, 10, 0, 0, 3, 2, 5 };

            seed[25].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[25].prob = new int[]  { 50, 10, 10, 10, 10, 0, 0, 3, 2, 5 };

            seed[26].kind = new int[]  { 3, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[26].prob = new int[]  { 30, 15, 15, 15, 15, 0, 0, 3, 2, 5 };

            seed[27].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[27].prob = new int[]  { 40, 10, 15, 15, 10, 0, 0, 3, 2, 5 };

            seed[28].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[28].prob = new int[]  { 50, 10, 10, 10, 10, 0, 0, 3, 2, 5 };

            seed[29].kind = new int[]  { 3, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[29].prob = new int[]  { 30, 15, 15, 15, 15, 0, 0, 3, 2, 5 };

            seed[30].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[30].prob = new int[]  { 40, 10, 15, 15, 10, 0, 0, 3, 2, 5 };

            seed[31].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[31].prob = new int[]  { 50, 10, 10, 10, 10, 0, 0, 3, 2, 5 };
            
            seed[32].kind = new int[]  { 4, 5, 7, 8, 9, 10, 0, 11, 12, 14 };
            seed[32].prob = new int[]  { 20, 20, 15, 15, 10, 10, 0, 3, 2, 5 };

            seed[33].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[33].prob = new int[]  { 40, 10, 15, 15, 10, 0, 0, 3, 2, 5 };

            seed[34].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[34].prob = new int[]  { 50, 10, 10, 10, 10, 0, 0, 3, 2, 5 };

            seed[35].kind = new int[]  { 3, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[35].prob = new int[]  { 30, 15, 15, 15, 15, 0, 0, 3, 2, 5 };

            seed[36].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[36].prob = new int[]  { 40, 10, 15, 15, 10, 0, 0, 3, 2, 5 };

            seed[37].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[37].prob = new int[]  { 50, 10, 10, 10, 10, 0, 0, 3, 2, 5 };

            seed[38].kind = new int[]  { 4, 5, 7, 8, 9, 10, 0, 11, 12, 14 };
            seed[38].prob = new int[]  { 20, 20, 15, 15, 10, 10, 0, 3, 2, 5 };

            seed[39].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[39].prob = new int[]  { 40, 10, 15, 15, 10, 0, 0, 3, 2, 5 };

            seed[40].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[40].prob = new int[]  { 50, 10, 10, 10, 10, 0, 0, 3, 2, 5 };

            seed[41].kind = new int[]  { 3, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[41].prob = new int[]  { 30, 15, 15, 15, 15, 0, 0, 3, 2, 5 };

            seed[42].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[42].prob = new int[]  { 40, 10, 15, 15, 10, 0, 0, 3, 2, 5 };

            seed[43].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[43].prob = new int[]  { 50, 10, 10, 10, 10, 0, 0, 3, 2, 5 };

            seed[44].kind = new int[]  { 4, 5, 7, 8, 9, 10, 0, 11, 12, 14 };
            seed[44].prob = new int[]  { 20, 20, 15, 15, 10, 10, 0, 3, 2, 5 };

            seed[45].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[45].prob = new int[]  { 40, 10, 15, 15, 10, 0, 0, 3, 2, 5 };

            seed[46].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[46].prob = new int[]  { 50, 10, 10, 10, 10, 0, 0, 3, 2, 5 };

            seed[47].kind = new int[]  { 3, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[47].prob = new int[]  { 30, 15, 15, 15, 15, 0, 0, 3, 2, 5 };

            seed[48].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[48].prob = new int[]  { 40, 10, 15, 15, 10, 0, 0, 3, 2, 5 };

            seed[49].kind = new int[]  { 1, 7, 8, 9, 10, 0, 0, 11, 12, 14 };
            seed[49].prob = new int[]  { 20, 15, 15, 20, 20, 0, 0, 3, 2, 5 };

    		// 高さ間隔*2
            for(int c=0;c< seed.length;c++) {
                // Applied once right after the table is rebuilt, so repeated FloorCreaterInit
                // calls do not compound it.
                seed[c].highDistance *= 2;  //高さ
            }

        // Empties the task and effect lists so the new game starts with no pieces.
        gameContext.getTaskList().clear();
        gameContext.getTaskEffect().clear();

        }
        catch(Exception e){ e.toString();}

    }


    //--------------------------------------------------------------------------------
    //<summary>
    //インスタンス取得
    //</summary>
    //[説明]
    //インスタンスを取得します。
    //--------------------------------------------------------------------------------
    public static TaskCreater getInstance()
    {
        // Fast path without locking once the instance exists.
        if (floorCreater != null)
        {
            return floorCreater;
        }

        synchronized (syncObj)
        {
            // Second check inside the lock, so two threads that both passed the first check do not
            // both create an instance.
            if (floorCreater != null)
            {
                return floorCreater;
            }
            floorCreater = new TaskCreater();
        }
        return floorCreater;
    }


    //--------------------------------------------------------------------------------
    //<summary>
    //死んだ床を削除するやつ
    //</summary>
    //[説明]
    //死んだ床を削除します。
    //--------------------------------------------------------------------------------
    public void TaskCreaterTerm()
    {
        try
        {
            // Sweeps the task list and then the effect list, dropping tasks whose status is 2 and
            // calling taskDelete on each after it leaves its list.
            LinkedList<TaskBase> taskBase;
            GameContext gameContext= GameContext.getInstance();
            taskBase=gameContext.getTaskList();
            int test;
            if(!taskBase.isEmpty()){
                for(Iterator<TaskBase> iterator =taskBase.iterator();iterator.hasNext();){
                    TaskBase task=iterator.next();
                    test=task.getTaskStatus();
                    if(test==2){
                        // Removing through the iterator keeps the traversal valid; removing from
                        // the LinkedList directly here would make the next iterator.next throw
                        // ConcurrentModificationException.
                        iterator.remove();
                        task.taskDelete();
                    }
                }
            }
            taskBase=gameContext.getTaskEffect();
            if(!taskBase.isEmpty()){
                for(Iterator<TaskBase> iterator =taskBase.iterator();iterator.hasNext();){
                    TaskBase task=iterator.next();
                    test=task.getTaskStatus();
                    if(test==2){
                        iterator.remove();
                        task.taskDelete();
                    }
                }
            }
        }
        catch(Exception e){ e.toString();};

    }

    //--------------------------------------------------------------------------------
    //<summary>
    //床作成
    //</summary>
    //高度に応じて床を作成します。
    //--------------------------------------------------------------------------------//
    public void FloorCreaterMove(){
        try
        {
            // Reseeded on every call, so the pieces of one burst come from a single seed drawn
            // from rnd.
            rndU.initBySeed(rnd.nextLong());
            GameContext gameContext = GameContext.getInstance();
            // Divided by 20 to match the band heights in seed.
            nowAltitude=gameContext.getAltitude()/20.0f;
            // Past the last band start, 10800 scaled, generation switches to endless batches built
            // with the last band's kinds and spacing.
            if(nowAltitude> seed[seed.length-1].high)//最後の床を超えたなら
            {
                if(flgEndless==false){
                    // Each batch starts at offset 0, and lastFloorPos.y is cleared so the first
                    // piece is not skipped by the 40-unit gap check.
                    floorAltitude=0f;lastFloorPos.y=0f;
                    calcAltitude=nowAltitude*20;
                    // Example: a batch spans 400 raw units stepped by seed[49].highDistance, 120
                    // doubled to 240, so the loop runs twice and places pieces at offsets 0 and
                    // 240.
                    disEndless =calcAltitude+400;
                    while(calcAltitude<disEndless)
                    {
                        RandumFloor(OBJECTMAX-1,floorAltitude);
                        //ダイヤ
                        if(rnd.nextInt()%300==0&&numDiamond>0){
                            numDiamond--;
                            // The budget is already spent before this spacing check, so a blocked
                            // diamond still uses one.
                            if(gameContext.getAltitude()>posLastDiamond+10000){
                                posLastDiamond=gameContext.getAltitude();
                                PointF pos =new PointF();
                                // The diamond x is nextInt() % 280, which lies strictly between
                                // -280 and 280, at the same y as the piece just rolled.
                                pos.x=rnd.nextInt()%280f;pos.y=960+floorAltitude;//floorの高さに対し左右にランダムな位置に生成
                                taskItemDiamond= TaskItemDiamond.taskNew(pos,gameContext.getAltitude());
                                gameContext.getTaskList().add(taskItemDiamond);
                            }
                        }
                        floorAltitude += seed[OBJECTMAX-1].highDistance;
                        calcAltitude+= seed[OBJECTMAX-1].highDistance;
                    }


                    // Blocks further batches until the player climbs past this batch's end.
                    flgEndless = true;

                }
                // Re-arms generation on the call where the scaled altitude first reaches
                // disEndless / 20.
                if(oldAltitude<disEndless/20&&nowAltitude>=disEndless/20) {
                    flgEndless = false;
                }

            }else{
                //現高度が次の段階の開始高度に達した場合、その段階の床を作成する。
                for(int i=0;i<OBJECTMAX-1;++i){

                    // Cleared before each band check, so the first piece of a burst passes the gap
                    // check in RandumFloor.
                    lastFloorPos.y=0f;
                    // A band fires only on the call where the scaled altitude goes from below its
                    // start to at or above it. When one call jumps over several starts, only the
                    // lowest crossed band is filled, because of the break below.
                    if(oldAltitude< seed[i].high && nowAltitude>= seed[i].high)//段階遷移時
                    {

                        // Example: crossing band 0 at scaled altitude 10 starts calcAltitude at
                        // 200 and loops until 4000 (band 1's 200 × 20) in steps of 48, building 80
                        // pieces at offsets 0, 48, 96 and so on.
                        calcAltitude=nowAltitude*20;
                        floorAltitude=0;
                        while(calcAltitude<seed[i+1].high*20)
                        {
                            RandumFloor(i,floorAltitude);
                            //ダイヤ
                            if(rnd.nextInt()%300==0&&numDiamond>0&&gameContext.getAltitude()/20.0f>200){
                                numDiamond--;
                                if(gameContext.getAltitude()>posLastDiamond+10000){
                                    posLastDiamond=gameContext.getAltitude();
                                    PointF pos =new PointF();
                                    pos.x=rnd.nextInt()%280.0f;pos.y=960+floorAltitude;//floorの高さに対し左右にランダムな位置に生成
                                    taskItemDiamond= TaskItemDiamond.taskNew(pos,gameContext.getAltitude());
                                    gameContext.getTaskList().add(taskItemDiamond);
                                }
                            }
                            floorAltitude += seed[i].highDistance;
                            calcAltitude+= seed[i].highDistance;

                        }
                        // Only one band is filled per call.
                        break; //forを抜ける。
                    }
                }



            }
            // Records this call's scaled altitude as the previous one for the next crossing test.
            oldAltitude=nowAltitude;
            nowAltitude=gameContext.getAltitude()/20.0f;
        }
        catch(Exception e){
            // Errors are logged and swallowed. Pieces already added stay in the list, and if the
            // error came before oldAltitude was updated, the next call sees the same crossing
            // again.
            Log.d("FloorCreaterMove()",e.getMessage());
            e.toString();}
    }

    //--------------------------------------------------------------------------------
    //<summary>
    //セット
    //</summary>
    //実際にここで各タスク生成
    //--------------------------------------------------------------------------------
    private void RandumFloor(int id, float floorAltitude){
        // Places at most one piece, or the goal group, at y 960 + floorAltitude, where the
        // parameter floorAltitude hides the field of the same name; the goal test reads the field
        // calcAltitude set by FloorCreaterMove.
        GameContext gameContext = GameContext.getInstance();

        PointF pos =new PointF();

        // In play mode 2, the goal appears the first time calcAltitude passes 199400, which is 600
        // raw units below 10000 × 20.
        if(gameContext.getPlayMode()==2&&goalViewFlag==false&&calcAltitude>10000*20-600){  //ゴールが出現する高度に来た？
            goalViewFlag=true;

            // The goal and its row of floors sit 150 below the current offset.
            pos.x=0;pos.y=960+floorAltitude-150;
            taskChallengeGoal= TaskChallengeGoal.taskNew(pos,gameContext.getAltitude());
            gameContext.getTaskList().add(taskChallengeGoal);

            // Eight normal floors 96 apart, so their x values run from -320 to 352 in a row under
            // the goal.
            float x=-320;float y=960+floorAltitude-150;
            for (int l=0;l<8;l++){
                pos.x=x;pos.y=y;
                taskFloorNormal= TaskFloorNormal.taskNew(pos,gameContext.getAltitude());
                gameContext.getTaskList().add(taskFloorNormal);
                x+=96;
            }

        }else if(gameContext.getPlayMode()!=2||!(calcAltitude>10000*20-600)){//通常床作成時　各種配置確率
            // Reaching here needs a play mode other than 2 or a calcAltitude not past the goal
            // threshold, so in mode 2 nothing more is built above the threshold once the goal
            // exists. x is drawn from -280 up to just under 280.
            pos.x=(float) rndU.generateRandDouble()*560-280.0f;pos.y=960+floorAltitude;//floorの高さに対し左右にランダムな位置に生成


            int num[]=new int [ONE_FLOORMAX];
            // The value is discarded; the call only advances rnd, which shifts the later diamond
            // rolls.
            rnd.nextInt();
            // Roll from 0 to 99, compared below against the band's cumulative percentages.
            int select=(int)(rndU.generateRandDouble()*100);//0～99
            // Skips the piece entirely when it would lie less than 40 above the previous one,
            // leaving lastFloorPos unchanged.
            if(pos.y<lastFloorPos.y+40){return;}
            // lastFloorPos now refers to this same PointF, so later changes to pos, such as the
            // new x in case 1, also apply to it.
            lastFloorPos=pos;
                // Walks the slots in order; slot i owns the rolls from the sum of prob[0..i-1] up
                // to, but not including, that sum plus prob[i], so a slot with 0 percent owns no
                // roll.
                for (int i=0;i<ONE_FLOORMAX;i++){
                    num[i]=seed[id].prob[i];
                    int lowFlag=0;int highFlag=0;
                    switch (i){
                        case 0:lowFlag=0;highFlag=num[0];break;
		case 1:lowFlag=num[0];highFlag=num[0]+num[1];break;
		case 2:lowFlag=num[0]+num[1];highFlag=num[0]+num[1]+num[2];break;
		case 3:lowFlag=num[0]+num[1]+num[2];highFlag=num[0]+num[1]+num[2]+num[3];break;
		case 4:lowFlag=num[0]+num[1]+num[2]+num[3];highFlag=num[0]+num[1]+num[2]+num[3]+num[4];break;
		case 5:lowFlag=num[0]+num[1]+num[2]+num[3]+num[4];highFlag=num[0]+num[1]+num[2]+num[3]+num[4]+num[5];break;
		case 6:lowFlag=num[0]+num[1]+num[2]+num[3]+num[4]+num[5];highFlag=num[0]+num[1]+num[2]+num[3]+num[4]+num[5]+num[6];break;
		case 7:lowFlag=num[0]+num[1]+num[2]+num[3]+num[4]+num[5]+num[6];highFlag=num[0]+num[1]+num[2]+num[3]+num[4]+num[5]+num[6]+num[7];break;
		case 8:lowFlag=num[0]+num[1]+num[2]+num[3]+num[4]+num[5]+num[6]+num[7];highFlag=num[0]+num[1]+num[2]+num[3]+num[4]+num[5]+num[6]+num[7]+num[8];break;
		case 9:lowFlag=num[0]+num[1]+num[2]+num[3]+num[4]+num[5]+num[6]+num[7]+num[8];highFlag=num[0]+num[1]+num[2]+num[3]+num[4]+num[5]+num[6]+num[7]+num[8]+num[9];break;
	                 }//switch

                    if(gameContext.getPlayMode()==2&&calcAltitude>10000*20-600){
                        seed[id].kind[i]=1;
                    }
                    // The method returns at the first matching slot, whatever its kind.
                    if(select>=lowFlag && select<highFlag)
                    {

                        switch (seed[id].kind[i]){
                            case 0://空なので何もしない
                                break;
                            case 1://普通
                                // Every floor kind from 1 to 10 lowers the item spacing counter by
                                // one.
                                itemnum--;
                                // Kind 1 draws a fresh x on the same pos instead of using the one
                                // drawn above.
                                pos.x=(float) rndU.generateRandDouble()*560.0f-280.0f;pos.y=960+floorAltitude;//floorの高さに対し左右にランダムな位置に生成
                                gs_flgCreateNormal=true;
                                gs_posCreateNormal=pos;
                                taskFloorNormal= TaskFloorNormal.taskNew(pos,gameContext.getAltitude());
                                gameContext.getTaskList().add(taskFloorNormal);
                                return;

                            case 2://上下移動床
                                itemnum--;
                                // Kinds 2 to 5 build the same moving-floor task and differ only in
                                // the settings: direction 3; direction 1 with setM_ara(256);
                                // direction 0; and direction 1.
                                taskFloorMove= TaskFloorMove.taskNew(pos,gameContext.getAltitude());
                                taskFloorMove.setDirection(3);
                                gameContext.getTaskList().add(taskFloorMove);
                                return;

                            case 3://左右移動床
                                itemnum--;
                                taskFloorMove= TaskFloorMove.taskNew(pos,gameContext.getAltitude());
                                taskFloorMove.setDirection(1);
                                taskFloorMove.setM_ara(256);
                                gameContext.getTaskList().add(taskFloorMove);
                                return;

                            case 4://右足場
                                itemnum--;
                                taskFloorMove= TaskFloorMove.taskNew(pos,gameContext.getAltitude());
                                taskFloorMove.setDirection(0);
                                gameContext.getTaskList().add(taskFloorMove);
                                return;

                            case 5://左足場
                                itemnum--;
                                taskFloorMove= TaskFloorMove.taskNew(pos,gameContext.getAltitude());
                                taskFloorMove.setDirection(1);
                                gameContext.getTaskList().add(taskFloorMove);
                                return;

                            case 6://雲
                                itemnum--;
                                // Hard kinds 6 to 10 alternate: if the previous hard roll built
                                // its hard floor, this one builds a normal floor instead and
                                // clears the counter.
                                if(gs_numFloorHard>0){
                                    gs_flgCreateNormal=true;
                                    gs_posCreateNormal=pos;
                                    gs_numFloorHard=0;
                                    taskFloorNormal= TaskFloorNormal.taskNew(pos,gameContext.getAltitude());
                                    gameContext.getTaskList().add(taskFloorNormal);

                                }else{
                                    gs_numFloorHard++;
                                    taskFloorCloud= TaskFloorCloud.taskNew(pos,gameContext.getAltitude());
                                    gameContext.getTaskList().add(taskFloorCloud);
                                }
                                return;

                            case 7://小さい流れ星 右から左
                                itemnum--;
                                if(gs_numFloorHard>0){
                                    gs_flgCreateNormal=true;
                                    gs_posCreateNormal=pos;
                                    gs_numFloorHard=0;
                                    taskFloorNormal= TaskFloorNormal.taskNew(pos,gameContext.getAltitude());
                                    gameContext.getTaskList().add(taskFloorNormal);
                                }else{
                                    gs_numFloorHard++;
                                    // Kind 7 passes -1 with direction 0, while kind 8 below passes
                                    // 1 with direction 1.
                                    taskFloorShootingstar= TaskFloorShootingstar.taskNew(pos,gameContext.getAltitude(),-1);
                                    taskFloorShootingstar.setDirection(0);
                                    gameContext.getTaskList().add(taskFloorShootingstar);
                                }
                                return;

                            case 8://小さい流れ星 左から右
                                itemnum--;
                                if(gs_numFloorHard>0){
                                    gs_flgCreateNormal=true;
                                    gs_posCreateNormal=pos;
                                    gs_numFloorHard=0;
                                    taskFloorNormal= TaskFloorNormal.taskNew(pos,gameContext.getAltitude());
                                    gameContext.getTaskList().add(taskFloorNormal);
                                }else{
                                    gs_numFloorHard++;
                                    taskFloorShootingstar= TaskFloorShootingstar.taskNew(pos,gameContext.getAltitude(),1);
                                    taskFloorShootingstar.setDirection(1);
                                    gameContext.getTaskList().add(taskFloorShootingstar);
                                }
                                return;

                            case 9://大きい流れ星 右から左
                                itemnum--;
                                // Kinds 9 and 10 make the same calls as kinds 7 and 8.
                                if(gs_numFloorHard>0){
                                    gs_flgCreateNormal=true;
                                    gs_posCreateNormal=pos;
                                    gs_numFloorHard=0;
                                    taskFloorNormal= TaskFloorNormal.taskNew(pos,gameContext.getAltitude());
                                    gameContext.getTaskList().add(taskFloorNormal);
                                }else{
                                    gs_numFloorHard++;
                                    taskFloorShootingstar= TaskFloorShootingstar.taskNew(pos,gameContext.getAltitude(),-1);
                                    taskFloorShootingstar.setDirection(0);
                                    gameContext.getTaskList().add(taskFloorShootingstar);
                                }
                                return;

                            case 10://大きい流れ星 左から右
                                itemnum--;
                                if(gs_numFloorHard>0){
                                    gs_flgCreateNormal=true;
                                    gs_posCreateNormal=pos;
                                    gs_numFloorHard=0;
                                    taskFloorNormal= TaskFloorNormal.taskNew(pos,gameContext.getAltitude());
                                    gameContext.getTaskList().add(taskFloorNormal);
                                }else{
                                    gs_numFloorHard++;
                                    taskFloorShootingstar= TaskFloorShootingstar.taskNew(pos,gameContext.getAltitude(),1);
                                    taskFloorShootingstar.setDirection(1);
                                    gameContext.getTaskList().add(taskFloorShootingstar);
                                }
                                return;

                            case 11://ばね床
                                // Item kinds become a normal floor while the spacing counter is
                                // positive. Example: after a spring sets it to 3, two kind-1
                                // floors bring it to 1, the next item roll gives a normal floor
                                // and 0, and the item roll after that builds the item.
                                if(itemnum>0){
                                    gs_flgCreateNormal=true;
                                    gs_posCreateNormal=pos;
                                    taskFloorNormal= TaskFloorNormal.taskNew(pos,gameContext.getAltitude());
                                    gameContext.getTaskList().add(taskFloorNormal);
                                    itemnum--;
                                }else{
                                    taskFloorSpring= TaskFloorSpring.taskNew(pos,gameContext.getAltitude());
                                    gameContext.getTaskList().add(taskFloorSpring);
                                    itemnum=ITEM_MAX;
                                }
                                return;

                            case 12://グラビア鳥
                                if(itemnum>0){
                                    gs_flgCreateNormal=true;
                                    gs_posCreateNormal=pos;
                                    taskFloorNormal= TaskFloorNormal.taskNew(pos,gameContext.getAltitude());
                                    gameContext.getTaskList().add(taskFloorNormal);
                                    itemnum--;
                                }else{

                                    // Unlike the other item kinds, a gravure bird does not set
                                    // itemnum to ITEM_MAX, so the next item roll can build an item
                                    // at once.
                                    taskFloorGravure= TaskFloorGravure.taskNew(pos,gameContext.getAltitude());
                                    gameContext.getTaskList().add(taskFloorGravure);
                                }
                                return;

                            case 13://鳩
                                if(itemnum>0){
                                    gs_flgCreateNormal=true;
                                    gs_posCreateNormal=pos;
                                    taskFloorNormal= TaskFloorNormal.taskNew(pos,gameContext.getAltitude());
                                    gameContext.getTaskList().add(taskFloorNormal);
                                    itemnum--;
                                }else{
                                    taskItemPigeon= TaskItemPigeon.taskNew(pos,gameContext.getAltitude());
                                    gameContext.getTaskList().add(taskItemPigeon);
                                    itemnum=ITEM_MAX;
                                }
                                return;

                            case 14://ドモモン
                                if(itemnum>0){
                                    gs_flgCreateNormal=true;
                                    gs_posCreateNormal=pos;
                                    taskFloorNormal= TaskFloorNormal.taskNew(pos,gameContext.getAltitude());
                                    gameContext.getTaskList().add(taskFloorNormal);
                                    itemnum--;
                                }else{
                                    taskItemDomomo= TaskItemDomomo.taskNew(pos,gameContext.getAltitude());
                                    gameContext.getTaskList().add(taskItemDomomo);
                                    itemnum=ITEM_MAX;
                                }
                                return;

                            default:break;

                        }
                        // Reached for kind 0 and for any code the switch does not list: the slot
                        // matched but nothing is built.
                        return;
                    }

                }
                // Reached only when no slot matched the roll, which needs the band's percentages
                // to add up to less than 100.
                return;
        }




    }

    //データ構造用クラス
    class floorSeed {
        /**
         * Band start in scaled altitude units.
         */
        public int high;
        /**
         * Spacing between pieces in raw altitude units; FloorCreaterInit doubles the values it
         * lists.
         */
        public int highDistance;
        /**
         * Parallel arrays of ONE_FLOORMAX slots: kind[i] is a piece code from 0 to 14 and prob[i]
         * its percentage. FloorCreaterInit replaces both arrays for every band.
         */
        public int[] kind=new int[ONE_FLOORMAX];
        public int[] prob=new int[ONE_FLOORMAX];

        public floorSeed() {}

        public floorSeed(int high, int highDistance, int[] kind, int[] prob) {}
    }


}
