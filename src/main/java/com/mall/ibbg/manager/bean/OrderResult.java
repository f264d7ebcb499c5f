/*
 * Wraps a nested order code and duration pair; the inner OrderData hides the package's OrderData.
 */
package com.mall.ibbg.manager.bean;

public class OrderResult extends BaseResult {

	public OrderData data;
	
	public class OrderData extends BaseResult {
		public String orderCode;
		public String duration;
	}
}
