/*
 * Converts JSON text to objects through a Jackson ObjectMapper. The instance methods use the
 * mapper taken at construction, and the static Ex methods fetch the shared mapper on each call.
 * Both routes end in the two static workers, which reject a null text first. The workers then let
 * Jackson read the text and rethrow any IOException as a DataParserException that carries the
 * class name and the cause.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads JSON text into objects. A null or malformed text, or one that does not fit the class,
 * gives a DataParserException.
 */
public class JsonParser {

	/**
	 * Taken from JsonObjectMapper, so JSON properties the target class does not declare are
	 * skipped.
	 */
	final ObjectMapper objectMapper;

	public JsonParser() {
		this.objectMapper = JsonObjectMapper.getObjectMapper();
	}

	public <T> T getValue(String json, Class<T> clazz) throws DataParserException {
		return getValue(objectMapper, json, clazz);
	}

	/**
	 * Reads a JSON array; each element becomes one object of elementClass.
	 */
	public <T> List<T> getArray(String json, Class<T> elementClass) throws DataParserException {
		return getArray(objectMapper, json, elementClass);
	}

	public static <T> T getValue(ObjectMapper mapper, String json, Class<T> clazz) throws DataParserException {
		if (json == null) {
			throw new DataParserException("no json for " + clazz.getName());
		}
		try {
			return mapper.readValue(json, clazz);
		} catch (IOException e) {
			throw new DataParserException("can not parse " + clazz.getName() + ": " + e.getMessage(), e);
		}
	}

	public static <T> T getValueEx(String json, Class<T> clazz) throws DataParserException {
		return getValue(JsonObjectMapper.getObjectMapper(), json, clazz);
	}

	public static <T> List<T> getArrayEx(String json, Class<T> elementClass) throws DataParserException {
		return getArray(JsonObjectMapper.getObjectMapper(), json, elementClass);
	}

	private static <T> List<T> getArray(ObjectMapper mapper, String json, Class<T> elementClass) throws DataParserException {
		if (json == null) {
			throw new DataParserException("no json for a list of " + elementClass.getName());
		}
		// Jackson needs the element class spelled out as an ArrayList type; reading with
		// List.class alone would give maps instead of elementClass objects.
		CollectionType type = mapper.getTypeFactory().constructCollectionType(ArrayList.class, elementClass);
		try {
			return mapper.readValue(json, type);
		} catch (IOException e) {
			throw new DataParserException("can not parse a list of " + elementClass.getName() + ": " + e.getMessage(), e);
		}
	}
}
