package de.brariro.impulse.extension.spice.matlab;

import de.brariro.impulse.serializer.AbstractSingleDomainRecordReader;
import de.brariro.impulse.serializer.ParseException;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.io.InputStream;

/**
 * Reader for files ending in ".mat" whose content starts with "matlab"; parse reads nothing, so no
 * record is produced.
 */
public class MatReader extends AbstractSingleDomainRecordReader {
	
	public MatReader() {
		super();
	}
	
	public MatReader(String id, InputStream stream) {
		super(id, stream);
	}

	@Override
	protected int isApplicable(String fileName, String contentType) {
		// A null name is not rejected. The extension check ignores case.
		if (fileName != null && !fileName.toLowerCase().endsWith(".mat"))
			return -1;

		return 0x20;
	}

	@Override
	protected int isApplicable(byte[] start) {
		// Only a case-insensitive "matlab" prefix is checked.
		if (!new String(start).toLowerCase().startsWith("matlab"))
			return -1;

		return 0;
	}

	@Override
	protected void parse(IProgress monitor, InputStream stream)	throws ParseException {



	}



}
