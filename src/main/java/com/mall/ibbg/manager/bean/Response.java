/*
 * Generic outcome holder: both texts start empty, both flags false, and obj carries any payload.
 */
package com.mall.ibbg.manager.bean;

import java.io.Serializable;

public class Response implements Serializable{
	public String message = "";
	public String errorData = "";
	public boolean isSuccess = false;
	public boolean isTokenMiss = false;
	public Object obj;
}
