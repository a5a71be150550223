/*
 * Formats the current time with a date pattern through Hutool DateUtil; getNowY uses the pattern
 * yyyy.
 */
package com.lc.ibps.base.core.util.time;

import cn.hutool.core.date.DateUtil;

import java.util.Date;

/**
 * 日期格式化工具类
 */
public class DateFormatUtil {

	/**
	 * 当前年份（4位）。
	 */
	public static String getNowY() {
		return getNowPart("yyyy");
	}

	/**
	 * 按日期格式格式化当前时间。
	 */
	public static String getNowPart(String pattern) {
		return DateUtil.format(new Date(), pattern);
	}
}
