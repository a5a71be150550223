/*
 * Reads the database type from Spring settings through AppUtil and falls back to mysql, even
 * before any Spring context is set.
 */
package com.lc.ibps.base.datasource.util;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * 数据库工具类
 */
public class DbUtil {

	/**
	 * 当前数据库类型，取jdbc.dbType，未设置时为mysql。
	 */
	public static String getCurDBtype() {
		return AppUtil.getProperty("jdbc.dbType", "mysql");
	}
}
