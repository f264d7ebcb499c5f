package com.mall.ibbg.utils;

import com.google.gson.Gson;

public class JsonUtil {

	private static final Gson GSON = new Gson();

	/**
	 * Parses json into a new instance of cls (non-static inner bean classes work too). Text that
	 * is not JSON of that shape throws com.google.gson.JsonParseException; null or empty text gives
	 * null.
	 */
	public static Object parseJsonObj(String json, Class<?> cls) {
		return GSON.fromJson(json, cls);
	}
}
