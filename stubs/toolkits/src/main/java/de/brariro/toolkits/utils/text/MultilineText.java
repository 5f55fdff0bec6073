// Stand-in for the toolkits' multi-line text helpers (de.brariro.toolkits.utils.text), written from the project's callers.
package de.brariro.toolkits.utils.text;

/**
 * Converts multi-line text between its plain form and the xml form used in labels and stored
 * values (escaped, lines separated by xmlSeparator).
 */
public class MultilineText {

	public static final String xmlSeparator = "<br/>";

	public static String toXml(Object text) {
		if (text == null)
			return null;
		return text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r\n", "\n").replace("\n", xmlSeparator);
	}

	public static String toAscii(String text) {
		if (text == null)
			return null;
		return text.replace(xmlSeparator, "\n").replace("\r\n", "\n").replace('\u00a0', ' ').replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}
}
