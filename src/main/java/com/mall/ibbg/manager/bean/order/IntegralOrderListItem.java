/*
 * Plain list item with no base class; amounts are doubles, while status and pay are ints.
 */
package com.mall.ibbg.manager.bean.order;

public class IntegralOrderListItem {

	public String id;
	public String name;
	public String image;
	public String num;
	public double gaobi;
	public double integral;
	public String createtime;
	public int status;
	public String statusDescription;
	public int pay;
}
