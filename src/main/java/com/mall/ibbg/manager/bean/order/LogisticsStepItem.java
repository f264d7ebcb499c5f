/*
 * One logistics step: accept time, address, remark, status and sign time, all as strings.
 */
package com.mall.ibbg.manager.bean.order;

public class LogisticsStepItem {

	public String acceptTime;
	public String acceptAddress;
	public String remark;
	public String status;
	public String signTime;
}
