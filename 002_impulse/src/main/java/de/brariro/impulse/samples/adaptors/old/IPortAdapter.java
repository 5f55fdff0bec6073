package de.brariro.impulse.samples.adaptors.old;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.io.Closeable;

/**
 * Basic interface for port adapter.
 */
public interface IPortAdapter extends IPortProviderFactory, ICell {

	/**
	 * may prepare the adapter if necessary to call {@link #getInput(IProgress)}
	 * or {@link #newReader(Closeable)}.
	 */
	public boolean validate(ICell context);
	
	/**
	 * Creates and returns the input, which may access a file or resource,
	 * open a URL, but of course also create different streams like network streams.
	 */
	public Closeable getInput(IProgress monitor);

	/**
	 * Gives an chance to create a dedicated reader for the input.
	 */
	public ICellSerializer.ICellReader newReader(Closeable input);

	/**
	 * Returns if the adapter will read or write.
	 */
	public int getNature();

}
