/*
 * Parses a JSON string into an instance of the given class, using a new Jackson ObjectMapper on
 * each call.
 */
package au.com.elriren.utilities;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

public class JSONUtils {

	public static <T> T toPojo(String json, Class<T> toValueType) throws IOException {
		return createObjectMapperWithoutTimezone().readValue(json, toValueType);
	}

	public static ObjectMapper createObjectMapperWithoutTimezone() {
		return new ObjectMapper();
	}
}
