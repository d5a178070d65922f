package device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garbevan.GarbevanController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import garbevan.suumojump.GameActivity;
import garbevan.suumojump.GameContext;
import garbevan.suumojump.GameSurfaceViewRenderer;
import garbevan.suumojump.scene.SceneBase;
import garbevan.suumojump.util.GarbevanUtil;

/**
 * Stands in for the phone (and its activity manager) on Robolectric: starts the program's launcher
 * activity with a device id and an accelerometer, creates the game's surface and drives its renderer
 * with GLStandIn on a render thread, keeps the main looper running, starts the activities the program
 * asks for and hands results back, and takes taps, tilts, key presses, view clicks, list rows and search
 * queries. Every scene and screen change is printed. Used by Phone (the start command) and by the tests.
 */
public class Device {

	public static final String DEVICE_ID = "358240051111110";

	private static class Screen {
		ActivityController<? extends Activity> controller;
		int requestCode;
		boolean resumed, stopped;
	}

	private final PrintStream out;
	private final List<Screen> stack = new ArrayList<Screen>();
	private GameActivity game;
	private Sensor accelerometer;

	private GLStandIn glStandIn;
	private Thread renderThread;
	private volatile boolean rendering = false;
	private volatile long frames = 0;

	private String lastScene, lastScreen, lastImages;
	private Dialog lastDialog;
	private boolean loggedIn;
	private Intent otherApp;
	private final Map<String, Bitmap> images = new HashMap<String, Bitmap>();

	private Device(PrintStream out) {
		this.out = out;
	}

	/** Starts the stand-in servers and the program as a phone's launcher would. */
	public static Device start() {
		return start(System.out);
	}

	public static Device start(PrintStream out) {
		server.Servers.start();
		resetProcess();
		Device d = new Device(out);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// the phone plays every sound it is given
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClassName(app, GameActivity.class.getName());
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, launch);
		GameActivity a = c.get();
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(System.getProperty("device.id", DEVICE_ID));
		d.accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE)).addSensor(d.accelerometer);
		d.game = a;
		d.push(c.setup(), -1);
		d.step();
		return d;
	}

	/**
	 * A phone starts each run in a new process. In one test JVM the game's and the SDK's singletons
	 * outlive a run, so they are cleared as a new process would have them. A test that starts the
	 * SDK without a phone begins with this too.
	 */
	public static void resetProcess() {
		setStatic(GameContext.class, "context", null);
		setStatic(GarbevanController.class, "instance", null);
		// nor the last run's TCP back channel, whose close would drop the new session
		com.garbevan.api.networklmpl.tcp.TCPBackChannel.removeAllObservers();
		com.garbevan.api.networklmpl.tcp.TCPBackChannel.disconnect();
		// an empty list, not null: a game loop of an earlier run that still waits for the ranks ends;
		// the new title asks for them anew
		GarbevanUtil.leaderboards = new ArrayList<com.garbevan.Rank>();
	}

	private static void setStatic(Class<?> c, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---------------------------------------------------------------- input

	/** A tap at virtual coordinates (640x960, y up from the bottom), held for one frame. */
	public void tap(float x, float y) {
		View v = GameActivity.view;
		float w = v.getWidth(), h = v.getHeight();
		float r = Math.max(640f / w, 960f / h);
		float areaH = h - (h - Math.min(h, w * 960f / 640f)) / 2;
		float px = x / r + w / 2, py = areaH - y / r;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
		frames(1);
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, px, py, 0));
		frames(2);
	}

	/** Holds the phone tilted: the accelerometer's x reads ax until the next tilt. */
	public void tilt(float ax) {
		SensorManager sm = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { ax, 0, 9.8f })
				.setTimestamp(System.nanoTime()).build());
		step();
	}

	public void back() {
		Dialog d = dialog();
		if (d != null) d.onBackPressed();
		else foreground().onBackPressed();
		step();
	}

	/** Clicks the view with this R.id name in the foreground screen (or its dialog). */
	public boolean click(String idName) {
		return click(idName, 1);
	}

	/** Clicks the n-th (from 1, in layout order) shown view with this R.id name. */
	public boolean click(String idName, int n) {
		View v = findView(idName, n);
		if (v == null) return false;
		// as a finger's tap, it goes to the clickable view the text or image lies in
		while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
		step();
		return true;
	}

	/**
	 * Taps row n (from 1) of the list with this R.id name (or the first list in the view with that
	 * name): the item-click listener its screen set.
	 */
	public boolean item(String idName, int n) {
		AdapterView<?> list = list(findView(idName, 1));
		if (list == null || n < 1 || n > list.getCount()) return false;
		View row = list.getChildAt(n - 1 - list.getFirstVisiblePosition());
		list.performItemClick(row != null ? row : list.getAdapter().getView(n - 1, null, list), n - 1, list.getItemIdAtPosition(n - 1));
		step();
		return true;
	}

	/**
	 * The phone's search box, which Robolectric does not show: sends the query typed into it to the
	 * program's searchable screen.
	 */
	public void search(String query) {
		Activity a = foreground();
		Intent i = new Intent(Intent.ACTION_SEARCH).setPackage(a.getPackageName()).putExtra(SearchManager.QUERY, query);
		a.startActivity(i.setComponent(i.resolveActivity(a.getPackageManager())));
		step();
	}

	/** Types text into the view with this R.id name. */
	public boolean type(String idName, String text) {
		View v = findView(idName, 1);
		if (!(v instanceof TextView)) return false;
		((TextView) v).setText(text);
		step();
		return true;
	}

	/** Turns the phone: the foreground screen is made anew, with what it keeps across the change. */
	public void rotate() {
		stack.get(stack.size() - 1).controller.recreate();
		step();
	}

	// ---------------------------------------------------------------- time

	/** Lets n frames pass (about 16 ms each) while the main looper runs, its clock moving 16 ms with each. */
	public void frames(int n) {
		long start = frames, clock = SystemClock.uptimeMillis();
		long begin = System.currentTimeMillis(), deadline = begin + 16L * n + 10000L;
		while (System.currentTimeMillis() < deadline) {
			// delayed posts and animations run when their time has come, as on a phone
			long passed = Math.min(n, rendering ? frames - start : (System.currentTimeMillis() - begin) / 16);
			long behind = clock + 16 * passed - SystemClock.uptimeMillis();
			if (behind > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(behind));
			step();
			if (passed >= n) break;
			sleep(4);
		}
	}

	/**
	 * Waits up to maxFrames for the scene or the foreground screen of this simple class name;
	 * true if it came.
	 */
	public boolean until(String name, int maxFrames) {
		for (int i = 0; i < maxFrames && !showing(name); i++) {
			frames(1);
		}
		return showing(name);
	}

	/** True if the current scene or the foreground screen has this simple class name. */
	public boolean showing(String name) {
		Activity a = foreground();
		return name.equals(sceneName()) || (a != null && name.equals(a.getClass().getSimpleName()));
	}

	/** Closes the SDK's intro if it comes in front (a guest's first start) and waits for the title. */
	public boolean toTitle() {
		if (until("IntroActivity", 600)) back();
		return until("SceneTitle", 3600);
	}

	// ---------------------------------------------------------------- state

	/** The last intent the program sent to another app (no activity of its own takes it). */
	public Intent lastOtherApp() {
		return otherApp;
	}

	public Activity foreground() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	public GameActivity game() {
		return game;
	}

	public SceneBase scene() {
		return GameContext.getInstance().getCurrentScene();
	}

	public String sceneName() {
		SceneBase s = scene();
		return s == null ? null : s.getClass().getSimpleName();
	}

	/** The sprites the last rendered frame drew. */
	public List<GLStandIn.Sprite> sprites() {
		return glStandIn == null ? new ArrayList<GLStandIn.Sprite>() : glStandIn.lastFrame();
	}

	public boolean drew(String textureName) {
		for (GLStandIn.Sprite s : sprites()) {
			if (textureName.equals(s.name)) return true;
		}
		return false;
	}

	/** Stops rendering and the game loop, as when the phone is switched off. */
	public void stop() {
		stopSurface();
	}

	// ---------------------------------------------------------------- the input file

	/** Runs one line of an input file; returns false for a line it does not know. */
	public boolean command(String line) {
		String[] a = line.trim().split("\\s+", 3);
		String c = a[0];
		if (c.length() == 0 || c.startsWith("#")) return true;
		out.println("> " + line.trim());
		if (c.equals("tap") && a.length == 3) tap(Float.parseFloat(a[1]), Float.parseFloat(a[2]));
		else if (c.equals("tilt") && a.length == 2) tilt(Float.parseFloat(a[1]));
		else if (c.equals("wait") && a.length == 2) frames(Integer.parseInt(a[1]));
		else if (c.equals("until") && a.length >= 2) until(a[1], a.length == 3 ? Integer.parseInt(a[2]) : 3600);
		else if (c.equals("back") && (a.length == 1 || showing(a[1]))) back();
		else if (c.equals("back")) out.println("not in front: " + a[1]);
		else if (c.equals("click") && a.length >= 2) { if (!click(a[1], a.length == 3 ? Integer.parseInt(a[2]) : 1)) out.println("no view " + a[1]); }
		else if (c.equals("item") && a.length == 3) { if (!item(a[1], Integer.parseInt(a[2]))) out.println("no row " + a[2] + " of " + a[1]); }
		else if (c.equals("search") && a.length >= 2) search(line.trim().substring(6).trim());
		else if (c.equals("type") && a.length == 3) { if (!type(a[1], a[2])) out.println("no text view " + a[1]); }
		else if (c.equals("shot") && a.length == 2) shot(new File(a[1]));
		else if (c.equals("sprites")) { for (GLStandIn.Sprite s : sprites()) out.println("  " + s); }
		else { out.println("unknown command: " + line.trim()); return false; }
		return true;
	}

	// ---------------------------------------------------------------- the screen

	/** Saves the foreground screen as a PNG: its views, and the game's last frame under the overlay. */
	public void shot(File png) {
		step();
		Activity a = foreground();
		if (a == null) return;
		View decor = a.getWindow().getDecorView();
		// the stand-in window draws no frames itself: its views are drawn at the clock's time (an
		// animation where it is now)
		Object info = ReflectionHelpers.getField(decor, "mAttachInfo");
		if (info != null) ReflectionHelpers.setField(info, "mDrawingTime", SystemClock.uptimeMillis());
		Bitmap b = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		decor.draw(c);
		if (a == game && rendering) {
			drawFrame(c, GameActivity.view);
			// then the views above the game's surface (its overlay, the SDK's notification panel), each
			// in a layer of its own: the overlay clears its own layer to transparent first
			int[] at = new int[2];
			for (View v = GameActivity.view; v != decor && v.getParent() instanceof ViewGroup; v = (View) v.getParent()) {
				ViewGroup p = (ViewGroup) v.getParent();
				for (int i = p.indexOfChild(v) + 1; i < p.getChildCount(); i++) {
					if (p.getChildAt(i).getVisibility() != View.VISIBLE) continue;
					p.getChildAt(i).getLocationInWindow(at);
					c.saveLayer(null, null);
					c.translate(at[0], at[1]);
					p.getChildAt(i).draw(c);
					c.restore();
				}
			}
		}
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			c.save();
			c.translate((b.getWidth() - dv.getWidth()) / 2, (b.getHeight() - dv.getHeight()) / 2);
			dv.draw(c);
			c.restore();
		}
		try {
			File dir = png.getAbsoluteFile().getParentFile();
			if (dir != null) dir.mkdirs();
			FileOutputStream os = new FileOutputStream(png);
			b.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
			out.println("saved " + png);
		} catch (IOException e) {
			out.println("cannot save " + png + ": " + e);
		}
	}

	/** Paints the recorded sprites into the GL view's letterboxed viewport. */
	private void drawFrame(Canvas c, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float w = v.getWidth(), h = v.getHeight();
		float vw = Math.min(w, h * 2f / 3f), vh = Math.min(h, w * 3f / 2f);
		float left = at[0] + (w - vw) / 2, top = at[1] + (h - vh) / 2, s = vw / 640f;
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
		c.save();
		c.clipRect(left, top, left + vw, top + vh);
		c.drawColor(Color.WHITE);
		for (GLStandIn.Sprite sp : sprites()) {
			RectF dst = new RectF(left + (sp.x - sp.w / 2 + 320) * s, top + (960 - sp.y - sp.h / 2) * s,
					left + (sp.x + sp.w / 2 + 320) * s, top + (960 - sp.y + sp.h / 2) * s);
			c.save();
			c.rotate(-sp.angle, dst.centerX(), dst.centerY());
			p.setAlpha((int) (255 * Math.max(0, Math.min(1, sp.alpha))));
			if (sp.name == null && sp.color != null) {
				p.setColor(Color.argb((int) (255 * sp.color[3]), (int) (255 * sp.color[0]), (int) (255 * sp.color[1]), (int) (255 * sp.color[2])));
				c.drawRect(dst, p);
			} else if (sp.name != null && sp.src != null) {
				Bitmap img = image(sp.name);
				if (img != null) {
					float sx = sp.src.length == 5 ? img.getWidth() : 1, sy = sp.src.length == 5 ? img.getHeight() : 1;
					Rect src = new Rect((int) (sp.src[0] * sx), (int) (sp.src[1] * sy), (int) (sp.src[2] * sx), (int) (sp.src[3] * sy));
					c.drawBitmap(img, src, dst, p);
				}
			}
			c.restore();
		}
		c.restore();
	}

	private Bitmap image(String name) {
		if (!images.containsKey(name)) {
			images.put(name, BitmapFactory.decodeFile(GameContext.IMAGE_PATH + name + ".png"));
		}
		return images.get(name);
	}

	// ---------------------------------------------------------------- the activity manager

	/**
	 * Runs what the main looper holds, then starts the activities the program asked for, closes the
	 * finished ones (handing results back) and prints what changed.
	 */
	public void step() {
		shadowOf(Looper.getMainLooper()).idle();
		Activity top = foreground();
		if (top != null) {
			ShadowActivity.IntentForResult started;
			while ((started = shadowOf(top).getNextStartedActivityForResult()) != null) {
				launch(started.intent, started.requestCode);
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).controller.get().isFinishing()) close(i);
		}
		shadowOf(Looper.getMainLooper()).idle();
		report();
	}

	private void launch(Intent intent, int requestCode) {
		Class<? extends Activity> cls = null;
		try {
			if (intent.getComponent() != null) {
				cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			}
		} catch (ClassNotFoundException e) {
		}
		if (cls == null) {
			// another app (the store): the user looks at it and comes back
			out.println("other app: " + intent.getAction() + " " + intent.getData());
			otherApp = intent;
			pauseTop();
			resumeTop();
			return;
		}
		pauseTop();
		Screen top = stack.get(stack.size() - 1);
		if (top.controller.get().getClass() == cls && singleTop(intent)) {
			// a singleTop screen in front takes the intent itself (onNewIntent)
			top.controller.newIntent(intent);
			resumeTop();
			return;
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		push(c.setup(), requestCode);
		Screen below = stack.get(stack.size() - 2);
		below.controller.stop();
		below.stopped = true;
	}

	private boolean singleTop(Intent intent) {
		try {
			return (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || game.getPackageManager()
					.getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
		} catch (Exception e) {
			return false;
		}
	}

	private void push(ActivityController<? extends Activity> c, int requestCode) {
		Screen s = new Screen();
		s.controller = c;
		s.requestCode = requestCode;
		s.resumed = true;
		stack.add(s);
		if (c.get() == game) startSurface();
	}

	private void close(int i) {
		Screen s = stack.remove(i);
		boolean wasTop = (i == stack.size());
		if (s.resumed) {
			if (s.controller.get() == game) stopSurface();
			s.controller.pause();
		}
		if (!s.stopped) s.controller.stop();
		s.controller.destroy();
		if (wasTop && !stack.isEmpty()) {
			Screen t = stack.get(stack.size() - 1);
			if (s.requestCode >= 0) {
				ShadowActivity child = shadowOf(s.controller.get());
				shadowOf(t.controller.get()).callOnActivityResult(s.requestCode, child.getResultCode(), child.getResultIntent());
			}
			if (t.stopped) t.controller.restart();
			t.stopped = false;
			resumeTop();
		}
	}

	private void pauseTop() {
		Screen t = stack.get(stack.size() - 1);
		if (!t.resumed) return;
		if (t.controller.get() == game) stopSurface();
		t.controller.pause();
		t.resumed = false;
	}

	private void resumeTop() {
		Screen t = stack.get(stack.size() - 1);
		if (t.resumed) return;
		t.controller.resume();
		t.resumed = true;
		if (t.controller.get() == game) startSurface();
	}

	// ---------------------------------------------------------------- the surface

	private void startSurface() {
		shadowOf(Looper.getMainLooper()).idle();
		final GameActivity g = game;
		final View v = GameActivity.view;
		final GameSurfaceViewRenderer renderer = GameActivity.renderer;
		GameActivity.view.holderCallback.surfaceCreated(GameActivity.view.getHolder());
		glStandIn = new GLStandIn();
		final GLStandIn gls = glStandIn;
		rendering = true;
		renderThread = new Thread(new Runnable() {
			public void run() {
				renderer.onSurfaceCreated(gls.gl, null);
				renderer.onSurfaceChanged(gls.gl, v.getWidth(), v.getHeight());
				while (rendering) {
					renderer.onDrawFrame(gls.gl);
					gls.endFrame();
					frames++;
					sleep(16);
				}
			}
		}, "render");
		renderThread.setDaemon(true);
		renderThread.start();
	}

	private void stopSurface() {
		if (!rendering) return;
		rendering = false;
		try {
			renderThread.join(5000);
		} catch (InterruptedException e) {
		}
		GameActivity.view.holderCallback.surfaceDestroyed(GameActivity.view.getHolder());
	}

	// ---------------------------------------------------------------- helpers

	private void report() {
		String images = GameContext.IMAGE_PATH;
		if (images != null && images.endsWith("/") && !images.equals(lastImages)) {
			lastImages = images;
			String[] files = new File(images).list();
			out.println("images: " + (files == null ? 0 : files.length) + " files in " + images
					+ " (archive from " + GarbevanUtil.IMG_DOWNLOAD_URL() + ")");
		}
		GarbevanController sdk = GarbevanController.getInstance();
		if (!loggedIn && sdk != null && sdk.isLogin()) {
			loggedIn = true;
			out.println("sdk: logged in as " + GarbevanUtil.getUserNameRequest());
		}
		Activity a = foreground();
		String screen = (a == null ? "(none)" : a.getClass().getSimpleName());
		if (!screen.equals(lastScreen)) {
			lastScreen = screen;
			out.println("screen: " + screen);
		}
		String scene = sceneName();
		if (scene != null && !scene.equals(lastScene)) {
			lastScene = scene;
			out.println("scene: " + scene);
		}
		Dialog d = dialog();
		if (d != null && d != lastDialog) {
			out.println("dialog: " + d.getClass().getSimpleName());
		}
		lastDialog = d;
	}

	private Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return (d != null && d.isShowing()) ? d : null;
	}

	/** The n-th shown view with this R.id name in the dialog in front, else in the screen, in layout order. */
	private View findView(String idName, int n) {
		Activity a = foreground();
		if (a == null) return null;
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		if (id == 0) id = rId("garbevan.suumojump.R$id", idName);
		if (id == 0) id = rId("com.garbevan.R$id", idName);
		if (id == 0) return null;
		List<View> found = new ArrayList<View>();
		Dialog d = dialog();
		if (d != null) collect(d.getWindow().getDecorView(), id, found);
		if (found.isEmpty()) collect(a.getWindow().getDecorView(), id, found);
		return n >= 1 && n <= found.size() ? found.get(n - 1) : null;
	}

	private static void collect(View v, int id, List<View> found) {
		if (v.getId() == id && v.isShown()) found.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), id, found);
		}
	}

	private static AdapterView<?> list(View v) {
		if (v instanceof AdapterView || v == null) return (AdapterView<?>) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			AdapterView<?> list = list(((ViewGroup) v).getChildAt(i));
			if (list != null && list.isShown()) return list;
		}
		return null;
	}

	private static int rId(String cls, String name) {
		try {
			return Class.forName(cls).getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
