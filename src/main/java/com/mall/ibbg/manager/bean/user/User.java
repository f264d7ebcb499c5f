/*
 * Wraps a user's customer id, cashier and name; DBUserManager saves and rebuilds this shape.
 */
package com.mall.ibbg.manager.bean.user;

import com.mall.ibbg.manager.bean.BaseResult;

public class User extends BaseResult {
	public UserInfoData data;
}
