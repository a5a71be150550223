/*
 * Mutable QueryFilter. Page, condition logic and sort list come through setters and stay null
 * until set. Raw parameters collect in a map that always exists.
 */
package com.lc.ibps.base.db.model;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.FieldLogic;
import com.lc.ibps.api.base.query.FieldSort;
import com.lc.ibps.api.base.query.QueryFilter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询过滤器
 */
public class DefaultQueryFilter implements QueryFilter {

	private Page page;
	private FieldLogic fieldLogic;
	private List<FieldSort> fieldSortList;
	/**
	 * Final and created with the object, so getOriginParams never returns null and addParamsFilter
	 * always has a map to merge into.
	 */
	private final Map<String, Object> originParams = new HashMap<String, Object>();

	@Override
	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	@Override
	public FieldLogic getFieldLogic() {
		return fieldLogic;
	}

	public void setFieldLogic(FieldLogic fieldLogic) {
		this.fieldLogic = fieldLogic;
	}

	@Override
	public List<FieldSort> getFieldSortList() {
		return fieldSortList;
	}

	public void setFieldSortList(List<FieldSort> fieldSortList) {
		this.fieldSortList = fieldSortList;
	}

	@Override
	public Map<String, Object> getOriginParams() {
		return originParams;
	}

	public void addParamsFilter(Map<String, Object> params) {
		// putAll lets later values replace earlier ones for repeated keys; a null map throws
		// NullPointerException.
		originParams.putAll(params);
	}
}
