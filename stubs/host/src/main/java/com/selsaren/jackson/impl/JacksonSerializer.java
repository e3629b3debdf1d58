/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.jackson.impl;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quartetfs.fwk.serialization.SerializerException;

import java.io.IOException;

/** JSON through one shared Jackson {@link ObjectMapper}. */
public class JacksonSerializer {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static ObjectMapper getObjectMapper() {
		return MAPPER;
	}

	public static String serialize(Object value) throws SerializerException {
		try {
			return MAPPER.writeValueAsString(value);
		} catch (IOException e) {
			throw new SerializerException("Cannot write JSON of " + value, e);
		}
	}

	public static <T> T deserialize(String json, JavaType type) throws SerializerException {
		try {
			return MAPPER.readValue(json, type);
		} catch (IOException e) {
			throw new SerializerException("Cannot read JSON as " + type, e);
		}
	}

	public static <T> T deserialize(String json, Class<T> type) throws SerializerException {
		return deserialize(json, MAPPER.constructType(type));
	}
}
