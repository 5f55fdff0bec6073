/*
 * Base for stream adapters whose reader comes from the serializer registry under the id held in
 * serializer. Validation and reader creation both look that id up and accept it only when its
 * descriptor is a reader.
 */
package de.brariro.impulse.samples.adaptors.old;

import de.brariro.impulse.ImpulseBase;
import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;

import java.io.Closeable;
import java.io.InputStream;

abstract public class AbstractStreamSerializerAdapter extends AbstractSyncableAdapter {

	public String serializer;

	/**
	 * Configuration like separator characters may be set here.
	 */
	public String configuration;

	public AbstractStreamSerializerAdapter() {

	}

	@Override
	public boolean validate(ICell context) {
		// A null or unregistered id gives a null descriptor and fails validation.
		ISerializerDescriptor d = Elements.serializers.get(serializer);
		if (d != null && d.isReader())
			return true;
		// Prints the adapter name and the missing-reader message to the default console before
		// rejecting.
		ImpulseBase.defaultConsoleStream().println(new Object[] { new String(getName()) + ": " + I18n.Adapter_NoReaderSelected });
		return false;
	}

	@Override
	public ICellSerializer.ICellReader newReader(Closeable cb) {
		ISerializerDescriptor d = Elements.serializers.get(serializer);
		// A provider is first unwrapped to its input stream; anything that is still not an
		// InputStream, or has no reader descriptor, yields null.
		if (cb instanceof IClosableInputStreamProvider)
			cb = ((IClosableInputStreamProvider) cb).getInputStream();
		if (cb instanceof InputStream && d != null && d.isReader())
			return d.newInstance((InputStream) cb);

		return null;
	}

	public int getNature() {
		ISerializerDescriptor d = Elements.serializers.get(serializer);
		return 0;
	}

	@Override
	public String getConfiguration() {
		return configuration;
	}

}
