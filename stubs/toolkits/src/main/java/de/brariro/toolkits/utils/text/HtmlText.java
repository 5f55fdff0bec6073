// Stand-in for the toolkits' html text helpers (de.brariro.toolkits.utils.text), written from the project's callers.
package de.brariro.toolkits.utils.text;

/**
 * Builds small html fragments; empty parts are left out of combinations.
 */
public class HtmlText {

	private static boolean empty(Object o) {
		return o == null || o.toString().isEmpty();
	}

	public static String combineText(Object separator, String[] parts) {
		StringBuilder b = new StringBuilder();
		for (String p : parts)
			if (!empty(p)) {
				if (b.length() > 0 && separator != null)
					b.append(separator);
				b.append(p);
			}
		return b.toString();
	}

	public static String combineTextBR(String[] parts) {
		return combineText("<br/>", parts);
	}

	public static String combineTextHR(String a, String b) {
		return combineText("<hr/>", new String[] { a, b });
	}

	public static void appendTextBR(StringBuilder b, Object text) {
		if (!empty(text))
			b.append(b.length() > 0 ? "<br/>" : "").append(text);
	}

	public static void appendTextHR(StringBuilder b, String text) {
		if (!empty(text))
			b.append(b.length() > 0 ? "<hr/>" : "").append(text);
	}

	/** A definition "name: value" with the name in bold; null if there is no value. */
	public static String defText(Object name, Object value) {
		return value != null ? "<b>" + name + ":</b> " + value : null;
	}

	public static String internalAnchorText(Object text, Object uri, String title) {
		return "<a href=\"" + uri + "\"" + (title != null ? " title=\"" + title + "\"" : "") + ">" + text + "</a>";
	}

	public static String rowText(boolean header, Object name, String value) {
		String c = header ? "th" : "td";
		return "<tr><" + c + ">" + name + "</" + c + "><" + c + ">" + (value != null ? value : "") + "</" + c + "></tr>";
	}

	public static String tableText(String rows) {
		return "<table>" + rows + "</table>";
	}
}
