/*
 * Wraps one data record describing an order; result is a boxed Boolean, so it stays null when
 * never set.
 */
package com.mall.ibbg.manager.bean;

public class PartyResult extends BaseResult {

	public PartyData data;
	
	public class PartyData {
		public String orderId;// 订单编号
		public String name;
		public Boolean result;
		public String userName;
		public int totalNum;
		public String useDate;
		public String packageName;
	}
}
