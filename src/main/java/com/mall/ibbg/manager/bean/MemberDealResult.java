/*
 * Holds the inner deal items of MemberDealData directly as its list.
 */
package com.mall.ibbg.manager.bean;

import java.util.ArrayList;

public class MemberDealResult extends BaseResult {
	public ArrayList<MemberDealData.MemberDeal> data;
}
