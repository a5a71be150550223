/*
 * A single comparison: column, parameter name, operator and the value it is compared with.
 */
package com.lc.ibps.api.base.query;

/**
 * 查询字段
 */
public interface QueryField extends WhereClause {

	String getField();

	String getParam();

	QueryOP getCompare();

	Object getValue();
}
