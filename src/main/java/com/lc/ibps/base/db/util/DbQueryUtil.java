/*
 * Maps the type code of a request parameter to a QueryOP, a parameter name and a value.
 * getObjValue adds LIKE wildcards to the value while getRealObjValue keeps the raw text; both run
 * through getValue.
 */
package com.lc.ibps.base.db.util;

import cn.hutool.core.date.DateUtil;

import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 将 Q^字段^类型[^日期格式] 形式的请求参数转换为查询条件的比较符、参数名和值。
 * <pre>
 * S 等于；SL/SLR/SLL 模糊（%v%、v%、%v）；SMV 多值IN；SLMV/SLRMV/SLLMV 多值模糊；
 * D/DL/DG 日期等于、小于等于、大于等于（默认格式yyyy-MM-dd）；其他按等于。
 * </pre>
 */
public class DbQueryUtil {

	public static QueryOP getCompare(String type) {
		switch (type) {
		case "SL":
		case "SLMV":
			return QueryOP.LIKE;
		case "SLR":
		case "SLRMV":
			return QueryOP.RIGHT_LIKE;
		case "SLL":
		case "SLLMV":
			return QueryOP.LEFT_LIKE;
		case "SMV":
			return QueryOP.IN;
		case "DL":
			return QueryOP.LESS_EQUAL;
		case "DG":
			return QueryOP.GREAT_EQUAL;
		// Codes not listed, such as S or D, compare with EQUAL.
		default:
			return QueryOP.EQUAL;
		}
	}

	/**
	 * 参数名：字段名，DL、DG追加_DL、_DG，使日期区间两端不冲突。
	 */
	public static String getField(String type, String field) {
		return "DL".equals(type) || "DG".equals(type) ? field + "_" + type : field;
	}

	public static Object getObjValue(String type, String value, String dateFormat) {
		return getValue(type, value, dateFormat, true);
	}

	public static Object getRealObjValue(String type, String value, String dateFormat) {
		return getValue(type, value, dateFormat, false);
	}

	private static Object getValue(String type, String value, String dateFormat, boolean wrapLike) {
		// D, DL and DG parse the text as a Date using yyyy-MM-dd unless dateFormat is non-empty;
		// dates never get wildcards.
		if (type.matches("D[LG]?")) {
			return DateUtil.parse(value, StringUtil.isEmpty(dateFormat) ? "yyyy-MM-dd" : dateFormat);
		}
		// Single values: SL with "ab" gives "%ab%" when wrapping and "ab" otherwise; unknown codes
		// pass the text through unchanged.
		if (!type.matches("S(L[RL]?)?MV")) {
			return wrapLike ? like(type, value) : value;
		}
		// Dropping the trailing MV turns SLRMV into SLR, so each comma part gets that pattern:
		// "a,b" gives [a%, b%]. SMV becomes S, so its parts stay bare.
		String likeType = type.substring(0, type.length() - 2);
		List<String> values = new ArrayList<String>();
		for (String part : value.split(",")) {
			values.add(wrapLike ? like(likeType, part) : part);
		}
		return values;
	}

	private static String like(String type, String value) {
		switch (type) {
		case "SL":
			return "%" + value + "%";
		case "SLR":
			return value + "%";
		case "SLL":
			return "%" + value;
		default:
			return value;
		}
	}
}
