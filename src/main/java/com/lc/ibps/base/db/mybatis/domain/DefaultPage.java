/*
 * Page backed by plain ints; the getters box them, so page number and size are never null.
 */
package com.lc.ibps.base.db.mybatis.domain;

import com.lc.ibps.api.base.page.Page;

/**
 * 分页，未设置时为第1页且不限行数。
 */
public class DefaultPage implements Page {

	private int page = 1;
	private int limit = Integer.MAX_VALUE;

	public void setPage(int page) {
		this.page = page;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	@Override
	public Integer getPageNo() {
		return page;
	}

	@Override
	public Integer getPageSize() {
		return limit;
	}
}
