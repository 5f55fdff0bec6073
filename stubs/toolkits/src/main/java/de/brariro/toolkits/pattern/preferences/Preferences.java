// Stand-in for the toolkits' preference store (de.brariro.toolkits.pattern.preferences), written from the project's callers.
package de.brariro.toolkits.pattern.preferences;

import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.Link;
import de.brariro.toolkits.pattern.registry.RegisteredObjects;
import de.brariro.toolkits.pattern.systemLog.SystemLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The preference roots, kept in one XML file, preferences.xml, in the workspace folder (system
 * property {@value #WORKSPACE}, default ~/.impulse-workspace): loaded on first use, saved on every
 * modification. Each cell is written as &lt;cell type=".."&gt; with one &lt;field
 * name=".."&gt; per public field (text, &lt;value&gt; items, &lt;row&gt;s of them, or base64 for
 * bytes), then its hints (&lt;hint name=".."&gt;text), then its child cells.
 */
public class Preferences {

	public static final String WORKSPACE = "impulse.workspace";

	private static Map<String, ICell> roots;

	public static File getFile() {
		String w = System.getProperty(WORKSPACE);
		return new File(w != null ? w : System.getProperty("user.home") + File.separator + ".impulse-workspace", "preferences.xml");
	}

	/**
	 * The root cell of that type: the loaded one, else a new one.
	 */
	public static synchronized ICell getRoot(String type) {
		load();
		ICell root = roots.get(type);
		if (root == null) {
			root = Elements.cells.newInstance(type);
			root.setName(type);
			roots.put(type, root);
		}
		return root;
	}

	/** Reads the file, once. */
	public static synchronized void load() {
		if (roots != null)
			return;
		roots = new LinkedHashMap<>();
		File file = getFile();
		if (!file.isFile())
			return;
		try {
			Element top = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			for (Node n = top.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element) {
					ICell root = read((Element) n);
					if (root != null)
						roots.put(((Element) n).getAttribute("type"), root);
				}
		} catch (Exception e) {
			SystemLog.error(e);
		}
	}

	/** Writes all roots to the file. */
	public static synchronized void save() {
		if (roots == null)
			return;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element top = doc.createElement("preferences");
			doc.appendChild(top);
			for (ICell root : roots.values())
				write(root, top);
			File file = getFile();
			file.getParentFile().mkdirs();
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(file));
		} catch (Exception e) {
			SystemLog.error(e);
		}
	}

	/**
	 * Something was modified: if it is in a preference root, saves and tells the registered
	 * objects.
	 */
	public static void modified(IElementEvent event) {
		synchronized (Preferences.class) {
			if (roots == null || event != null && roots.values().stream().noneMatch(event::hasModificationOf))
				return;
			save();
		}
		RegisteredObjects.preferencesModified(event);
	}

	/**
	 * Reads a cell tree in the same form: the top &lt;cell&gt; element, else the first one below
	 * the top element.
	 */
	public static ICell read(InputStream in) throws Exception {
		Element top = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		if ("cell".equals(top.getNodeName()))
			return read(top);
		for (Node n = top.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return read((Element) n);
		return null;
	}

	private static void write(ICell cell, Element parent) {
		String type = cell.getType();
		Document doc = parent.getOwnerDocument();
		Element e = doc.createElement("cell");
		e.setAttribute("type", type);
		for (Field f : cell.getClass().getFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || Modifier.isFinal(m))
				continue;
			try {
				Object v = f.get(cell);
				if (v != null && (v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Link || v.getClass().isArray())) {
					Element fe = doc.createElement("field");
					fe.setAttribute("name", f.getName());
					value(fe, v);
					e.appendChild(fe);
				}
			} catch (IllegalAccessException x) {
				SystemLog.error(x);
			}
		}
		if (cell instanceof Cell)
			for (Map.Entry<String, String> hint : ((Cell) cell).getHints().entrySet()) {
				Element he = doc.createElement("hint");
				he.setAttribute("name", hint.getKey());
				he.setTextContent(hint.getValue());
				e.appendChild(he);
			}
		for (ICell c : cell.getChildren())
			write(c, e);
		parent.appendChild(e);
	}

	private static void value(Element e, Object v) {
		if (v instanceof byte[])
			e.setTextContent(Base64.getEncoder().encodeToString((byte[]) v));
		else if (v.getClass().isArray())
			for (int i = 0; i < Array.getLength(v); i++) {
				Object item = Array.get(v, i);
				Element ie = e.getOwnerDocument().createElement(item != null && item.getClass().isArray() ? "row" : "value");
				if (item == null)
					ie.setAttribute("null", "true");
				else
					value(ie, item);
				e.appendChild(ie);
			}
		else
			e.setTextContent(v.toString());
	}

	private static ICell read(Element e) {
		ICell cell = Elements.cells.newInstance(e.getAttribute("type"));
		if (cell == null)
			return null;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && "field".equals(n.getNodeName()))
				try {
					Field f = cell.getClass().getField(((Element) n).getAttribute("name"));
					f.set(cell, value((Element) n, f.getType()));
				} catch (Exception x) {
					SystemLog.error(x);
				}
			else if (n instanceof Element && "hint".equals(n.getNodeName()))
				cell.setHint(((Element) n).getAttribute("name"), n.getTextContent());
			else if (n instanceof Element && "cell".equals(n.getNodeName())) {
				ICell child = read((Element) n);
				if (child != null)
					cell.addChild(child);
			}
		return cell;
	}

	private static Object value(Element e, Class<?> type) {
		if ("true".equals(e.getAttribute("null")))
			return null;
		String s = e.getTextContent();
		if (type == byte[].class)
			return Base64.getDecoder().decode(s);
		if (type.isArray()) {
			int n = 0;
			for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
				if (c instanceof Element)
					n++;
			Object a = Array.newInstance(type.getComponentType(), n);
			int i = 0;
			for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
				if (c instanceof Element)
					Array.set(a, i++, value((Element) c, type.getComponentType()));
			return a;
		}
		if (type == String.class || type == Object.class)
			return s;
		if (type == Link.class)
			return new Link(s);
		if (type == boolean.class || type == Boolean.class)
			return Boolean.valueOf(s);
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(s);
		if (type == long.class || type == Long.class)
			return Long.valueOf(s);
		if (type == short.class || type == Short.class)
			return Short.valueOf(s);
		if (type == byte.class || type == Byte.class)
			return Byte.valueOf(s);
		if (type == float.class || type == Float.class)
			return Float.valueOf(s);
		return Double.valueOf(s);
	}
}
