package com.mall.ibbg.manager.service;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mall.ibbg.manager.bean.Response;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.manager.exception.VDataSourceException;
import com.mall.ibbg.utils.JsonUtil;
import com.mall.ibbg.utils.Utils;

/**
 * Reads the gateway's replies, which all have the shape
 * {"success":true|false,"message":"...","data":...}.
 */
final class ServiceReply {

	private ServiceReply() {
	}

	/**
	 * The reply as a JSON object; any other text is a VDataSourceException.
	 */
	static JsonObject root(String reply) throws BaseException {
		try {
			JsonElement element = JsonParser.parseString(reply);
			if (element != null && element.isJsonObject()) {
				return element.getAsJsonObject();
			}
		} catch (RuntimeException e) {
			// unreadable, reported below
		}
		throw new VDataSourceException();
	}

	/**
	 * isSuccess and message from the reply; on success obj is the whole reply parsed into cls
	 * (left null when cls is null), on a refusal obj stays null.
	 */
	static Response toResponse(String reply, Class<?> cls) throws BaseException {
		JsonObject root = root(reply);
		Response response = new Response();
		JsonElement success = root.get("success");
		JsonElement message = root.get("message");
		try {
			response.isSuccess = success != null && success.isJsonPrimitive() && success.getAsBoolean();
			response.message = message == null || message.isJsonNull() ? "" : message.getAsString();
			if (response.isSuccess && cls != null) {
				response.obj = JsonUtil.parseJsonObj(reply, cls);
			}
		} catch (RuntimeException e) {
			throw new VDataSourceException();
		}
		return response;
	}

	/**
	 * For calls whose callers get no Response: the reply parsed into cls, a refusal becomes a
	 * BaseException carrying the server's message.
	 */
	static Object requireSuccess(String reply, Class<?> cls) throws BaseException {
		Response response = toResponse(reply, cls);
		if (!response.isSuccess) {
			throw new BaseException(Utils.isNull(response.message) ? "请求失败，请稍后再试" : response.message);
		}
		if (response.obj == null) {
			throw new VDataSourceException();
		}
		return response.obj;
	}
}
