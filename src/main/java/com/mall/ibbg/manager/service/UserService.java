package com.mall.ibbg.manager.service;

import com.mall.ibbg.manager.api.ApiUtils;
import com.mall.ibbg.manager.api.UserAPI;
import com.mall.ibbg.manager.bean.MemberDealResult;
import com.mall.ibbg.manager.bean.OrderResult;
import com.mall.ibbg.manager.bean.Response;
import com.mall.ibbg.manager.bean.StartConfigResult;
import com.mall.ibbg.manager.bean.user.User;
import com.mall.ibbg.manager.bean.user.UserData;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.manager.exception.VDataSourceException;
import com.mall.ibbg.manager.param.BaseParam;
import com.mall.ibbg.manager.param.CustomerParam;
import com.mall.ibbg.manager.param.DealParam;
import com.mall.ibbg.manager.param.PageParam;
import com.mall.ibbg.manager.param.UserParam;

/**
 * The merchant's calls: app config, login, account, payment deals. Each throws BaseException when
 * the request fails; a refusal is a Response with isSuccess false and the server's message.
 */
public class UserService {

	/**
	 * The push server's address (ip, port); a refusal is a BaseException too.
	 */
	public StartConfigResult.StartConfigData getAppConfig() throws BaseException {
		String reply = ApiUtils.reqGet(new BaseParam("appConfig"));
		StartConfigResult result = (StartConfigResult) ServiceReply.requireSuccess(reply,
				StartConfigResult.class);
		if (result.data == null) {
			throw new VDataSourceException();
		}
		return result.data;
	}

	/** obj: UserData (totalAmount, clearedAmount, notClearedAmount). */
	public Response getAccount(String customerId) throws BaseException {
		String reply = ApiUtils.reqGetAuth(new CustomerParam("account", customerId));
		return ServiceReply.toResponse(reply, UserData.class);
	}

	/** obj: User (customerId, cashier, userName). */
	public Response doLogin(String name, String password) throws BaseException {
		String reply = new UserAPI().doLogin(new UserParam(name, password));
		return ServiceReply.toResponse(reply, User.class);
	}

	/** obj: MemberDealResult, one page of the merchant's deals, newest first; page from 1. */
	public Response getDetalQuery(String customerId, int page, int size) throws BaseException {
		String reply = ApiUtils.reqGetAuth(new PageParam("getDetalQuery", customerId, page, size));
		return ServiceReply.toResponse(reply, MemberDealResult.class);
	}

	/** Refunds money of the deal billNo; no obj, message is the server's answer. */
	public Response cancelOrder(String billNo, String money) throws BaseException {
		DealParam param = new DealParam("cancelOrder");
		param.orderCode = billNo;
		param.amount = money;
		return ServiceReply.toResponse(ApiUtils.reqGetAuth(param), null);
	}

	/** obj: OrderResult (orderCode, duration in minutes) of a new unpaid deal. */
	public Response createOrder(String customerId, String cashierId, String amount)
			throws BaseException {
		DealParam param = new DealParam("createOrder");
		param.customerId = customerId;
		param.cashierId = cashierId;
		param.amount = amount;
		return ServiceReply.toResponse(ApiUtils.reqGetAuth(param), OrderResult.class);
	}
}
