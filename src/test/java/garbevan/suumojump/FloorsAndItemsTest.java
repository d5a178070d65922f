package garbevan.suumojump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import garbevan.suumojump.task.Player;
import garbevan.suumojump.task.TaskBase;
import garbevan.suumojump.task.TaskCreater;
import garbevan.suumojump.task.TaskFloorCloud;
import garbevan.suumojump.task.TaskFloorGravure;
import garbevan.suumojump.task.TaskFloorMove;
import garbevan.suumojump.task.TaskFloorNormal;
import garbevan.suumojump.task.TaskFloorShootingstar;
import garbevan.suumojump.task.TaskFloorSpring;
import garbevan.suumojump.task.TaskItemBomb;
import garbevan.suumojump.task.TaskItemDiamond;
import garbevan.suumojump.task.TaskItemDomomo;
import garbevan.suumojump.task.TaskItemPigeon;
import garbevan.suumojump.util.SensorUtil;

/**
 * The endless run's rules: each floor kind and item acts on the player as the game joins them,
 * frame by frame in SceneGame's order (tasks, effects, player, clean-up).
 */
@RunWith(RobolectricTestRunner.class)
public class FloorsAndItemsTest {

	private GameContext gc;
	private Player player;

	@Before
	public void setUp() throws Exception {
		Field f = GameContext.class.getDeclaredField("context");
		f.setAccessible(true);
		f.set(null, null);
		gc = GameContext.getInstance();
		gc.setCon(RuntimeEnvironment.getApplication());
		gc.setResources(RuntimeEnvironment.getApplication().getResources());
		gc.setBgmplaying(false);
		gc.setPlayMode(0);
		SensorUtil.getInstance().getmAccel()[0] = 0;
		TaskCreater.getInstance().FloorCreaterInit();
		player = new Player();
		gc.setTaskPlayer(player);
	}

	/** One frame of SceneGame's main step, without the floor generator. */
	private void frame() {
		for (TaskBase t : gc.getTaskList()) t.move();
		for (TaskBase t : gc.getTaskEffect()) t.move();
		player.move();
		TaskCreater.getInstance().TaskCreaterTerm();
	}

	private float height() {
		return gc.getAltitude() + player.getPlayerPos().y;
	}

	/** Lets the player fall to y 350 (the start of a run launches it first). */
	private void fallTo350() {
		float last = height();
		for (int i = 0; i < 400; i++) {
			frame();
			float h = height();
			if (h < last && player.getPlayerPos().y < 350) return;
			last = h;
		}
		throw new AssertionError("the player never came down");
	}

	/**
	 * Adds the task (placed by the caller at the falling player); returns how high the player then
	 * rises before it comes down again.
	 */
	private float riseFrom(TaskBase task, int frames) {
		float start = height();
		gc.getTaskList().add(task);
		float peak = start;
		for (int i = 0; i < frames; i++) {
			frame();
			float h = height();
			peak = Math.max(peak, h);
			if (peak > start + 10 && h < peak - 200) break;
		}
		return peak - start;
	}

	private PointF underFeet() {
		PointF p = player.getPlayerPos();
		return new PointF(p.x, p.y - 62);
	}

	private PointF atPlayer() {
		PointF p = player.getPlayerPos();
		return new PointF(p.x, p.y);
	}

	@Test
	public void floorsCarryThePlayerUpByTheirKind() {
		// normal: jump 24 (about 372 up)
		float normal = riseFrom(TaskFloorNormal.taskNew(underFeetAfterFall(), gc.getAltitude()), 100);
		assertTrue("normal " + normal, normal > 300 && normal < 420);
		// spring: 38 (about 900)
		float spring = riseFrom(TaskFloorSpring.taskNew(underFeetAfterFall(), gc.getAltitude()), 150);
		assertTrue("spring " + spring, spring > 850 && spring < 1000);
		// a horizontal mover moves and carries like a normal floor
		TaskFloorMove mover = TaskFloorMove.taskNew(underFeetAfterFall(), gc.getAltitude());
		mover.setDirection(1);
		mover.setM_ara(256);
		float x0 = mover.getPos().x;
		float moved = riseFrom(mover, 100);
		assertTrue("mover " + moved, moved > 300 && moved < 420);
		assertTrue(mover.getPos().x != x0);
	}

	/** The player is let fall first, so the floor is placed where its feet will be. */
	private PointF underFeetAfterFall() {
		fallTo350();
		return underFeet();
	}

	@Test
	public void gravureGivesThreeHighJumpsThenANormalOne() {
		float first = riseFrom(TaskFloorGravure.taskNew(underFeetAfterFall(), gc.getAltitude()), 180);
		assertTrue("gravure " + first, first > 1150 && first < 1300);
		// the next two landings, on any floor, jump 44 again; the one after is a normal jump
		for (int i = 0; i < 2; i++) {
			float again = riseFrom(TaskFloorNormal.taskNew(underFeetAfterFall(), gc.getAltitude()), 180);
			assertTrue("gravure jump " + (i + 2) + ": " + again, again > 1150 && again < 1300);
		}
		float normal = riseFrom(TaskFloorNormal.taskNew(underFeetAfterFall(), gc.getAltitude()), 100);
		assertTrue("after gravure " + normal, normal > 300 && normal < 420);
	}

	@Test
	public void cloudsCarryOnlyWhileThere() {
		// a cloud that is there carries the player; one that has vanished lets it through
		TaskFloorCloud cloud = TaskFloorCloud.taskNew(underFeetAfterFall(), gc.getAltitude());
		untilCloud(cloud, false);
		untilCloud(cloud, true);
		float onCloud = riseFrom(cloud, 100);
		assertTrue("cloud " + onCloud, onCloud > 300 && onCloud < 420);
		gc.getTaskList().remove(cloud);
		cloud = TaskFloorCloud.taskNew(underFeetAfterFall(), gc.getAltitude());
		untilCloud(cloud, true);
		untilCloud(cloud, false);
		assertEquals(0f, riseFrom(cloud, 10), 0f);
	}

	@Test
	public void shootingStarsCarryOnceThenFade() {
		TaskFloorShootingstar star = TaskFloorShootingstar.taskNew(underFeetAfterFall(), gc.getAltitude());
		for (int i = 0; i < 5; i++) star.move();
		float onStar = riseFrom(star, 100);
		assertTrue("star " + onStar, onStar > 300 && onStar < 420);
		assertFalse(star.isHit_active());
	}

	private void untilCloud(TaskFloorCloud cloud, boolean there) {
		for (int i = 0; i < 500 && cloud.isHit_active() != there; i++) cloud.move();
		assertEquals(there, cloud.isHit_active());
	}

	@Test
	public void domomoLaunchesAndThePigeonCarries() {
		float launched = riseFrom(TaskItemDomomo.taskNew(atPlayerAfterFall(), gc.getAltitude()), 200);
		assertTrue("Domomo " + launched, launched > 2000 && launched < 2700);

		float carried = riseFrom(TaskItemPigeon.taskNew(atPlayerAfterFall(), gc.getAltitude()), 220);
		assertTrue("pigeon " + carried, carried > 3000);
		// carried for 200 frames, then dropped
		float top = height();
		for (int i = 0; i < 30; i++) frame();
		assertTrue(height() < top);
	}

	@Test
	public void aCaughtDomomoSettlesBelowWhereItWasCaught() {
		TaskItemDomomo domomo = TaskItemDomomo.taskNew(new PointF(320, 500), gc.getAltitude());
		domomo.setItemStatus(1);
		domomo.move();
		assertEquals(495, domomo.getPos().y, 0.01);
		domomo.setItemStatus(3);
		for (int i = 0; i < 100; i++) domomo.move();
		assertEquals(445, domomo.getPos().y, 0.1);
	}

	private PointF atPlayerAfterFall() {
		fallTo350();
		return atPlayer();
	}

	@Test
	public void floorsAndItemsScrollByEveryClimb() {
		// placed at altitude 100, each moves down by the 100 gained when the altitude reaches 200
		PointF at = new PointF(320, 700);
		TaskBase[] tasks = { TaskFloorNormal.taskNew(at, 100), TaskFloorSpring.taskNew(at, 100),
				TaskFloorShootingstar.taskNew(at, 100), TaskFloorCloud.taskNew(at, 100),
				TaskFloorGravure.taskNew(at, 100), TaskItemDiamond.taskNew(at, 100),
				TaskItemDomomo.taskNew(at, 100), TaskItemPigeon.taskNew(at, 100),
				TaskItemBomb.taskNew(at, 100) };
		gc.setAltitude(200);
		for (TaskBase task : tasks) {
			task.move();
			assertEquals(task.getClass().getSimpleName(), 600f, task.getPos().y, 0f);
		}
	}
}
