/*
 * Renders each GL frame of a fixed 640×960 game area and keeps a Canvas-drawn overlay View for the
 * cockpit, loading screen, black letterbox bars and debug timings. onSurfaceCreated enables
 * scissoring, and onSurfaceChanged fits a centred 2:3 viewport and stores its rectangle.
 * onDrawFrame clears the screen, draws the current scene under the GameContext lock and asks the
 * overlay to redraw. The overlay paints black outside the stored viewport, using the fps and
 * timing data the frame loop records.
 */
package garbevan.suumojump;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import garbevan.suumojump.scene.SceneBase;
import garbevan.suumojump.task.TaskCockpit;
import garbevan.suumojump.util.GraphicUtil;

public class GameSurfaceViewRenderer implements GLSurfaceView.Renderer{

	// 640*960を決め打ち解像度として計算する
	public final static float VIEW_WIDTH = 640f;
	public final static float VIEW_HEIGHT = 960f;
	public static int viewport_width = 0;
	/**
	 * Raised by SceneBase.changeScene; the next onDrawFrame clears it and returns before any scene
	 * is drawn, so one frame shows only the cleared background.
	 */
	public static boolean isSceneChangedFirst = false;

	long fps_start = System.currentTimeMillis();
	long count = 0;
	public long fps = 0;
	public long draw_start = System.currentTimeMillis();

	/**
	 * Hash of the GL10 object from the previous frame; a different value is treated as a new
	 * context whose textures must all be released.
	 */
	private int preGLHash = 0;

	long _preTime = System.currentTimeMillis();
	int i = 0;

	@Override
	public void onDrawFrame(GL10 gl) {
		try {
			draw_start = System.currentTimeMillis();
			// cockpitの再描画
			GameActivity.txtView.postInvalidate();
			count++;
			long old = System.currentTimeMillis() - fps_start;
			if(1000 <= old){
				fps = count;
				count = 0;
				fps_start = System.currentTimeMillis();
			}

			// image/2dテクスチャの描画
	        gl.glClear(GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_COLOR_BUFFER_BIT);
	        gl.glClearColor(1, 1, 1, 1);
	        try{
				GraphicUtil.startDraw(gl);
				// Returning here still runs both finally blocks, so endDraw, the loading reset and
				// requestRend = false also happen on the skipped frame.
				if(isSceneChangedFirst){
					isSceneChangedFirst = false;
					return;
				}

				GameContext gc = GameContext.getInstance();
				// Texture release, scene lookup and drawing hold the GameContext monitor, so code
				// synchronizing on the same instance cannot swap scenes mid-frame.
				synchronized(gc){

					// GLが差し替わったら処理
					int newGLHash = gl.hashCode();
					if(preGLHash != newGLHash){
						//テクスチャの再設定が必要
						Log.i("ChangeGL", String.valueOf(preGLHash) + " -> " + String.valueOf(newGLHash));
						GraphicUtil.releaseTextureAll(gl);
					}
					preGLHash = newGLHash;

					// テクスチャの解放が必要なシーン
					SceneBase scene = gc.releaseTextureScene;
					if(scene != null){
						scene.releaseTexture(gl);
						gc.releaseTextureScene = null;
					}

					// 描画するシーン
					scene = gc.getCurrentScene();
					if(scene != null){
						// シーンのタスク描画
						scene.draw(gl);
					}

					if(GameContext.DEBUG_OUT()){
						// Stores this frame's draw time in a fixed-size array; when the index
						// reaches the array length, the mean of all slots becomes
						// spendTimes_draw_ave and the index wraps to 0.
						GameSurfaceHolderCallback.spendTimes_draw[GameSurfaceHolderCallback.count_draw] = System.currentTimeMillis() - GameActivity.renderer.draw_start;
						GameSurfaceHolderCallback.count_draw++;
						if(GameSurfaceHolderCallback.spendTimes_draw.length <= GameSurfaceHolderCallback.count_draw){

							long spendTimes_ave = 0;
							for (long i : GameSurfaceHolderCallback.spendTimes_draw) {
								spendTimes_ave = spendTimes_ave + i;
							}
							GameSurfaceHolderCallback.spendTimes_draw_ave = spendTimes_ave / GameSurfaceHolderCallback.spendTimes_draw.length;
							GameSurfaceHolderCallback.count_draw = 0;
						}

					}
				}
	        }finally{
	        	GraphicUtil.endDraw(gl);
	        }
			_preTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				// Any finished frame hides the loading indicator; an exception here, such as a
				// null taskLoading, is swallowed so requestRend is still reset.
				GameContext.getInstance().taskLoading.setLoading(false);
			} catch (Exception e) {
				//何もしない
			}
			GameActivity.requestRend = false;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if(GameActivity.isDebuggable()){
			Log.d("onSurfaceChanged","onSurfaceChanged");
		}
        GraphicUtil.releaseTextureAll(gl);
        surfaceChange(gl,width,height);
		// The projection spans x from -320 to 320 and y from 0 to 960, which is the 640×960 design
		// size with x centred on 0, stretched onto the fitted viewport.
		gl.glOrthof(-320, 320, 0, 960, -1.0f, 1.0f);
	}

	public void surfaceChange(GL10 gl,int surfaceWidth,int surfaceHeight){
		// Finds the largest 2:3 rectangle inside the surface and centres it. For a 1080×1920
		// surface, adjustW = min(1080, 1280) = 1080 and adjustH = min(1920, 1620) = 1620, so left
		// = 0 and top = 150.
		int adjustW = (int) Math.min(surfaceWidth, (surfaceHeight * (float)(2f / 3f)));
		int adjustH = (int) Math.min(surfaceHeight, (surfaceWidth * (3f / 2f)));
		viewport_left = ((surfaceWidth - adjustW) / 2);
		viewport_top = ((surfaceHeight - adjustH)/ 2);
		viewport_width = adjustW;
		viewport_height = adjustH;
		gl.glViewport(viewport_left,viewport_top, viewport_width, viewport_height);
		// Used as the scissor box, and with the scissor test enabled in onSurfaceCreated, this
		// rectangle keeps glClear and all drawing inside the viewport.
		gl.glScissor(viewport_left,viewport_top, viewport_width, viewport_height);
	}


	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if(GameActivity.isDebuggable()){
			Log.d("onSurfaceCreated","onSurfaceCreated");
		}
        GraphicUtil.setGL(gl);
        GraphicUtil.releaseTextureAll();

		// シザーテストを有効にする
		gl.glEnable(GL10.GL_SCISSOR_TEST);
	}

	/**
	 * onDrawFrame calls postInvalidate on this view every frame, so the overlay redraws at the GL
	 * frame rate.
	 */
	public static class TxtView extends View{
		public TxtView(Context context) {
			super(context);
		}

		@Override
		public void onDraw(Canvas c) {
			// Clearing with PorterDuff CLEAR makes the whole canvas transparent, so the previous
			// overlay frame does not linger.
			c.drawColor(Color.argb(0, 0, 0, 0), PorterDuff.Mode.CLEAR);
			TaskCockpit.drawCockpit(c);

			if(GameContext.getInstance().taskLoading != null && !GameContext.getInstance().taskLoading.isEnd()){
				GameContext.getInstance().taskLoading.draw(c);
			}
			// ビューポート外を黒で塗る
			GameActivity.renderer.fillTxtViewOutside(c);
			if(GameContext.DEBUG_OUT()){
				String s_fps = Long.toString(GameActivity.renderer.fps);

				c.drawText(" fsp : "+s_fps, 0, debugTextColor.getTextSize() + 2, debugTextColor);

				long spendTimes_max_move = 0;
				long spendTimes_min_move = Long.MAX_VALUE;
				long spendTimes_max_draw = 0;
				long spendTimes_min_draw = Long.MAX_VALUE;

				for(long i:GameSurfaceHolderCallback.spendTimes_move){
					if(spendTimes_max_move < i){
						spendTimes_max_move = i;
					}
					if(spendTimes_min_move > i){
						spendTimes_min_move = i;
					}
				}

				for(long i:GameSurfaceHolderCallback.spendTimes_draw){
					if(spendTimes_max_draw < i){
						spendTimes_max_draw = i;
					}
					if(spendTimes_min_draw > i){
						spendTimes_min_draw = i;
					}
				}
				String s01 ="move" + " " + "Ave" + " " + ":" + " " + Long.toString(GameSurfaceHolderCallback.spendTimes_move_ave) + " " + "Min" + " " + ":" + " " + Long.toString(spendTimes_min_move) + " " + "Max" + " " + ":" + " " + Long.toString(spendTimes_max_move);
				String s02 ="draw" + " " + "Ave" + " " + ":" + " " + Long.toString(GameSurfaceHolderCallback.spendTimes_draw_ave) + " " + "Min" + " " + ":" + " " + Long.toString(spendTimes_min_draw) + " " + "Max" + " " + ":" + " " + Long.toString(spendTimes_max_draw);
				c.drawText(s01, 0, debugTextColor.getTextSize() * 2 + 2, debugTextColor);
				c.drawText(s02, 0, debugTextColor.getTextSize() * 3 + 2, debugTextColor);

			}
		}
	}

	private int viewport_left = 0;
	private int viewport_top = 0;
	private int viewport_height = 0;
	private final static Paint fillTxtViewOutsideColor = new Paint();
	static{
		fillTxtViewOutsideColor.setColor(Color.BLACK);
	}
	/**
	 * Paints four black bands outside the viewport: a full-height strip left of it, a full-width
	 * strip above it, a strip from its right edge and a strip from its bottom edge. For the
	 * 1080×1920 case (left 0, top 150, size 1080×1620), the side strips have zero width, the top
	 * band covers y 0 to 151 and the bottom band y 1770 to 1920.
	 */
	public void fillTxtViewOutside(Canvas c){
		int w = GameActivity.txtView.getWidth();
		int h = GameActivity.txtView.getHeight();

		int left = viewport_left;
		int top = viewport_top;
		int right = left + viewport_width;
		int bottom = top + viewport_height;

		//黒塗り範囲の開始座標
		float startX = 0;
		float startY = 0;

		//黒塗り範囲の終了座標
		int left_endX = left ;
		int left_endY = h;
		float top_endX = w;
		float top_endY = top + 1;
		int right_endX = w;
		int right_endY = h;
		float bottom_endX = w;
		float bottom_endY = h;

		//左側の塗り範囲
		c.drawRect(startX, startY, left_endX, left_endY, fillTxtViewOutsideColor);
		//上側の塗り範囲
		c.drawRect(startX, startY, top_endX, top_endY, fillTxtViewOutsideColor);
		//右側の塗り範囲
		c.drawRect(right, startY, right_endX, right_endY, fillTxtViewOutsideColor);
		//下側の塗り範囲
		c.drawRect(startX, bottom, bottom_endX, bottom_endY, fillTxtViewOutsideColor);
	}

	private static final Paint debugTextColor = new Paint();

	static{
		debugTextColor.setColor(Color.WHITE);
		debugTextColor.setAntiAlias(true);
		debugTextColor.setTextSize(12);
	}

}
