/*
 * Sort key with setters that Jackson fills; fromJsonArray turns a JSON array of field and
 * direction objects into a list of sort keys.
 */
package com.lc.ibps.base.db.mybatis.domain;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lc.ibps.api.base.query.FieldSort;
import com.lc.ibps.base.core.util.JacksonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 排序字段，方向为ASC或DESC。
 */
public class DefaultFieldSort implements FieldSort {

	private String field;
	private String direction;

	/**
	 * 读取[{"field":..,"direction":..}]格式的JSON数组。
	 */
	public static List<FieldSort> fromJsonArray(String json) {
		// The copy into a new ArrayList gives the List<FieldSort> type, since
		// List<DefaultFieldSort> is not assignable to it; malformed JSON raises BaseException.
		return new ArrayList<FieldSort>(JacksonUtil.toObject(json, new TypeReference<List<DefaultFieldSort>>() {
		}));
	}

	@Override
	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	@Override
	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}
}
