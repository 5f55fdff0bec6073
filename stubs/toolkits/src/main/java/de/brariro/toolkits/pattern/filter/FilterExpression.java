// Stand-in for the toolkits' name filter (de.brariro.toolkits.pattern.filter), written from the project's callers.
package de.brariro.toolkits.pattern.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One entry of an include or exclude list, matched against a whole name or URI.
 */
public class FilterExpression {

	private final Pattern pattern;

	private FilterExpression(String entry, int flags) {
		StringBuilder regex = new StringBuilder();
		if ((flags & 2) == 0)
			regex.append(entry);
		else
			for (String part : entry.split("(?=[*?])|(?<=[*?])"))
				regex.append(part.equals("*") ? ".*" : part.equals("?") ? "." : Pattern.quote(part));
		pattern = Pattern.compile(regex.toString(), (flags & 1) != 0 ? Pattern.CASE_INSENSITIVE : 0);
	}

	/**
	 * Splits the text at ',', ';' and line ends into entries. Flags: 1 ignores case, 2 reads '*'
	 * and '?' as wildcards (otherwise an entry is a regular expression).
	 */
	public static List<FilterExpression> createList(Object text, int flags) {
		List<FilterExpression> list = new ArrayList<>();
		if (text != null)
			for (String entry : text.toString().split("[,;\\r\\n]"))
				if (!entry.isBlank())
					list.add(new FilterExpression(entry.trim(), flags));
		return list;
	}

	/**
	 * True if any entry matches the text; an empty or null list gives ifEmpty.
	 */
	public static boolean matches(List<FilterExpression> list, String text, boolean ifEmpty) {
		if (list == null || list.isEmpty())
			return ifEmpty;
		for (FilterExpression filter : list)
			if (text != null && filter.pattern.matcher(text).matches())
				return true;
		return false;
	}
}
