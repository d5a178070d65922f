/*
 * Base type for game scenes: subclasses supply move and draw, may override the empty lifecycle
 * hooks, and changeScene installs a new scene in GameContext.
 */
package garbevan.suumojump.scene;

import javax.microedition.khronos.opengles.GL10;

import garbevan.suumojump.GameActivity;
import garbevan.suumojump.GameContext;
import garbevan.suumojump.GameSurfaceViewRenderer;

public abstract class SceneBase {
	
	public static SceneBase changeScene(SceneBase scene){
		GameContext gContext = GameContext.getInstance();
		SceneBase oldScene = gContext.getCurrentScene();
		gContext.setCurrentScene(scene);
		// The renderer skips scene drawing for one frame; then the new scene starts and moves
		// once, and the replaced scene is returned.
		GameSurfaceViewRenderer.isSceneChangedFirst = true;
		GameActivity.view.requestRender();
		System.gc();
		scene.startScene();
		scene.move();
		return oldScene;
	}

	/** 
	 * アクティブになった際に呼ばれる
	 */
	public void startScene () {
	}

	/** ステージが終わるとき（完了とき） */
	public void endScene() {
	}
	
	/** 画面が終わるとき ゲームが終わるとき */
	public void dispose() {
	}
	
	/** テクスチャの再設定をする時 */
	public void releaseTexture(GL10 gl){
	}
	
	/** メインディレクター */
	public abstract void move();
	
	/** このシーンの描画 */
	public abstract void draw(GL10 gl);
}
