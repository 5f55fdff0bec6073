// Stand-in for the toolkits' element registries (de.brariro.toolkits.pattern.element), written from the project's callers.
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.pattern.element.adaptor.ICellAdaptor;
import de.brariro.toolkits.pattern.element.adaptor.ICellAdaptorDescriptor;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.element.producer.AbstractCellProducer;
import de.brariro.toolkits.pattern.element.producer.ICellProducer;
import de.brariro.toolkits.pattern.element.producer.ICellProducerDescriptor;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;
import de.brariro.toolkits.pattern.information.GroupedInformations;
import de.brariro.toolkits.pattern.information.IGroupedInformations;
import de.brariro.toolkits.pattern.preferences.Preferences;
import de.brariro.toolkits.pattern.registry.AbstractRegisteredDescriptors;
import de.brariro.toolkits.pattern.registry.IRegisteredObjects;
import de.brariro.toolkits.pattern.registry.IRegistry;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.pattern.registry.RegistryDescriptor;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The registries of cells, instancers, serializers, producers and adaptors, and element lookup.
 */
public class Elements {

	public static final Cells cells = new Cells();
	public static final Instancers instancers = new Instancers();
	public static final Serializers serializers = new Serializers();
	public static final Producers producers = new Producers();
	public static final Adapters adapters = new Adapters();

	/**
	 * The element itself; for a File, a URL, a URI, a uri text with a scheme ("file:/x") or
	 * bytes, a document over it; else null.
	 */
	public static IElement getElement(Object source) {
		try {
			if (source instanceof String && ((String) source).matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*"))
				source = new URI((String) source);
			if (source instanceof URL)
				source = ((URL) source).toURI();
			if (source instanceof URI)
				source = "file".equals(((URI) source).getScheme()) ? new File((URI) source) : ((URI) source).toURL();
		} catch (Exception e) {
			return null;
		}
		if (source instanceof File)
			return new CellDocument(((File) source).toURI().toString(), source);
		if (source instanceof URL)
			return new CellDocument(source.toString(), source);
		if (source instanceof byte[])
			return new CellDocument(null, source);
		return source instanceof IElement ? (IElement) source : null;
	}

	/** A document whose resource holds a cell tree in the form of {@link Preferences}. */
	static class CellDocument extends Document {

		CellDocument(String uri, Object resource) {
			super(uri, resource);
		}

		@Override
		protected ICell read(IProgress progress) throws Exception {
			try (InputStream in = getResourceStream(progress)) {
				return in != null ? Preferences.read(in) : null;
			}
		}
	}

	/** The elements of the sources that resolve. */
	public static List<IElement> getElements(Object... sources) {
		List<IElement> list = new ArrayList<>();
		for (Object s : sources) {
			IElement e = getElement(s);
			if (e != null)
				list.add(e);
		}
		return list;
	}

	public static Object getListener(IElementListener[] listeners) {
		return listeners;
	}

	/**
	 * Sends a modification to the listeners of getListener, then to the preference store (which
	 * saves it when it is inside a preference root).
	 */
	public static void fireElementModified(ElementModifierEvent event, Object listener) {
		if (listener instanceof IElementListener[])
			for (IElementListener l : (IElementListener[]) listener)
				if (l != null)
					l.elementModified(event);
		Preferences.modified(event);
	}

	/**
	 * Cell types (from @CellAnnotation: type, id or the holder's id; or the plugin.xml id) and
	 * their classes, with the holder's additional cells and instancers.
	 */
	public static class Cells {
		private Map<String, Class<?>> types;
		private final Set<Class<?>> classes = new HashSet<>();
		private final Map<String, Set<String>> children = new HashMap<>();

		private synchronized void load() {
			if (types != null)
				return;
			types = new LinkedHashMap<>();
			for (IRegistry r : Registry.getContributions(Registry.CELLS))
				add(r.getClazz(), r.getAttribute("id"));
		}

		private void add(Class<?> c, String type) {
			if (c == null || !classes.add(c))
				return;
			CellAnnotation a = c.getDeclaredAnnotation(CellAnnotation.class);
			Class<?> holder = a != null ? a.annotation() : null;
			if (type == null && a != null)
				type = !a.type().isEmpty() ? a.type() : !a.id().isEmpty() ? a.id() : (String) Registry.field(holder, "id");
			if (type == null)
				return;
			types.put(type, c);
			if (a != null) {
				for (String p : a.dynamicChildOf())
					children.computeIfAbsent(p, k -> new LinkedHashSet<>()).add(type);
				for (String k : a.dynamicChildren())
					children.computeIfAbsent(type, x -> new LinkedHashSet<>()).add(k);
			}
			Object more = Registry.field(holder, "additional");
			if (more instanceof Class[])
				for (Class<?> m : (Class<?>[]) more)
					add(m, null);
			Object inst = Registry.field(holder, "instancer");
			if (inst instanceof Class[])
				for (Class<?> i : (Class<?>[]) inst)
					instancers.add(i, null);
		}

		/** A new cell of the type, or null when the type is unknown. */
		public ICell newInstance(String type) {
			load();
			return (ICell) Registry.construct(types.get(type), new Class<?>[0], new Object[0]);
		}

		public Class<?> getClazz(String type) {
			load();
			return types.get(type);
		}

		/** The types that may be added below a cell of the type. */
		public List<String> getChildTypes(String type) {
			load();
			return new ArrayList<>(children.getOrDefault(type, Set.of()));
		}
	}

	/**
	 * Instancers by id (their holder's id, or the plugin.xml id); each get gives a new one.
	 */
	public static class Instancers {
		private final Map<String, Class<?>> map = new LinkedHashMap<>();
		private boolean loaded;

		private void add(Class<?> c, String id) {
			if (id == null)
				id = Registry.annotation(c, "id");
			if (c != null && id != null)
				map.putIfAbsent(id, c);
		}

		public IInstancer get(String id) {
			synchronized (cells) {
				cells.load();
				if (!loaded)
					for (IRegistry r : Registry.getContributions(Registry.INSTANCERS))
						add(r.getClazz(), r.getAttribute("id"));
				loaded = true;
			}
			return (IInstancer) Registry.construct(map.get(id), new Class<?>[0], new Object[0]);
		}
	}

	/** Serializers contributed as &lt;serializer class=".."/&gt;. */
	public static class Serializers extends AbstractRegisteredDescriptors<ISerializerDescriptor, ICellSerializer> {

		Serializers() {
			super(Registry.SERIALIZERS, SerializerDescriptor.class, false, false, new String[] { "serializer" });
		}

		/**
		 * A new reader of the serializer id, through its constructor (descriptor, id, name,
		 * pattern, namePattern, String[][], InputStream), else the older (id, InputStream); without a
		 * table, an id "serializer#configuration" takes the configuration's properties.
		 */
		public ICellSerializer.ICellReader newInstance(String id, String name, String pattern, String namePattern, String[][] table, InputStream in) {
			ISerializerDescriptor d = get(id);
			if (d == null)
				return null;
			String configuration = IElement.getFragment(id);
			IRegistryObject.Preference p = d.getPreferences();
			IRegistryObject.Configuration c = table == null && configuration != null && p != null ? p.getConfiguration(configuration) : null;
			ICellSerializer.ICellReader reader = reader(d, IElement.purgeFragment(id), name, pattern, namePattern, c != null ? c.getProperties() : table, in);
			if (reader instanceof AbstractCellProducer)
				((AbstractCellProducer) reader).configuration = c;
			return reader;
		}

		/**
		 * The readers (and writers) for a selector, filled into info (emptied) or a new list.
		 */
		public IGroupedInformations select(IGroupedInformations info, boolean readers, boolean enabledOnly, String none, boolean multitons, boolean writers) {
			GroupedInformations list = info instanceof GroupedInformations ? (GroupedInformations) info : new IRegisteredObjects.ContentInformation();
			list.getInformations().clear();
			list.getGroups().clear();
			fill(list, none, enabledOnly, d -> (multitons || !(d instanceof IRegistryObject.Preference)) && (readers && d.isReader() || writers && !d.isReader()));
			return list;
		}

		/**
		 * The enabled reader that claims a file best: its isApplicable(name, mime, info,
		 * IInputRequest) on the head of the file gives the highest value above 0. Null if none.
		 */
		public ISerializerDescriptor getApplicable(String name, byte[] head) {
			Object peer = Proxy.newProxyInstance(ICellSerializer.IInputRequest.class.getClassLoader(), new Class<?>[] { ICellSerializer.IInputRequest.class },
					(p, m, a) -> "text".equals(m.getName()) ? new String(head, 0, Math.max(0, Math.min(head.length, (Integer) a[0])), StandardCharsets.UTF_8)
							: "bytes".equals(m.getName()) ? Arrays.copyOf(head, Math.max(0, Math.min(head.length, (Integer) a[0])))
							: m.getReturnType() == boolean.class ? (Object) false : null);
			ISerializerDescriptor best = null;
			int max = 0;
			for (ISerializerDescriptor d : getAllEnabled())
				try {
					Object reader = d.isReader() ? d.newInstance((InputStream) null) : null;
					Method m = reader != null ? reader.getClass().getMethod("isApplicable", String.class, String.class, String.class, ICellSerializer.IInputRequest.class) : null;
					Object v = m != null ? m.invoke(reader, name, null, null, peer) : null;
					if (v instanceof Integer && (Integer) v > max) {
						max = (Integer) v;
						best = d;
					}
				} catch (Throwable t) {
					SystemLog.error(t);
				}
			return best;
		}
	}

	static ICellSerializer.ICellReader reader(ISerializerDescriptor d, String id, String name, String pattern, String namePattern, String[][] table, InputStream in) {
		Object r = d.newInstance(new Class<?>[] { ISerializerDescriptor.class, String.class, String.class, String.class, String.class, String[][].class, InputStream.class },
				new Object[] { d, id, name, pattern, namePattern, table, in });
		if (r == null && (r = d.newInstance(new Class<?>[] { String.class, InputStream.class }, new Object[] { id, in })) instanceof AbstractCellProducer && table != null)
			((AbstractCellProducer) r).setTable(table);
		return (ICellSerializer.ICellReader) r;
	}

	public static class SerializerDescriptor extends RegistryDescriptor<ICellSerializer> implements ISerializerDescriptor {

		public boolean isReader() {
			return clazz != null && ICellSerializer.ICellReader.class.isAssignableFrom(clazz);
		}

		public ICellSerializer.ICellReader newInstance(InputStream in) {
			return reader(this, getId(), getLabel(), null, null, null, in);
		}
	}

	/** Producers contributed as &lt;producer class=".."/&gt;. */
	public static class Producers extends AbstractRegisteredDescriptors<ICellProducerDescriptor, ICellProducer> {

		Producers() {
			super(Registry.PRODUCERS, ProducerDescriptor.class, false, false, new String[] { "producer" });
		}

		/**
		 * A new producer of the id, through its constructor (descriptor, id, name, String[][],
		 * List); without a table, an id "producer#configuration" takes the configuration's
		 * properties.
		 */
		public ICellProducer newInstance(String id, String name, String[][] table, List<ICell> in) {
			ICellProducerDescriptor d = get(id);
			if (d == null)
				return null;
			String configuration = IElement.getFragment(id);
			IRegistryObject.Preference p = d.getPreferences();
			IRegistryObject.Configuration c = table == null && configuration != null && p != null ? p.getConfiguration(configuration) : null;
			return d.newInstance(new Class<?>[] { ICellProducerDescriptor.class, String.class, String.class, String[][].class, List.class },
					new Object[] { d, d.getId(), name, c != null ? c.getProperties() : table, in });
		}

		public String getIconId(String id) {
			ICellProducerDescriptor d = get(id);
			return d != null ? d.getIconId() : null;
		}
	}

	public static class ProducerDescriptor extends RegistryDescriptor<ICellProducer> implements ICellProducerDescriptor {
	}

	/** Adaptors (ports) contributed as &lt;adaptor class=".."/&gt;. */
	public static class Adapters extends AbstractRegisteredDescriptors<ICellAdaptorDescriptor, ICellAdaptor> {

		Adapters() {
			super(Registry.ADAPTORS, AdaptorDescriptor.class, false, false, new String[] { "adaptor" });
		}

		/**
		 * A new adaptor of the id, through its constructor (descriptor, id, name, String[][]); an id
		 * "adaptor#configuration" takes the configuration's properties.
		 */
		public ICellAdaptor newInstance(String id, String name, String[][] properties) {
			ICellAdaptorDescriptor d = get(id);
			if (d == null)
				return null;
			String configuration = IElement.getFragment(id);
			IRegistryObject.Preference p = d.getPreferences();
			IRegistryObject.Configuration c = configuration != null && p != null ? p.getConfiguration(configuration) : null;
			return d.newInstance(new Class<?>[] { ICellAdaptorDescriptor.class, String.class, String.class, String[][].class },
					new Object[] { d, d.getId(), name, c != null ? c.getProperties() : properties });
		}
	}

	public static class AdaptorDescriptor extends RegistryDescriptor<ICellAdaptor> implements ICellAdaptorDescriptor {
	}
}
