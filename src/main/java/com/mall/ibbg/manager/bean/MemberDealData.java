/*
 * Holds a list of deals, each with order code, status, amount and creation time.
 */
package com.mall.ibbg.manager.bean;

import java.util.ArrayList;

public class MemberDealData extends BaseResult{
	public ArrayList<MemberDeal> data;
	
	public class MemberDeal {
		public String orderCode;
		public int status;
		
		public double orderAmount;
		public long createTime;
	}
}
