/*
 * Paged order list: PageResult's paging fields plus a total and the order records.
 */
package com.mall.ibbg.manager.bean.order;

import com.mall.ibbg.manager.bean.PageResult;

import java.util.ArrayList;

public class OrderData extends PageResult {

	public int total;
	public ArrayList<OrderDataResult> data;
}
