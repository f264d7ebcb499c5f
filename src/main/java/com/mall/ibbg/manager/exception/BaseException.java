package com.mall.ibbg.manager.exception;

/**
 * A request that could not be completed; its message is shown to the user.
 */
public class BaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
