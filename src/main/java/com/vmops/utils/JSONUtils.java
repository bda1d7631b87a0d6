/*
 * Converts objects to JSON text and back through one shared Jackson ObjectMapper; any error
 * surfaces as IOException.
 */
package com.vmops.utils;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Turns objects into JSON text and back.
 */
public final class JSONUtils {

	/**
	 * One mapper serves every call; an ObjectMapper may be shared across threads once configured.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private JSONUtils() {
	}

	public static String toJSONString(Object value) throws IOException {
		return MAPPER.writeValueAsString(value);
	}

	public static <T> T fromJSONString(String json, Class<T> type) throws IOException {
		return MAPPER.readValue(json, type);
	}
}
