/*
 * Builds storage paths for uploaded files and extracts uploaded zip archives into per-request
 * folders. Configuration is read through AppUtil properties, and disk locations come from the
 * ServletContext captured by init. getRealPath returns an empty string until init runs, so
 * getBasePath and the no-argument unZipFile depend on that call for their fallback paths.
 * Extraction writes the upload to a temporary file next to the target folder, checks it, extracts
 * it and then deletes the temporary file.
 */
package com.lc.ibps.base.web.util;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.web.context.ContextUtil;

import feign.form.ContentType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件工具类
 */
public class AppFileUtil {

    /**
     * 存储路径
     */
    public static String basePath = "";

    /**
     * 附件上传全路径。
     */
    public static String ATTACH_PATH = AppUtil.getProperty("file.upload", "");

    /**
     * 文件保存方式。
     */
    public static String SAVE_TYPE = AppUtil.getProperty("file.saveType", "");

    /**
     * 格式化模板。
     */
    public static String FORMAT_TPL = AppUtil.getProperty("file.formatTpl", "");

    /**
     * 临时文件存放目录。
     */
    public static final String TEMP_PATH = "attachFiles" + File.separator + "temp";

    /**
     * Set only by init. While it is null, getRealPath returns an empty string, so derived paths
     * become relative to the process working directory.
     */
    private static ServletContext servletContext;

    /**
     * 按格式化模板在指定目录下生成文件路径，目录不存在时自动创建。
     *
     * @param tempPath 根目录
     * @param fileName 文件名
     * @return 文件全路径
     */
    public static String createFilePath(String tempPath, String fileName) {
        // The map is rebuilt on every call, so each generated path uses the current date.
        Map<String, String> defaultParams = getDefaultParams();

        // yyyy系统当前年份（4位） ； yy 系统当前年份（2位） ； d/dd 天数，单数字为0+ ；M/MM 月份，单数字为0+
        String path = StringFormater.replaceByMap(FORMAT_TPL.replace("/", File.separator), defaultParams);
        // FORMAT_TPL is read once when the class loads. If it is empty, the directory is tempPath
        // itself.
        File dir = new File(tempPath + File.separator + path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // getPath normalises the directory, and the file name is appended unchanged, with no
        // uniqueness check.
        return dir.getPath() + File.separator + fileName;
    }

    /**
     * Maps each date token to its current value. The padded and unpadded forms are separate keys
     * because the template may use either one.
     */
    private static Map<String, String> getDefaultParams() {
        String year = DateFormatUtil.getNowY();
        String shortYear = DateFormatUtil.getNowPart("yy");
        String monthPadded = DateFormatUtil.getNowPart("MM");
        String month = DateFormatUtil.getNowPart("M");
        String dayPadded = DateFormatUtil.getNowPart("dd");
        String day = DateFormatUtil.getNowPart("d");

        Map<String, String> defaultParams = new HashMap<String, String>();
        defaultParams.put("yyyy", year);
        defaultParams.put("yy", shortYear);
        defaultParams.put("MM", monthPadded);
        defaultParams.put("M", month);
        defaultParams.put("dd", dayPadded);
        defaultParams.put("d", day);
        return defaultParams;
    }

    /**
     * 获取文件的存储路径
     */
    public static String getBasePath() {
        // The result is cached in the public static field. A non-empty value is never recomputed,
        // even if configuration changes, and any caller may overwrite it.
        if (StringUtil.isNotEmpty(basePath)) {
            return basePath;
        }

        // file.upload takes priority. The servlet real path of file.realpath, defaulting to
        // /attachFiles/temp, is used only when file.upload is empty.
        basePath = AppUtil.getProperty("file.upload");
        if (StringUtil.isEmpty(basePath)) {
            String realPath = AppUtil.getProperty("file.realpath");
            // If init was never called, getRealPath yields an empty string, so basePath stays
            // empty and is recomputed on the next call.
            realPath = StringUtil.isEmpty(realPath) ? "/attachFiles/temp" : realPath;
            basePath = getRealPath(realPath);
        }

        // Each trim removes one trailing separator, so callers can append their own separator. For
        // example, "D:\files\" becomes "D:\files".
        basePath = StringUtil.trimSuffix(basePath, "\\");
        basePath = StringUtil.trimSuffix(basePath, "/");
        return basePath;
    }

    /**
     * 获取文件保存类型。
     *
     * @return 首先从系统配置的file.saveType属性中获取；<br/>
     * 获取不到则返回“disk”（硬盘中）。
     */
    public static String getSaveType() {
        String saveType = AppUtil.getProperty("file.saveType");
        if (StringUtil.isEmpty(saveType)) {
            saveType = "disk";
        }
        // Normalises case and whitespace, so " Disk " and "DISK" both become "disk".
        return saveType.trim().toLowerCase();
    }

    public static void init(ServletContext context) {
        servletContext = context;
    }

    /**
     * Delegates to the servlet container's real-path mapping for a context-relative path.
     */
    public static String getRealPath(String path) {
        if (servletContext == null) {
            return "";
        }
        return servletContext.getRealPath(path);
    }

    /**
     * 解压文件
     *
     * @param multipartFile 压缩文件
     * @param toPath        文件的解压缩路径
     */
    public static void unZipFile(MultipartFile multipartFile, String toPath) {
        // Strips any client-side directory part from the uploaded name before it is used in the
        // temporary file path.
        String originalFilename = baseName(multipartFile.getOriginalFilename());
        // 临时文件路径
        String destPath = toPath + "_" + originalFilename;
        // The temporary zip is a sibling of toPath, not inside it. For "/x/u_1" and "a.zip" it is
        // "/x/u_1_a.zip", so it is never extracted into the target folder.
        File file = new File(destPath);
        try {
            // 将上传文件写入临时文件
            multipartFile.transferTo(file);
            // 创建解压缩对象zipFile
            ZipFile zipFile = new ZipFile(file);
            // Entry names are decoded as GBK, which affects the names of the extracted files and
            // the path check below.
            zipFile.setFileNameCharset("GBK");
            // 判断压缩文件是否合法（压缩文件是否存在，文件大小是否大于0，文件是否数据损坏等）
            if (!zipFile.isValidZipFile()) {
                throw new ZipException("压缩文件不合法,可能被损坏.");
            }

            // The canonical base resolves "..", and symbolic links where the platform supports
            // them, so it can be compared with canonicalised entry targets.
            File baseDir = new File(toPath).getCanonicalFile();
            for (Object header : zipFile.getFileHeaders()) {
                String entryName = ((FileHeader) header).getFileName();
                File target = new File(baseDir, entryName).getCanonicalFile();
                // Every entry must resolve inside baseDir before anything is extracted. An entry
                // such as "../x.txt" makes the whole archive fail with no files written.
                if (!target.toPath().startsWith(baseDir.toPath())) {
                    throw new ZipException("压缩文件不合法,文件路径超出解压目录: " + entryName);
                }
            }

            // 解压多个文件到指定目录方法
            zipFile.extractAll(toPath);

        } catch (Exception e) {
            // Transfer, validation and extraction errors are all wrapped in BaseException, and the
            // finally block still removes the temporary file.
            throw new BaseException(e);
        } finally {
            // 删除临时文件
            FileUtil.deleteDir(file);
        }
    }

    /**
     * Keeps the text after the last '/' or '\'. For "a/b\c.zip" the two indexes are 1 and 3, so
     * the result is "c.zip". With no separator the index is -1 and the whole name is returned.
     */
    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(idx + 1);
    }

    public static MultipartFile getMockMultipartFile(String requestName, File file) throws FileNotFoundException, IOException {
        // MockMultipartFile copies the stream into memory in its constructor, so closing the
        // stream on return leaves the content intact.
        try (FileInputStream in = new FileInputStream(file)) {
            return new MockMultipartFile(requestName, file.getName(), ContentType.MULTIPART.toString(), in);
        }
    }

    public static String unZipFile(MultipartFile file) {
        // The temp root sits under the web application's real path and is created when it is
        // missing or when a plain file holds that name.
        String rootRealPath = getRealPath("/" + TEMP_PATH);

        File dir = new File(rootRealPath);
        if (!dir.exists() || dir.isFile()) {
            dir.mkdirs();
        }
        // Combining the user id with a generated unique id gives each call its own folder, so
        // concurrent uploads do not share output.
        String unZipFilePath = rootRealPath + File.separator + ContextUtil.getCurrentUserId() + "_" + UniqueIdUtil.getId();
        new File(unZipFilePath).mkdirs();
        // The folder must already exist because unZipFile canonicalises it and extracts into it.
        // The returned path is where the entries now live.
        unZipFile(file, unZipFilePath);
        return unZipFilePath;
    }
}
