/*
 * Callback that receives a single member deal record.
 */
package com.mall.ibbg.activitys;

import com.mall.ibbg.manager.bean.MemberDealData;

public interface TKCallBack{
		public void callBack(MemberDealData.MemberDeal md);
}
