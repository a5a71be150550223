/*
 * A list of where clauses joined by one shared AND or OR relation.
 */
package com.lc.ibps.api.base.query;

import java.util.List;

/**
 * 一组按同一关系组合的查询条件
 */
public interface FieldLogic {

	List<WhereClause> getWhereClauses();

	void addFilter(WhereClause whereClause);

	FieldRelation getFieldRelation();
}
