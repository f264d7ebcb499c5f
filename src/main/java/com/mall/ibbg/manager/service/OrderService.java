package com.mall.ibbg.manager.service;

import com.mall.ibbg.manager.api.ApiUtils;
import com.mall.ibbg.manager.bean.Response;
import com.mall.ibbg.manager.bean.order.GiftOrderCountInfo;
import com.mall.ibbg.manager.bean.order.OrderDataDetailResult;
import com.mall.ibbg.manager.bean.order.OrderNewResult;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.manager.param.CustomerParam;
import com.mall.ibbg.manager.param.OrderParam;
import com.mall.ibbg.manager.param.PageParam;

/**
 * Goods orders and tickets. Each throws BaseException when the request fails; a refusal is a
 * Response with isSuccess false and the server's message.
 */
public class OrderService {

	/** Checks a ticket; no obj, message is the server's answer. */
	public Response getOrderConcertticket(String ticketNo) throws BaseException {
		OrderParam param = new OrderParam("checkTicket");
		param.orderNo = ticketNo;
		return ServiceReply.toResponse(ApiUtils.reqGetAuth(param), null);
	}

	/** obj: GiftOrderCountInfo (to use, refunding, expired counts). */
	public Response getOrderCount(String customerId) throws BaseException {
		String reply = ApiUtils.reqGetAuth(new CustomerParam("getOrderCount", customerId));
		return ServiceReply.toResponse(reply, GiftOrderCountInfo.class);
	}

	/** obj: OrderDataDetailResult of the order with this id. */
	public Response getOrderDetail(String id) throws BaseException {
		OrderParam param = new OrderParam("getOrderDetail");
		param.id = id;
		return ServiceReply.toResponse(ApiUtils.reqGetAuth(param), OrderDataDetailResult.class);
	}

	/** obj: OrderDataDetailResult of the merchant's order with this number (after a scan). */
	public Response getOrdersDetail(String orderNo, String customerId) throws BaseException {
		OrderParam param = new OrderParam("getOrdersDetail");
		param.orderNo = orderNo;
		param.customerId = customerId;
		return ServiceReply.toResponse(ApiUtils.reqGetAuth(param), OrderDataDetailResult.class);
	}

	/**
	 * Answers a refund request: code "0" agrees, "1" rejects with msg as the reason; no obj.
	 */
	public Response orderOperator(String id, String code, String msg) throws BaseException {
		OrderParam param = new OrderParam("orderOperator");
		param.id = id;
		param.code = code;
		param.msg = msg;
		return ServiceReply.toResponse(ApiUtils.reqGetAuth(param), null);
	}

	/** Hands the goods over (the order becomes used); no obj. */
	public Response onConsume(String id) throws BaseException {
		OrderParam param = new OrderParam("consume");
		param.id = id;
		return ServiceReply.toResponse(ApiUtils.reqGetAuth(param), null);
	}

	/**
	 * obj: OrderNewResult, one page of a tab (0 all, 1 to use, 2 refunding, 3 expired); data.total
	 * is the tab's count.
	 */
	public Response getOrderList(String customerId, int type, int pageNo, int pageSize)
			throws BaseException {
		PageParam param = new PageParam("getOrderList", customerId, pageNo, pageSize);
		param.type = String.valueOf(type);
		return ServiceReply.toResponse(ApiUtils.reqGetAuth(param), OrderNewResult.class);
	}
}
