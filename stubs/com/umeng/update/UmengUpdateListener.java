/*
 * Stand-in for Umeng's update listener (com.umeng.update), used with the UmengUpdateAgent
 * stand-in of stubs/.
 */
package com.umeng.update;

/**
 * Receives the answer of an update check: 0 an update, 1 no update, 2 not on wifi (with
 * update-only-on-wifi), 3 time out.
 */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
