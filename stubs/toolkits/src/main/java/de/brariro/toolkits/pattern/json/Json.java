// Stand-in for the toolkits' json helpers (de.brariro.toolkits.pattern.json), written from the project's callers.
package de.brariro.toolkits.pattern.json;

import java.util.Map;

/**
 * Helpers for json objects, which are maps from names to values.
 */
public class Json {

	@SuppressWarnings("unchecked")
	public static void put(Object json, String key, Object value) {
		if (json instanceof Map)
			((Map<String, Object>) json).put(key, value);
	}
}
