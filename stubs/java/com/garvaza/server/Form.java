/*
 * Part of the stand-in for the app's backend server: the form fields of one POST
 * (application/x-www-form-urlencoded, UTF-8), read the way server-contract.md §0 says.
 */
package com.garvaza.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Form {

	private static final Pattern INT = Pattern.compile("-?\\d+");
	private final Map<String, String> fields;

	public Form(Map<String, String> fields) {
		this.fields = fields;
	}

	public static Form parse(String body) throws UnsupportedEncodingException {
		Map<String, String> m = new HashMap<>();
		if (!body.isEmpty()) {
			for (String pair : body.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				String v = i < 0 ? "" : pair.substring(i + 1);
				m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		}
		return new Form(m);
	}

	/** The field, "" when missing. */
	public String str(String key) {
		String v = fields.get(key);
		return v == null ? "" : v;
	}

	/** The field as an int; 0 when missing, blank or not a number. */
	public int integer(String key) {
		try {
			return Integer.parseInt(str(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The field as a double; 0 when missing, blank or not a number. */
	public double dbl(String key) {
		try {
			return Double.parseDouble(str(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Every integer in the field: "3,7", "3, 7" and "[3, 7]" all give [3, 7]. */
	public List<Integer> ids(String key) {
		List<Integer> r = new ArrayList<>();
		Matcher m = INT.matcher(str(key));
		while (m.find()) {
			r.add(Integer.parseInt(m.group()));
		}
		return r;
	}

	/** The field as a JSON object (such as strJson); empty when missing or not an object. */
	public JsonObject json(String key) {
		try {
			JsonElement e = JsonParser.parseString(str(key));
			if (e.isJsonObject()) {
				return e.getAsJsonObject();
			}
		} catch (RuntimeException ignored) {
		}
		return new JsonObject();
	}

	/** The trimmed text of a key of a JSON object (such as strJson), "" when missing or null. */
	public static String str(JsonObject j, String key) {
		return str(j, key, "");
	}

	/** The trimmed text of a key of a JSON object, or `old` when the key is missing or null. */
	public static String str(JsonObject j, String key, String old) {
		JsonElement e = j.get(key);
		return e == null || e.isJsonNull() ? old : e.getAsString().trim();
	}
}
