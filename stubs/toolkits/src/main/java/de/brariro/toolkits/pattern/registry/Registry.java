// Stand-in for the toolkits' extension registry (de.brariro.toolkits.pattern.registry), written from the project's callers.
package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.registry.colors.AbstractColorPreference;
import de.brariro.toolkits.pattern.registry.colors.AbstractColorPreference.ColorPreferenceHolder;
import de.brariro.toolkits.pattern.systemLog.SystemLog;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The registry, filled from every plugin.xml on the class path:
 * <pre>
 * &lt;plugin&gt;&lt;extension point="POINT"&gt;&lt;ELEMENT class="fqcn" id=".." label=".."/&gt;...&lt;/extension&gt;&lt;/plugin&gt;
 * </pre>
 * The toolkits' own points (element name in brackets): de.brariro.toolkits.cells (cell),
 * .serializers (serializer), .producers (producer), .adaptors (adaptor), .instancers (instancer),
 * .dialogs (dialog), .parts (part), .editors (editor), .colors (color: id, label, rgb "#rrggbb")
 * and .texts (text: id, resource relative to the plugin.xml, or the element's own text). Classes
 * without an annotation holder carry id, label, ... as attributes.
 */
public abstract class Registry {

	public static final String CELLS = "de.brariro.toolkits.cells";
	public static final String SERIALIZERS = "de.brariro.toolkits.serializers";
	public static final String PRODUCERS = "de.brariro.toolkits.producers";
	public static final String ADAPTORS = "de.brariro.toolkits.adaptors";
	public static final String INSTANCERS = "de.brariro.toolkits.instancers";
	public static final String DIALOGS = "de.brariro.toolkits.dialogs";
	public static final String PARTS = "de.brariro.toolkits.parts";
	public static final String EDITORS = "de.brariro.toolkits.editors";
	public static final String COLORS = "de.brariro.toolkits.colors";
	public static final String TEXTS = "de.brariro.toolkits.texts";

	private static Map<String, List<IRegistry>> points;

	public static final Colors colors = new Colors();
	public static final Texts texts = new Texts();

	/**
	 * Reads every plugin.xml on the class path, once; later calls do nothing.
	 */
	public static synchronized void start() {
		if (points != null)
			return;
		points = new HashMap<>();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null)
			loader = Registry.class.getClassLoader();
		try {
			for (Enumeration<URL> e = loader.getResources("plugin.xml"); e.hasMoreElements();)
				read(e.nextElement(), loader);
		} catch (Exception e) {
			SystemLog.error(e);
		}
	}

	private static void read(URL url, ClassLoader loader) {
		try (InputStream in = url.openStream()) {
			Element plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			for (Node x = plugin.getFirstChild(); x != null; x = x.getNextSibling())
				if (x instanceof Element && "extension".equals(x.getNodeName())) {
					String point = ((Element) x).getAttribute("point");
					for (Node c = x.getFirstChild(); c != null; c = c.getNextSibling())
						if (c instanceof Element)
							points.computeIfAbsent(point, p -> new ArrayList<>()).add(new Contribution(point, (Element) c, url, loader));
				}
		} catch (Exception e) {
			SystemLog.error(e);
		}
	}

	/**
	 * The contributions to a point, in class path order; the registry starts on first use.
	 */
	public static List<IRegistry> getContributions(String point) {
		start();
		List<IRegistry> list = points.get(point);
		return list != null ? list : Collections.emptyList();
	}

	/** The ids of the classes contributed to any point that are a type (e.g. the dialogs). */
	public static List<String> idsOf(Class<?> type) {
		List<String> ids = new ArrayList<>();
		start();
		for (List<IRegistry> list : points.values())
			for (IRegistry r : list) {
				Class<?> c = r.getClazz();
				String id = c != null && type.isAssignableFrom(c) ? idOf(r) : null;
				if (id != null && !ids.contains(id))
					ids.add(id);
			}
		return ids;
	}

	/** The class contributed to any point under the id, or null. */
	public static Class<?> classOf(String id) {
		start();
		for (List<IRegistry> list : points.values())
			for (IRegistry r : list)
				if (r.getAttribute("class") != null && id.equals(idOf(r)))
					return r.getClazz();
		return null;
	}

	private static String idOf(IRegistry r) {
		Object id = annotation(r.getClazz(), "id");
		return id != null ? id.toString() : r.getAttribute("id");
	}

	/**
	 * A static field of the annotation holder a class declares (with @RegistryAnnotation, else
	 * &#64;CellAnnotation), or null.
	 */
	@SuppressWarnings("unchecked")
	public static <R> R annotation(Class<?> clazz, String field) {
		if (clazz == null)
			return null;
		RegistryAnnotation r = clazz.getDeclaredAnnotation(RegistryAnnotation.class);
		CellAnnotation a = clazz.getDeclaredAnnotation(CellAnnotation.class);
		return (R) field(r != null ? r.annotation() : a != null ? a.annotation() : null, field);
	}

	/** A public static field of a holder class, or null. */
	public static Object field(Class<?> holder, String name) {
		if (holder == null || holder == Object.class || holder == void.class)
			return null;
		try {
			Field f = holder.getField(name);
			if (!Modifier.isStatic(f.getModifiers()))
				return null;
			f.setAccessible(true);
			return f.get(null);
		} catch (NoSuchFieldException e) {
			return null;
		} catch (Exception e) {
			SystemLog.error(e);
			return null;
		}
	}

	/**
	 * Calls a public static method: the exact signature first, else one of the same name and
	 * arity that takes the arguments. Gives def when there is none.
	 */
	@SuppressWarnings("unchecked")
	public static <R> R invoke(Class<?> clazz, String name, Class<?>[] types, Object[] args, Object def) {
		if (clazz == null)
			return (R) def;
		Method m = null;
		try {
			m = clazz.getMethod(name, types);
		} catch (NoSuchMethodException e) {
			for (Method c : clazz.getMethods())
				if (c.getName().equals(name) && Modifier.isStatic(c.getModifiers()) && accepts(c, args) && (m == null || more(c, m)))
					m = c;
		}
		if (m == null || !Modifier.isStatic(m.getModifiers()))
			return (R) def;
		try {
			m.setAccessible(true);
			return (R) m.invoke(null, args);
		} catch (InvocationTargetException e) {
			throw unwrap(e);
		} catch (IllegalAccessException e) {
			return (R) def;
		}
	}

	/**
	 * Creates an instance through the constructor of these parameter types, else through one of
	 * the same arity that takes the arguments. Null when there is none.
	 */
	@SuppressWarnings("unchecked")
	public static <R> R construct(Class<?> clazz, Class<?>[] types, Object[] args) {
		if (clazz == null || Modifier.isAbstract(clazz.getModifiers()))
			return null;
		Constructor<?> k = null;
		try {
			k = clazz.getDeclaredConstructor(types);
		} catch (NoSuchMethodException e) {
			for (Constructor<?> c : clazz.getDeclaredConstructors())
				if (accepts(c, args) && (k == null || more(c, k)))
					k = c;
		}
		if (k == null)
			return null;
		try {
			k.setAccessible(true);
			return (R) k.newInstance(args);
		} catch (InvocationTargetException e) {
			throw unwrap(e);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	private static boolean accepts(Executable e, Object[] args) {
		Class<?>[] p = e.getParameterTypes();
		if (p.length != args.length)
			return false;
		for (int i = 0; i < p.length; i++)
			if (args[i] == null ? p[i].isPrimitive() : !box(p[i]).isInstance(args[i]))
				return false;
		return true;
	}

	/** True when every parameter of a is as specific as the one of b. */
	private static boolean more(Executable a, Executable b) {
		Class<?>[] p = a.getParameterTypes(), q = b.getParameterTypes();
		for (int i = 0; i < p.length; i++)
			if (!q[i].isAssignableFrom(p[i]))
				return false;
		return true;
	}

	private static Class<?> box(Class<?> c) {
		if (!c.isPrimitive())
			return c;
		return c == int.class ? Integer.class : c == boolean.class ? Boolean.class : c == long.class ? Long.class
				: c == double.class ? Double.class : c == float.class ? Float.class : c == short.class ? Short.class
						: c == byte.class ? Byte.class : Character.class;
	}

	private static RuntimeException unwrap(InvocationTargetException e) {
		Throwable t = e.getCause();
		if (t instanceof Error)
			throw (Error) t;
		return t instanceof RuntimeException ? (RuntimeException) t : new IllegalStateException(t);
	}

	/** One element of a plugin.xml. */
	static final class Contribution implements IRegistry {
		final String point;
		final String name;
		final Map<String, String> attributes = new LinkedHashMap<>();
		final String text;
		final URL url;
		final ClassLoader loader;

		Contribution(String point, Element e, URL url, ClassLoader loader) {
			this.point = point;
			this.name = e.getTagName();
			for (int i = 0; i < e.getAttributes().getLength(); i++) {
				Node a = e.getAttributes().item(i);
				attributes.put(a.getNodeName(), a.getNodeValue());
			}
			this.text = e.getTextContent();
			this.url = url;
			this.loader = loader;
		}

		public String getPoint() {
			return point;
		}

		public String getName() {
			return name;
		}

		public String getAttribute(String name) {
			return attributes.get(name);
		}

		public Class<?> getClazz() {
			String c = attributes.get("class");
			try {
				return c != null ? Class.forName(c, false, loader) : null;
			} catch (Throwable t) {
				SystemLog.error(t);
				return null;
			}
		}
	}

	/** The colours contributed to de.brariro.toolkits.colors. */
	public static class Colors extends RegisteredObjects<Color> {

		Colors() {
			super(COLORS, false, false);
		}

		@Override
		protected Color create(IRegistry registry) {
			String rgb = registry.getAttribute("rgb");
			if (rgb == null)
				return null;
			Color c = new Color(Integer.decode(rgb.trim()) & 0xffffff);
			c.init(registry, this);
			return c;
		}

		/** The colour as a java.awt.Color, or null when the id is unknown. */
		public Object getColor(String id) {
			return get(id) != null ? new java.awt.Color(getRgbInt(id)) : null;
		}

		/**
		 * The colour as 0xrrggbb: as set in the active colour set of the attached preferences, else
		 * as registered; -1 when the id is unknown.
		 */
		public int getRgbInt(String id) {
			Color c = get(id);
			Object set = preferences != null && preferences.root instanceof ColorPreferenceHolder ? ((ColorPreferenceHolder) preferences.root).assertActiveColorSet() : null;
			if (c != null && set instanceof ICell)
				for (ICell p : ((ICell) set).getChildren())
					if (p instanceof AbstractColorPreference && id.equals(((AbstractColorPreference) p).getId()))
						return ((AbstractColorPreference) p).colorRgb;
			return c != null ? c.rgb : -1;
		}

		public IRegistryObject getObject(Object id) {
			return id != null ? get(id.toString()) : null;
		}
	}

	/** A registered colour. */
	public static class Color extends AbstractRegistryObject {
		public final int rgb;

		Color(int rgb) {
			this.rgb = rgb;
		}

		@Override
		public boolean supports(Object value, Object context) {
			return false;
		}
	}

	/** The texts contributed to de.brariro.toolkits.texts. */
	public static class Texts {
		private final Map<String, String> texts = new HashMap<>();

		/** The text of the id, read from its resource or taken from the element, or null. */
		public synchronized String getText(String id) {
			if (texts.containsKey(id))
				return texts.get(id);
			String text = null;
			for (IRegistry r : getContributions(TEXTS))
				if (id.equals(r.getAttribute("id"))) {
					Contribution c = (Contribution) r;
					String resource = c.getAttribute("resource");
					if (resource == null)
						text = c.text;
					else
						try (InputStream in = new URL(c.url, resource).openStream()) {
							text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
						} catch (Exception e) {
							SystemLog.error(e);
						}
					break;
				}
			texts.put(id, text);
			return text;
		}
	}
}
