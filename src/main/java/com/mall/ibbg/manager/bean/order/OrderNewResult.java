/*
 * Wraps one paged order list of the order package's OrderData type.
 */
package com.mall.ibbg.manager.bean.order;

import com.mall.ibbg.manager.bean.BaseResult;

public class OrderNewResult extends BaseResult {

	public OrderData data;
}
