/*
 * Thin static wrappers over Hutool StrUtil for blank and empty checks and for removing a suffix.
 */
package com.lc.ibps.base.core.util.string;

import cn.hutool.core.util.StrUtil;

/**
 * 字符串工具类
 */
public class StringUtil {

	public static boolean isBlank(String str) {
		// Blank also covers whitespace-only text, so " " is blank yet not empty.
		return StrUtil.isBlank(str);
	}

	public static boolean isNotBlank(String str) {
		return StrUtil.isNotBlank(str);
	}

	public static boolean isEmpty(String str) {
		return StrUtil.isEmpty(str);
	}

	public static boolean isNotEmpty(String str) {
		return StrUtil.isNotEmpty(str);
	}

	/**
	 * 以suffix结尾时去掉一次。
	 */
	public static String trimSuffix(String str, String suffix) {
		return StrUtil.removeSuffix(str, suffix);
	}
}
