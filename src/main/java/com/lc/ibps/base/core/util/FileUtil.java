/*
 * Deletes a file, or a directory with all its contents, by delegating to Hutool's FileUtil.del.
 */
package com.lc.ibps.base.core.util;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * 删除文件，或目录及其内容。
	 */
	public static void deleteDir(File file) {
		cn.hutool.core.io.FileUtil.del(file);
	}
}
