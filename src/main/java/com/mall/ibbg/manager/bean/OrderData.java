/*
 * Flat order code and duration strings, the same fields OrderResult nests inside.
 */
package com.mall.ibbg.manager.bean;

public class OrderData extends BaseResult {
	public String orderCode;
	public String duration;
}
