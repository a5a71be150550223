/*
 * Mutable FieldLogic backed by an ArrayList: addFilter appends clauses in insertion order, all
 * under one relation fixed at construction.
 */
package com.lc.ibps.base.db.model;

import com.lc.ibps.api.base.query.FieldLogic;
import com.lc.ibps.api.base.query.FieldRelation;
import com.lc.ibps.api.base.query.WhereClause;

import java.util.ArrayList;
import java.util.List;

/**
 * 按同一关系（默认AND）组合的查询条件，保持添加顺序。
 */
public class DefaultFieldLogic implements FieldLogic {

	private final List<WhereClause> whereClauses = new ArrayList<WhereClause>();
	private final FieldRelation fieldRelation;

	public DefaultFieldLogic() {
		this(FieldRelation.AND);
	}

	/**
	 * The relation cannot change later; a null passed here stays null.
	 */
	public DefaultFieldLogic(FieldRelation fieldRelation) {
		this.fieldRelation = fieldRelation;
	}

	@Override
	public List<WhereClause> getWhereClauses() {
		// Returns the live list, so callers that change it change this logic.
		return whereClauses;
	}

	@Override
	public void addFilter(WhereClause whereClause) {
		whereClauses.add(whereClause);
	}

	@Override
	public FieldRelation getFieldRelation() {
		return fieldRelation;
	}
}
