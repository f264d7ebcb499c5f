/*
 * Wraps order counts held as strings and sums three of them on demand.
 */
package com.mall.ibbg.manager.bean.order;

public class OrderCountInfo {

	public OrderCountData data;
	
	public class OrderCountData {
		public String obligationQuantity;
		public String notShippedQuantity;
		public String notReceiveQuantity;
		public String count;
		
		/**
		 * Adds the three quantities and skips any that are null; count is never included. For
		 * example, "2", null and "3" give 5, and a non-numeric string throws
		 * NumberFormatException.
		 */
		public int getTotalCount() {
			int count = 0;
			if (obligationQuantity != null) { 
				count += Integer.parseInt(obligationQuantity);
			}
			if (notShippedQuantity != null) {
				count += Integer.parseInt(notShippedQuantity);
			}
			if (notReceiveQuantity != null) {
				count += Integer.parseInt(notReceiveQuantity);
			}
			
			return count;
		}
	}
}
