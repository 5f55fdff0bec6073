// Stand-in for the toolkits' general helpers (de.brariro.toolkits.core), written from the project's callers.
package de.brariro.toolkits.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Utils {

	public static final String EMPTY_STRING = "";
	public static final String SEMICOLON = ";";
	public static final String SPACE = " ";

	private static final String[] SEVERITIES = { "OK", "Info", "Warning", "Warning", "Error" };

	public static boolean equals(Object a, Object b) {
		return Objects.deepEquals(a, b);
	}

	/** True for null, an empty text, collection, map or array. */
	public static boolean isEmpty(Object o) {
		if (o == null)
			return true;
		if (o instanceof CharSequence)
			return ((CharSequence) o).length() == 0;
		if (o instanceof Collection)
			return ((Collection<?>) o).isEmpty();
		if (o instanceof Map)
			return ((Map<?, ?>) o).isEmpty();
		if (o.getClass().isArray())
			return java.lang.reflect.Array.getLength(o) == 0;
		return false;
	}

	/** Text of the value (arrays element-wise); null stays null. */
	public static String toString(Object o) {
		if (o == null)
			return null;
		if (o.getClass().isArray()) {
			String s = Arrays.deepToString(new Object[] { o });
			return s.substring(1, s.length() - 1);
		}
		return o.toString();
	}

	public static String trim(String s) {
		return s != null ? s.trim() : null;
	}

	/** Cuts the text to at most max characters. */
	public static String limit(String s, int max) {
		return s != null && s.length() > max ? s.substring(0, max) : s;
	}

	public static long millies() {
		return System.currentTimeMillis();
	}

	/** Parses a decimal or 0x-hexadecimal number; def if it can't. */
	public static long parseLong(String s, long def) {
		if (s == null)
			return def;
		String t = s.trim();
		boolean neg = t.startsWith("-");
		if (neg || t.startsWith("+"))
			t = t.substring(1);
		try {
			long v = t.startsWith("0x") || t.startsWith("0X") ? Long.parseUnsignedLong(t.substring(2), 16) : Long.parseLong(t);
			return neg ? -v : v;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static int parseInt(String s, int def) {
		long v = parseLong(s, Long.MIN_VALUE);
		return v == Long.MIN_VALUE ? def : (int) v;
	}

	public static double parseDouble(String s, double def) {
		try {
			return s != null ? Double.parseDouble(s.trim()) : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static float parseFloat(String s, float def) {
		return (float) parseDouble(s, def);
	}

	/** Splits a comma separated list into its trimmed entries; null or empty gives none. */
	public static String[] decommarize(String s) {
		if (isEmpty(s))
			return new String[0];
		List<String> parts = new ArrayList<>();
		for (String p : s.split(","))
			parts.add(p.trim());
		return parts.toArray(new String[parts.size()]);
	}

	/** The label of a severity (0 ok, 1 info, 2 warning, 4 error). */
	public static String severity(int severity) {
		return SEVERITIES[Math.max(0, Math.min(SEVERITIES.length - 1, severity))];
	}

	/** Compares two values, nulls first, numbers by value; the mode is not used. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static int compare(Object a, Object b, int mode) {
		if (a == b)
			return 0;
		if (a == null)
			return -1;
		if (b == null)
			return 1;
		if (a instanceof Number && b instanceof Number)
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		if (a instanceof Comparable && a.getClass().isInstance(b))
			return ((Comparable) a).compareTo(b);
		return a.toString().compareTo(b.toString());
	}

	/** The name, or the name with the first free number appended; the result is added to used. */
	public static String uniqueName(String name, Set<String> used) {
		String n = name;
		for (int i = 1; used.contains(n); i++)
			n = name + " " + i;
		used.add(n);
		return n;
	}

	public static String readStringFromInputStream(InputStream in, String charset, boolean close) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;)
				out.write(b, 0, n);
			return new String(out.toByteArray(), charset != null ? Charset.forName(charset) : StandardCharsets.UTF_8);
		} finally {
			if (close)
				in.close();
		}
	}
}
