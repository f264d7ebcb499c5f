/*
 * Holds a request's action code and optional argument array, which BaseExecutor passes to the
 * listener's onConnection.
 */
package com.mall.ibbg.utils.http;

import java.io.Serializable;

public class BaseTask implements Serializable {

	private static final long serialVersionUID = -1821695588127535534L;

	public int action;
	public Object[] params;

	public BaseTask(int action, Object[] params) {
		this.action = action;
		this.params = params;
	}

	public BaseTask(int action) {
		this.action = action;
		this.params = null;
	}
}
