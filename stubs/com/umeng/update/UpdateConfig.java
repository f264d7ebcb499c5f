/*
 * Stand-in for Umeng's UpdateConfig (com.umeng.update): only the debug switch.
 */
package com.umeng.update;

public class UpdateConfig {

	private static boolean debug;

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public static boolean isDebug() {
		return debug;
	}
}
