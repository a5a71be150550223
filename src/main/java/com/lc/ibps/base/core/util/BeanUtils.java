/*
 * Static helpers that delegate emptiness checks to Hutool and subtype checks to
 * Class.isAssignableFrom.
 */
package com.lc.ibps.base.core.util;

import cn.hutool.core.util.ObjectUtil;

/**
 * 对象工具类
 */
public class BeanUtils {

	/**
	 * null、空字符串、空集合、空Map或空数组。
	 */
	public static boolean isEmpty(Object o) {
		return ObjectUtil.isEmpty(o);
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}

	/**
	 * cls是否为parent或其子类。
	 */
	public static boolean isInherit(Class<?> cls, Class<?> parent) {
		// Also true when the classes are equal, e.g. isInherit(String.class, String.class).
		return parent.isAssignableFrom(cls);
	}
}
