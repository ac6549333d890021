package com.dormevio.zhiyue.android.utils.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * The one Jackson mapper of the app. JSON properties a class does not know are ignored, so the
 * portal may send more than the app reads, and objects without properties can still be written.
 */
public class JsonObjectMapper {

	/**
	 * Jackson mappers are thread-safe once configured, so this one instance serves every thread.
	 * Settings belong only here, because any change reaches every reader and writer.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

	private JsonObjectMapper() {
	}

	public static ObjectMapper getObjectMapper() {
		return objectMapper;
	}
}
