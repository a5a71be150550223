/*
 * Lists status codes, each paired with message text; its one constant flags a query condition that
 * holds a disallowed special character.
 */
package com.lc.ibps.api.base.constants;

/**
 * 状态码
 */
public enum StateEnum {

	ERROR_SQL_QUERY_NOT_ALLOWED_SPECIAL_CHARACTER(6001, "查询条件包含不允许的特殊字符");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
