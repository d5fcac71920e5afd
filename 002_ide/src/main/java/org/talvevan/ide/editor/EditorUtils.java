package org.talvevan.ide.editor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.talvevan.ide.tools.logging.Logging;

/**
 * Helpers of the package.yml editor.
 */
public class EditorUtils {

	/**
	 * Turns a bean into a map of its non-null fields in declaration order, with nested beans and
	 * the beans in lists turned into maps too, so that SnakeYAML dumps plain mappings without class
	 * tags. Strings, numbers, booleans and maps are kept as they are; static fields are skipped.
	 */
	public static Map<String, Object> objectToMap(Object object) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Field field : object.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			try {
				field.setAccessible(true);
				Object value = field.get(object);
				if (value != null) {
					map.put(field.getName(), toPlain(value));
				}
			} catch (Exception e) {
				Logging.sys(e);
			}
		}
		return map;
	}

	private static Object toPlain(Object value) {
		if (value instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object item : (List<?>) value) {
				list.add(item == null ? null : toPlain(item));
			}
			return list;
		}
		if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Map) {
			return value;
		}
		return objectToMap(value);
	}
}
