/*
 * Turns JSON text into nested LinkedHashMaps and ArrayLists. It turns maps, collections and plain
 * objects back into JSON text, and fills beans from such maps through reflection. Reading goes
 * jsonToMap → toMap ↔ unwrap. Writing goes toJson → wrap, which calls itself on each value. Bean
 * filling goes mapToObject → convert, which calls mapToObject again for nested maps.
 */
package com.dev.libs.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON to maps and lists and back, and maps to beans by field name. Whole numbers stay Integer or
 * Long, texts stay String.
 */
public final class JsonUtil {

	private JsonUtil() {
	}

	public static Map<String, Object> jsonToMap(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException e) {
			// Malformed JSON, or text that is not an object (such as a top-level array), surfaces
			// as IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}

	public static String toJson(Object object, boolean pretty) {
		try {
			Object json = wrap(object);
			if (json instanceof JSONObject)
				return pretty ? ((JSONObject) json).toString(2) : json.toString();
			if (json instanceof JSONArray)
				return pretty ? ((JSONArray) json).toString(2) : json.toString();
			// A top-level string, number, boolean or null is quoted as a JSON string. For example,
			// toJson(5, false) gives "5" with quotes, and toJson(null, false) gives "null" with
			// quotes.
			return JSONObject.quote(String.valueOf(json));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A bean of the class with each field set from the map's value under its name. */
	public static <T> T mapToObject(Map<String, Object> map, Class<T> clazz) {
		// A null map gives a null bean, so listMapToObject puts null at that place in the list.
		if (map == null)
			return null;
		try {
			// The class needs a no-argument constructor this code can reach. Otherwise the
			// reflective exception is wrapped in IllegalArgumentException. Errors raised by
			// convert, such as NumberFormatException, pass through unwrapped.
			T bean = clazz.newInstance();
			// Walks up the superclasses so that inherited fields are filled too.
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int mod = field.getModifiers();
					// A key that is absent leaves the field at its default. A key that is present
					// but null sets null, or 0/false on a primitive.
					if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || !map.containsKey(field.getName()))
						continue;
					field.setAccessible(true);
					field.set(bean, convert(map.get(field.getName()), field.getType()));
				}
			}
			return bean;
		} catch (InstantiationException | IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static <T> List<T> listMapToObject(List<Map<String, Object>> list, Class<T> clazz) {
		if (list == null)
			return null;
		List<T> result = new ArrayList<T>();
		for (Map<String, Object> map : list)
			result.add(mapToObject(map, clazz));
		return result;
	}

	@SuppressWarnings("unchecked")
	private static Object convert(Object value, Class<?> type) {
		if (value == null)
			return type.isPrimitive() ? convert(0, type) : null;
		// isInstance is false for every primitive type, so int, long, double and boolean fields
		// always go through the text parsing below.
		if (type.isInstance(value))
			return value;
		if (type == String.class)
			return String.valueOf(value);
		String text = String.valueOf(value);
		if (type == int.class || type == Integer.class)
			return text.isEmpty() ? 0 : (int) Double.parseDouble(text);
		if (type == long.class || type == Long.class)
			return text.isEmpty() ? 0L : (long) Double.parseDouble(text);
		if (type == double.class || type == Double.class)
			return text.isEmpty() ? 0d : Double.parseDouble(text);
		if (type == boolean.class || type == Boolean.class)
			return Boolean.parseBoolean(text);
		if (value instanceof Map)
			return mapToObject((Map<String, Object>) value, type);
		throw new IllegalArgumentException("cannot set " + type.getName() + " from " + value);
	}

	private static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// The LinkedHashMap keeps the keys in the order in which the JSONObject returns them.
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, unwrap(object.get(key)));
		}
		return map;
	}

	private static Object unwrap(Object value) throws JSONException {
		if (value instanceof JSONObject)
			return toMap((JSONObject) value);
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++)
				list.add(unwrap(array.get(i)));
			return list;
		}
		// JSON null becomes Java null, so a map value of null means the key was present with null.
		return value == JSONObject.NULL ? null : value;
	}

	private static Object wrap(Object value) throws JSONException {
		if (value == null)
			return JSONObject.NULL;
		if (value instanceof String || value instanceof Number || value instanceof Boolean)
			return value;
		if (value instanceof Map) {
			JSONObject json = new JSONObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
				json.put(String.valueOf(e.getKey()), wrap(e.getValue()));
			return json;
		}
		if (value instanceof Collection) {
			JSONArray json = new JSONArray();
			for (Object o : (Collection<?>) value)
				json.put(wrap(o));
			return json;
		}
		// Any other object is written field by field, private and inherited fields included, with
		// nested values wrapped the same way.
		JSONObject json = new JSONObject();
		for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				// Static fields are skipped. Synthetic fields are skipped too, such as an inner
				// class's reference to its outer instance.
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic())
					continue;
				field.setAccessible(true);
				try {
					json.put(field.getName(), wrap(field.get(value)));
				} catch (IllegalAccessException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}
		return json;
	}
}
