// Stand-in for the toolkits' bundle access (de.brariro.toolkits.pattern.bundles), written from the project's callers.
package de.brariro.toolkits.pattern.bundles;

import de.brariro.toolkits.pattern.systemLog.SystemLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The parts (bundles) on the class path: each is a class path root holding a plugin.xml whose
 * root element carries the bundle id in its id attribute; the bundle's entries lie next to it.
 */
public class Bundles {

	private static Map<String, URL> bundles;

	private static synchronized Map<String, URL> bundles() {
		if (bundles == null) {
			bundles = new LinkedHashMap<>();
			try {
				Enumeration<URL> e = Bundles.class.getClassLoader().getResources("plugin.xml");
				while (e.hasMoreElements()) {
					URL u = e.nextElement();
					try (InputStream in = u.openStream()) {
						String id = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement().getAttribute("id");
						if (!id.isEmpty())
							bundles.put(id, u);
					}
				}
			} catch (Exception e) {
				SystemLog.error(e);
			}
		}
		return bundles;
	}

	public static List<String> getAllBundleIds() {
		return new ArrayList<>(bundles().keySet());
	}

	/** The content of an entry of a bundle, or null if there is none. */
	public static byte[] getBundleEntryAsByteArray(String bundleId, String path) {
		URL base = bundles().get(bundleId);
		if (base == null)
			return null;
		try (InputStream in = new URL(base, path).openStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}
}
