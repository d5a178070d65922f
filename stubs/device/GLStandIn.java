package device;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;

import garbevan.suumojump.util.GraphicUtil;

/**
 * Stands in for the phone's OpenGL ES 1.x driver (GL10 with the GL11Ext draw-texture extension).
 * It draws nothing: it keeps the state the game sets (textures, bound texture, colour, matrix,
 * client arrays, crop rectangle, viewport) and records each sprite a frame draws as a Sprite in
 * the game's virtual 640x960 space.
 */
public class GLStandIn implements InvocationHandler {

	/** One draw call of a frame. x, y is the centre (x -320..320, y 0..960 from the bottom). */
	public static class Sprite {
		public String name;
		public float x, y, w, h, angle, alpha;
		/** Source rectangle in texture pixels, top-left origin: left, top, right, bottom. */
		public float[] src;
		/** Colour of an untextured fill (r, g, b, a). */
		public float[] color;

		public String toString() {
			String s = String.format("%s x=%.0f y=%.0f w=%.0f h=%.0f", name == null ? "(fill)" : name, x, y, w, h);
			if (angle != 0) s += String.format(" angle=%.0f", angle);
			if (alpha != 1) s += String.format(" alpha=%.2f", alpha);
			return s;
		}
	}

	public final GL10 gl;

	private int nextTexture = 1;
	private int bound = 0;
	private boolean texturing = false;
	private float alpha = 1;
	private float[] crop = new float[4];
	private int viewportWidth = 640;
	private float[] vertices, texCoords, colors;
	private float tx, ty, angle;
	private List<float[]> stack = new ArrayList<float[]>();

	private List<Sprite> frame = new ArrayList<Sprite>();
	private volatile List<Sprite> lastFrame = new ArrayList<Sprite>();

	public GLStandIn() {
		gl = (GL10) Proxy.newProxyInstance(GLStandIn.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11Ext.class }, this);
	}

	/** Called after each onDrawFrame: the sprites drawn become the last frame. */
	public void endFrame() {
		lastFrame = frame;
		frame = new ArrayList<Sprite>();
	}

	public List<Sprite> lastFrame() {
		return lastFrame;
	}

	public Object invoke(Object proxy, Method m, Object[] a) {
		String n = m.getName();
		if (n.equals("hashCode")) return System.identityHashCode(proxy);
		if (n.equals("equals")) return proxy == a[0];
		if (n.equals("toString")) return "GLStandIn";
		if (n.equals("glGenTextures")) {
			int[] ids = (int[]) a[1];
			for (int i = 0; i < (Integer) a[0]; i++) ids[(Integer) a[2] + i] = nextTexture++;
		} else if (n.equals("glBindTexture")) {
			bound = (Integer) a[1];
		} else if (n.equals("glEnable") || n.equals("glDisable")) {
			if ((Integer) a[0] == GL10.GL_TEXTURE_2D) texturing = n.equals("glEnable");
		} else if (n.equals("glColor4f")) {
			alpha = (Float) a[3];
		} else if (n.equals("glViewport")) {
			viewportWidth = (Integer) a[2];
		} else if (n.equals("glTexParameterfv") && (Integer) a[1] == GL11Ext.GL_TEXTURE_CROP_RECT_OES) {
			System.arraycopy((float[]) a[2], (Integer) a[3], crop, 0, 4);
		} else if (n.equals("glVertexPointer")) {
			vertices = floats(a[3]);
		} else if (n.equals("glTexCoordPointer")) {
			texCoords = floats(a[3]);
		} else if (n.equals("glColorPointer")) {
			colors = floats(a[3]);
		} else if (n.equals("glLoadIdentity")) {
			tx = 0; ty = 0; angle = 0;
		} else if (n.equals("glPushMatrix")) {
			stack.add(new float[] { tx, ty, angle });
		} else if (n.equals("glPopMatrix")) {
			if (!stack.isEmpty()) {
				float[] t = stack.remove(stack.size() - 1);
				tx = t[0]; ty = t[1]; angle = t[2];
			}
		} else if (n.equals("glTranslatef")) {
			tx += (Float) a[0]; ty += (Float) a[1];
		} else if (n.equals("glRotatef")) {
			angle += (Float) a[0];
		} else if (n.equals("glDrawTexfOES")) {
			// window pixels of the viewport back to the virtual space
			float vp = viewportWidth / 640f;
			Sprite s = sprite();
			s.w = (Float) a[3] / vp;
			s.h = (Float) a[4] / vp;
			s.x = (Float) a[0] / vp - 320 + s.w / 2;
			s.y = (Float) a[1] / vp + s.h / 2;
			s.alpha = alpha;
			s.src = new float[] { crop[0], crop[1] + crop[3], crop[0] + crop[2], crop[1] };
			frame.add(s);
		} else if (n.equals("glDrawArrays") && vertices != null && vertices.length >= 8) {
			Sprite s = sprite();
			float[] b = bounds(vertices);
			s.x = tx + (b[0] + b[2]) / 2;
			s.y = ty + (b[1] + b[3]) / 2;
			s.w = b[2] - b[0];
			s.h = b[3] - b[1];
			s.angle = angle;
			if (colors != null && colors.length >= 4) {
				s.color = new float[] { colors[0], colors[1], colors[2], colors[3] };
				s.alpha = colors[3];
			}
			if (s.name != null && texCoords != null && texCoords.length >= 8) {
				float[] t = bounds(texCoords);
				// fractions of the texture; Device scales them by the image size
				s.src = new float[] { t[0], t[1], t[2], t[3], -1 };
			}
			frame.add(s);
		} else if (n.equals("glGetString")) {
			return "";
		}
		return zero(m.getReturnType());
	}

	private Sprite sprite() {
		Sprite s = new Sprite();
		s.name = texturing ? textureName(bound) : null;
		return s;
	}

	private static float[] floats(Object buffer) {
		if (!(buffer instanceof FloatBuffer)) return null;
		FloatBuffer fb = ((FloatBuffer) buffer).duplicate();
		fb.position(0);
		float[] f = new float[Math.min(fb.limit(), 16)];
		fb.get(f);
		return f;
	}

	/** min x, min y, max x, max y of the first four 2-d points */
	private static float[] bounds(float[] p) {
		float[] b = { p[0], p[1], p[0], p[1] };
		for (int i = 2; i < 8; i += 2) {
			b[0] = Math.min(b[0], p[i]); b[1] = Math.min(b[1], p[i + 1]);
			b[2] = Math.max(b[2], p[i]); b[3] = Math.max(b[3], p[i + 1]);
		}
		return b;
	}

	/** The name the game loaded a texture under (GraphicUtil keeps it beside the GL id). */
	static String textureName(int id) {
		try {
			Field f = GraphicUtil.class.getDeclaredField("textureList");
			f.setAccessible(true);
			for (Object t : (List<?>) f.get(null)) {
				Field tid = t.getClass().getDeclaredField("textureId");
				Field name = t.getClass().getDeclaredField("resourcesName");
				tid.setAccessible(true);
				name.setAccessible(true);
				if (tid.getInt(t) == id) return (String) name.get(t);
			}
		} catch (Exception e) {
		}
		return "texture" + id;
	}

	private static Object zero(Class<?> c) {
		if (c == boolean.class) return false;
		if (c == int.class) return 0;
		if (c == float.class) return 0f;
		if (c == long.class) return 0L;
		return null;
	}
}
