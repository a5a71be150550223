/*
 * Hands template filling to Hutool's StrUtil.format, which puts map values in place of {key}
 * placeholders.
 */
package com.lc.ibps.base.core.util.string;

import cn.hutool.core.util.StrUtil;

import java.util.Map;

/**
 * 字符串模板格式化
 */
public class StringFormater {

	/**
	 * 将模板中的{key}替换为map中的值。
	 */
	public static String replaceByMap(String template, Map<String, String> map) {
		return StrUtil.format(template, map);
	}
}
