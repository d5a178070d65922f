/*
 * Runs a loading screen: a sprite slides and fades in, holds while loading with a cycling row of
 * up to two dots, then slides and fades out, and a tip panel is drawn on the canvas view.
 * threadStart resets state, builds the shared bitmaps and picks a tip, then starts
 * LoadingViewThread, which calls move about every 16 ms and asks GameActivity.txtView to redraw.
 * move turns a frame counter into alpha, posY and the loading flags that both draw methods read:
 * draw(GL10) renders with a texture, while draw(Canvas) uses the scaled static bitmaps. The worker
 * stops once isEnd is true or the surface thread stops running.
 */
package garbevan.suumojump.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import garbevan.suumojump.GameActivity;
import garbevan.suumojump.GameContext;
import garbevan.suumojump.GameGLSurfaceView;
import garbevan.suumojump.GameSurfaceHolderCallback;
import garbevan.suumojump.R;
import garbevan.suumojump.scene.SceneBase;
import garbevan.suumojump.util.GraphicUtil;
import garbevan.suumojump.util.ItoAConv;

public class TaskLoading extends SceneBase{
	
	/**
	 * Atlas size used to turn the 152x168 sprite area into texture coordinates, e.g. 152/512 =
	 * 0.296875.
	 */
	static private final float	RESOURCE_WIDTH = 512.0f;
	static private final float	RESOURCE_HEIGHT = 512.0f;
	static private final float	SPRITE_WIDTH = 152.0f;
	static private final float	SPRITE_HEIGHT = 168.0f;
	static private final float	NUM_OF_DOT = 3.0f;
	static private final float	FI_TIME = 12.0f;
	
	static private final float	FO_TIME = 12.0f;
	
	/**
	 * Static, so every instance shares these bitmaps; createImage rebuilds only the ones that are
	 * null or recycled.
	 */
	static Bitmap	image = null;
	
	static Bitmap	image_tips_win = null;
	static Bitmap[]	image_tips_text = new Bitmap[5];
	
	private boolean			isLoading = false;
	/**
	 * Counts setLoading(false) calls; only init puts it back to zero.
	 */
	private int				setLoadingCount = 0;
	/**
	 * True only while move holds in the loading phase; draw(Canvas) shows the dots only then.
	 */
	private boolean			isCentering = false;
	
	/**
	 * Frames 0 to 11 fade in and 12 ends it; the counter then holds at 13 while loading, and the
	 * fade-out runs until isEnd once it passes 24.
	 */
	private long			passedFrame = 0;
	
	private float			alpha = 0;
	private float			posY = 0;
	
	private long			passedFrame_dot = 0;
	/**
	 * Frames per dot step; with passedFrame_dot at 30, 30/12 gives 2 dots.
	 */
	private long			dotAnimeSpan = 12;
	
	private Thread		thread = null;
	
	//--tips
	private int		m_numTips = 0;
	
	int i = 0;

	/**
	 * A new instance starts in the ended state, so isEnd is true until init runs.
	 */
	public TaskLoading(){
		forceEnd();
	}

	public void forceEnd(){
		isLoading = false;
		
		isCentering = false;
		// 26 is past FI_TIME + FO_TIME = 24, so isEnd becomes true.
		passedFrame = (long)FI_TIME + (long)FO_TIME +2;
		
		// Blocks until a running worker finishes, so init never starts a second worker beside it.
		if( thread!=null && thread.isAlive() ){
			try{ thread.join(); }catch(Exception e){}
		}
	}
	
	public void threadStart(){
		init();
		createImage();
		
		//--tipsを決める
		int numMax = 5;//..とりあえず固定
		
		if( !GameContext.COOP_PLANET_ENABLE() )numMax = 4;
		
		// (int)(random*100) is 0 to 99, so %5 gives each of 0..4 twenty values and %4 each of 0..3
		// twenty-five.
		m_numTips = (int)(Math.random()*100)%numMax;
		
		if( !GameContext.MULTIPLAY_ENABLE() ){
			// Rerolls until tip 3 is avoided; with both options off only tips 0 to 2 remain.
			while( 3 == m_numTips ){
				m_numTips = (int)(Math.random()*100)%numMax;
			}
		}
		
		thread = new Thread( new LoadingViewThread( this ) );
		thread.start();
	}

	public void init(){
		
		forceEnd();
		
		isLoading = true;
		
		isCentering = false;
		
		passedFrame = 0;
		
		passedFrame_dot = 0;
		
		alpha = 0;
		
		setLoadingCount = 0;
		
		// Starts at 720, so the fade-in moves posY toward its rest point of 480.
		posY = 720.0f;
						
	}

	public boolean isEnd(){ return (float)(FI_TIME + FO_TIME) < passedFrame;}
	public boolean isLoading(){ return isLoading; }
	public void setLoading(boolean b){
		
		if(!b){
			//--3回目の終了要求で初めて止める
			setLoadingCount++;
			// Loading ends only on the third false request: calls one and two return here, the
			// third clears isLoading, and later calls clamp the count back to 3.
			if(3 > setLoadingCount)return;
				
			setLoadingCount = 3;
		}
		isLoading = b;
	}
	@Override
	public void move() {
		float pf = passedFrame;
		
		passedFrame += 1;
		
		// pf is the frame before this step; e.g. at pf=6 alpha is 0.5.
		if(FI_TIME > pf){
			//w...フェードイン
			alpha = pf / (float)FI_TIME;
			posY = ItoAConv.snInterpolate2Value(posY, 480.0f, 0.2f);
		}
		else if(FI_TIME == pf){
			//w...通常
			alpha = 1;
			posY = ItoAConv.snInterpolate2Value(posY, 480.0f, 0.2f);
		}
		else if(isLoading){
			//w...ローディング中
			isCentering = true;
			passedFrame_dot += 1;
			// Undoes the increment, so passedFrame stays at 13 for as long as loading lasts.
			passedFrame -=1;
		}
		else{
			//w...フェードアウト
			isCentering = false;
			// pf counts fade-out frames from 1: pf=13 gives 1, alpha 11/12 and posY (1 - 1/24)*480
			// = 460.
			pf -= FI_TIME;
			if(FO_TIME > pf){
				alpha = 1.0f - (pf / FO_TIME);
				posY = (1.0f - (pf/FO_TIME)/2.0f)*480.0f;
			}
			else{
				// From pf=24 on, alpha and posY are 0; that step makes passedFrame 25, so isEnd
				// turns true.
				alpha = 0;
				posY = 0;
			}
		}
	}

	@Override
	public void draw(GL10 gl)
	{
		gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		//draw sprite
		int textureId = GraphicUtil.loadTexture( gl, GraphicUtil.TD.com_hd() );
		GraphicUtil.drawSprite(gl, 0, posY, alpha,
				textureId,
				0.0f, 0.0f,
				SPRITE_WIDTH/RESOURCE_WIDTH, SPRITE_HEIGHT/RESOURCE_HEIGHT,
				SPRITE_WIDTH, SPRITE_HEIGHT
		); 
		
		if( !isLoading )return;
		
		// The long division runs before the cast, so the count steps 0, 1, 2 every 12 frames and
		// repeats; the min keeps it at most 2.
		float num = Math.min( (float)(passedFrame_dot/dotAnimeSpan) % NUM_OF_DOT, NUM_OF_DOT - 1.0f );
		for(float i=0;i<num;i += 1.0f){
			// Each dot is the rightmost 12-pixel strip of the sprite, from u=(152-12)/512, placed
			// in 12-unit steps right of the sprite's centre; FO_TIME serves as that 12.
			GraphicUtil.drawSprite(gl,
    	    		SPRITE_WIDTH/2 + (i + 0.5f)*FO_TIME, posY, alpha,
    	    		textureId,
    	    		(SPRITE_WIDTH - FO_TIME)/RESOURCE_WIDTH, 0,
    	    		SPRITE_WIDTH/RESOURCE_WIDTH, SPRITE_HEIGHT/RESOURCE_HEIGHT,
    	    		FO_TIME, 168);
		}
	}
	
	public void createImage(){

		try{
			if( image==null || image.isRecycled() ||
				image_tips_win==null || image_tips_win.isRecycled() ||
				image_tips_text[0]==null || image_tips_text[0].isRecycled() ||
				image_tips_text[1]==null || image_tips_text[1].isRecycled() ||
				image_tips_text[2]==null || image_tips_text[2].isRecycled() ||
				image_tips_text[3]==null || image_tips_text[3].isRecycled() ||
				image_tips_text[4]==null || image_tips_text[4].isRecycled()	){
				
				int pW = GameActivity.txtView.getWidth();
				int pH = GameActivity.txtView.getHeight();
				// Fits the 640x960 layout into the view: on 1080x1920, min(1.6875, 2.0) gives
				// 1.6875.
				final float s = Math.min(pW/640.0f,pH/960.0f);//全画面拡大に合わせる
				
				BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		        
				Matrix matrix = new Matrix();
				matrix.postScale(s, s);
				
				//--com_hd(ローディング画像)
				if( image==null || image.isRecycled() ){
					Bitmap source01 = BitmapFactory.decodeResource(GameContext.getInstance().getResources(), R.drawable.com_hd, options);
					
					Bitmap source02 = Bitmap.createBitmap(source01, 0,        0,        152,                                       168                                       );
					image           = Bitmap.createBitmap(source02, 0,        0,        source02.getWidth(), source02.getHeight(), matrix,                                   true);
					
					// createBitmap hands back its source itself when nothing is cut or scaled
					if( source02 != image )source02.recycle();
					if( source01 != image )source01.recycle();
				}
				
				//--comtips_hd(tipsのwin画像とテキスト画像)
				int resID = R.drawable.comtips_hd;
		    	// Any language other than Japanese gets the English tips atlas.
		    	if( !Locale.JAPANESE.getLanguage().equals( Locale.getDefault().getLanguage() )  )
		    		resID = R.drawable.comtips_hd_en;
				
				Bitmap source01 = BitmapFactory.decodeResource(GameContext.getInstance().getResources(), resID, options);
				
				{
					// Fractions are of a 1024-pixel atlas: the window is 640x240 from the corner,
					// and each text row is 512x128, starting at y 256, 400, 544, 688 and 832.
					image_tips_win     = createImage(image_tips_win    , source01, 0.0f   , 0.0f   , 0.625f , 0.234375f, matrix);
					
					image_tips_text[0] = createImage(image_tips_text[0], source01, 0.0f   , 0.25f     , 0.5f   , 0.375f   , matrix);
					
					image_tips_text[1] = createImage(image_tips_text[1], source01, 0.0f   , 0.390625f , 0.5f   , 0.515625f, matrix);
					
					image_tips_text[2] = createImage(image_tips_text[2], source01, 0.0f   , 0.53125f  , 0.5f   , 0.65625f , matrix);
					
					image_tips_text[3] = createImage(image_tips_text[3], source01, 0.0f   , 0.671875f , 0.5f   , 0.796875f, matrix);
					
					image_tips_text[4] = createImage(image_tips_text[4], source01, 0.0f   , 0.8125f   , 0.5f   , 0.9375f  , matrix);
					
				}
				
				
				source01.recycle();
			}
			
		}
		catch(Exception ex){
			// An exception stops the build; bitmaps already assigned keep their values, and the
			// next call fills in the rest because the helper returns ready ones unchanged.
			ex.getMessage();
		}
	}
	
	
	public Bitmap createImage(Bitmap image , Bitmap source01, float left, float top, float right, float bottom, Matrix matrix){
		// Returns the given bitmap when it can still be drawn, so a rebuild touches only lost
		// entries.
		if( image != null && !image.isRecycled() )return image;
		final int srcSize = 1024;
		// Converts fractions to pixels, e.g. left 0, top 0.25, right 0.5, bottom 0.375 crops
		// 512x128 at y=256.
		Bitmap source02 = Bitmap.createBitmap(source01, (int)(srcSize*left), (int)(srcSize*top), (int)(srcSize*(right-left)), (int)(srcSize*(bottom-top)));
		Bitmap newImage = Bitmap.createBitmap(source02, 0,        0,        source02.getWidth(), source02.getHeight(), matrix, true);
		if( source02 != newImage )source02.recycle();
		
		return newImage;
	}
	
	public void draw(Canvas c){
		try{
			if( isEnd() ){
				// Once ended, the view is cleared to transparent so whatever lies under it shows
				// through.
				c.drawColor( Color.argb( 0, 0, 0, 0 ), PorterDuff.Mode.CLEAR );
				return;
			}
			
			int pW = GameActivity.txtView.getWidth();
			int pH = GameActivity.txtView.getHeight();
			int vW = GameGLSurfaceView.toPhysicalWidth(640.0f);//実際の物理的サイズ
			int vH = GameGLSurfaceView.toPhysicalHeight(960.0f);
			c.drawColor( Color.argb( 255, 0, 0, 0 ) );
			Paint paint = null;
			
			// Centres the 640x960 layout area in the view and paints it white, leaving black bars
			// around it.
			int left   = (int)((pW - vW)/2);
			int top    = (int)((pH - vH)/2);
			int right  = left + vW;
			int bottom = top + vH;
			paint = new Paint();
			paint.setColor( Color.WHITE );
			c.drawRect(left, top, right, bottom, paint);
			
			createImage();
			
			Paint p = new Paint();
			// alpha 0..1 becomes a paint alpha of 0..255.
			p.setAlpha( (int)(alpha*255) );
			
			final float span = FI_TIME;
			
			int width    = GameGLSurfaceView.toPhysicalWidth(152);
			int height   = GameGLSurfaceView.toPhysicalHeight(168);
			left   = GameGLSurfaceView.toPhysicalPosX( 0     ) - width / 2;
			top    = GameGLSurfaceView.toPhysicalPosY(  posY ) - height / 2;
			right  = left + width;
			bottom = top + height;
			// Source and destination rects are the same size, so the sprite is copied unscaled,
			// centred on the physical point of (0, posY).
			c.drawBitmap( image , new Rect(0, 0, width, height), new Rect(left, top, right, bottom), p);
			
			if( isCentering ){
				
				float num = Math.min( (float)(passedFrame_dot/dotAnimeSpan) % NUM_OF_DOT, NUM_OF_DOT - 1.0f );
				
				for(float i=0;i<num;i += 1.0f){
					
					// Each dot is the last d_width pixels of the sprite, copied to the right of
					// it, one dot width further per step.
					final int d_width    = GameGLSurfaceView.toPhysicalWidth(span);
					final int d_left     = right + (int)(d_width * i);
					final int d_right    = d_left + d_width;
					final int s_left     = width - d_width;
					
					c.drawBitmap( image , new Rect(s_left, 0, width, height), new Rect( d_left, top, d_right, bottom ), p);
					
				}
			}
			
			//--tips
			if( alpha > 0.9f ){
				// Tips draw at full opacity, but only while alpha is above 0.9: from fade-in frame
				// 11 (alpha 11/12), through loading, to the first fade-out frame.
				p.setAlpha(255);
				
				left   = (int)((pW               - image_tips_win.getWidth())/2);
				// The window's bottom edge sits on the bottom of the layout area; right = pW -
				// left centres it.
				top    =      ((pH-vH) / 2 + (vH - image_tips_win.getHeight()));
				right  = pW - left;
				bottom = top + image_tips_win.getHeight();
				
				c.drawBitmap( image_tips_win , new Rect(0, 0, image_tips_win.getWidth(), image_tips_win.getHeight()), new Rect(left, top, right, bottom), p);
				
				Bitmap text = image_tips_text[m_numTips];
				
				left   = (int)((pW         - text.getWidth() )/2);
				// The text is bottom-aligned the same way, then raised by 40 layout units into the
				// window.
				top    = (int)(((pH-vH)/2 + (vH - text.getHeight()) ) - GameGLSurfaceView.toPhysicalHeight(40));
				right  = pW - left;
				bottom = top + text.getHeight();
				
				c.drawBitmap( text , new Rect(0, 0, text.getWidth(), text.getHeight()), new Rect(left, top, right, bottom), p);
			}
		}
		catch(Exception ex){
			ex.getMessage();
		}

	}
	
	public static class LoadingViewThread implements Runnable{

		private TaskLoading myTask = null;
		
		public LoadingViewThread(TaskLoading myTask ){
			this.myTask = myTask;
		}
		@Override
		public void run() {
			try
			{
				long s = System.currentTimeMillis();
				while(true)
				{
					//--終了判定
					if( !GameSurfaceHolderCallback.isThreadrunning || myTask.isEnd() ){
						// This last redraw lets draw(Canvas) see isEnd and clear the view.
						GameActivity.txtView.postInvalidate();
						break;
					}
					
					myTask.move();
					
					try{
						GameActivity.txtView.postInvalidate();
					}
					catch(Exception e){}
					
					// Sleeps out the rest of a 16 ms frame: if move and the redraw request took 5
					// ms it sleeps 11, and slower frames don't sleep.
					long t = System.currentTimeMillis() - s;
					if( 16L > t ){
						
						t = 16L - t;
						
						try{
							Thread.sleep( t );
						}
						catch(Exception e){}
					}
					// The timer restarts after the sleep, so the next frame measures only its own
					// work.
					s = System.currentTimeMillis();
				}
			}
			catch(final Exception e)
    		{
            }
			finally
    		{
    			try{
    				// thread is cleared first because forceEnd joins it while alive, and this
    				// thread joining itself would wait forever; forceEnd then clears isLoading and
    				// moves passedFrame past the end.
    				myTask.thread = null;
    				myTask.forceEnd();
    			}
    			catch(Exception e){};
    		}
		}
		
	}
}
