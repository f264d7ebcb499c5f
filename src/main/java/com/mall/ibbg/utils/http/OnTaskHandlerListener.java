package com.mall.ibbg.utils.http;

import com.mall.ibbg.manager.exception.BaseException;

/**
 * Callbacks of BaseExecutor: onConnection runs on a pool thread, the other two on the thread that
 * built the executor.
 */
public interface OnTaskHandlerListener {

	Object onConnection(int action, Object... params) throws BaseException;

	void onProcessData(int action, Object data);

	void onException(int action, BaseException e);
}
