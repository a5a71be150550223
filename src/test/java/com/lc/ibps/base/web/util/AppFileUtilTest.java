/*
 * JUnit tests for AppFileUtil, which builds dated upload paths, resolves the upload base path and
 * save type from settings, and unpacks zip uploads. Spring starts once with a mutable map as its
 * first property source, so tests change settings at run time by editing that map. AppFileUtil
 * gets a mock servlet context rooted in a temporary web folder.
 */
package com.lc.ibps.base.web.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lc.ibps.api.base.model.DefaultNoneUser;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.web.context.ContextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.multipart.MultipartFile;

public class AppFileUtilTest {

    @ClassRule
    public static final TemporaryFolder temp = new TemporaryFolder();

    /**
     * Backs the top property source; the Environment reads this map on each lookup, so edits apply
     * at once.
     */
    private static final Map<String, Object> settings = new HashMap<String, Object>();

    private static File webRoot;

    @BeforeClass
    public static void start() throws IOException {
        settings.put("file.formatTpl", "{yyyy}/{MM}/{dd}");
        AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext();
        // addFirst gives these settings priority over every other source.
        spring.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", settings));
        spring.scan("com.lc.ibps");
        spring.refresh();
        webRoot = temp.newFolder("web");
        // The file: prefix makes the mock resolve real paths inside the temporary web folder.
        AppFileUtil.init(new MockServletContext("file:" + webRoot.getPath()));
    }

    @Test
    public void createFilePath() {
        String dir = temp.getRoot().getPath();
        // Today's year, month and day nest under dir, matching the {yyyy}/{MM}/{dd} template, and
        // those folders must exist afterward.
        File expected = new File(dir, new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "/a.txt");
        assertEquals(expected.getPath(), AppFileUtil.createFilePath(dir, "a.txt"));
        assertTrue(expected.getParentFile().isDirectory());
        // An empty template puts the file straight into dir.
        AppFileUtil.FORMAT_TPL = "";
        assertEquals(new File(dir, "a.txt").getPath(), AppFileUtil.createFilePath(dir, "a.txt"));
    }

    @Test
    public void basePathAndSaveType() {
        settings.put("file.upload", "/data/upload/");
        // Clearing the cached base path makes the next call recompute it from settings; the
        // trailing slash of file.upload is dropped.
        AppFileUtil.basePath = "";
        assertEquals("/data/upload", AppFileUtil.getBasePath());
        settings.remove("file.upload");
        AppFileUtil.basePath = "";
        // Without file.upload, the path falls back to attachFiles/temp under the web root.
        assertEquals(new File(webRoot, "attachFiles/temp").getPath(), AppFileUtil.getBasePath());
        settings.put("file.realpath", "/files");
        AppFileUtil.basePath = "";
        // file.realpath is resolved under the web root, not used as an absolute path.
        assertEquals(new File(webRoot, "files").getPath(), AppFileUtil.getBasePath());
        assertEquals("disk", AppFileUtil.getSaveType());
        // The save type defaults to disk and is trimmed and lower-cased, so " FTP " reads ftp
        // without any reset.
        settings.put("file.saveType", " FTP ");
        assertEquals("ftp", AppFileUtil.getSaveType());
        // With no servlet context, getRealPath gives an empty string; the mock is restored for the
        // other tests.
        AppFileUtil.init(null);
        assertEquals("", AppFileUtil.getRealPath("/files"));
        AppFileUtil.init(new MockServletContext("file:" + webRoot.getPath()));
    }

    @Test
    public void unZipFileToPath() throws IOException {
        File to = temp.newFolder("to");
        // A directory entry becomes a folder, and the GBK-named entry keeps its Chinese name when
        // extracted.
        AppFileUtil.unZipFile(AppFileUtil.getMockMultipartFile("file", zip("a.zip", "empty/", "docs/说明.txt")), to.getPath());
        assertTrue(new File(to, "empty").isDirectory());
        assertEquals("docs/说明.txt", new String(Files.readAllBytes(new File(to, "docs/说明.txt").toPath()), StandardCharsets.UTF_8));

        File notZip = temp.newFile("plain.zip");
        Files.write(notZip.toPath(), "plain".getBytes(StandardCharsets.UTF_8));
        File refused = temp.newFolder("refused");
        // A non-zip file and an entry that climbs out with ../ must both raise BaseException and
        // leave the target empty.
        for (File bad : new File[] { notZip, zip("climb.zip", "../x.txt") }) {
            try {
                AppFileUtil.unZipFile(AppFileUtil.getMockMultipartFile("file", bad), refused.getPath());
                fail();
            } catch (BaseException expected) {
                assertEquals(0, refused.list().length);
            }
        }
        // The ../ entry must not land beside the target folder either.
        assertFalse(new File(temp.getRoot(), "x.txt").exists());
    }

    @Test
    public void unZipFileToTempFolderOfCurrentUser() throws IOException {
        ContextUtil.setCurrentUser(new DefaultNoneUser() {
            @Override
            public String getUserId() {
                return "u1";
            }
        });
        MultipartFile file = AppFileUtil.getMockMultipartFile("file", zip("b.zip", "b.txt"));
        // Without a target folder, each call unpacks into a new folder under attachFiles/temp
        // named with the user id and an underscore, so two calls differ.
        File first = new File(AppFileUtil.unZipFile(file));
        File second = new File(AppFileUtil.unZipFile(file));
        // Cleared by hand because this class has no per-test reset.
        ContextUtil.cleanAll();
        assertNotEquals(first, second);
        assertEquals(new File(webRoot, "attachFiles/temp"), first.getParentFile());
        assertTrue(first.getName().startsWith("u1_"));
        assertTrue(new File(first, "b.txt").isFile());
    }

    @Test
    public void getMockMultipartFile() throws IOException {
        File zip = zip("c.zip", "c.txt");
        MultipartFile file = AppFileUtil.getMockMultipartFile("upload", zip);
        assertEquals("upload", file.getName());
        assertEquals("c.zip", file.getOriginalFilename());
        // The part name, the file's own name and its exact bytes are all kept.
        assertArrayEquals(Files.readAllBytes(zip.toPath()), file.getBytes());
    }

    /**
     * Entry names stored in GBK; a file entry holds its own name.
     */
    private static File zip(String name, String... entries) throws IOException {
        // Created in the temp root, so a later zip with the same name replaces it.
        File file = new File(temp.getRoot(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file), Charset.forName("GBK"))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                if (!entry.endsWith("/")) {
                    // The content is the entry name in UTF-8, so a test can read it back and
                    // compare.
                    out.write(entry.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return file;
    }
}
