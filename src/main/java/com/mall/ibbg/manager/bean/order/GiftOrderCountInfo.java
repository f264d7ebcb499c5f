/*
 * Wraps three order counts held as strings, so callers parse them before doing arithmetic.
 */
package com.mall.ibbg.manager.bean.order;

import com.mall.ibbg.manager.bean.BaseResult;

public class GiftOrderCountInfo extends BaseResult {

	public GiftOrderCountData data;

	public class GiftOrderCountData {
		public String notConsumeCount;// 待使用
		public String refundIngCount;// 退款中
		public String expiredCount;
	}
}
