/*
 * Bundles paging, the condition tree, the raw request parameters and the sort order for one query.
 */
package com.lc.ibps.api.base.query;

import com.lc.ibps.api.base.page.Page;

import java.util.List;
import java.util.Map;

/**
 * 查询过滤器：分页、条件、参数和排序
 */
public interface QueryFilter {

	Page getPage();

	FieldLogic getFieldLogic();

	Map<String, Object> getOriginParams();

	List<FieldSort> getFieldSortList();
}
