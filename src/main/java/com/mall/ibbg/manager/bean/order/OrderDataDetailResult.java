/*
 * Wraps one order record of the same type that order lists hold.
 */
package com.mall.ibbg.manager.bean.order;

import com.mall.ibbg.manager.bean.BaseResult;

public class OrderDataDetailResult extends BaseResult {

	public OrderDataResult data;
}
