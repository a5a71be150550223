/*
 * Comparison operators, each carrying a short code; getByOP maps a code back to its constant by a
 * linear scan over values().
 */
package com.lc.ibps.api.base.query;

/**
 * 查询比较符
 */
public enum QueryOP {

	EQUAL("EQ"), LIKE("LK"), LEFT_LIKE("LLK"), RIGHT_LIKE("RLK"), IN("IN"), LESS_EQUAL("LE"), GREAT_EQUAL("GE");

	private final String op;

	QueryOP(String op) {
		this.op = op;
	}

	public String op() {
		return op;
	}

	/**
	 * 按比较符代码查找，找不到时返回null。
	 */
	public static QueryOP getByOP(String op) {
		for (QueryOP queryOP : values()) {
			// Calling equals on the constant's code means a null argument cannot throw; it matches
			// nothing and the method returns null.
			if (queryOP.op.equals(op)) {
				return queryOP;
			}
		}
		return null;
	}
}
