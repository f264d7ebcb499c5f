/*
 * Fetches the server's clock by a serverTime request and returns the reply's data field as a Long
 * of milliseconds.
 */
package com.mall.ibbg.manager.service;

import com.google.gson.JsonElement;
import com.mall.ibbg.manager.api.ApiUtils;
import com.mall.ibbg.manager.bean.Response;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.manager.exception.VDataSourceException;
import com.mall.ibbg.manager.param.BaseParam;
import com.mall.ibbg.utils.Utils;

/**
 * The server's clock.
 */
public class ServerTimeService {

	/**
	 * A Long, the server's time in ms. A failed request or a refusal throws BaseException.
	 */
	public Object getServerTime() throws BaseException {
		String reply = ApiUtils.reqGet(new BaseParam("serverTime"));
		Response response = ServiceReply.toResponse(reply, null);
		if (!response.isSuccess) {
			throw new BaseException(Utils.isNull(response.message) ? "获取服务器时间失败" : response.message);
		}
		// toResponse was given no class, so data is read from the raw JSON through root.
		JsonElement data = ServiceReply.root(reply).get("data");
		// A missing, null or non-numeric data field, e.g. "abc", fails here and becomes a
		// VDataSourceException.
		try {
			return Long.valueOf(data.getAsLong());
		} catch (RuntimeException e) {
			throw new VDataSourceException();
		}
	}
}
