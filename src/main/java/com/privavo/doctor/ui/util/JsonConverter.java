package com.privavo.doctor.ui.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Gson conversion of server JSON; Date fields come as local time text "yyyy-MM-dd HH:mm:ss".
 */
public class JsonConverter {

	/**
	 * A date in any other pattern makes fromJson throw JsonSyntaxException.
	 */
	private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	public static <T> T convertJsonToObject(String json, Type type) {
		// null json gives null.
		return gson.fromJson(json, type);
	}
}
