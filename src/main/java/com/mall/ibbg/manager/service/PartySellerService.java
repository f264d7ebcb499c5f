package com.mall.ibbg.manager.service;

import com.mall.ibbg.manager.api.ApiUtils;
import com.mall.ibbg.manager.bean.Response;
import com.mall.ibbg.manager.bean.PartyResult;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.manager.param.OrderParam;

/**
 * Party bookings. Each throws BaseException when the request fails.
 */
public class PartySellerService {

	/** obj: PartyResult (orderId, packageName, ...); an unknown code is refused. */
	public Response orderDetail(String orderNo) throws BaseException {
		OrderParam param = new OrderParam("orderDetail");
		param.orderNo = orderNo;
		return ServiceReply.toResponse(ApiUtils.reqGetAuth(param), PartyResult.class);
	}

	/** True when the booking is confirmed now, false when the server refuses. */
	public Boolean confirmorder(String orderId) throws BaseException {
		OrderParam param = new OrderParam("confirmorder");
		param.orderId = orderId;
		return Boolean.valueOf(ServiceReply.toResponse(ApiUtils.reqGetAuth(param), null).isSuccess);
	}
}
