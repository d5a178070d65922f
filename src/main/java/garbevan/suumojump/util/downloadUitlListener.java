/*
 * Callback receiving whether image preparation finished successfully.
 */
package garbevan.suumojump.util;

public  interface downloadUitlListener {

	public void onImageDownloadEnd(boolean state);
}
