/*
 * Surface callback and game loop thread in one class. When the surface is created it may check AC,
 * starts the download task if it has not run yet, stops any earlier loop thread, and starts a new
 * one. The loop runs the current scene's move under the GameContext lock, clears the one-shot
 * touch, then sleeps to fill a 16 ms frame. In debuggable builds it keeps 60-sample timings of the
 * move step.
 */
package garbevan.suumojump;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;

import garbevan.suumojump.scene.SceneBase;
import garbevan.suumojump.util.GraphicUtil;

//////////////////////////////////////////
// サーフェスホルダコールバック
public class GameSurfaceHolderCallback implements
		SurfaceHolder.Callback, Runnable {

	/**
	 * Static, so a newly created surface can find and wait for the thread that an earlier surface
	 * started.
	 */
	private static Thread thread = null;
	public static volatile boolean isThreadrunning = false;
	private long t1 = 0;
	/**
	 * Ring buffers indexed by count_move and count_draw, which are filled only when the app is
	 * debuggable.
	 */
	public static long[] spendTimes_move = new long[60]; // 最新60Fの移動処理時間格納
	public static long[] spendTimes_draw = new long[60]; // 最新60Fの描画処理時間格納
	public static long spendTimes_move_ave = 0; // 最新60Fの移動処理時間平均値
	public static long spendTimes_draw_ave = 0; // 最新60Fの描画処理時間平均値
	public static int count_move = 0; // spendTimes_moveの格納位置
	public static int count_draw = 0; // spendTimes_drawの格納位置
	
	long fps_start = 0;
	long count = 0;
	int i = 0;

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		if (GameActivity.isDebuggable()) {
			Log.d("surfaceCreated", "surfaceCreated");
		}
			
		GameActivity activity = (GameActivity)GameContext.getInstance().getCon();
		
		// ダウンロード中のみ再チェックします
		if(activity.downloadTask.getDownload()){
			
			// ACの存在をチェックします
			GraphicUtil.EGLMaker eglMaker = new GraphicUtil.EGLMaker(GameActivity.view);
			eglMaker.checkAC();

		}
		
			// The status is read before execute, so a task that is still pending here leaves the
			// game-start step at the end of this method undone.
			AsyncTask.Status status = activity.downloadTask.getStatus();
			if(AsyncTask.Status.PENDING == status){

				activity.downloadTask.execute(new File[]{});
				
			}			
		
		// The flag is cleared and the old thread's state is polled until TERMINATED, so two loops
		// never move the scene at the same time.
		if (thread != null) {
			isThreadrunning = false;

			// 前のスレッドが終了するまで待つ
			Thread.State nowState = thread.getState();
			while (Thread.State.TERMINATED != nowState) {

				isThreadrunning = false;
				nowState = thread.getState();

			}
		}
		// The new thread is started while holding the GameContext lock, the same lock the loop
		// uses.
		synchronized (GameContext.getInstance()) {
			// 新たにスレッド用意して
			isThreadrunning = true;
			thread = new Thread(this);
			thread.start();
			
		}
		
		// Only when the download task had already started before this call does the
		// image-download-end step run and the game get marked as running.
		if (AsyncTask.Status.PENDING != status) {
			activity.onImageDownloadEnd(true);
			GameContext.getInstance().setGamerunning(true);
		}
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The loop sees this at its next check and ends; the thread itself is not joined here.
		isThreadrunning = false;
	}

	@Override
	public void run() {
		try{
 			System.gc();
        	if(GameActivity.isDebuggable()){
        		for (int i = 0; i < spendTimes_move.length; i++) {
        			spendTimes_draw[i] = 0;
        			spendTimes_move[i] = 0;
        		}
        		count_draw = 0;
        		count_move = 0;
    		}
        	long gl_t;
        	t1 = System.currentTimeMillis();
			
			GameContext context = GameContext.getInstance();
			fps_start = t1;
				
			// Runs until surfaceDestroyed, the next surfaceCreated or the market branch clears the
			// flag.
			while (isThreadrunning) {
	
				count++;
				long span = System.currentTimeMillis() - fps_start;
	
				// 1秒経過を判定
				if (1000 < span) {
					 
					count = 0;
					fps_start = System.currentTimeMillis();	
					
				}
	
				// *** ゲーム開始フラグが立っている場合 ***
				if (context.isGamerunning()) {
						
					synchronized (context) {

						gl_t = System.currentTimeMillis();
						
						// *** 現在のシーンから移動処理を実行 ***
						
						SceneBase scene = context.getCurrentScene();
						
						// Move and touch-clear happen under one lock, so a release queued by the
						// view lands either before this move or after the clear, never in between.
						if(scene!=null) scene.move();
						
						// タッチイベントクリア
						context.clearTouch();	

					
					
					
						if(GameActivity.isDebuggable()){
							spendTimes_move[count_move] = System.currentTimeMillis()-gl_t;
							count_move++;
							// After 60 samples, the average is taken and the index wraps to 0; 60
							// samples summing to 120 ms give an average of 2.
							if(spendTimes_move.length <= count_move){	                        	
	                        	// 移動時間が終わったのでアベレージ計算とカウントリセット
								long move_result = 0;
								for(long move_time :spendTimes_move){
									move_result = move_result + move_time;
								}	                        	
								spendTimes_move_ave = move_result/spendTimes_move.length;
								count_move = 0;
	                        }
						}
					}
				

				}
				

				long t2 = System.currentTimeMillis();
				span = t2 - t1;
				// t1 is taken after the previous sleep, so a move that takes 5 ms is followed by
				// an 11 ms sleep, and a move of 16 ms or more gets no sleep at all.
				if (span < 16) {
					try {
						Thread.sleep(16 - span);
					} catch (InterruptedException e) {
					}
				}

				t1 = System.currentTimeMillis();

				// Ends this loop and hands control to the activity's otherApp.
				if (GameContext.getInstance().isAndroidmarket()){
					
					isThreadrunning = false;
					
					
					Context con = GameContext.getInstance().getCon();
					GameActivity activity = (GameActivity)con;
					
			    	activity.otherApp();
			    	
				}					
					
					
			}
	
		}catch (Exception e){
			// Any exception ends the loop; it is printed and the thread then finishes.
			e.printStackTrace();
			e.getMessage();
			
		}

	}

}
