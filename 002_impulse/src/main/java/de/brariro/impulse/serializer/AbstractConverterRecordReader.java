package de.brariro.impulse.serializer;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.serializer.ICellReader;
import de.brariro.toolkits.pattern.element.serializer.IUriStream;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.utils.serializer.ParseException;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The older base of readers that run an external converter: the property "command" with %f
 * replaced by the input file (a temporary copy when the input is no file) is run, the program
 * taken from the folder "path" if set, and its output is read into this record by the reader
 * that createReader gives.
 */
public abstract class AbstractConverterRecordReader extends AbstractSingleDomainRecordReader {

	public AbstractConverterRecordReader() {
	}

	public AbstractConverterRecordReader(String id, InputStream in) {
		super(id, in);
	}

	protected abstract ICellReader createReader();

	protected abstract ICellReader createReader(String id, InputStream in);

	@Override
	protected void parse(IProgress progress, InputStream in) throws ParseException {
		File temp = null;
		try {
			URI uri = in instanceof IUriStream ? ((IUriStream) in).getLocation() : null;
			File file = uri != null && "file".equals(uri.getScheme()) ? new File(uri) : null;
			if (file == null) {
				file = temp = File.createTempFile("convert", null);
				Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			List<String> command = new ArrayList<>();
			for (String s : getProperty("command").trim().split("\\s+"))
				command.add(s.replace("%f", file.getPath()));
			String path = getProperty("path");
			if (!Utils.isEmpty(path))
				command.set(0, new File(path, command.get(0)).getPath());
			Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			try (InputStream out = process.getInputStream()) {
				createReader(id, out).run(progress, base, 2);
			}
			int exit = process.waitFor();
			if (exit != 0)
				throw new ParseException(0, "Converter " + command.get(0) + " ended with " + exit);
		} catch (ParseException e) {
			throw e;
		} catch (Exception e) {
			throw new ParseException(0, e.getMessage(), e);
		} finally {
			if (temp != null)
				temp.delete();
		}
	}
}
