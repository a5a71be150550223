/*
 * Page number and page size asked for by a paged query.
 */
package com.lc.ibps.api.base.page;

/**
 * 分页
 */
public interface Page {

	Integer getPageNo();

	Integer getPageSize();
}
