package com.mall.ibbg.manager.param;

import java.io.Serializable;

/**
 * A request's parameters. Every public or declared field of a subclass, and of this class, is
 * sent as one query parameter by ParametersUtils; method names the call on the gateway.
 */
public class BaseParam implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The gateway's name of the call, e.g. "login". */
	public String method;

	public BaseParam(String method) {
		this.method = method;
	}
}
