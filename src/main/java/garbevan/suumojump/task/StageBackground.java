/*
 * Draws the game's scrolling sky backdrop through a series of day phases. The phase is chosen from
 * a scroll value that is half of the shared game altitude. Each frame, move() finds the scroll
 * gained since the previous frame and re-creates a phase's sprites on the frame the phase changes.
 * It then eases the two-colour background gradient toward that phase's colours and advances every
 * sprite group by the gained scroll. draw() paints the gradient, the two haze layers and then each
 * StageObject in a fixed back-to-front order. All sprites are static objects shared by the one
 * instance, so init() must run before move() and draw() to reset them for a new game.
 */
package garbevan.suumojump.task;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import garbevan.suumojump.GameContext;
import garbevan.suumojump.util.GraphicUtil;
import garbevan.suumojump.util.ItoAConv;

/**
 * Single task instance reached through getInstance(); init() resets it, then move() and draw() run
 * every frame.
 */
public class StageBackground extends TaskBase {
  /**
   * Scroll multiplier for all cosmos sprites; at 0.1 each sprite moves one unit for every ten
   * units of scroll gained.
   */
  private static final float g_stageSpaceScrollSpeed = 0.1f;
  /**
   * The seven texture sheets that every ItoAConv below is cut from; each createForI call names one
   * of them.
   */
  public static final String[] imageResIdList = {
    GraphicUtil.TD.gamestage_hd(),
    GraphicUtil.TD.gamestar_night_hd(),
    GraphicUtil.TD.gamestar_space_hd(),
    GraphicUtil.TD.gamemoya_hd(),
    GraphicUtil.TD.gamemoya_space_hd(),
    GraphicUtil.TD.gameobject_hd(),
    GraphicUtil.TD.gameobject2_hd()
  };
  /**
   * Each sprite pairs one sheet with a rectangle of that sheet, given as fractions between 0 and
   * 1; the trailing zeros are passed unchanged to createForI.
   */
  private static final ItoAConv MOYA_BG = ItoAConv.createForI(
          GraphicUtil.TD.gamemoya_hd(),
          0.0f, 0.0f,
          1.0f * 0.625f, 1.0f - 1.0f * 0.0625f,
          0, 0, 0, 0
  );
  private static final ItoAConv MOYASPACE_BG = ItoAConv.createForI(
          GraphicUtil.TD.gamemoya_space_hd(),
          0.0f, 0.0f,
          1.0f * 0.625f, 1.0f - 1.0f * 0.0625f,
          0, 0, 0, 0
  );
  private static final ItoAConv STAGE_BG = ItoAConv.createForI(
          GraphicUtil.TD.gamestage_hd(),
          0.0f, 0.0f,
          1.0f * 0.625f, 1.0f * 0.5625f,
          0, 0, 0, 0
  );
  private static final ItoAConv BLUE_BUILDING = ItoAConv.createForI(
          GraphicUtil.TD.gamestage_hd(),
          1.0f * 0.6367188f, 0.0f,
          1.0f * 0.7792969f, 1.0f - 1.0f * 0.0234375f,
          0, 0, 0, 0
  );
  private static final ItoAConv PINK_BUILDING = ItoAConv.createForI(
          GraphicUtil.TD.gamestage_hd(),
          1.0f * 0.7988281f, 0.0f,
          1.0f * 0.9316406f, 1.0f - 1.0f * 0.0625f,
          0, 0, 0, 0
  );
  private static final ItoAConv EVENING_SEA = ItoAConv.createForI(
          GraphicUtil.TD.gamestage_hd(),
          0.0f, 1.0f * 0.578125f,
          1.0f * 0.625f, 1.0f * 0.765625f,
          0, 0, 0, 0
  );
  private static final ItoAConv NIGHT_SEA = ItoAConv.createForI(
          GraphicUtil.TD.gamestage_hd(),
          0.0f, 1.0f * 0.78125f,
          1.0f * 0.625f, 1.0f * 0.96875f,
          0, 0, 0, 0
  );
  private static final ItoAConv STARNIGHT_BG = ItoAConv.createForI(
          GraphicUtil.TD.gamestar_night_hd(),
          0.0f, 0.0f,
          1.0f * 0.625f, 1.0f - 1.0f * 0.0625f,
          0, 0, 0, 0
  );
  private static final ItoAConv STARSPACE_BG = ItoAConv.createForI(
          GraphicUtil.TD.gamestar_space_hd(),
          0.0f, 0.0f,
          1.0f * 0.625f, 1.0f - 1.0f * 0.0625f,
          0, 0, 0, 0
  );
  private static final ItoAConv EARTH = ItoAConv.createForI(
          GraphicUtil.TD.gameobject2_hd(),
          0.0f, 0.0f,
          1.0f * 0.8125f, 0.40625f,
          0, 0, 0, 0
  );
  private static final ItoAConv JUPITER = ItoAConv.createForI(
          GraphicUtil.TD.gameobject2_hd(),
          0.0f, 0.40625f,
          0.3125f, 0.5625f,
          0, 0, 0, 0
  );
  private static final ItoAConv MERCURY = ItoAConv.createForI(
          GraphicUtil.TD.gameobject2_hd(),
          0.3125f, 0.40625f,
          0.75f, 0.5625f,
          0, 0, 0, 0
  );
  private static final ItoAConv SATURN = ItoAConv.createForI(
          GraphicUtil.TD.gameobject2_hd(),
          0.0f, 0.5625f,
          0.3125f, 0.6875f,
          0, 0, 0, 0
  );
  private static final ItoAConv GALACTIC_SYSTEM01 = ItoAConv.createForI(
          GraphicUtil.TD.gameobject2_hd(),
          0.3125f, 0.5625f,
          0.5625f, 0.6875f,
          0, 0, 0, 0
  );
  private static final ItoAConv GALACTIC_SYSTEM02 = ItoAConv.createForI(
          GraphicUtil.TD.gameobject2_hd(),
          0.0f, 0.6875f,
          0.5625f, 0.96875f,
          0, 0, 0, 0
  );
  private static final ItoAConv MOON = ItoAConv.createForI(
          GraphicUtil.TD.gameobject_hd(),
          0.0f, 0.375f,
          0.4375f, 0.8125f,
          0, 0, 0, 0
  );
  private static final ItoAConv CLOUD01 = ItoAConv.createForI(
          GraphicUtil.TD.gameobject_hd(),
          0.625f, 0.0f,
          1.0f, 0.21875f,
          0, 0, 0, 0
  );
  private static final ItoAConv CLOUD02 = ItoAConv.createForI(
          GraphicUtil.TD.gameobject_hd(),
          0.625f, 0.21875f,
          1.0f, 0.46875f,
          0, 0, 0, 0
  );
  private static final ItoAConv CLOUD03 = ItoAConv.createForI(
          GraphicUtil.TD.gameobject_hd(),
          0.625f, 0.46875f,
          1.0f, 0.6875f,
          0, 0, 0, 0
  );
  /**
   * The bottom coordinate is written as top plus size, so this region is a square 0.1171875 of the
   * sheet on each side; BALL_STAR below does the same with 0.078125.
   */
  private static final ItoAConv DIAMOND_STAR = ItoAConv.createForI(
          GraphicUtil.TD.gameobject_hd(),
          0.0f, 0.8203125f,
          0.1171875f, 0.8203125f + 0.1171875f,
          0, 0, 0, 0
  );
  private static final ItoAConv BALL_STAR = ItoAConv.createForI(
          GraphicUtil.TD.gameobject_hd(),
          0.1171875f, 0.8203125f,
          0.1171875f + 0.078125f, 0.8203125f + 0.078125f,
          0, 0, 0, 0
  );
  /**
   * One placed sprite: an image, a position, a fade alpha and a speed factor that scales the
   * scroll gained each frame, plus an alive flag that gates moving and drawing.
   */
  private static class StageObject {
    public ItoAConv img = null;
    public float posX =  0.0f;
    public float posY =  0.0f;
    /**
     * Stays 0 until init(); the three-argument init() sets it to 1, and fading sprites pass 0 so
     * they start invisible.
     */
    public float alpha = 0.0f;
    public float speed = 0.0f;
    /**
     * Dead objects are skipped by move(), draw() and draw_SCR(), though some group movers in the
     * outer class change position and alpha without checking this flag.
     */
    public boolean isAlive = false;
    public StageObject(ItoAConv img) {
      this.img = img;
    }
    /**
     * Full opacity by default, so the sprite shows as soon as it is placed.
     */
    public void init(float posX, float posY, float speed) {
      this.init(posX, posY, speed, 1.0f);
    }
    public void init(float posX, float posY, float speed, float alpha) {
      this.alpha = alpha;
      this.posX = posX;
      this.posY = posY;
      this.speed = speed;
      this.isAlive = true;
    }
    /**
     * Positions grow downward as the player climbs: posY rises by speed times the scroll gained.
     * For example, speed 0.004 with 50 units of scroll gained moves the sprite 0.2 units.
     */
    public void move(float scrSpeed) {
      if(this.isAlive) {
        this.posY += this.speed * scrSpeed;
        // The kill line is twice the 960-unit view height, so a sprite has left the view well
        // before it is discarded and is never re-placed here.
        if(1920.0f < this.posY) {
          this.isAlive = false;
        }
      }
    }
    /**
     * Draws through the sprite's own drawSpriteI, using the object's alpha and culling anything
     * outside the view.
     */
    public void draw(GL10 gl) {
      if(this.isAlive && this.hitTest2View()) {
        this.img.drawSpriteI(gl, alpha, this.posX, this.posY);
      }
    }
    // true if the sprite overlaps the visible area
    public boolean hitTest2View() {
      // Each bound is compared against the converted centre plus or minus half the sprite size. A
      // sprite is rejected only when it lies wholly past one edge: x outside -320..320 or y
      // outside 0..960.
      final float aPosX = this.img.calPosX(this.posX);
      final float aPosY = this.img.calPosY(this.posY);
      final float spriteW_h = this.img.calSpriteWidth() / 2.0f;
      final float spriteH_h = this.img.calSpriteHeight() / 2.0f;
      if((aPosX - spriteW_h) > 320.0f) {
        return false;
      }
      if((aPosX + spriteW_h) < -320.0f) {
        return false;
      }
      if((aPosY + spriteH_h) < 0.0f) {
        return false;
      }
      if((aPosY - spriteH_h) > 960.0f) {
        return false;
      }
      return true;
    }
    /**
     * Same visibility rules as draw(), but rendered through GraphicUtil.drawSprite_SCR with the
     * region and size read from the ItoAConv and a fixed third argument of 1.0.
     */
    public void draw_SCR(GL10 gl) {
      if(this.isAlive && this.hitTest2View()) {
        // The texture is looked up by its resource name on every call rather than cached in the
        // object.
        final int textureCode = GraphicUtil.loadTexture(gl, img.getResourceName());
        GraphicUtil.drawSprite_SCR(
            gl, img.calPosX(this.posX), img.calPosY(this.posY), 1.0f, this.alpha,
            textureCode,
            img.getResourceLeft(), img.getResourceTop(),
            img.getResourceRight(), img.getResourceBottom(),
            img.calSpriteWidth(), img.calSpriteHeight());
      }
    }
  }
  /**
   * Static sprite slots shared by the single instance; each group is re-placed by its generate
   * method and advanced by its move method.
   */
  private static final StageObject SO_TOWN = new StageObject(STAGE_BG);
  private static final StageObject SO_CLOUD01 = new StageObject(CLOUD01);
  private static final StageObject SO_CLOUD02 = new StageObject(CLOUD02);
  private static final StageObject SO_CLOUD03 = new StageObject(CLOUD03);
  private static final StageObject SO_BLUE_BUILDING01 = new StageObject(BLUE_BUILDING);
  /**
   * Several slots share one ItoAConv; only position, speed and alpha are per slot.
   */
  private static final StageObject SO_BLUE_BUILDING02 = new StageObject(BLUE_BUILDING);
  private static final StageObject SO_BLUE_BUILDING03 = new StageObject(BLUE_BUILDING);
  private static final StageObject SO_BLUE_BUILDING04 = new StageObject(BLUE_BUILDING);
  private static final StageObject SO_PINK_BUILDING01 = new StageObject(PINK_BUILDING);
  private static final StageObject SO_PINK_BUILDING02 = new StageObject(PINK_BUILDING);
  private static final StageObject SO_PINK_BUILDING03 = new StageObject(PINK_BUILDING);
  private static final StageObject SO_PINK_BUILDING04 = new StageObject(PINK_BUILDING);
  private static final StageObject SO_EVENING_SEA = new StageObject(EVENING_SEA);
  private static final StageObject SO_NIGHT_SEA = new StageObject(NIGHT_SEA);
  private static final StageObject SO_MOON = new StageObject(MOON);
  private static final StageObject SO_STARNIGHT_BG01 = new StageObject(STARNIGHT_BG);
  private static final StageObject SO_STARNIGHT_BG02 = new StageObject(STARNIGHT_BG);
  private static final StageObject SO_STARNIGHT_BG03 = new StageObject(STARNIGHT_BG);
  private static final StageObject SO_STARNIGHT_BG04 = new StageObject(STARNIGHT_BG);
  private static final StageObject SO_STARNIGHT_BG05 = new StageObject(STARNIGHT_BG);
  private static final StageObject SO_STARNIGHT_BG06 = new StageObject(STARNIGHT_BG);
  private static final StageObject SO_DIAMOND_STAR01 = new StageObject(DIAMOND_STAR);
  private static final StageObject SO_DIAMOND_STAR02 = new StageObject(DIAMOND_STAR);
  private static final StageObject SO_DIAMOND_STAR03 = new StageObject(DIAMOND_STAR);
  private static final StageObject SO_DIAMOND_STAR04 = new StageObject(DIAMOND_STAR);
  private static final StageObject SO_BALL_STAR01 = new StageObject(BALL_STAR);
  private static final StageObject SO_BALL_STAR02 = new StageObject(BALL_STAR);
  private static final StageObject SO_BALL_STAR03 = new StageObject(BALL_STAR);
  private static final StageObject SO_BALL_STAR04 = new StageObject(BALL_STAR);
  private static final StageObject SO_STARSPACE_BG01 = new StageObject(STARSPACE_BG);
  private static final StageObject SO_STARSPACE_BG02 = new StageObject(STARSPACE_BG);
  private static final StageObject SO_STARSPACE_BG03 = new StageObject(STARSPACE_BG);
  private static final StageObject SO_STARSPACE_BG04 = new StageObject(STARSPACE_BG);
  private static final StageObject SO_STARSPACE_BG05 = new StageObject(STARSPACE_BG);
  private static final StageObject SO_STARSPACE_BG06 = new StageObject(STARSPACE_BG);
  private static final StageObject SO_STARSPACE_BG07 = new StageObject(STARSPACE_BG);
  private static final StageObject SO_STARSPACE_BG08 = new StageObject(STARSPACE_BG);
  private static final StageObject SO_STARSPACE_BG09 = new StageObject(STARSPACE_BG);
  private static final StageObject SO_STARSPACE_BG10 = new StageObject(STARSPACE_BG);
  private static final StageObject SO_EARTH_00_01 = new StageObject(EARTH);
  private static final StageObject SO_EARTH_01_02 = new StageObject(JUPITER);
  private static final StageObject SO_EARTH_02_03 = new StageObject(MERCURY);
  private static final StageObject SO_EARTH_03_04 = new StageObject(SATURN);
  private static final StageObject SO_EARTH_04_05 = new StageObject(GALACTIC_SYSTEM01);
  private static final StageObject SO_EARTH_05_06 = new StageObject(GALACTIC_SYSTEM02);
  private static final StageObject SO_EARTH_02_07 = new StageObject(MERCURY);
  private static final StageObject SO_EARTH_03_08 = new StageObject(SATURN);
  private static final StageObject SO_EARTH_04_09 = new StageObject(GALACTIC_SYSTEM01);
  /**
   * Filled once in the static block and read only by init() to mark every slot dead; drawing order
   * comes from draw(), not from this list.
   */
  private static final List<StageObject> SO_LIST = new ArrayList<StageObject>();
  static {
    SO_LIST.add(SO_EVENING_SEA);
    SO_LIST.add(SO_NIGHT_SEA);
    SO_LIST.add(SO_TOWN);
    SO_LIST.add(SO_CLOUD01);
    SO_LIST.add(SO_CLOUD02);
    SO_LIST.add(SO_CLOUD03);
    SO_LIST.add(SO_PINK_BUILDING01);
    SO_LIST.add(SO_PINK_BUILDING02);
    SO_LIST.add(SO_PINK_BUILDING03);
    SO_LIST.add(SO_PINK_BUILDING04);
    SO_LIST.add(SO_BLUE_BUILDING01);
    SO_LIST.add(SO_BLUE_BUILDING02);
    SO_LIST.add(SO_BLUE_BUILDING03);
    SO_LIST.add(SO_BLUE_BUILDING04);
    SO_LIST.add(SO_MOON);
    SO_LIST.add(SO_STARNIGHT_BG01);
    SO_LIST.add(SO_STARNIGHT_BG02);
    SO_LIST.add(SO_STARNIGHT_BG03);
    SO_LIST.add(SO_STARNIGHT_BG04);
    SO_LIST.add(SO_STARNIGHT_BG05);
    SO_LIST.add(SO_STARNIGHT_BG06);
    SO_LIST.add(SO_DIAMOND_STAR01);
    SO_LIST.add(SO_DIAMOND_STAR02);
    SO_LIST.add(SO_DIAMOND_STAR03);
    SO_LIST.add(SO_DIAMOND_STAR04);
    SO_LIST.add(SO_BALL_STAR01);
    SO_LIST.add(SO_BALL_STAR02);
    SO_LIST.add(SO_BALL_STAR03);
    SO_LIST.add(SO_BALL_STAR04);
    SO_LIST.add(SO_STARSPACE_BG01);
    SO_LIST.add(SO_STARSPACE_BG02);
    SO_LIST.add(SO_STARSPACE_BG03);
    SO_LIST.add(SO_STARSPACE_BG04);
    SO_LIST.add(SO_STARSPACE_BG05);
    SO_LIST.add(SO_STARSPACE_BG06);
    SO_LIST.add(SO_STARSPACE_BG07);
    SO_LIST.add(SO_STARSPACE_BG08);
    SO_LIST.add(SO_STARSPACE_BG09);
    SO_LIST.add(SO_STARSPACE_BG10);
    SO_LIST.add(SO_EARTH_00_01);
    SO_LIST.add(SO_EARTH_01_02);
    SO_LIST.add(SO_EARTH_02_03);
    SO_LIST.add(SO_EARTH_03_04);
    SO_LIST.add(SO_EARTH_04_05);
    SO_LIST.add(SO_EARTH_05_06);
    SO_LIST.add(SO_EARTH_02_07);
    SO_LIST.add(SO_EARTH_03_08);
    SO_LIST.add(SO_EARTH_04_09);
  }
  // per time of day: {upper color, lower color} as RGB
  private static final int[][][] s_stageBgParams = new int[][][] {
    {{110, 213, 255}, {255, 255, 255}},
    {{110, 213, 255}, {255, 255, 255}},
    {{255, 180,   0}, {255, 255, 255}},
    {{17,  94, 184}, {0,  35,  93}},
    {{14,  84, 173}, {1,  34,  93}}
  };
  /**
   * Current upper and lower gradient colours as 0–255 RGB ints, sent to drawBGColor every frame.
   */
  private int[] m_bgColorUpNow = new int[3];
  private int[] m_bgColorDnNow = new int[3];
  /**
   * Colours the current ones ease toward; they are rewritten only on the frame the phase changes.
   */
  private int[] m_bgColorUpTarget = new int[3];
  private int[] m_bgColorDnTarget = new int[3];
  /**
   * Phase seen on the previous frame; comparing it with the current phase is how
   * generateBackGround and moveBackGround detect a transition.
   */
  private GAME_TIME m_preTime = GAME_TIME.MORNING;
  /**
   * Used by draw() only as an on/off gate for the upper haze layer; it eases toward 0 once the
   * cosmos phase starts.
   */
  private float m_moyaAlpha = 1.0f;
  /**
   * init() sets this to 0. It drives the haze slide in draw(): 0 keeps the upper layer at y 0 with
   * the space layer hidden, and 1 moves them to 480 and 0.
   */
  private float m_moyaSpaceAlpha = 1.0f;
  /**
   * Shared twinkle counter that every moveNight_Star call advances by one.
   */
  private float m_star_frame = 0.0f;
  /**
   * Scroll value at the end of the previous frame, used to turn the absolute scroll into a
   * per-frame step.
   */
  private float m_preScroll = 0;
  /**
   * The declaration order matches the rows of s_stageBgParams and the rising scroll thresholds in
   * getGameTime().
   */
  public static enum GAME_TIME {
    MORNING,
    NOON,
    EVENING,
    NIGHT,
    COSMOS,
  }
  /**
   * Created eagerly when the class loads; every caller shares this one object and its static
   * sprites.
   */
  private static StageBackground mInstance = new StageBackground();
  public static StageBackground getInstance() {
    return mInstance;
  }
  @Override
  public void taskDelete() {}

  /**
   * Kills every slot first so no sprite survives from a previous game. It then starts the gradient
   * already at the morning colours with targets equal, so no fade happens, and places only the
   * starting buildings and the morning scenery.
   */
  public void init() {
    for(StageObject obj : SO_LIST) {
      obj.isAlive = false;
    }
    this.m_preTime = GAME_TIME.MORNING;
    this.m_preScroll = 0.0f;
    this.m_moyaAlpha = 1.0f;
    this.m_moyaSpaceAlpha = 0.0f;
    this.m_star_frame = 0.0f;
    this.m_bgColorUpNow[0] = s_stageBgParams[0][0][0];
    this.m_bgColorUpNow[1] = s_stageBgParams[0][0][1];
    this.m_bgColorUpNow[2] = s_stageBgParams[0][0][2];
    this.m_bgColorDnNow[0] = s_stageBgParams[0][1][0];
    this.m_bgColorDnNow[1] = s_stageBgParams[0][1][1];
    this.m_bgColorDnNow[2] = s_stageBgParams[0][1][2];
    this.m_bgColorUpTarget[0] = this.m_bgColorUpNow[0];
    this.m_bgColorUpTarget[1] = this.m_bgColorUpNow[1];
    this.m_bgColorUpTarget[2] = this.m_bgColorUpNow[2];
    this.m_bgColorDnTarget[0] = this.m_bgColorDnNow[0];
    this.m_bgColorDnTarget[1] = this.m_bgColorDnNow[1];
    this.m_bgColorDnTarget[2] = this.m_bgColorDnNow[2];
    // Only the phases reached at scroll 0 are placed here; later phases are placed by
    // generateBackGround as the scroll crosses their thresholds.
    this.generateStart();
    this.generateMorinig();
  }

  @Override
  public void move() {
    // Per-frame scroll gained, e.g. altitude going from 10000 to 10010 gives scroll 5000 to 5005
    // and a step of 5. A negative step moves sprites back up.
    float spaceScrollSpeed = this.getScroll() - this.m_preScroll;
    // Generation must come before the movers so newly placed sprites move on the same frame. Both
    // generation and moveBackGround rely on m_preTime still holding last frame's phase.
    this.generateBackGround();
    this.moveBackGround();
    this.moveStart(spaceScrollSpeed);
    this.moveMorning(spaceScrollSpeed);
    this.moveEvening(spaceScrollSpeed);
    this.moveNight(spaceScrollSpeed);
    this.moveCosmos(spaceScrollSpeed);
    // Updated last; updating earlier would hide the transition from the steps above and the new
    // phase would never be generated.
    this.m_preTime = this.getGameTime();
    this.m_preScroll = this.getScroll();
  }

  /**
   * Acts only on the single frame where the phase differs from last frame's, so each phase's
   * sprites are placed once per crossing.
   */
  private void generateBackGround() {
    final GAME_TIME time = this.getGameTime();
    if(this.m_preTime != time) {
      switch(time) {
        // Morning and start sprites come from init(), and noon adds no sprites of its own.
        case MORNING:
        break;
        case NOON:
        break;
        case EVENING:
          this.generateEvening();
        break;
        case NIGHT:
          this.generateNight();
        break;
        case COSMOS:
          this.generateCosmos();
        break;
        default:
      }
    }
  }
  /**
   * Speed 1 makes these buildings move exactly as far as the scroll. The pink column at x 0 is
   * stacked at y 480, 240, 0 and -240.
   */
  private void generateStart() {
    float spaceScrollSpeed = 1.0f;
    float idx = 0.0f;
    SO_PINK_BUILDING01.init(0.0f, 480.0f - 240.0f * idx, spaceScrollSpeed);
    idx += 1.0f;
    SO_PINK_BUILDING02.init(0.0f, 480.0f - 240.0f * idx, spaceScrollSpeed);
    idx += 1.0f;
    SO_PINK_BUILDING03.init(0.0f, 480.0f - 240.0f * idx, spaceScrollSpeed);
    idx += 1.0f;
    SO_PINK_BUILDING04.init(0.0f, 480.0f - 240.0f * idx, spaceScrollSpeed);
    idx = 0.0f;
    // The blue column at x 247 uses a 250 step instead: y 480, 230, -20 and -270.
    SO_BLUE_BUILDING01.init(247.0f, 480.0f - 250.0f * idx, spaceScrollSpeed);
    idx += 1.0f;
    SO_BLUE_BUILDING02.init(247.0f, 480.0f - 250.0f * idx, spaceScrollSpeed);
    idx += 1.0f;
    SO_BLUE_BUILDING03.init(247.0f, 480.0f - 250.0f * idx, spaceScrollSpeed);
    idx += 1.0f;
    SO_BLUE_BUILDING04.init(247.0f, 480.0f - 250.0f * idx, spaceScrollSpeed);
  }
  /**
   * Spreads 40 units of travel over the scroll from 0 to the evening threshold: 40 / 10000 gives
   * speed 0.004.
   */
  private void generateMorinig() {
    final float heightRange = this.getTimeCodeHeight(GAME_TIME.EVENING);
    final float spaceScrollSpeed = 40.0f / heightRange;
    SO_TOWN.init(0.0f, 336.0f, spaceScrollSpeed);
    SO_CLOUD01.init(4.0f, 16.0f, spaceScrollSpeed);
    SO_CLOUD02.init(216.0f, 80.0f, spaceScrollSpeed);
    SO_CLOUD03.init(78.0f, 256.0f, spaceScrollSpeed);
  }
  private void generateEvening() {
    // Range is 10000 + 20000 × 0.5 = 20000, so the speed is 48 / 20000 = 0.0024; the night sprites
    // below use the same value.
    final float heightRange = this.getTimeCodeHeight(GAME_TIME.EVENING) + this.getTimeCodeHeight(GAME_TIME.NIGHT) * 0.5f;
    final float spaceScrollSpeed = 48.0f / heightRange;
    SO_EVENING_SEA.init(0.0f, 432.0f, spaceScrollSpeed);
    // init() sets alpha to 1, so it is forced back to 0 here and moveEvening fades the sea in.
    SO_EVENING_SEA.alpha = 0.0f;
    SO_NIGHT_SEA.init(0.0f, 432.0f, spaceScrollSpeed);
    SO_NIGHT_SEA.alpha = 0.0f;
  }
  private void generateNight() {
    final float heightRange = this.getTimeCodeHeight(GAME_TIME.EVENING) + this.getTimeCodeHeight(GAME_TIME.NIGHT) * 0.5f;
    final float spaceScrollSpeed = 48.0f / heightRange;
    // Every night sprite starts invisible. The six sky tiles form two columns at x 0 and 160 and
    // three rows 240 apart, at y -320, -80 and 160.
    SO_MOON.init(104.0f, 48.0f, spaceScrollSpeed, 0.0f);
    SO_STARNIGHT_BG01.init(0.0f, -320.0f, spaceScrollSpeed, 0.0f);
    SO_STARNIGHT_BG02.init(160.0f, -320.0f, spaceScrollSpeed, 0.0f);
    SO_STARNIGHT_BG03.init(0.0f, -80.0f, spaceScrollSpeed, 0.0f);
    SO_STARNIGHT_BG04.init(160.0f, -80.0f, spaceScrollSpeed, 0.0f);
    SO_STARNIGHT_BG05.init(0.0f, 160.0f, spaceScrollSpeed, 0.0f);
    SO_STARNIGHT_BG06.init(160.0f, 160.0f, spaceScrollSpeed, 0.0f);
    float idx = 0.0f;
    // Random x in 0..290; the diamond stars start 120 apart at y -240, -120, 0 and 120.
    SO_DIAMOND_STAR01.init((float)Math.random() * 290.0f, -240.0f + 120.0f * idx, spaceScrollSpeed, 0.0f);
    idx += 1.0f;
    SO_DIAMOND_STAR02.init((float)Math.random() * 290.0f, -240.0f + 120.0f * idx, spaceScrollSpeed, 0.0f);
    idx += 1.0f;
    SO_DIAMOND_STAR03.init((float)Math.random() * 290.0f, -240.0f + 120.0f * idx, spaceScrollSpeed, 0.0f);
    idx += 1.0f;
    SO_DIAMOND_STAR04.init((float)Math.random() * 290.0f, -240.0f + 120.0f * idx, spaceScrollSpeed, 0.0f);
    idx = 0.0f;
    // The ball stars start 240 apart at y -960, -720, -480 and -240, above the view, so they come
    // into sight later.
    SO_BALL_STAR01.init((float)Math.random() * 290.0f, -960.0f + 240.0f * idx, spaceScrollSpeed, 0.0f);
    idx += 1.0f;
    SO_BALL_STAR02.init((float)Math.random() * 290.0f, -960.0f + 240.0f * idx, spaceScrollSpeed, 0.0f);
    idx += 1.0f;
    SO_BALL_STAR03.init((float)Math.random() * 290.0f, -960.0f + 240.0f * idx, spaceScrollSpeed, 0.0f);
    idx += 1.0f;
    SO_BALL_STAR04.init((float)Math.random() * 290.0f, -960.0f + 240.0f * idx, spaceScrollSpeed, 0.0f);
  }
  private void generateCosmos() {
    // The fixed 0.1 factor replaces the threshold-based speeds used by earlier phases.
    final float spaceScrollSpeed = StageBackground.g_stageSpaceScrollSpeed;
    // Ten invisible tiles in two columns and five rows 240 apart, from y -720 to 240.
    SO_STARSPACE_BG01.init(0.0f, -720.0f, spaceScrollSpeed, 0.0f);
    SO_STARSPACE_BG02.init(160.0f, -720.0f, spaceScrollSpeed, 0.0f);
    SO_STARSPACE_BG03.init(0.0f, -480.0f, spaceScrollSpeed, 0.0f);
    SO_STARSPACE_BG04.init(160.0f, -480.0f, spaceScrollSpeed, 0.0f);
    SO_STARSPACE_BG05.init(0.0f, -240.0f, spaceScrollSpeed, 0.0f);
    SO_STARSPACE_BG06.init(160.0f, -240.0f, spaceScrollSpeed, 0.0f);
    SO_STARSPACE_BG07.init(0.0f, 0.0f, spaceScrollSpeed, 0.0f);
    SO_STARSPACE_BG08.init(160.0f, 0.0f, spaceScrollSpeed, 0.0f);
    SO_STARSPACE_BG09.init(0.0f, 240.0f, spaceScrollSpeed, 0.0f);
    SO_STARSPACE_BG10.init(160.0f, 240.0f, spaceScrollSpeed, 0.0f);
    // The planets start fully opaque above the view at fixed positions and scroll in as the player
    // climbs.
    SO_EARTH_00_01.init(-40.0f, -160.0f, spaceScrollSpeed);
    SO_EARTH_01_02.init(16.0f, -330.0f, spaceScrollSpeed);
    SO_EARTH_02_03.init(64.0f, -220.0f, spaceScrollSpeed);
    SO_EARTH_03_04.init(234.0f, -512.0f, spaceScrollSpeed);
    SO_EARTH_04_05.init(40.0f, -492.0f, spaceScrollSpeed);
    SO_EARTH_05_06.init(200.0f, -160.0f, spaceScrollSpeed);
    SO_EARTH_02_07.init(164.0f, -540.0f, spaceScrollSpeed);
    SO_EARTH_03_08.init(40.0f, -832.0f, spaceScrollSpeed);
    SO_EARTH_04_09.init(234.0f, -812.0f, spaceScrollSpeed);
  }
  private void moveBackGround() {
    final GAME_TIME bgMode = this.getGameTime();
    // Falls back to the morning row, but the targets are only written inside the change check
    // below.
    int[][] target = StageBackground.s_stageBgParams[0];
    if(this.m_preTime != bgMode) {
      switch(bgMode) {
        case NOON:
          target = StageBackground.s_stageBgParams[1];
        break;
        case EVENING:
          target = StageBackground.s_stageBgParams[2];
        break;
        case NIGHT:
          target = StageBackground.s_stageBgParams[3];
        break;
        case COSMOS:
          target = StageBackground.s_stageBgParams[4];
        break;
        case MORNING:
        default:
          target = StageBackground.s_stageBgParams[0];
      }
      this.m_bgColorUpTarget[0] = target[0][0];
      this.m_bgColorUpTarget[1] = target[0][1];
      this.m_bgColorUpTarget[2] = target[0][2];
      this.m_bgColorDnTarget[0] = target[1][0];
      this.m_bgColorDnTarget[1] = target[1][1];
      this.m_bgColorDnTarget[2] = target[1][2];
    }
    // Each channel is eased 0.01 toward its target through ItoAConv.snInterpolate2Value, and the
    // result is cast to int, which drops the fraction.
    final float backgroundGradientSpeed = 0.01f;
    this.m_bgColorUpNow[0] = (int)ItoAConv.snInterpolate2Value(this.m_bgColorUpNow[0], this.m_bgColorUpTarget[0], backgroundGradientSpeed);
    this.m_bgColorUpNow[1] = (int)ItoAConv.snInterpolate2Value(this.m_bgColorUpNow[1], this.m_bgColorUpTarget[1], backgroundGradientSpeed);
    this.m_bgColorUpNow[2] = (int)ItoAConv.snInterpolate2Value(this.m_bgColorUpNow[2], this.m_bgColorUpTarget[2], backgroundGradientSpeed);
    this.m_bgColorDnNow[0] = (int)ItoAConv.snInterpolate2Value(this.m_bgColorDnNow[0], this.m_bgColorDnTarget[0], backgroundGradientSpeed);
    this.m_bgColorDnNow[1] = (int)ItoAConv.snInterpolate2Value(this.m_bgColorDnNow[1], this.m_bgColorDnTarget[1], backgroundGradientSpeed);
    this.m_bgColorDnNow[2] = (int)ItoAConv.snInterpolate2Value(this.m_bgColorDnNow[2], this.m_bgColorDnTarget[2], backgroundGradientSpeed);
    // From the cosmos phase on, the upper haze alpha eases toward 0 and the space haze toward 1,
    // both at 0.2 per frame.
    if(GAME_TIME.COSMOS == bgMode) {
      m_moyaAlpha = ItoAConv.snInterpolate2Value(m_moyaAlpha, 0.0f, 0.2f);
      m_moyaSpaceAlpha = ItoAConv.snInterpolate2Value(m_moyaSpaceAlpha, 1.0f, 0.2f);
    }
  }
  /**
   * The buildings are only placed by generateStart, so once move() kills them past y 1920 they
   * stay dead.
   */
  private void moveStart(float spaceScrollSpeed) {
    SO_PINK_BUILDING01.move(spaceScrollSpeed);
    SO_PINK_BUILDING02.move(spaceScrollSpeed);
    SO_PINK_BUILDING03.move(spaceScrollSpeed);
    SO_PINK_BUILDING04.move(spaceScrollSpeed);
    SO_BLUE_BUILDING01.move(spaceScrollSpeed);
    SO_BLUE_BUILDING02.move(spaceScrollSpeed);
    SO_BLUE_BUILDING03.move(spaceScrollSpeed);
    SO_BLUE_BUILDING04.move(spaceScrollSpeed);
  }
  /**
   * Town and clouds move at the morning speed; the town gets extra steps below.
   */
  private void moveMorning(float spaceScrollSpeed) {
    SO_TOWN.move(spaceScrollSpeed);
    SO_CLOUD01.move(spaceScrollSpeed);
    SO_CLOUD02.move(spaceScrollSpeed);
    SO_CLOUD03.move(spaceScrollSpeed);
    // From the evening threshold on, the town is moved three times per frame, so it leaves faster:
    // 3 × 0.004 = 0.012 per scroll unit.
    if(this.getScroll() >= this.getTimeCodeHeight(GAME_TIME.EVENING)) {
      SO_TOWN.move(spaceScrollSpeed);
      SO_TOWN.move(spaceScrollSpeed);
    }
    // From the night threshold on, the clouds are switched off outright instead of scrolling out
    // of view.
    if(this.getScroll() >= this.getTimeCodeHeight(GAME_TIME.NIGHT)) {
      SO_CLOUD01.isAlive = false;
      SO_CLOUD02.isAlive = false;
      SO_CLOUD03.isAlive = false;
    }
  }
  /**
   * Cross-fades the two sea layers: evening fades in during evening, then night takes over.
   */
  private void moveEvening(float spaceScrollSpeed) {
    if(this.getGameTime() == GAME_TIME.NIGHT) {
      if(!SO_NIGHT_SEA.isAlive) {
        // Revives the night sea at the evening sea's position if it was killed, so the two layers
        // stay aligned during the fade.
        SO_NIGHT_SEA.init(SO_EVENING_SEA.posX, SO_EVENING_SEA.posY, SO_EVENING_SEA.speed, 0.0f);
      }
      // At 0.01 per frame, the evening sea fades out and the night sea fades in over 100 frames.
      float tmpAlpha = SO_EVENING_SEA.alpha;
      tmpAlpha -= 0.01f;
      if(tmpAlpha <= 0.0f) tmpAlpha = 0.0f;
      SO_EVENING_SEA.alpha = tmpAlpha;
      tmpAlpha = SO_NIGHT_SEA.alpha;
      tmpAlpha += 0.01f;
      if(tmpAlpha >= 1.0f) tmpAlpha = 1.0f;
      SO_NIGHT_SEA.alpha = tmpAlpha;
    }
    else {
      // Outside night, the evening sea fades in ten times faster, reaching full opacity in 10
      // frames. This alpha change also runs before the evening sea is placed, but the sprite is
      // not drawn until generateEvening marks it alive.
      float tmpAlpha = SO_EVENING_SEA.alpha;
      tmpAlpha += 0.1f;
      if(tmpAlpha >= 1.0f) tmpAlpha = 1.0f;
      SO_EVENING_SEA.alpha = tmpAlpha;
    }
    // Both seas move every frame; move() ignores whichever one is dead.
    SO_EVENING_SEA.move(spaceScrollSpeed);
    SO_NIGHT_SEA.move(spaceScrollSpeed);
  }
  private void moveNight(float spaceScrollSpeed) {
    // The moon is advanced directly rather than through move(), so it changes position even while
    // dead.
    SO_MOON.posY += SO_MOON.speed * spaceScrollSpeed;
    if(SO_MOON.posY > 1920.0f) SO_MOON.isAlive = false;
    // From the cosmos threshold on, the moon fades 0.01 per frame and is killed at 0; before that
    // it fades in at the same rate up to 1.
    if(this.getScroll() >= this.getTimeCodeHeight(GAME_TIME.COSMOS)) {
      float alpha = SO_MOON.alpha;
      alpha -= 0.01f;
      if(alpha <= 0.0f) {
        alpha = 0.0f;
        SO_MOON.isAlive = false;
      }
      SO_MOON.alpha = alpha;
    }
    else {
      float alpha = SO_MOON.alpha;
      alpha += 0.01f;
      if(alpha >= 1.0f) alpha = 1.0f;
      SO_MOON.alpha = alpha;
    }
    this.moveNight_StarNight(SO_STARNIGHT_BG01, spaceScrollSpeed);
    this.moveNight_StarNight(SO_STARNIGHT_BG02, spaceScrollSpeed);
    this.moveNight_StarNight(SO_STARNIGHT_BG03, spaceScrollSpeed);
    this.moveNight_StarNight(SO_STARNIGHT_BG04, spaceScrollSpeed);
    this.moveNight_StarNight(SO_STARNIGHT_BG05, spaceScrollSpeed);
    this.moveNight_StarNight(SO_STARNIGHT_BG06, spaceScrollSpeed);
    this.moveNight_Star(SO_DIAMOND_STAR01, spaceScrollSpeed);
    this.moveNight_Star(SO_DIAMOND_STAR02, spaceScrollSpeed);
    this.moveNight_Star(SO_DIAMOND_STAR03, spaceScrollSpeed);
    this.moveNight_Star(SO_DIAMOND_STAR04, spaceScrollSpeed);
    this.moveNight_Star(SO_BALL_STAR01, spaceScrollSpeed);
    this.moveNight_Star(SO_BALL_STAR02, spaceScrollSpeed);
    this.moveNight_Star(SO_BALL_STAR03, spaceScrollSpeed);
    this.moveNight_Star(SO_BALL_STAR04, spaceScrollSpeed);
  }
  private void moveNight_StarNight(StageObject star, float spaceScrollSpeed) {
    star.posY += star.speed * spaceScrollSpeed;
    // Tiles that pass y 960 wrap to just above the top edge, keeping the sky covered while the
    // night lasts.
    if(star.posY > 960.0f)
      star.posY = -star.img.calSpriteHeight() / 2.0f;
    // In cosmos each tile fades out over 100 frames and is then killed; before that it fades in to
    // 1.
    if(this.getScroll() >= this.getTimeCodeHeight(GAME_TIME.COSMOS)) {
      float alpha = star.alpha - 0.01f;
      if(alpha <= 0.0f) {
        alpha = 0.0f;
        star.isAlive = false;
      }
      star.alpha = alpha;
    }
    else {
      float alpha = star.alpha + 0.01f;
      if(alpha >= 1.0f) alpha = 1.0f;
      star.alpha = alpha;
    }
  }
  private void moveNight_Star(StageObject star, float spaceScrollSpeed) {
    // Before cosmos a star uses its own speed; after that it uses a fixed 0.1 factor, about 42
    // times the night speed of 0.0024.
    if(this.getScroll() < this.getTimeCodeHeight(GAME_TIME.COSMOS)) {
      star.posY += star.speed * spaceScrollSpeed;
    } else {
      star.posY += 0.1f * spaceScrollSpeed;
    }
    if(star.posY > 960.0f) {
      // A wrapped star gets a new random x in 60..300 and restarts just above the view.
      star.posX = (float)Math.random() * 240.0f + 60.0f;
      star.posY = -star.img.calSpriteHeight() / 2.0f;
    }
    if(Float.MAX_VALUE < this.m_star_frame) this.m_star_frame = -1.0f;
    // The counter is advanced once per star. With eight stars called per frame it gains 8 per
    // frame, and neighbouring stars are 1 degree apart in phase.
    this.m_star_frame += 1.0f;
    // twinkle: alpha oscillates between 0 and 1
    final float f = (float)Math.sin(Math.toRadians(this.m_star_frame));
    // The frame is used as degrees: frame 90 gives sin 1 and alpha 1; frame 270 gives alpha 0. At
    // 8 degrees per frame a full twinkle takes 45 frames. The value written here overwrites any
    // alpha set by init.
    star.alpha = 0.5f * f + 0.5f;
  }
  private void moveCosmos(float spaceScrollSpeed) {
    this.moveCosmos_Space(SO_STARSPACE_BG01, spaceScrollSpeed);
    this.moveCosmos_Space(SO_STARSPACE_BG02, spaceScrollSpeed);
    this.moveCosmos_Space(SO_STARSPACE_BG03, spaceScrollSpeed);
    this.moveCosmos_Space(SO_STARSPACE_BG04, spaceScrollSpeed);
    this.moveCosmos_Space(SO_STARSPACE_BG05, spaceScrollSpeed);
    this.moveCosmos_Space(SO_STARSPACE_BG06, spaceScrollSpeed);
    this.moveCosmos_Space(SO_STARSPACE_BG07, spaceScrollSpeed);
    this.moveCosmos_Space(SO_STARSPACE_BG08, spaceScrollSpeed);
    this.moveCosmos_Space(SO_STARSPACE_BG09, spaceScrollSpeed);
    this.moveCosmos_Space(SO_STARSPACE_BG10, spaceScrollSpeed);
    this.moveCosmos_Earth(SO_EARTH_00_01, spaceScrollSpeed);
    this.moveCosmos_Earth(SO_EARTH_01_02, spaceScrollSpeed);
    this.moveCosmos_Earth(SO_EARTH_02_03, spaceScrollSpeed);
    this.moveCosmos_Earth(SO_EARTH_03_04, spaceScrollSpeed);
    this.moveCosmos_Earth(SO_EARTH_04_05, spaceScrollSpeed);
    this.moveCosmos_Earth(SO_EARTH_05_06, spaceScrollSpeed);
    this.moveCosmos_Earth(SO_EARTH_02_07, spaceScrollSpeed);
    this.moveCosmos_Earth(SO_EARTH_03_08, spaceScrollSpeed);
    this.moveCosmos_Earth(SO_EARTH_04_09, spaceScrollSpeed);
  }
  /**
   * Sky tiles wrap like the night tiles but only fade in, by 0.01 per frame up to 1. They are
   * never killed here.
   */
  private void moveCosmos_Space(StageObject space, float spaceScrollSpeed) {
    space.posY += space.speed * spaceScrollSpeed;
    if(space.posY > 960.0f)
      space.posY = -space.img.calSpriteHeight() / 2.0f;
    float alpha = space.alpha + 0.01f;
    if(alpha >= 1.0f) alpha = 1.0f;
    space.alpha = alpha;
  }
  /**
   * Planets scroll at the cosmos speed. Past the bottom they wrap to the top, except any slot
   * using the EARTH image, which is killed so it appears only once.
   */
  private void moveCosmos_Earth(StageObject space, float spaceScrollSpeed) {
    space.posY += space.speed * spaceScrollSpeed;
    if(space.posY > 960.0f) {
      // Checked by identity against the shared EARTH sprite, not by slot.
      if(EARTH != space.img) {
        space.posY = -space.img.calSpriteHeight() / 2.0f;
      } else {
        space.isAlive = false;
      }
    }
  }
  /**
   * Order is back to front: gradient, haze layers, seas, town, clouds, buildings, moon, night sky
   * and stars, then space tiles and planets. Each later sprite covers earlier ones.
   */
  @Override
  public void draw(GL10 gl) {
    GraphicUtil.drawBGColor(gl, m_bgColorUpNow, m_bgColorDnNow);
    // m_moyaAlpha only decides whether the layer is drawn; the call always passes alpha 1.
    if(m_moyaAlpha > 0.0f) {
      // Slides down as the space haze alpha rises: y 0 at space alpha 0 and y 480 at space alpha
      // 1.
      this.drawSpriteI_MOYA(MOYA_BG, gl, 0, 1, 0, 480.0f * m_moyaSpaceAlpha);
    }
    if(m_moyaSpaceAlpha > 0.0f) {
      // Slides in from above: y -480 at space alpha 0 and y 0 at space alpha 1, so the two layers
      // move together.
      this.drawSpriteI_MOYA(MOYASPACE_BG, gl, 0, 1, 0, -480.0f + 480.0f * m_moyaSpaceAlpha);
    }
    SO_EVENING_SEA.draw(gl);
    SO_NIGHT_SEA.draw(gl);
    SO_TOWN.draw(gl);
    // The clouds go through draw_SCR; every other slot uses draw.
    SO_CLOUD01.draw_SCR(gl);
    SO_CLOUD02.draw_SCR(gl);
    SO_CLOUD03.draw_SCR(gl);
    SO_PINK_BUILDING01.draw(gl);
    SO_PINK_BUILDING02.draw(gl);
    SO_PINK_BUILDING03.draw(gl);
    SO_PINK_BUILDING04.draw(gl);
    SO_BLUE_BUILDING01.draw(gl);
    SO_BLUE_BUILDING02.draw(gl);
    SO_BLUE_BUILDING03.draw(gl);
    SO_BLUE_BUILDING04.draw(gl);
    SO_MOON.draw(gl);
    SO_STARNIGHT_BG01.draw(gl);
    SO_STARNIGHT_BG02.draw(gl);
    SO_STARNIGHT_BG03.draw(gl);
    SO_STARNIGHT_BG04.draw(gl);
    SO_STARNIGHT_BG05.draw(gl);
    SO_STARNIGHT_BG06.draw(gl);
    SO_DIAMOND_STAR01.draw(gl);
    SO_DIAMOND_STAR02.draw(gl);
    SO_DIAMOND_STAR03.draw(gl);
    SO_DIAMOND_STAR04.draw(gl);
    SO_BALL_STAR01.draw(gl);
    SO_BALL_STAR02.draw(gl);
    SO_BALL_STAR03.draw(gl);
    SO_BALL_STAR04.draw(gl);
    SO_STARSPACE_BG01.draw(gl);
    SO_STARSPACE_BG02.draw(gl);
    SO_STARSPACE_BG03.draw(gl);
    SO_STARSPACE_BG04.draw(gl);
    SO_STARSPACE_BG05.draw(gl);
    SO_STARSPACE_BG06.draw(gl);
    SO_STARSPACE_BG07.draw(gl);
    SO_STARSPACE_BG08.draw(gl);
    SO_STARSPACE_BG09.draw(gl);
    SO_STARSPACE_BG10.draw(gl);
    SO_EARTH_00_01.draw(gl);
    SO_EARTH_01_02.draw(gl);
    SO_EARTH_02_03.draw(gl);
    SO_EARTH_03_04.draw(gl);
    SO_EARTH_04_05.draw(gl);
    SO_EARTH_05_06.draw(gl);
    SO_EARTH_02_07.draw(gl);
    SO_EARTH_03_08.draw(gl);
    SO_EARTH_04_09.draw(gl);
  }
  private void drawSpriteI_MOYA(ItoAConv moya, GL10 gl, float angle, float alpha, float imgOffset, float imgPosY) {
    final int textureCode = GraphicUtil.loadTexture(gl, moya.getResourceName());
    GraphicUtil.drawSprite_MUL(
            gl, moya.calPosX(imgOffset), moya.calPosY(imgPosY), angle, alpha,
            textureCode,
            moya.getResourceLeft(), moya.getResourceTop(),
            moya.getResourceRight(), moya.getResourceBottom(),
            moya.calSpriteWidth(), moya.calSpriteHeight()
    );
  }
  /**
   * Maps scroll to a phase by its lower bound: below 5000 morning, then noon, evening from 10000,
   * night from 20000 and cosmos from 30000. For example, scroll 12000 gives EVENING.
   */
  public static GAME_TIME getGameTime() {
    final float a = StageBackground.getScroll();
    return (30000.0f <= a) ? GAME_TIME.COSMOS : (
            (20000.0f <= a) ? GAME_TIME.NIGHT : (
            (10000.0f <= a) ? GAME_TIME.EVENING : (
            (5000.0f <= a) ? GAME_TIME.NOON : GAME_TIME.MORNING
            )));
  }
  /**
   * Inverse of getGameTime(): returns the scroll at which a phase begins, with 0 for MORNING.
   */
  public static float getTimeCodeHeight(GAME_TIME time) {
    return (GAME_TIME.COSMOS == time) ? 30000.0f : (
            (GAME_TIME.NIGHT == time) ? 20000.0f : (
            (GAME_TIME.EVENING == time) ? 10000.0f : (
            (GAME_TIME.NOON == time) ? 5000.0f : 0.0f
            )));
  }
  /**
   * Scroll is half the altitude, so altitude 60000 gives scroll 30000, where the cosmos phase
   * begins.
   */
  public static float getScroll() {
    final float altitudeScroll = 1.0f / 2.0f;
    return GameContext.getInstance().getAltitude() * altitudeScroll * 1.0f;
  }
}
