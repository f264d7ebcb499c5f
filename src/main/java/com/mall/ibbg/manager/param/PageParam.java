package com.mall.ibbg.manager.param;

/**
 * One page of a merchant's list: getDetalQuery (deals) and getOrderList (goods orders, with the
 * tab in type). pageNo starts at 1.
 */
public class PageParam extends CustomerParam {

	private static final long serialVersionUID = 1L;

	public int pageNo;
	public int pageSize;
	/** Tab of the goods-order list (0 all, 1 to use, 2 refunding, 3 expired); null for deals. */
	public String type;

	public PageParam(String method, String customerId, int pageNo, int pageSize) {
		super(method, customerId);
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}
}
