// Stands in for dhroid's Response: the body of a request (null when none arrived) and readers of its JSON
// by dotted path ("data.list").
package net.duohuo.dhroid.net;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Response {
	public String result;
	private JSONObject json;

	public Response(String result) {
		this.result = result;
	}

	public boolean isSuccess() {
		return result != null;
	}

	/** The body as a JSON object, null when it is not one. */
	public JSONObject jSON() {
		if (json == null && result != null) {
			try {
				json = new JSONObject(result);
			} catch (Exception e) {
				return null;
			}
		}
		return json;
	}

	/** The value at a dotted path in the body, null when absent. */
	public Object from(String path) {
		Object value = jSON();
		for (String name : path.split("\\.")) {
			if (!(value instanceof JSONObject)) return null;
			value = ((JSONObject) value).opt(name);
		}
		return value == JSONObject.NULL ? null : value;
	}

	public JSONObject jSONFrom(String path) {
		Object value = from(path);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	/** The array at path mapped to objects with Gson, null when absent. */
	public <T> List<T> listFrom(Class<T> type, String path) {
		Object value = from(path);
		if (!(value instanceof JSONArray)) return null;
		JSONArray array = (JSONArray) value;
		Gson gson = new Gson();
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) list.add(gson.fromJson(array.opt(i).toString(), type));
		return list;
	}
}
