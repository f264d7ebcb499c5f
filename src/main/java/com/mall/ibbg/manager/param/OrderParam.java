package com.mall.ibbg.manager.param;

/**
 * A goods order, a ticket or a party booking, named by its id or its number: getOrderDetail,
 * getOrdersDetail, consume, orderOperator, checkTicket, orderDetail, confirmorder.
 */
public class OrderParam extends BaseParam {

	private static final long serialVersionUID = 1L;

	public String id;
	public String orderNo;
	public String orderId;
	public String customerId;
	/** orderOperator: "0" agree to the refund, "1" reject it with msg as the reason. */
	public String code;
	public String msg;

	public OrderParam(String method) {
		super(method);
	}
}
