/*
 * Immutable QueryField that keeps the value used for comparison apart from a second real value,
 * plus an optional database type and field type.
 */
package com.lc.ibps.base.db.model;

import com.lc.ibps.api.base.query.QueryField;
import com.lc.ibps.api.base.query.QueryOP;

/**
 * 查询字段
 */
public class DefaultQueryField implements QueryField {

	private final String field;
	private final String param;
	private final QueryOP compare;
	private final Object value;
	/**
	 * DbQueryUtil yields such a pair: getObjValue adds LIKE wildcards and getRealObjValue does
	 * not, e.g. "%ab%" and "ab" for type SL.
	 */
	private final Object realValue;
	private final String dbType;
	private final String type;

	public DefaultQueryField(String field, String param, QueryOP compare, Object value, Object realValue) {
		// The short form leaves dbType and type null.
		this(field, param, compare, value, realValue, null, null);
	}

	public DefaultQueryField(String field, String param, QueryOP compare, Object value, Object realValue, String dbType, String type) {
		this.field = field;
		this.param = param;
		this.compare = compare;
		this.value = value;
		this.realValue = realValue;
		this.dbType = dbType;
		this.type = type;
	}

	@Override
	public String getField() {
		return field;
	}

	@Override
	public String getParam() {
		return param;
	}

	@Override
	public QueryOP getCompare() {
		return compare;
	}

	@Override
	public Object getValue() {
		return value;
	}

	public Object getRealValue() {
		return realValue;
	}

	public String getDbType() {
		return dbType;
	}

	public String getType() {
		return type;
	}
}
