/*
 * Abstract base for item tasks; it gives them empty move and draw defaults.
 */
package garbevan.suumojump.task;

import javax.microedition.khronos.opengles.GL10;

abstract public class TaskItem extends TaskBase
{
	/**
	 * getValue gives each kind its integer code, from 0 for KIND_NONE to 4.
	 */
	public enum ITEM_KIND
	{
		KIND_NONE(0),
		KIND_DOMOMO(1),
		KIND_PIGEON(2),
		KIND_DIAMOND(3),
		KIND_BOMB(4);

		int value;
		ITEM_KIND(int v){
			this.value = v;
		}
		public int getValue(){
			return value;
		}
	}

	@Override
	public void move() {
	}

	@Override
	public void draw(GL10 gl) {
	}

}
