/*
 * Result codes that screens pass to setResult to tell their caller what to do next.
 */
package com.garbevan.ui;

public class UIDefine {
	
	public static final int RESULT_EXIT = 1;
	public static final int RESULT_DASHBOARD = 2;
	
}
