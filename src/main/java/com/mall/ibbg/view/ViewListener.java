/*
 * Lifecycle callbacks a host forwards to its embedded views.
 */
package com.mall.ibbg.view;

public interface ViewListener {

	public abstract void onCreate();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onDestory();

}
