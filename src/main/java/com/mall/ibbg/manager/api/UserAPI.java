package com.mall.ibbg.manager.api;

import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.manager.param.UserParam;

public class UserAPI {

	/**
	 * Sends the login parameters by GET to the gateway (the mall.gateway setting) through reqGetAuth.
	 */
	public String doLogin(UserParam param) throws BaseException{
		return ApiUtils.reqGetAuth(param);
	}
}
