/*
 * Customer id, cashier and user name, the three columns DBUserManager keeps per row.
 */
package com.mall.ibbg.manager.bean.user;

import com.mall.ibbg.manager.bean.BaseResult;

public class UserInfoData extends BaseResult {
	public String customerId;
	public String cashier;
	public String userName;
}
