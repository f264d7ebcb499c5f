/*
 * Detail of one order, covering goods, contact, payment, refund and status; most fields are
 * strings, but status and refunding are ints. The refund amount and time nested in
 * commodityOrderRefund are kept apart from the top-level refundTime.
 */
package com.mall.ibbg.manager.bean.order;

import com.mall.ibbg.manager.bean.BaseResult;

public class OrderDataResult extends BaseResult {

	public String refundType;
	public String refundTime;
	public String refundOrderNo;
	public String address;
	public String createTime;
	public String goodsAmount;
	public String goodsQuantity;
	public String id;
	public String image;
	public String contact;
	public String goodsName;
	public String tel;
	
	public String payType;
	public String orderNo;
	public String price;
	public int refunding;
	public String storeName;
	public int status;
	public String orderId;
	public String statusDesc;
	public String longRefundTime;
	public CommoDityOrderRefund commodityOrderRefund;
	
	
	/**
	 * A non-static inner class, so creating one requires an enclosing OrderDataResult instance.
	 */
	public class CommoDityOrderRefund{
		public String refundAmount;
		public String refundTime;
	}
	
}
