package com.mall.ibbg.manager.param;

/**
 * A call about one merchant: account, getOrderCount.
 */
public class CustomerParam extends BaseParam {

	private static final long serialVersionUID = 1L;

	public String customerId;

	public CustomerParam(String method, String customerId) {
		super(method);
		this.customerId = customerId;
	}
}
