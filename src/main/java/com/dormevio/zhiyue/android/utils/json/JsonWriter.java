/*
 * Writes any value as JSON text with the app's shared Jackson mapper. Jackson's
 * JsonProcessingException becomes a JsonFormaterException whose message names the value's class,
 * or null.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;

import com.fasterxml.jackson.core.JsonProcessingException;

/**
 * Writes objects (beans, lists, maps) as JSON text.
 */
public class JsonWriter {

	private JsonWriter() {
	}

	public static String writeValue(Object value) throws JsonFormaterException {
		try {
			return JsonObjectMapper.getObjectMapper().writeValueAsString(value);
		} catch (JsonProcessingException e) {
			throw new JsonFormaterException("can not write " + (value == null ? null : value.getClass().getName()) + " as json", e);
		}
	}
}
