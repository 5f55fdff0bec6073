/*
 * Resolves a format string to a registered formatter and renders values with it, falling back to
 * Utils.toString when no formatter matches.
 */
package de.brariro.impulse.samples.formatter;

import de.brariro.impulse.samples.IReadableValue;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.registry.RegisteredObjects;

import java.util.HashMap;
import java.util.Map;

public class SamplesFormatters extends RegisteredObjects<ISamplesFormatter> {

	Map<String, ISamplesFormatter> map = new HashMap<String, ISamplesFormatter>();

	public SamplesFormatters() {
		super("de.brariro.impulse.samples.formatter", false, false);
		loadObjects();
	}

	public String format(IReadableValue value, String format) {
		// The format "none" suppresses output entirely, so callers get null rather than any text.
		if ("none".equals(format))
			return null;
		ISamplesFormatter formatter = forFormat(format);
		return formatter != null ? formatter.doFormat(value, format) : value != null ? Utils.toString(value.val()) : null;
	}

	public String format(Object value, String format) {
		if ("none".equals(format))
			return null;
		ISamplesFormatter formatter = forFormat(format);
		return formatter != null ? formatter.doFormat(value, format) : Utils.toString(value);
	}

	/**
	 * Lookup order is: the map of earlier scan hits, then the registry entry whose id equals the
	 * whole format string (e.g. "hex"), then the first formatter in getAll order whose supports
	 * accepts it. Only scan hits are cached, so a format with options after the separator is
	 * scanned once and then found in the map. A null result makes both format methods fall back.
	 */
	public ISamplesFormatter forFormat(String format) {
		ISamplesFormatter formatter = map.get(format);
		if (formatter == null) {
			formatter = get(format);
		}
		if (formatter == null) {

			for (ISamplesFormatter f : getAll()) {
				if (f.supports(format, null)) {
					formatter = f;
					map.put(format, formatter);
					break;
				}
			}
		}

		return formatter;
	}

}
