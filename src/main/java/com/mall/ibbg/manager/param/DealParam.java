package com.mall.ibbg.manager.param;

/**
 * A payment deal: createOrder (customerId, cashierId, amount) and cancelOrder (orderCode, amount).
 */
public class DealParam extends BaseParam {

	private static final long serialVersionUID = 1L;

	public String customerId;
	public String cashierId;
	public String orderCode;
	public String amount;

	public DealParam(String method) {
		super(method);
	}
}
