/*
 * Static OpenGL ES 1.x helpers that load textures, cache them by resource name and draw sprites,
 * fades and gradient backgrounds on a virtual screen 640 units wide. TexturePN reads a compressed
 * file with its header skipped or a PNG, chosen by GameContext.isAC, and uploads it; the loaders
 * then record the GL id in textureList, and the draw methods look that id up again to find the
 * image size in TD.size. startDraw must open each frame: it resets the cached blend, bind and
 * texture-enable state and rewinds the counters into the preallocated FloatBuffer pools used for
 * vertex, color and texture-coordinate arrays. EGLMaker builds a short-lived EGL context only to
 * read the extension string and set GameContext.isAC.
 */
package garbevan.suumojump.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;

import garbevan.suumojump.GameContext;
import garbevan.suumojump.GameGLSurfaceView;
import garbevan.suumojump.GameSurfaceViewRenderer;
import garbevan.suumojump.R;

public class GraphicUtil {

	/**
	 * Scratch array holding a single id for glGenTextures and glDeleteTextures; the loaders and
	 * releaseTexture share it.
	 */
	private static int[] textures = new int[1];
	/**
	 * Cache of resource name to GL texture id, searched linearly in insertion order; the loaders
	 * add to it, releaseTexture removes from it, and the draw methods map an id back to its name
	 * through it.
	 */
	private static List<Texture> textureList = new LinkedList<Texture>();
	/**
	 * Last GL handle given to setGL or to a loader; the overloads that take no GL argument use it,
	 * so one of those calls must come first.
	 */
	private static GL10 gl = null;
	
	/**
	 * Set by startDraw so that the first sprite of a frame always binds its texture, even when its
	 * id equals _textureId left over from the previous frame.
	 */
	private static boolean _isFirst = false;
	private static int _textureId = 0;
	/**
	 * _sfactor and _dfactor mirror the last glBlendFunc arguments so each draw method can skip the
	 * GL call when the factors it needs are already set.
	 */
	private static int _sfactor = 0;
	private static int _dfactor = 0;
	/**
	 * True while GL_TEXTURE_2D is enabled by a sprite draw; fade and drawBGColor clear it when
	 * they disable texturing, so the next sprite enables it again.
	 */
	private static boolean _isActiveTexuture = false;
	
	/**
	 * Decode options used only by loadTextureR, so that its bitmap decodes as 32-bit ARGB.
	 */
	private static BitmapFactory.Options options = new BitmapFactory.Options();
	static {
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}

	/**
	 * Private constructor: every member is static.
	 */
	private GraphicUtil() {
	}

	/**
	 * Pairs a resource name with the GL id generated for it; textureList holds these.
	 */
	private static class Texture {
		public String resourcesName = "";
		public int textureId = 0;
		public Texture(String resourcesName, int textureId) {
			this.resourcesName = resourcesName;
			this.textureId = textureId;
		}
	}
	
	/**
	 * Probes the device once for compressed-texture support; checkAC is its only public entry and
	 * both builds and tears down the EGL objects.
	 */
	public static class EGLMaker {

        /**
         * EGL handles filled in step by step by initGLES and set back to null by endGLES.
         */
        EGLDisplay mEglDisplay;
        EGLContext mEglContext;
        EGLConfig mEglConfig;
        EGLSurface mEglSurface;
        
        /**
         * Supplies the surface holder that eglCreateWindowSurface needs.
         */
        GameGLSurfaceView view = null;
        
        public EGLMaker(GameGLSurfaceView view) {
        	this.view = view;
        }
        
        /**
         * Runs display, initialize, choose config, create context, create window surface and make
         * current in that order, logging and returning false at the first step that fails; handles
         * made before a failure stay in the fields so endGLES can free them.
         */
        private boolean initGLES() {

            EGL10 egl = (EGL10)EGLContext.getEGL();

            mEglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (mEglDisplay == EGL10.EGL_NO_DISPLAY) {
                Log.e("********", "\u30c7\u30a3\u30b9\u30d7\u30ec\u30a4\u30b3\u30cd\u30af\u30b7\u30e7\u30f3\u4f5c\u6210\u5931\u6557");
                return false;
            }

            int[] version = new int[2];
            if (!egl.eglInitialize(mEglDisplay, version)) {
                Log.e("********", "\u30c7\u30a3\u30b9\u30d7\u30ec\u30a4\u30b3\u30cd\u30af\u30b7\u30e7\u30f3\u521d\u671f\u5316\u5931\u6557");
                return false;
            }

            // Attribute list of key/value pairs ended by EGL_NONE, asking for 8 bits per RGBA
            // channel and a 16-bit depth buffer.
            int[] configSpec = {
                    EGL10.EGL_RED_SIZE,        8,
                    EGL10.EGL_GREEN_SIZE,    8,
                    EGL10.EGL_BLUE_SIZE,    8,
                    EGL10.EGL_ALPHA_SIZE,    8,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_NONE
            };

            // Only one matching config is requested and the first result is used.
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            if (!egl.eglChooseConfig(mEglDisplay, configSpec, configs, 1, numConfigs)) {
                Log.e("********", "\u30b3\u30f3\u30d5\u30a3\u30b0\u8a2d\u5b9a\u5931\u6557");
                return false;
            }

            mEglConfig = configs[0];

            // No shared context and no attribute list.
            mEglContext = egl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, null);
            if (mEglContext == EGL10.EGL_NO_CONTEXT) {
                Log.e("********", "\u30ec\u30f3\u30c0\u30ea\u30f3\u30b0\u30b3\u30f3\u30c6\u30ad\u30b9\u30c8\u4f5c\u6210\u5931\u6557");
                return false;
            }

            // A window surface is needed because a context cannot be made current without a
            // surface.
            mEglSurface = egl.eglCreateWindowSurface(mEglDisplay, mEglConfig, view.getHolder(), null);
            if (mEglSurface == EGL10.EGL_NO_SURFACE) {
                Log.e("********", "\u30b5\u30fc\u30d5\u30a7\u30a4\u30b9\u4f5c\u6210\u5931\u6557");
                return false;
            }

            // The context must be current for glGetString in checkAC to query it.
            if (!egl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
                Log.e("********", "\u30ec\u30f3\u30c0\u30ea\u30f3\u30b0\u30b3\u30f3\u30c6\u30ad\u30b9\u30c8\u3068\u306e\u7d50\u3073\u3064\u3051\u5931\u6557");
                return false;
            }

            return true;
        }
        
        /**
         * Clears GameContext.isAC before anything else so that any failed step, or an exception,
         * leaves it false; it turns true only when initGLES succeeds and one of the two extension
         * names is found.
         */
        public void checkAC() {
			try {
				GameContext.isAC = false;

				if (this.initGLES()) {
					GL10 gl = (GL10) mEglContext.getGL();
					// Padding the list with spaces lets each name be matched as a whole token: " X
					// Y " contains " Y " but not " Y_more ", so a longer extension name that
					// begins with the same text cannot cause a false match.
					String extentions = " " + gl.glGetString(GL10.GL_EXTENSIONS) + " ";

					if (extentions.contains((" " + "GL_ATI_texture_compression_atitc" + " "))
							|| extentions.contains((" " + "GL_AMD_compressed_ATC_texture" + " "))) {
				        Log.i("EGLMaker", "The compression texture can be used. ");
						GameContext.isAC = true;
					}
				}
				
			} catch (Exception e) {
				// Exceptions are caught and dropped, so checkAC never throws and isAC keeps
				// whatever value it had when the failure happened.
				e.toString();
			} finally {
				// Runs whether or not the probe succeeded, so the temporary context and surface
				// are always released.
				this.endGLES();
			}
        
        }

        /**
         * Each handle is freed only when non-null and then set to null, so a partly built set is
         * torn down and a second call does nothing.
         */
        private void endGLES() {
        	
        	EGL10 egl = (EGL10)EGLContext.getEGL();

            if (mEglSurface != null) {
                // The surface is detached from the current context before it is destroyed.
                egl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE,
                        EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                egl.eglDestroySurface(mEglDisplay, mEglSurface);
                mEglSurface = null;
            }
            if (mEglContext != null) {
                egl.eglDestroyContext(mEglDisplay, mEglContext);
                mEglContext = null;
            }
            if (mEglDisplay != null) {
                egl.eglTerminate(mEglDisplay);
                mEglDisplay = null;
            }
        	
        }	
        
	}
	
	
	/*
	 * 描画開始
	 */
	public static void startDraw(GL10 gl) {
		// Restores standard alpha blending at the start of a frame and resets the cached state to
		// match it.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		_isFirst = true;
		_isActiveTexuture = false;
		
		_sfactor = GL10.GL_SRC_ALPHA;
		_dfactor = GL10.GL_ONE_MINUS_SRC_ALPHA;
		
		// Each toBuffer call takes the next pooled buffer; resetting the counters here makes every
		// frame reuse the pools from index 0, and without it the pools would grow by one buffer
		// per array on every draw.
		fb_08_count = 0;
		fb_16_count = 0;
		
		// z is the depth value given to glDrawTexfOES and rises by one per sprite drawn that way,
		// so it restarts at 0 each frame.
		z = 0;

	}
	
	/*
	 * 描画終了
	 */
	public static void endDraw(GL10 gl) {

		// Texturing is disabled only if a sprite enabled it during this frame; blending is always
		// disabled.
		if (_isActiveTexuture) {
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		gl.glDisable(GL10.GL_BLEND);

	}
	
	/*
	 * GLコンテキストの設定
	 */
	public static void setGL(GL10 gl) {
		// Stores the handle used by the overloads that take no GL argument.
		GraphicUtil.gl = gl;
	}
	
	
	/*
	 * GLコンテキストの取得
	 */
	public static GL10 getGL() {
		return GraphicUtil.gl;
	}

	
	/*
	 * テクスチャの読み込み
	 */
	public static int loadTexture(String resourcesName) {

		// Uses the stored handle, so setGL or an earlier load with a handle must have run.
		return loadTexture(gl, resourcesName);

	}
	
	/**
	 * Returns the cached id when the name is already loaded; otherwise the name serves only as the
	 * cache key, and the uploaded bitmap always comes from one of two drawables chosen by the
	 * default locale's language.
	 */
	public static int loadTextureR(GL10 gl, String resourcesName) {
		
		for (int i=0; i<textureList.size(); i++) {
			Texture t = textureList.get(i);
			if (t.resourcesName.equals(resourcesName)) {
				return t.textureId;
			}
		}
		
		//言語に応じてロゴ画像を切り替える
		boolean isJapanese = Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage());
		
		int resourcesId = R.drawable.logo2_hd;
		
		if (!isJapanese) {
			resourcesId = R.drawable.logo2_hd_en;
		}
		
		// Generates one new id into the shared scratch array.
		gl.glGenTextures(1, textures, 0);
		int textureId = textures[0];
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		// The bitmap is recycled in finally, so it is freed even if the upload throws; after
		// texImage2D the GL texture holds its own copy of the pixels.
		Bitmap image = BitmapFactory.decodeResource(GameContext.getInstance().getResources(), resourcesId, options);
		try {
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, image, 0);
		} finally {
			image.recycle();
		}
		
		// Registering the id lets later calls with the same name return it and lets releaseTexture
		// find it.
		textureList.add(new Texture(resourcesName, textureId));
		
		// Remembers the handle for the overloads that take no GL argument.
		GraphicUtil.gl = gl;
		
		// Draws the new texture once at alpha 0 and a 0.1 by 0.1 size at (-640, -960); with angle
		// 0 this goes through the draw-texture path, binds the texture and updates _textureId and
		// the blend cache.
		drawSprite(gl, -640, -960, 0.0f, textureId, 0, 0, 0.1f, 0.1f, 0.1f, 0.1f);

		return textureId;
	}

	
	/*
	 * テクスチャの読み込み
	 */
	public static int loadTexture(GL10 gl, String resourcesName) {

		// Returns the cached id when present, so loading the same name twice creates only one GL
		// texture.
		for (int i=0; i<textureList.size(); i++) {
			Texture t = textureList.get(i);
			if (t.resourcesName.equals(resourcesName)) {
				return t.textureId;
			}
		}
		
		// Reads the pixels or compressed bytes from the image directory; bind then uploads them
		// and frees them.
		TexturePN tex = TexturePN.loadTexture(resourcesName, false);
		int textureId = tex.bind(gl);
		
		textureList.add(new Texture(resourcesName, textureId));
		
		// Remembers the handle for the overloads that take no GL argument.
		GraphicUtil.gl = gl;
		
		drawSprite(gl, -640, -960, 0.0f, textureId, 0, 0, 0.1f, 0.1f, 0.1f, 0.1f);

		return textureId;
	}
	
	/*
	 * テクスチャの破棄
	 */
	public static void releaseTexture(GL10 gl, String resourcesName) {
		
		// Finds the first entry with this name; an unknown name leaves everything unchanged.
		Texture tex = null;
		
		for (int i=0; i<textureList.size(); i++) {
			Texture t = textureList.get(i);
			if (t.resourcesName.equals(resourcesName)) {
				tex = t;
				break;
			}
		}
		
		// The entry leaves the cache before any GL call; with a null handle it is still dropped
		// and glDeleteTextures is not called.
		if (tex != null) {
			textureList.remove(tex);
			if (gl != null) {
				textures[0] = tex.textureId;
				gl.glDeleteTextures(1, textures, 0);
			}
		}
	}
	
	
	/*
	 * テクスチャの破棄
	 */
	public static void releaseTexture(String resourcesName) {
		
		releaseTexture(gl, resourcesName);

	}
	
	
	/*
	 * すべてのテクスチャの破棄
	 */
	public static void releaseTextureAll(GL10 gl) {

		// Repeatedly releases the head entry. releaseTexture removes that entry before it touches
		// GL, so an exception swallowed here still shortens the list, and the loop ends once the
		// list is empty.
		while (true) {
			
			if (textureList.size() == 0) {
				break;
			}

			// Taking the head's name works even with duplicate names, because releaseTexture
			// removes the first match, which is the head.
			String resourcesName = textureList.get(0).resourcesName;
			try {
				releaseTexture(gl, resourcesName);
			} catch (Exception e) {
			}

		}

	}
	
	
	/*
	 * すべてのテクスチャの破棄
	 */
	public static void releaseTextureAll() {
		
		// Uses the stored handle, which may be null; releaseTexture then only clears the cache.
		GL10 gl = GraphicUtil.gl;
		
		releaseTextureAll(gl);

	}
	
	
	/*
	 * スプライトの描画
	 */
	public static void drawSprite(GL10 gl, float posX, float posY, float alpha, int textureId, float tu, float tv, float uoffset, float voffset, float spriteWidth, float spriteHeight) {

		// Unrotated draw: angle 0.
		drawSprite(gl, posX, posY, 0.0f, alpha, textureId, tu, tv, uoffset, voffset, spriteWidth, spriteHeight);

	}
	

	/*
	 * スプライトの描画
	 */
	public static void drawSprite(GL10 gl, float posX, float posY, float angle, float alpha, int textureId, float tu, float tv, float uoffset, float voffset, float spriteWidth, float spriteHeight) {

		// Draws with a white vertex color, so only alpha changes the texture's color.
		drawSprite(gl, posX, posY, angle, alpha, textureId, tu, tv, uoffset, voffset, spriteWidth, spriteHeight, false);

	}
	
	
	/*
	 * スプライトの描画 (YELLOW)
	 */
	public static void drawSprite_yellow(GL10 gl, float posX, float posY, float angle, float alpha, int textureId, float tu, float tv, float uoffset, float voffset, float spriteWidth, float spriteHeight) {

		// Tints the sprite yellow through the vertex color; this always takes the vertex-array
		// path, because the draw-texture path applies no per-vertex color.
		drawSprite(gl, posX, posY, angle, alpha, textureId, tu, tv, uoffset, voffset, spriteWidth, spriteHeight, true);

	}
	
	
	/*
	 * スプライトの描画
	 */
	public static void drawSprite(GL10 gl, float posX, float posY, float angle, float alpha, int textureId, float tu, float tv, float uoffset, float voffset, float spriteWidth, float spriteHeight, boolean isColorYellow) {
		
		//特定のテクスチャは表示サイズを2倍にする
		for (int i=0; i<textureList.size(); i++) {
			// Only the three named sheets get the display size doubled, e.g. a 32 by 32 request
			// draws 64 by 64; the loop stops at the first entry with this id.
			Texture t = textureList.get(i);
			
			if (t.textureId != textureId) {
				//なにもしない
			} else {
				String name = t.resourcesName;
				
				if (
						(TD.gameobject2_hd().equals(name))
						|| (TD.gamestar_night_hd().equals(name))
						|| (TD.gamestar_space_hd().equals(name))
				) {
					spriteWidth = (spriteWidth * 2);
					spriteHeight = (spriteHeight * 2);
					break;
				}
			}
		}

		// Sprites use standard alpha blending, so this undoes any factors left by a blend-mode
		// variant, and the cache skips the GL call when they already match.
		int sfactor = GL10.GL_SRC_ALPHA;
		int dfactor = GL10.GL_ONE_MINUS_SRC_ALPHA;
		
		if (!(_sfactor==sfactor && _dfactor==dfactor)) {
			_sfactor = sfactor;
			_dfactor = dfactor;
			gl.glBlendFunc(_sfactor, _dfactor);
		}

		// Selects texture unit 0 only while texturing has not yet been enabled this frame.
		if (!_isActiveTexuture) {
 	   		gl.glActiveTexture(GL10.GL_TEXTURE0);
 	   	}

		// Rebinds only on the first sprite of the frame or when the id changes; code that binds
		// textures directly has to keep _textureId in step, or the next sprite with the cached id
		// will skip its bind.
		if (_isFirst || (_textureId != textureId)) {
			_isFirst = false;
			_textureId = textureId;
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		}

		if (!_isActiveTexuture) {
			_isActiveTexuture = true;
			gl.glEnable(GL10.GL_TEXTURE_2D);
		}

		// Any angle above 0.0001 degrees in size, or the yellow tint, uses vertex arrays with a
		// quad centred on the origin, moved to (posX, posY) and rotated; otherwise the sprite is
		// drawn axis-aligned with glDrawTexfOES.
		if ((0.0001f < angle) || (-0.0001f > angle) || (isColorYellow)) {
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			// Vertex, color and texture-coordinate arrays each take their own pooled buffer, so
			// building one does not overwrite another before glDrawArrays reads them.
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, toBuffer_Vertice(spriteWidth, spriteHeight));
			
			FloatBuffer colorBuffer = null;
			if (isColorYellow) {
				colorBuffer = toBuffer_Color_yellow(alpha);
			} else {
				colorBuffer = toBuffer_Color(alpha);
			}
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
			
			// The texture-coordinate array is enabled here and disabled after the draw so that the
			// untextured fade and background quads do not read it; the vertex and color arrays
			// stay enabled.
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, toBuffer_VerticeTex(tu, tv, uoffset, voffset));
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			
			// Push and pop keep the translation and rotation local to this sprite.
			gl.glPushMatrix();
			gl.glTranslatef(posX, posY, 0.0f);
			
			if ((0.0001f < angle) || (-0.0001f > angle)) {
				gl.glRotatef(angle, 0, 0, 1);
			}
			
			// Four vertices in bottom-left, bottom-right, top-left, top-right order form two
			// triangles of a strip.
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glPopMatrix();

		} else {
			// Finds the pixel size of the texture through its cached name; the crop rectangle
			// below is given in texels.
			Point imageSize = null;

			for (int i=0; i<textureList.size(); i++) {
				Texture t = textureList.get(i);
				if (t.textureId == textureId) {
					String resourcesName = t.resourcesName;
					imageSize = TD.size.get(resourcesName);
					break;
				}
			}

			// In this path the current color, not a vertex array, supplies the sprite's alpha.
			gl.glColor4f(1.0f, 1.0f, 1.0f, alpha);

			// Scales virtual units to pixels: a 1080-pixel viewport gives vp 1.6875. x is measured
			// from the middle of the 640-wide view, so posX 0 with width 100 starts at (320 + 0 -
			// 50) * 1.6875 = 455.6 pixels, and y is (posY - height / 2) * vp.
			final float VIEW_WIDTH = 640;
			float vp = GameSurfaceViewRenderer.viewport_width / VIEW_WIDTH;
			
			// Example on a 512 by 512 sheet with tu 0, tv 0, uoffset 0.5, voffset 0.5: rect
			// becomes {0, 256, 256, -256}, starting at the row given by voffset; the height is
			// negative whenever tv is below voffset.
			rect[0] = tu * imageSize.x;
			rect[1] = voffset * imageSize.y;
			rect[2] = (uoffset - tu) * imageSize.x;
			rect[3] = (tv - voffset) * imageSize.y;
			((GL11Ext)gl).glTexParameterfv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rect, 0);
			
			((GL11Ext)gl).glDrawTexfOES((VIEW_WIDTH / 2 + posX - (spriteWidth / 2) ) * vp, (posY - (spriteHeight/ 2)) * vp, z++, spriteWidth * vp, spriteHeight * vp);
		}

	}

	/**
	 * z is the depth passed to each glDrawTexfOES call, and rect is the crop rectangle reused by
	 * every call of that path.
	 */
	private static float z = 0;
	private static float[] rect = { 0, 0, 0, 0 };

	/**
	 * Writes eight values in order starting at offset; the caller's array must have room for
	 * offset + 8 values.
	 */
	private static void putValue(int offset, float[] ary
			, float v01, float v02
			, float v03, float v04
			, float v05, float v06
			, float v07, float v08) {
		
		int i = 0;
		ary[offset + i++] = v01; ary[offset + i++] = v02;
		ary[offset + i++] = v03; ary[offset + i++] = v04;
		ary[offset + i++] = v05; ary[offset + i++] = v06;
		ary[offset + i++] = v07; ary[offset + i++] = v08;

	}

	/**
	 * Fills the first eight values of the array.
	 */
	private static void putValue(float[] ary
			, float v01, float v02
			, float v03, float v04
			, float v05, float v06
			, float v07, float v08) {
		
		putValue(0, ary, v01, v02, v03, v04, v05, v06, v07, v08);
	}
	
	/**
	 * Fills sixteen values as two runs of eight at offsets 0 and 8.
	 */
	private static void putValue(float[] ary
			, float v01, float v02
			, float v03, float v04
			, float v05, float v06
			, float v07, float v08
			, float v09, float v10
			, float v11, float v12
			, float v13, float v14
			, float v15, float v16) {

		putValue(0, ary, v01, v02, v03, v04, v05, v06, v07, v08);
		putValue(8, ary, v09, v10, v11, v12, v13, v14, v15, v16);

	}
	

	/**
	 * Bytes per float.
	 */
	private static final int VAL4 = 4;
	/**
	 * Direct buffers in native byte order are what the GL pointer calls read from; a heap buffer
	 * or the wrong order would not work.
	 */
	private static FloatBuffer createFloatBuffer(int length) {
		ByteBuffer vbbTex = ByteBuffer.allocateDirect(length * VAL4);
		vbbTex.order(ByteOrder.nativeOrder());
		return vbbTex.asFloatBuffer();
	}
	
	/**
	 * Each pool pairs with a counter that holds the index of the next buffer to hand out in the
	 * current frame; startDraw sets both counters to 0.
	 */
	private static int fb_08_count = 0;
	private static List<FloatBuffer> fBuffer_08 = new LinkedList<FloatBuffer>();
	
	private static int fb_16_count = 0;
	private static List<FloatBuffer> fBuffer_16 = new LinkedList<FloatBuffer>();

	static {
		// 描画用バッファを事前に確保しておく
		for (int i = 0; i < 160; i++) {
			// Preallocates 160 eight-float and 80 sixteen-float buffers by asking for each index
			// in turn. This block must stay below the list declarations, since static initializers
			// run in text order and Java forbids the forward reference.
			getFloatBuffer(8, i, fBuffer_08);
		}
		for (int i = 0; i < 80; i++) {
			getFloatBuffer(16, i, fBuffer_16);
		}
	}
	
	/**
	 * Callers raise count one step at a time from 0, so count never exceeds the pool size, and a
	 * single append covers a frame that needs more than the preallocated count, e.g. the 161st
	 * eight-float request.
	 */
	private static FloatBuffer getFloatBuffer(int length, int count, List<FloatBuffer> fBuffer) {
		if (count >= fBuffer.size()) {
			fBuffer.add(createFloatBuffer(length));
		}
		
		return fBuffer.get(count);
	}
	
	/**
	 * Callers pass only 8- or 16-value arrays, one pool each; clear, put and position(0) leave the
	 * buffer holding exactly these values with GL reading from the start.
	 */
	private static FloatBuffer toBuffer(float[] values) {
		
		FloatBuffer buffer = null;
		
		switch (values.length) {
		case 8: buffer = getFloatBuffer(values.length, fb_08_count++, fBuffer_08); break;
		case 16: buffer = getFloatBuffer(values.length, fb_16_count++, fBuffer_16); break;
		}
    	
		// clear resets position and limit so put starts at 0 regardless of earlier use.
		buffer.clear();
		
		buffer.put(values);
        buffer.position(0);
        
        return buffer;
        
	}
	
	/**
	 * Shared scratch array; reusing it is fine because put copies the values into the pooled
	 * buffer at once.
	 */
	private static float[] fArray_16 = new float[16];
	/**
	 * Builds four white RGBA vertex colors that all share the given alpha.
	 */
	private static FloatBuffer toBuffer_Color(float alpha) {
		
		FloatBuffer buffer = null;
		
		boolean isBlack = false;
		
		if (!isBlack) {
			
			putValue(fArray_16, 1.0f, 1.0f, 1.0f, alpha, 1.0f, 1.0f, 1.0f, alpha, 1.0f, 1.0f, 1.0f, alpha, 1.0f, 1.0f, 1.0f, alpha);

			buffer = toBuffer(fArray_16);

		}
		
		return buffer;

	}

	
	/**
	 * Same as toBuffer_Color with blue set to 0, giving yellow.
	 */
	private static FloatBuffer toBuffer_Color_yellow(float alpha) {
		
		FloatBuffer buffer = null;
		
		boolean isBlack = false;
		
		if (!isBlack) {
			
			putValue(fArray_16, 1.0f, 1.0f, 0.0f, alpha, 1.0f, 1.0f, 0.0f, alpha, 1.0f, 1.0f, 0.0f, alpha, 1.0f, 1.0f, 0.0f, alpha);

			buffer = toBuffer(fArray_16);

		}
		
		return buffer;

	}
	
	
	/**
	 * Four black RGBA vertex colors with the given alpha, used for fadeBlack.
	 */
	private static FloatBuffer toBuffer_ColorBlack(float alpha) {
		
		FloatBuffer buffer = null;
		
		boolean isBlack = false;

		if (!isBlack) {

			putValue(fArray_16, 0.0f, 0.0f, 0.0f, alpha, 0.0f, 0.0f, 0.0f, alpha, 0.0f, 0.0f, 0.0f, alpha, 0.0f, 0.0f, 0.0f, alpha);

			buffer = toBuffer(fArray_16);
			
		}

		return buffer;

	}
	
	
	/**
	 * Shared scratch array for eight-value vertex and texture-coordinate data.
	 */
	private static float[] fArray_08 = new float[8];
	/**
	 * Builds a quad centred on the origin in strip order: width 640 and height 960 give corners
	 * from (-320, -480) to (320, 480).
	 */
	private static FloatBuffer toBuffer_Vertice(float width, float height) {
		
		FloatBuffer buffer = null;
		
		boolean isBlack = false;
		
		if (!isBlack) {
			
			float left = -(width / 2);
			float bottom = -(height / 2);
			float right = left + width;
			float top = bottom + height;

			putValue(fArray_08, left, bottom, right, bottom, left, top, right, top);

			buffer = toBuffer(fArray_08);
		}
		
		return buffer;
		
	}
	

	/**
	 * Texture coordinates in the same corner order as toBuffer_Vertice: the bottom corners take v
	 * = voffset and the top corners take v = tv.
	 */
	private static FloatBuffer toBuffer_VerticeTex(float tu, float tv, float uoffset, float voffset) {
		
		FloatBuffer buffer = null;
		
		boolean isBlack = false;
		
		if (!isBlack) {
			
	    	putValue(fArray_08, tu, voffset, uoffset, voffset, tu, tv, uoffset, tv);
	    	
			buffer = toBuffer(fArray_08);
		
		}
		
		return buffer;
		
	}
	
	
	
	/*
	 * テクスチャをアニメーションさせて描画
	 */
	public static void drawSpriteWithCharactorID(GL10 gl, float posX, float posY, float angle, float alpha, int textureId, int charactorId, int numOfSpriteCol, int numOfSpriteRow, float spriteWidth, float spriteHeight) {

		// Maps a frame index to its cell on a grid of equal cells: id 5 with 4 columns and 2 rows
		// gives row 1, col 1, cell size 0.25 by 0.5, tu 0.25, tv 0.5, uoffset 0.5 and voffset 1.0.
		// A column count of 0 throws ArithmeticException.
		int row = charactorId / numOfSpriteCol;
		int col = charactorId % numOfSpriteCol;
		
		float textureWidth = 1.0f / numOfSpriteCol;
		float textureHeight = 1.0f / numOfSpriteRow;
		
		float tu = textureWidth * col;
		float tv = textureHeight * row;
		float uoffset = tu + textureWidth;
		float voffset = tv + textureHeight;
		
		drawSprite(gl, posX, posY, angle, alpha, textureId, tu, tv, uoffset, voffset, spriteWidth, spriteHeight);

	}
	
	/*
	 * テクスチャをアニメーションさせて描画
	 */
	public static void drawSpriteWithCharactorID(GL10 gl, float posX, float posY, float alpha, int textureId, int charactorId, int numOfSpriteCol, int numOfSpriteRow, float spriteWidth, float spriteHeight) {

		// Unrotated animated draw: angle 0.
		drawSpriteWithCharactorID(gl, posX, posY, 0.0f, alpha, textureId, charactorId, numOfSpriteCol, numOfSpriteRow, spriteWidth, spriteHeight);

	}
	
	
	/**
	 * Covers the virtual screen with one untextured quad whose vertex colors are white or black at
	 * the given alpha, so alpha 0 shows nothing and alpha 1 hides the scene.
	 */
	private static void fade(GL10 gl, boolean isWhiteOut, float alpha) {

		int sfactor = GL10.GL_SRC_ALPHA;
		int dfactor = GL10.GL_ONE_MINUS_SRC_ALPHA;
		
		if (!(_sfactor==sfactor && _dfactor==dfactor)) {
			_sfactor = sfactor;
			_dfactor = dfactor;
			gl.glBlendFunc(_sfactor, _dfactor);
		}

		// Disabling texturing clears the flag, so the next sprite enables it again and reselects
		// unit 0.
		if (_isActiveTexuture) {
			_isActiveTexuture = false;
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		
		// The texture-coordinate array is not enabled, since the quad is untextured.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, toBuffer_Vertice(640, 960));
		gl.glColorPointer(4, GL10.GL_FLOAT, 0,
				isWhiteOut?
						toBuffer_Color(alpha) : toBuffer_ColorBlack(alpha));
		
		gl.glPushMatrix();
		// The 640 by 960 quad centred on the origin, moved up by 480, spans x -320 to 320 and y 0
		// to 960.
		gl.glTranslatef(0, 480, 0);
		
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glPopMatrix();

		
	}
	
	/*
	 * フェード
	 */
	public static void fadeBlack(GL10 gl, float alpha) {
		// Fades toward black.
		fade(gl, false, alpha);
	}
	

	/*
	 * フェードWhite
	 */
	public static void fadeWhite(GL10 gl, float alpha) {
		// Fades toward white.
		fade(gl, true, alpha);
	}
	
	
	/**
	 * Channels arrive as 0-255 integers in the first three elements of each array: 255 becomes 1.0
	 * and 128 about 0.502; alpha is fixed at 1.
	 */
	private static FloatBuffer toBuffer_BGColor(int[] upColor, int[] dnColor) {
		
		FloatBuffer dnBMap = null;
		
		float upR = upColor[0] / 255f;
		float upG = upColor[1] / 255f;
		float upB = upColor[2] / 255f;
		
		float dnR = dnColor[0] / 255f;
		float dnG = dnColor[1] / 255f;
		float dnB = dnColor[2] / 255f;
		
		boolean isBlack = false;
		
		if (!isBlack) {
			// The two bottom vertices take dnColor and the two top vertices take upColor, so GL
			// interpolates a vertical gradient.
			putValue(fArray_16, dnR, dnG, dnB, 1.0f, dnR, dnG, dnB, 1.0f, upR, upG, upB, 1.0f, upR, upG, upB, 1.0f);

			dnBMap = toBuffer(fArray_16);
		}
		
		return dnBMap;

	}
	
	
	/*
	 * 背景グラデーション描画
	 */
	public static void drawBGColor(GL10 gl, int[] upColor, int[] dnColor) {

		// Uses the same full-screen quad layout as fade but with gradient vertex colors.
		int sfactor = GL10.GL_SRC_ALPHA;
		int dfactor = GL10.GL_ONE_MINUS_SRC_ALPHA;
		
		if (!(_sfactor==sfactor && _dfactor==dfactor)) {
			_sfactor = sfactor;
			_dfactor = dfactor;
			gl.glBlendFunc(_sfactor, _dfactor);
		}

		if (_isActiveTexuture) {
			_isActiveTexuture = false;
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		// 640 by 960 matches the virtual screen, translated below to span y 0 to 960.
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, toBuffer_Vertice(640, 960));
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, toBuffer_BGColor(upColor, dnColor));
		
		gl.glPushMatrix();
		gl.glTranslatef(0, 480, 0);
		
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glPopMatrix();
		
	}


	/**
	 * Works like drawSprite but with caller-chosen blend factors and without the size doubling or
	 * yellow tint. The factors stay set after the call until a later draw asks for different ones
	 * through the same cache check.
	 */
	private static void drawSprite_BLEND_FUNC(
			GL10 gl, float posX, float posY, float angle, float alpha
			, int textureId, float tu, float tv, float uoffset, float voffset
			, float spriteWidth, float spriteHeight
			, int blendFuncS, int blendFuncD) {

		int sfactor = blendFuncS;
		int dfactor = blendFuncD;
		

		if (!(_sfactor==sfactor && _dfactor==dfactor)) {
			_sfactor = sfactor;
			_dfactor = dfactor;
			gl.glBlendFunc(_sfactor, _dfactor);
		}

		if (!_isActiveTexuture) {
 	   		gl.glActiveTexture(GL10.GL_TEXTURE0);
 	   	}

		if (_isFirst || (_textureId != textureId)) {
			_isFirst = false;
			_textureId = textureId;
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		}

		if (!_isActiveTexuture) {
			_isActiveTexuture = true;
			gl.glEnable(GL10.GL_TEXTURE_2D);
		}

		// Only a rotated sprite uses the vertex-array path; the rest are drawn with glDrawTexfOES,
		// exactly as in drawSprite.
		if ((0.0001f < angle) || (-0.0001f > angle)) {
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, toBuffer_Vertice(spriteWidth, spriteHeight));
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, toBuffer_Color(alpha));
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, toBuffer_VerticeTex(tu, tv, uoffset, voffset));
			
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			
			gl.glPushMatrix();
			gl.glTranslatef(posX, posY, 0.0f);
			
			if ((0.0001f < angle) || (-0.0001f > angle)) {
				gl.glRotatef(angle, 0, 0, 1);
			}
			
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glPopMatrix();
		} else {
			Point imageSize = null;

			for (int i=0; i<textureList.size(); i++) {
				Texture t = textureList.get(i);
				if (t.textureId == textureId) {
					String resourcesName = t.resourcesName;
					imageSize = TD.size.get(resourcesName);
					break;
				}
			}

			gl.glColor4f(1.0f, 1.0f, 1.0f, alpha);

			final float VIEW_WIDTH = 640;
			float vp = GameSurfaceViewRenderer.viewport_width / VIEW_WIDTH;
			
			rect[0] = tu * imageSize.x;
			rect[1] = voffset * imageSize.y;
			rect[2] = (uoffset - tu) * imageSize.x;
			rect[3] = (tv - voffset) * imageSize.y;
			((GL11Ext)gl).glTexParameterfv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rect, 0);
			
			((GL11Ext)gl).glDrawTexfOES((VIEW_WIDTH / 2 + posX - (spriteWidth / 2) ) * vp, (posY - (spriteHeight/ 2)) * vp, z++, spriteWidth * vp, spriteHeight * vp);
		}
		


	}
	
	
	/*
	 * スプライトの描画 (乗算)
	 */
	public static void drawSprite_MUL(
			GL10 gl, float posX, float posY, float angle, float alpha
			, int textureId, float tu, float tv, float uoffset, float voffset
			, float spriteWidth, float spriteHeight) {
		
		// GL_ZERO with GL_SRC_COLOR gives result = destination × source color.
		drawSprite_BLEND_FUNC(
				gl, posX, posY, angle, alpha
				, textureId, tu, tv, uoffset, voffset
				, spriteWidth, spriteHeight
				, GL10.GL_ZERO, GL10.GL_SRC_COLOR);

	}
	

	/*
	 * スプライトの描画 (加算)
	 */
	public static void drawSprite_ADD(
			GL10 gl, float posX, float posY, float angle, float alpha
			, int textureId, float tu, float tv, float uoffset, float voffset
			, float spriteWidth, float spriteHeight) {
		
		// GL_SRC_ALPHA with GL_ONE gives result = source × alpha + destination.
		drawSprite_BLEND_FUNC(
				gl, posX, posY, angle, alpha
				, textureId, tu, tv, uoffset, voffset
				, spriteWidth, spriteHeight
				, GL10.GL_SRC_ALPHA, GL10.GL_ONE);

	}

	
	/*
	 * スプライトの描画 (反転)
	 */
	public static void drawSprite_REV(
			GL10 gl, float posX, float posY, float angle, float alpha
			, int textureId, float tu, float tv, float uoffset, float voffset
			, float spriteWidth, float spriteHeight) {
		
		// GL_ONE_MINUS_DST_COLOR with GL_ZERO gives result = source × (1 - destination).
		drawSprite_BLEND_FUNC(
				gl, posX, posY, angle, alpha
				, textureId, tu, tv, uoffset, voffset
				, spriteWidth, spriteHeight
				, GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ZERO);

	}
	
	
	/*
	 * スプライトの描画 (スクリーン)
	 */
	public static void drawSprite_SCR(
			GL10 gl, float posX, float posY, float angle, float alpha
			, int textureId, float tu, float tv, float uoffset, float voffset
			, float spriteWidth, float spriteHeight) {

		// When compressed textures are in use, this draws with plain alpha blending through
		// drawSprite, which also applies its size doubling; otherwise it uses
		// GL_ONE_MINUS_DST_COLOR with GL_ONE.
		if (GameContext.isAC) {
			drawSprite(gl, posX, posY, angle, alpha
					, textureId, tu, tv, uoffset, voffset
					, spriteWidth, spriteHeight);
		} else {
			drawSprite_BLEND_FUNC(
					gl, posX, posY, angle, alpha
					, textureId, tu, tv, uoffset, voffset
					, spriteWidth, spriteHeight
					, GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ONE);
		}

	}
	
	
	/*
	 * スプライトの描画 (排他的論理和)
	 */
	public static void drawSprite_EXOR(
			GL10 gl, float posX, float posY, float angle, float alpha
			, int textureId, float tu, float tv, float uoffset, float voffset
			, float spriteWidth, float spriteHeight) {
		
		// GL_ONE_MINUS_DST_COLOR with GL_ONE_MINUS_SRC_COLOR gives result = source × (1 -
		// destination) + destination × (1 - source).
		drawSprite_BLEND_FUNC(
				gl, posX, posY, angle, alpha
				, textureId, tu, tv, uoffset, voffset
				, spriteWidth, spriteHeight
				, GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ONE_MINUS_SRC_COLOR);

	}
	
	/**
	 * Pool sizes above 160 and 80 show that some frame requested more buffers than were
	 * preallocated.
	 */
	public static void log_ObjectCount() {

		Log.d("GraphicUtil fBuffer_08 Count", String.valueOf(fBuffer_08.size()));
		Log.d("GraphicUtil fBuffer_16 Count", String.valueOf(fBuffer_16.size()));

	}
	
	/**
	 * Holds the texture resource names and their pixel sizes; the size map feeds both the crop
	 * rectangles of the draw-texture path and the width and height of compressed uploads.
	 */
	public static class TD {

		private static final String com_hd = "com_hd";
		private static final String comsei2_hd = "comsei2_hd";
		private static final String comsei3_hd = "comsei3_hd";
		private static final String comsei4_hd = "comsei4_hd";
		private static final String comsei_hd = "comsei_hd";
		private static final String comtips_hd = "comtips_hd";
		private static final String gamechara2_hd = "gamechara2_hd";
		private static final String gamechara3_hd = "gamechara3_hd";
		private static final String gamechara4_hd = "gamechara4_hd";
		private static final String gamechara_hd = "gamechara_hd";
		private static final String gameclear_hd = "gameclear_hd";
		private static final String gamecockpit_hd = "gamecockpit_hd";
		private static final String gamecount_hd = "gamecount_hd";
		private static final String gamegoal_hd = "gamegoal_hd";
		private static final String gamemoya_hd = "gamemoya_hd";
		private static final String gamemoya_space_hd = "gamemoya_space_hd";
		private static final String gameobject2_hd = "gameobject2_hd";
		private static final String gameobject_hd = "gameobject_hd";
		private static final String gameresult2_hd = "gameresult2_hd";
		private static final String gameresult3_hd = "gameresult3_hd";
		private static final String gameresult4_hd = "gameresult4_hd";
		private static final String gameresult_hd = "gameresult_hd";
		private static final String gamestage_hd = "gamestage_hd";
		private static final String gamestar_night_hd = "gamestar_night_hd";
		private static final String gamestar_space_hd = "gamestar_space_hd";
		private static final String logo2_hd = "logo2_hd";
		private static final String logo3_hd = "logo3_hd";
		private static final String logo_hd = "logo_hd";
		private static final String title_hd = "title_hd";
		private static final String titleapp_hd = "titleapp_hd";
		private static final String titlecharacter_hd = "titlecharacter_hd";
		private static final String titlehelp2_hd = "titlehelp2_hd";
		private static final String titlehelp_hd = "titlehelp_hd";
		private static final String titlemenu2_hd = "titlemenu2_hd";
		private static final String titlemenu_hd = "titlemenu_hd";
		private static final String titleobject_hd = "titleobject_hd";

		/**
		 * Public, mutable map from resource name to texel width and height; a name with no entry
		 * makes get return null.
		 */
		public static Map<String, Point> size = new HashMap<String, Point>();

		static {
			size.put(comsei2_hd(), new Point(1024, 512));
			size.put(comsei3_hd(), new Point(1024, 1024));
			size.put(comsei4_hd(), new Point(1024, 1024));

			size.put(comsei_hd(), new Point(1024, 1024));
			size.put(comtips_hd(), new Point(1024, 1024));
			size.put(com_hd(), new Point(512, 512));
			size.put(gamechara_hd(), new Point(512, 512));
			size.put(gamechara2_hd(), new Point(512, 512));
			size.put(gamechara3_hd(), new Point(512, 512));
			size.put(gamechara4_hd(), new Point(512, 512));
			size.put(gameclear_hd(), new Point(1024, 1024));
			size.put(gamecockpit_hd(), new Point(1024, 512));
			size.put(gamecount_hd(), new Point(512, 512));
			size.put(gamegoal_hd(), new Point(1024, 512));
			size.put(gamemoya_hd(), new Point(1024, 1024));
			size.put(gamemoya_space_hd(), new Point(1024, 1024));
			size.put(gameobject_hd(), new Point(512, 512));
			size.put(gameobject2_hd(), new Point(256, 512));
			size.put(gameresult_hd(), new Point(1024, 512));
			size.put(gameresult2_hd(), new Point(1024, 512));
			size.put(gameresult3_hd(), new Point(1024, 256));
			size.put(gameresult4_hd(), new Point(512, 256));
			size.put(gamestage_hd(), new Point(1024, 512));
			size.put(gamestar_night_hd(), new Point(256, 256));
			size.put(gamestar_space_hd(), new Point(256, 256));
			size.put(logo_hd(), new Point(1024, 1024));
			size.put(logo2_hd(), new Point(1024, 1024));
			size.put(titleapp_hd(), new Point(1024, 1024));
			size.put(titlecharacter_hd(), new Point(512, 512));
			size.put(titlehelp_hd(), new Point(1024, 1024));
			size.put(titlehelp2_hd(), new Point(1024, 1024));
			size.put(titlemenu_hd(), new Point(1024, 512));
			size.put(titlemenu2_hd(), new Point(1024, 128));
			size.put(titleobject_hd(), new Point(1024, 512));
			size.put(title_hd(), new Point(1024, 1024));
		}

		/**
		 * Each accessor returns the same literal as the matching constant above, and callers use
		 * these accessors as the keys of size and textureList.
		 */
		public static String com_hd() {
			return "com_hd";
		}
		
		public static String comsei_hd() {
			return "comsei_hd";
		}
		
		public static String comsei2_hd() {
			return "comsei2_hd";
		}
		
		public static String comsei3_hd() {
			return "comsei3_hd";
		}
		
		public static String comsei4_hd() {
			return "comsei4_hd";
		}
		
		public static String comtips_hd() {
			return "comtips_hd";
		}
		
		public static String gamechara_hd() {
			return "gamechara_hd";
		}
		
		public static String gamechara2_hd() {
			return "gamechara2_hd";
		}
		
		public static String gamechara3_hd() {
			return "gamechara3_hd";
		}
		
		public static String gamechara4_hd() {
			return "gamechara4_hd";
		}
		
		public static String gameclear_hd() {
			return "gameclear_hd";
		}
		
		public static String gamecockpit_hd() {
			return "gamecockpit_hd";
		}
		
		public static String gamecount_hd() {
			return "gamecount_hd";
		}
		
		public static String gamegoal_hd() {
			return "gamegoal_hd";
		}
		
		public static String gamemoya_hd() {
			return "gamemoya_hd";
		}
		
		public static String gamemoya_space_hd() {
			return "gamemoya_space_hd";
		}
		
		public static String gameobject_hd() {
			return "gameobject_hd";
		}
		
		public static String gameresult_hd() {
			return "gameresult_hd";
		}
		
		public static String gameobject2_hd() {
			return "gameobject2_hd";
		}
		
		public static String gameresult2_hd() {
			return "gameresult2_hd";
		}
		
		public static String gameresult3_hd() {
			return "gameresult3_hd";
		}
		
		public static String gameresult4_hd() {
			return "gameresult4_hd";
		}
		
		public static String gamestage_hd() {
			return "gamestage_hd";
		}
		
		public static String gamestar_night_hd() {
			return "gamestar_night_hd";
		}
		
		public static String gamestar_space_hd() {
			return "gamestar_space_hd";
		}
		
		public static String logo_hd() {
			return "logo_hd";
		}
		
		public static String logo2_hd() {
			return "logo2_hd";
		}
		
		public static String logo3_hd() {
			return "logo3_hd";
		}
		
		public static String title_hd() {
			return "title_hd";
		}
		
		public static String titleapp_hd() {
			return "titleapp_hd";
		}
		
		public static String titlecharacter_hd() {
			return "titlecharacter_hd";
		}
		
		public static String titlehelp_hd() {
			return "titlehelp_hd";
		}
		
		public static String titlehelp2_hd() {
			return "titlehelp2_hd";
		}
		
		public static String titlemenu_hd() {
			return "titlemenu_hd";
		}
		
		public static String titlemenu2_hd() {
			return "titlemenu2_hd";
		}
		
		public static String titleobject_hd() {
			return "titleobject_hd";
		}
		
	}
	

	/**
	 * Carries one texture's source data from loadTexture to bind: either compressed bytes with
	 * width, height and length, or a decoded bitmap.
	 */
	public static class TexturePN {

		public Bitmap bitmap;
		public Buffer buf;
		public int buflen;
		public int height;
		public int width;
		@Deprecated
		public int opt_height;
		@Deprecated
		public int opt_width;
		/**
		 * Holds the GL id; 0 means not yet uploaded.
		 */
		public int[] textureIds = new int[1];

		public TexturePN() {
		}

		/**
		 * Returns the existing id on a second call. Otherwise it uploads once, using compressed
		 * data when isAC is set, the bitmap as decoded when isHD is set, and otherwise the bitmap
		 * as 16-bit RGBA 4444.
		 */
		public int bind(GL10 gl) {
			if (this.textureIds[0] != 0)
				return this.textureIds[0];
			gl.glGenTextures(1, this.textureIds, 0);
			int tex = this.textureIds[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, tex);

			// Width and height come from TD.size and buflen is the payload length after the header
			// skipped in loadTexture.
			if (GameContext.isAC) {

				// ATC圧縮テクスチャ (0x8C93)
				gl.glCompressedTexImage2D(GL10.GL_TEXTURE_2D, 0, 0x8C93, width, height, 0, buflen, buf);
				
			} else if (GameContext.isHD) {
				
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
				
			} else {
				
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap, GL10.GL_UNSIGNED_SHORT_4_4_4_4, 0);
				
			}
			
			// Linear filters are set while the new texture is still bound; it is unbound
			// afterwards.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
			// The source data is freed after upload, so this object can only report its id from
			// then on.
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			if (buf != null) {
				buf.clear();
				buf = null;
			}
			return this.textureIds[0];
		}

		/**
		 * Deletes the GL texture and resets the id to 0, so a later bind would generate a new id.
		 */
		public void release(GL10 gl) {
			gl.glDeleteTextures(1, this.textureIds, 0);
			this.textureIds[0] = 0;
		}

		/**
		 * Builds the file path from GameContext.IMAGE_PATH, adding a trailing slash when missing;
		 * when the default language is not Japanese, a file with _en before the extension is used
		 * if it exists, e.g. img/title_hd.DDS becomes img/title_hd_en.DDS.
		 */
		public static TexturePN loadTexture(String resourceName, boolean sticky) {
			TexturePN texSt = new TexturePN();
			Bitmap bitmap = null;
			
			if (GameContext.isAC) {
			
				// The compressed path needs a TD.size entry for the name to know the texture
				// dimensions.
				Point size = TD.size.get(resourceName);

				texSt.width = size.x;
				texSt.height = size.y;

				try {
					String path = GameContext.IMAGE_PATH;
					
					if (!path.endsWith("/")) {
						path += "/";
					}
					
					// Compressed textures use the .DDS extension; replace in the next branch acts
					// on every occurrence of that text in the path.
					String path1 = path + resourceName + ".DDS";
					
					boolean isJapanese = Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage());
					
					if (!isJapanese) {
						String _path = path1.replace(".DDS", "_en.DDS");
						File _file = new File(_path);
						if (_file.exists()) {
							path1 = _path;
						}
					}
					File file = new File(path1);
					FileInputStream in = new FileInputStream(file);
					java.nio.channels.FileChannel cahnnel = in.getChannel();
					// 128バイトのDDSヘッダを読み飛ばす
					ByteBuffer buf = ByteBuffer.allocate((int) cahnnel.size()-128);
					// Reads everything after the 128-byte header: a 65,664-byte file gives a
					// 65,536-byte buffer. rewind sets the position back to 0 so the upload reads
					// from the start.
					cahnnel.read(buf, 128);
					buf.rewind();
					
					texSt.buf = buf;
					// The buffer's capacity equals the payload length, which
					// glCompressedTexImage2D needs.
					texSt.buflen = buf.capacity();
					
					cahnnel.close();
					in.close();
				} catch (IOException e) {
					// On IOException the stack trace is printed and the object is returned with
					// its size set but no data.
					e.printStackTrace();
				}
				
			} else {
				
				final String filepath;
				
				String path = GameContext.IMAGE_PATH;

				if (!path.endsWith("/")) {
					path += "/";
				}

				String path2 = path + resourceName + ".png";

				boolean isJapanese = Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage());
				if (!isJapanese) {
					String _path2 = path2.replace(".png", "_en.png");
					File _file2 = new File(_path2);
					if (_file2.exists()) {
						path2 = _path2;
					}
				}

				filepath = path2;

				// With isHD the PNG is kept as decoded; otherwise a 32-bit bitmap is copied to
				// ARGB_4444 and the original is recycled, to match the 4444 upload in bind.
				if (GameContext.isHD) {
					bitmap = BitmapFactory.decodeFile(filepath, GameContext.option);
				} else {
					final Bitmap bmp = BitmapFactory.decodeFile(filepath, GameContext.option);
					// Bitmaps already in another config are passed through unchanged.
					if (bmp.getConfig() == Bitmap.Config.ARGB_8888) {
						bitmap = bmp.copy(Bitmap.Config.ARGB_4444, false);
						bmp.recycle();
					} else {
						bitmap = bmp;
					}
				}
				// A fresh instance holding only the bitmap is returned for PNG textures.
				texSt = new TexturePN();
				
				texSt.bitmap = bitmap;

			}
			
			return texSt;
			
		}

	}

}
