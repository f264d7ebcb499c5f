package com.mall.ibbg.manager.param;

import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.utils.MyLog;
import com.mall.ibbg.utils.Utils;
import com.mall.ibbg.utils.http.HttpClientManager;
import com.mall.ibbg.utils.http.HttpClientUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a request's query from a BaseParam and sends it by GET.
 */
public class ParametersUtils {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * True (the default): null and empty fields are left out. False: they are sent empty.
	 */
	private boolean fieldFilter = true;

	/**
	 * Takes effect for the fields read by later setParams calls.
	 */
	public void setFieldFilter(boolean fieldFilter) {
		this.fieldFilter = fieldFilter;
	}

	/**
	 * Reads every non-static field of param, superclass fields first (public or not), into the
	 * query as name=value. A subclass field of the same name replaces the superclass value.
	 */
	public void setParams(BaseParam param) {
		if (param == null) {
			return;
		}
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Class<?> c = param.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			classes.add(0, c);
		}
		for (Class<?> c : classes) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
					continue;
				}
				try {
					field.setAccessible(true);
					Object value = field.get(param);
					if (Utils.isNull(value)) {
						if (fieldFilter) {
							params.remove(field.getName());
							continue;
						}
						value = "";
					}
					params.put(field.getName(), String.valueOf(value));
				} catch (IllegalAccessException e) {
					MyLog.error(getClass(), "field " + field.getName() + " not readable", e);
				}
			}
		}
	}

	/**
	 * The query, names and values URL-encoded as UTF-8, e.g. "method=login&name=shop01".
	 */
	private String getQuery() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sends the query to url by GET and returns the reply's text. No connection, an exception or
	 * an HTTP status other than 200 becomes a BaseException.
	 */
	public String doGet(String url) throws BaseException {
		String query = getQuery();
		String fullUrl = query.length() == 0 ? url
				: url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		MyLog.info(getClass(), "GET " + url + " method=" + params.get("method"));
		String result;
		try {
			result = new HttpClientManager().doGet(fullUrl, HttpClientUtils.getHttpClient());
		} catch (Exception e) {
			throw new BaseException("网络连接失败，请检查网络后重试");
		}
		if (result == null) {
			throw new BaseException("服务器响应异常，请稍后再试");
		}
		return result;
	}
}
