/*
 * Abstract base for floor tasks. It supplies empty move, draw and setSink defaults and numbers
 * each floor kind, and subclasses return that number from getKind.
 */
package garbevan.suumojump.task;

import javax.microedition.khronos.opengles.GL10;

public abstract class TaskFloor extends TaskBase {

	public enum FLOOR_KIND
	{
		NORMAL	(0),
		MOVE	(1),
		SPRING	(2),
		CLOUD	(3),
		PIGEON	(4),
		SHOOTINGSTAR(5),
		GRAVURE	(6),
		DOMOMO	(7),
		MAX		(8)	;
		int value;
		private FLOOR_KIND(int kind)
		{
			value = kind;
		}
		public int getValue()
		{
			return value;
		}
	}

	public void move() {}
	public void draw(GL10 gl) {}
	public void setSink() {}
}
