/*
 * Carries a login's name and password as query fields, with method login.
 */
package com.mall.ibbg.manager.param;

/**
 * Login parameters (method "login").
 */
public class UserParam extends BaseParam {

	private static final long serialVersionUID = 1L;

	public String name;
	public String password;

	public UserParam(String name, String password) {
		super("login");
		this.name = name;
		this.password = password;
	}
}
