/*
 * Paging counts of total size, page number and page size, which paged beans extend.
 */
package com.mall.ibbg.manager.bean;

public class PageResult extends BaseResult {
	
	public int totalSize;
	public int pageNo;
	public int pageSize;

}
