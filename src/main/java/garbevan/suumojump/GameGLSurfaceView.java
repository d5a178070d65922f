/*
 * Full-screen GL view that turns raw touches into the game's 640x960 virtual coordinates and
 * passes them to GameContext, and turns virtual positions back into pixels of
 * GameActivity.txtView. Its holder callback owns the game loop thread.
 */
package garbevan.suumojump;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class GameGLSurfaceView extends GLSurfaceView{

	public GameSurfaceHolderCallback holderCallback = null;
	public SurfaceHolder holder = null;
	private GameActivity activity;
	
	public GameGLSurfaceView(Context context) {
		super(context);
		
		// The context must be a GameActivity, or this cast throws.
		activity = (GameActivity) context;

		holder = getHolder();

		// Once this callback is attached to the holder, surface creation starts the game loop
		// thread.
		holderCallback = new GameSurfaceHolderCallback();
		holder.addCallback(holderCallback);

	}

	public boolean onTouchEvent(final MotionEvent event) {

		// Read the coordinates now, on the UI thread, while the event is still valid.
		final float touchX = event.getX();
		final float touchY = event.getY();

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
				// queueEvent runs the runnable on the GLSurfaceView's rendering thread, so the
				// conversion and the write happen there while holding the GameContext lock.
				queueEvent(new Runnable() {
					
					public void run() {
						GameContext context = GameContext.getInstance();
						
						synchronized (context) {
							
										float x = toVirtualX(touchX);
										float y = toVirtualY(touchY);
										
										context.setTouching(true, x, y);						
					
										return;
							
						}

					}
				});

			break;
		// A release becomes the one-shot touch at the lifted position, and the held state is
		// cleared in the same locked step.
		case MotionEvent.ACTION_UP:
			queueEvent(new Runnable() {
				
				public void run() {
					GameContext context = GameContext.getInstance();
					synchronized (context) {
						
						float x = toVirtualX(touchX);
						float y = toVirtualY(touchY);
						
						context.setTouch(true, x, y);
						
						context.clearTouching();
					}
				}
			});

			break;
		// Other actions, such as cancel, clear the held touch directly on the UI thread.
		default:
			GameContext context = GameContext.getInstance();
			synchronized (context) {
				
				// フリックターンを防止するためisTouching方式に統一します
				context.clearTouching();				
			}

			break;

		}
		
		// Every event is consumed, so later events of the same gesture keep arriving.
		return true;
	}	
	
	// タッチ位置同期
	public float toVirtualY(float y){
		float realWidth = 640;
		float realHeight = 960;
		float vtmpW = (float) GameActivity.view.getWidth();
		float vtmpH = (float) GameActivity.view.getHeight();
		
		// より大きい類似比
		float r = Math.max( realWidth / vtmpW, realHeight / vtmpH);
		
		// ゆとりのある描画領域を取得
		float areaH = vtmpH - (vtmpH - Math.min(vtmpH, vtmpW * realHeight / realWidth)) / 2;
		
		// Virtual y grows upward from the bottom of a centred 2:3 area; on a 320x560 view, r=2 and
		// areaH=520, so a raw y of 520 gives 0 and a raw y of 40 gives 960.
		float tmpY = (areaH - y) * r;
		
		return tmpY;
	}
	public float toVirtualX(float x){
		
		float realWidth = 640;
		float realHeight = 960;
		float vtmpW = (float) GameActivity.view.getWidth(); 
		float vtmpH = (float) GameActivity.view.getHeight(); 
		float r = Math.max( realWidth / vtmpW, realHeight / vtmpH);
		// Virtual x is measured from the centre; on a 320-wide view with r=2, a raw x of 160 gives
		// 0 and a raw x of 0 gives -320.
		return (x-(vtmpW/2)) * r;

	}
	
	public static int toPhysicalPosY ( float y ){
		
		float realWidth = 640;
		float realHeight = 960;
		float pW = (float) GameActivity.txtView.getWidth(); 
		float pH = (float) GameActivity.txtView.getHeight(); 
		float r = Math.min(pH / pW, realHeight / realWidth );
				
		// The inverse of toVirtualY over txtView; on 320x480, r=1.5 and pW*r=480, so a virtual y
		// of 960 gives pixel 0 and a virtual y of 0 gives 480.
		return (int) ( (1 - y / realHeight) * (pW * r) + (pH - (pW * r)) /2);
		
	}
	
	public static int toPhysicalPosX ( float x ){
		
		float realWidth = 640;
		float realHeight = 960;
		float pW = (float) GameActivity.txtView.getWidth(); 
		float pH = (float) GameActivity.txtView.getHeight(); 
		float r = Math.min(pW / pH, realWidth / realHeight );
		
		// On 320x480, r is 2/3 and pH*r=320, so a virtual x of 0 maps to pixel 160.
		return (int) ( (x + (realWidth/2)) / realWidth * (pH * r) + (pW - (pH * r)) /2);
		
	}
	
	public static int toPhysicalHeight( float height ){
		
		float realWidth = 640;
		float realHeight = 960;
		float pW = (float) GameActivity.txtView.getWidth(); 
		float pH = (float) GameActivity.txtView.getHeight(); 
		// Uses the smaller scale so that a size still fits; on 320x480, r=0.5, so 100 virtual
		// units become 50 pixels.
		float r = Math.min(pW / realWidth, pH / realHeight);
		
		return (int) ( height * r );		
		
	}	
	public static int toPhysicalWidth( float width ){
	
		float realWidth = 640;
		float realHeight = 960;
		float pW = (float) GameActivity.txtView.getWidth(); 
		float pH = (float) GameActivity.txtView.getHeight(); 

		float r = Math.min(pW / realWidth, pH / realHeight);
		
		return (int) ( width * r );
		
	}	
	
	
}
