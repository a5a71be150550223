/*
 * How the clauses of a FieldLogic combine: all must hold, or any.
 */
package com.lc.ibps.api.base.query;

/**
 * 条件之间的关系
 */
public enum FieldRelation {
	AND, OR
}
