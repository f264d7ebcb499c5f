/*
 * Wraps three amount strings: total, cleared and not cleared; no base result class.
 */
package com.mall.ibbg.manager.bean.user;

import java.io.Serializable;

public class UserData implements Serializable {

	public UserInfo data;
	
	
	public class UserInfo{
		public String totalAmount;
		public String clearedAmount;
		public String notClearedAmount;
	}

}
