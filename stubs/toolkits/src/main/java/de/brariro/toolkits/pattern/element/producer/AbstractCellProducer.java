// Stand-in for the toolkits' cell producer base (de.brariro.toolkits.pattern.element.producer), written from the project's callers.
package de.brariro.toolkits.pattern.element.producer;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.Cover;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.pattern.threading.IProgress;

/**
 * The base of producers: run starts a cover for the base cell; subclasses set root and base,
 * produce, and keep their written content up to date in doFlush. Properties are read from the
 * value table through the property model; a run for an applicant takes the values it holds.
 */
public abstract class AbstractCellProducer implements ICellProducer {

	protected IRegistryDescriptor<?> descriptor;
	protected String id;
	protected String name;
	protected String[][] table;
	/** The configuration named by the id the producer was made for ("id#configuration"), or null. */
	public IRegistryObject.Configuration configuration;
	protected IPropertyModel properties;

	protected ICell base;
	protected ICell root;
	protected ICover cover;
	protected IProgress progress;
	private long lastFlush;

	public AbstractCellProducer() {
	}

	public AbstractCellProducer(IRegistryDescriptor<?> descriptor, String id, String name, String[][] table, IPropertyModel properties) {
		this.descriptor = descriptor;
		this.id = id;
		this.name = name;
		this.table = table;
		this.properties = properties;
		if (properties != null)
			properties.setTotal(table);
	}

	/** Takes the values of the table: for a producer made in the older form, which has none. */
	public void setTable(String[][] table) {
		this.table = table;
		if (properties != null)
			properties.setTotal(table);
	}

	/**
	 * Starts a run on the base cell: a new cover for the element holding it. Messages go to the
	 * base (or the root while there is no base).
	 */
	@Override
	public ICover run(IProgress progress, ICell base, int mode) {
		this.progress = progress;
		this.base = base;
		// An applicant (an active record cell) sets the values it holds, those the producer does not declare too.
		String[][] own = base instanceof IRegistryObject.Applicant && properties != null ? base.getValue("properties", String[][].class) : null;
		for (int i = 0; own != null && i < own.length; i++)
			if (own[i] != null && own[i].length > 1 && !Utils.isEmpty(own[i][0]))
				properties.setVal(own[i][0], own[i][1]);
		IElement element = base != null ? base.getDocumentContainer() : null;
		cover = new Cover(descriptor != null ? descriptor.getId() : id, element != null ? element : base);
		return cover;
	}

	public ICell getBase() {
		return base;
	}

	public ICell getRoot() {
		return root;
	}

	public String getLabel() {
		String label = descriptor != null ? descriptor.getLabel() : null;
		return label != null ? label : name;
	}

	/** Lazy producers keep writing after run returned. */
	public boolean isLazy() {
		return false;
	}

	/** Takes over what was produced: flushes all written content. */
	protected void apply() {
		doFlush((producer, cover, changed) -> {
		});
	}

	/** Flushes written content and tells the listener; nothing to flush here. */
	protected void doFlush(IFlushListener listener) {
	}

	/**
	 * Flushes (to the progress if it listens to flushes) and sets the progress, at most every
	 * 200 ms.
	 */
	protected void flushAndSetProgress(IProgress progress, double done, boolean settled) {
		long now = Utils.millies();
		if (lastFlush == 0 || lastFlush + 200 < now) {
			if (progress instanceof IFlushListener)
				doFlush((IFlushListener) progress);
			if (progress != null)
				progress.done(done, settled);
			lastFlush = now;
		}
	}

	public String getProperty(String name) {
		if (properties != null)
			return properties.getVal(name);
		if (table != null)
			for (String[] row : table)
				if (row != null && row.length > 1 && name.equals(row[0]))
					return row[1];
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T> T getTypedProperty(String name, Class<T> type) {
		return properties != null ? properties.getTyped(name, type) : (T) Cell.convert(getProperty(name), type);
	}

	protected void addMessage(Throwable t) {
		addMessage(t.getClass().getSimpleName(), 4, t.getMessage(), t);
	}

	/** Adds a message first among the children of the base (or root). */
	protected void addMessage(String label, int severity, String description, Throwable t, String... info) {
		ICell target = base != null ? base : root;
		if (target == null) {
			SystemLog.error(label, description);
			return;
		}
		String[] all = new String[info.length + 2];
		all[0] = "description";
		all[1] = description;
		System.arraycopy(info, 0, all, 2, info.length);
		target.insertChild(new CellProducerMessage(label, severity, t, all), 0);
	}
}
