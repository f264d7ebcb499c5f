/*
 * Stand-in for Umeng's UpdateConfig (com.umeng.update): only the debug switch.
 */
package com.umeng.update;

public class UpdateConfig {

	/** The stand-in logs nothing, so this setting changes nothing. */
	public static void setDebug(boolean isDebug) {
	}
}
