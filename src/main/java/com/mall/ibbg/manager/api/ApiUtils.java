package com.mall.ibbg.manager.api;

import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.manager.param.BaseParam;
import com.mall.ibbg.manager.param.ParametersUtils;

public class ApiUtils {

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
		// Fixed gateway address; every req* method sends here, and only doGet takes the URL from
		// the caller.
		String urlstr = "https://gateway.shop.example/service/app";
		return params.doGet(urlstr);
	}
	
	/**
	 * Same request as reqGet: same fixed gateway URL, by GET.
	 */
	public static String reqGetAuth(BaseParam param) throws BaseException {
		ParametersUtils params = new ParametersUtils();
		params.setParams(param);
		String urlstr = "https://gateway.shop.example/service/app";
		return params.doGet(urlstr);
	}
	
	public static String reqGetAuth(BaseParam param, boolean isfilter) throws BaseException {
		ParametersUtils params = new ParametersUtils();
		params.setFieldFilter(isfilter);
		params.setParams(param);
		String urlstr = "https://gateway.shop.example/service/app";
		return params.doGet(urlstr);
	}
}
