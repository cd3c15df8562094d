/*
 * Serializes any object to a JSON string through one shared, lazily unconfigured Gson instance.
 */
package mou.mongodb.util;

import com.google.gson.Gson;

public class JsonUtil {
	private static Gson gson = new Gson();

	public static Gson getGson() {
		return gson;
	}

	public static String toJsonStr(Object objToJson) {
		return getGson().toJson(objToJson);
	}

}
