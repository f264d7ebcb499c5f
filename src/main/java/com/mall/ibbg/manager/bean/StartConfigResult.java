/*
 * Wraps one ip and port pair, both held as strings.
 */
package com.mall.ibbg.manager.bean;

public class StartConfigResult extends BaseResult {
	public StartConfigData data;

	public class StartConfigData {
		public String ip;
		public String port;
	}
}
