package de.brariro.impulse.samples.processor.base;

import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.processor.AbstractActiveProcessor;
import de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.Map;

/**
 * The Class NoneProcessor.
 */
public class NoneProcessor extends AbstractActiveProcessor {

	/**
	 * Instantiates a new NONE processor.
	 */
	public NoneProcessor() {
		super();
	}

	/**
	 * The Constant UNKNOWN_PRODUCER.
	 */
	public static final int UNKNOWN_PRODUCER = 1;

	/**
	 * The Constant LICENSE_LOCK.
	 */
	public static final int LICENSE_LOCK = 2;

	/**
	 * The type.
	 */
	private int type;

	/**
	 * Instantiates a new NONE processor.
	 * 
	 * @param descriptor
	 *            the descriptor
	 * @param sourceId
	 *            the source id
	 * @param name
	 *            the name
	 * @param iconId
	 *            the icon id
	 * @param description
	 *            the description
	 * @param helpURL
	 *            the help url
	 * @param readables
	 *            the readables
	 * @param cols
	 *            the cols
	 * @param type
	 *            the type
	 */
	public NoneProcessor(ISamplesProcessorDescriptor descriptor, String sourceId, String name, String iconId, String description, String helpURL, Map<Object, IReadableSamples> readables, String[][] cols,
			int type) {
		// No property model is passed for this processor.
		super(descriptor, sourceId, name, iconId, description, helpURL, readables, null, cols);
		// Assigned before init(), so getType() already returns this value while initialisation
		// runs.
		this.type = type;
		init();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.brariro.impulse.samples.processor.AbstractActiveProcessor#preInit()
	 */
	@Override
	public void preInit() {
		// Runs on every pre-initialisation, before the base class pre-initialises.
		this.setError("");
		super.preInit();
	}

	@Override
	protected boolean instatiate(IProgress progress) {
		// Instantiation succeeds only when a reference is present.
		return reference != null;
	}

	@Override
	protected boolean execute(IProgress progress) {
		// Writes nothing and always reports success.
		return true;
	}

	/**
	 * Returns 0 for an instance made with the no-argument constructor.
	 */
	public int getType() {
		return type;
	}

}
