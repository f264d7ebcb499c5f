/*
 * Empty Serializable marker type that many result beans here extend.
 */
package com.mall.ibbg.manager.bean;

import java.io.Serializable;

public class BaseResult implements Serializable{
}
