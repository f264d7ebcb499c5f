package com.mall.ibbg.manager.exception;

/**
 * A reply that arrived but could not be handled.
 */
public class VDataSourceException extends BaseException {

	private static final long serialVersionUID = 1L;

	public VDataSourceException() {
		super("数据解析异常");
	}
}
