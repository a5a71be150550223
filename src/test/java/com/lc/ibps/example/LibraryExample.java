/*
 * Runs the library as a host application would and prints what each step returns. Settings go into
 * the Spring environment before the context is refreshed, and a temporary directory serves as the
 * web root for AppFileUtil. The current user, org and IP are set on ContextUtil and printed. Then
 * a JSON filter is parsed and re-serialized, two request parameters are parsed into conditions,
 * and a one-entry zip is written into the web root and unzipped through AppFileUtil.
 */
package com.lc.ibps.example;

import com.lc.ibps.api.base.model.PartyEntity;
import com.lc.ibps.api.base.model.User;
import com.lc.ibps.api.base.query.WhereClause;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.db.model.DefaultQueryField;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.util.AppFileUtil;
import com.lc.ibps.base.web.util.QueryUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

/**
 * Runs the library as a host application would: Spring start, then the static calls.
 */
public class LibraryExample {

	public static void main(String[] args) throws Exception {
		Map<String, Object> settings = new HashMap<String, Object>();
		settings.put("file.formatTpl", "{yyyy}/{MM}/{dd}");
		settings.put("jdbc.dbType", "mysql");
		AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext();
		spring.getEnvironment().getPropertySources().addFirst(new MapPropertySource("example", settings));
		spring.scan("com.lc.ibps");
		spring.refresh();
		File web = Files.createTempDirectory("web").toFile();
		// The file: prefix makes the mock servlet context resolve resources from the temporary
		// directory on disk.
		AppFileUtil.init(new MockServletContext("file:" + web.getPath()));

		ContextUtil.setCurrentUser(new ExampleUser());
		// The org only needs an id and a name here.
		ContextUtil.setCurrentOrg(new PartyEntity() {
			@Override
			public String getId() {
				return "org1";
			}

			@Override
			public String getName() {
				return "研发部";
			}
		});
		ContextUtil.setCurrentUserIp("127.0.0.1");
		System.out.println("context: " + JacksonUtil.toJsonString(ContextUtil.getContext()));

		String filter = "{\"page\":{\"page\":1,\"limit\":20},\"queryFields\":[{\"field\":\"NAME_\",\"param\":\"name\",\"op\":\"LK\",\"value\":\"%张%\"}],"
				+ "\"fieldSorts\":[{\"field\":\"CREATE_TIME_\",\"direction\":\"DESC\"}]}";
		System.out.println("filter: " + QueryUtil.queryFilter2JsonString(QueryUtil.jsonString2QueryFilter(filter)));

		MockHttpServletRequest request = new MockHttpServletRequest();
		// An SL type gives a LIKE condition and DG a greater-or-equal date condition, so each
		// printed line shows field, operator and the converted value.
		request.addParameter("Q^NAME_^SL", "张");
		request.addParameter("Q^CREATE_TIME_^DG", "2026-01-01");
		for (WhereClause clause : QueryUtil.getFieldLogic(request).getWhereClauses()) {
			DefaultQueryField field = (DefaultQueryField) clause;
			System.out.println("field: " + field.getField() + " " + field.getCompare().op() + " " + field.getValue());
		}

		File zip = new File(web, "example.zip");
		// The stream is closed by try-with-resources, which finishes the zip before AppFileUtil
		// reads it.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("readme.txt"));
			out.write("hello".getBytes("UTF-8"));
		}
		// The zip is wrapped as a multipart upload under form name file; the returned folder is
		// listed to show the extracted readme.txt.
		String folder = AppFileUtil.unZipFile(AppFileUtil.getMockMultipartFile("file", zip));
		System.out.println("unzipped: " + folder + " " + Arrays.toString(new File(folder).list()));
		spring.close();
	}

	/**
	 * A fixed super user with id 1, so the printed context has known values.
	 */
	static class ExampleUser implements User {

		@Override
		public String getUserId() {
			return "1";
		}

		@Override
		public String getAccount() {
			return "admin";
		}

		@Override
		public String getFullname() {
			return "管理员";
		}

		@Override
		public boolean isSuper() {
			return true;
		}
	}
}
