/*
 * Converts between JSON text and Java objects with one shared Jackson ObjectMapper. Jackson's
 * checked JsonProcessingException is wrapped in the unchecked BaseException, whose code then stays
 * 0, so callers need not catch it.
 */
package com.lc.ibps.base.core.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.exception.BaseException;

import java.util.Map;

/**
 * JSON工具类
 */
public class JacksonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static <T> T toObject(String json, TypeReference<T> type) {
		try {
			return MAPPER.readValue(json, type);
		} catch (JsonProcessingException e) {
			throw new BaseException(e);
		}
	}

	public static Map<String, Object> toMap(String json) {
		// The anonymous TypeReference subclass keeps the generic Map type at runtime, so Jackson
		// builds a Map<String, Object>.
		return toObject(json, new TypeReference<Map<String, Object>>() {
		});
	}

	public static String toJsonString(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			throw new BaseException(e);
		}
	}
}
