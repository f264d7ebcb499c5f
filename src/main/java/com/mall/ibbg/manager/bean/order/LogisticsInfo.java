/*
 * Wraps data whose msteps list holds LogisticsStepItem entries; no base class.
 */
package com.mall.ibbg.manager.bean.order;

import java.util.List;

public class LogisticsInfo {

	public LogisticsData data;

	public class LogisticsData {
		public List<LogisticsStepItem> msteps;
	}
}
