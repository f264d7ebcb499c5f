/*
 * Wraps one data record of code, message, order amount and user name, all strings.
 */
package com.mall.ibbg.manager.bean;

public class OrderResponse extends BaseResult {
	public OrderResData data;
	
	public class OrderResData {
		public String code;
		public String msg;
		public String orderAmount;
		public String userName;
	}
}
