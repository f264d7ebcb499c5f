package com.mall.ibbg.manager.api;

import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.manager.param.BaseParam;
import com.mall.ibbg.manager.param.ParametersUtils;

public class ApiUtils {

	/**
	 * The mall's gateway, used unless the system property mall.gateway names another one.
	 */
	private static final String DEFAULT_GATEWAY = "https://gateway.shop.example/service/app";

	/**
	 * The gateway address of the req* methods: the system property mall.gateway (e.g. the
	 * stand-in http://127.0.0.1:PORT/service/app), else DEFAULT_GATEWAY. Read on every request.
	 */
	private static String getGateway() {
		return System.getProperty("mall.gateway", DEFAULT_GATEWAY);
	}

	/**
	 * 通过Get方式提交参数
	 */
	public static String doGet(BaseParam param, String url) throws BaseException {
		ParametersUtils params = new ParametersUtils();
		params.setParams(param);
		return params.doGet(url);
	}
	
	/**
	 * Same as doGet(param, url), but the field filter flag is set before the parameters are read
	 * from param.
	 */
	public static String doGet(BaseParam param, String url, boolean isfilter) throws BaseException {
		ParametersUtils params = new ParametersUtils();
		params.setFieldFilter(isfilter);
		params.setParams(param);
		return params.doGet(url);
	}
	

	/**
	 * 通过Get方式提交参数
	 */
	public static String reqGet(BaseParam param) throws BaseException {
		ParametersUtils params = new ParametersUtils();
		
		params.setParams(param);
		// Every req* method sends to the gateway setting (getGateway); only doGet takes the URL
		// from the caller.
		return params.doGet(getGateway());
	}
	
	/**
	 * Same request as reqGet: same gateway URL (getGateway), by GET.
	 */
	public static String reqGetAuth(BaseParam param) throws BaseException {
		ParametersUtils params = new ParametersUtils();
		params.setParams(param);
		return params.doGet(getGateway());
	}
	
	public static String reqGetAuth(BaseParam param, boolean isfilter) throws BaseException {
		ParametersUtils params = new ParametersUtils();
		params.setFieldFilter(isfilter);
		params.setParams(param);
		return params.doGet(getGateway());
	}
}
