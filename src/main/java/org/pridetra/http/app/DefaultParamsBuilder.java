package org.pridetra.http.app;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.pridetra.common.utils.KeyValue;
import org.pridetra.http.RequestParams;

/**
 * Request values are the non-static fields that RequestParams subclasses declare: each one that is
 * not null becomes a parameter under its field name.
 */
public class DefaultParamsBuilder {

	public List<KeyValue> buildParams(RequestParams params) {
		List<KeyValue> list = new ArrayList<KeyValue>();
		for (Class<?> c = params.getClass(); c != RequestParams.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic())
					continue;
				try {
					field.setAccessible(true);
					Object value = field.get(params);
					if (value != null)
						list.add(new KeyValue(field.getName(), value));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return list;
	}
}
