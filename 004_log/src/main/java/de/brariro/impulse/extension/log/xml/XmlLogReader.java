package de.brariro.impulse.extension.log.xml;

import de.brariro.impulse.extension.log.abstrac.AbstractLogConfiguration;
import de.brariro.impulse.extension.log.abstrac.AbstractLogOption;
import de.brariro.impulse.extension.log.abstrac.AbstractLogReader;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.utils.serializer.ParseException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads XML logs: the records are the elements below the root (or, for options that name their
 * element, the elements of that name); the first option that takes a record applies to it, the
 * attributes ("@name") and the texts of the child elements of the record being the sources.
 * With fragments allowed, the input is read as the content of a root element.
 */
public class XmlLogReader extends AbstractLogReader {

	public XmlLogReader() {
	}

	public XmlLogReader(String id, InputStream in) {
		super(id, in);
	}

	static Charset charset(String name) {
		return Utils.isEmpty(name) ? StandardCharsets.UTF_8 : Charset.forName(name);
	}

	/** A reader of the input, within a root element if fragments are allowed. */
	static XMLStreamReader xml(Reader reader, boolean fragment) throws XMLStreamException {
		XMLInputFactory factory = XMLInputFactory.newFactory();
		factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, false);
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		if (fragment)
			reader = new SequenceReader(new StringReader("<fragments>"), reader, new StringReader("</fragments>"));
		return factory.createXMLStreamReader(reader);
	}

	/** The option takes an element of the name at the depth (1 below the root). */
	static boolean takes(XmlLogOption option, String name, int depth) {
		return Utils.isEmpty(option.element) ? depth == 1 : option.element.equals(name);
	}

	/** The option takes the first record of the head. */
	@Override
	protected boolean optionMatches(AbstractLogConfiguration config, AbstractLogOption op, byte[] data, int n, String charset) {
		try {
			XMLStreamReader xml = xml(new InputStreamReader(new ByteArrayInputStream(data, 0, n), charset(config.charSet != null ? config.charSet : charset)),
					((XmlLogConfiguration) config).xmlFragment);
			for (int depth = -1; xml.hasNext();) {
				int event = xml.next();
				if (event == XMLStreamConstants.START_ELEMENT && takes((XmlLogOption) op, xml.getLocalName(), ++depth))
					return true;
				if (event == XMLStreamConstants.END_ELEMENT)
					depth--;
			}
		} catch (XMLStreamException | RuntimeException e) {
		}
		return false;
	}

	/** The configuration the reader was made for, else the one detected from the head of the input. */
	@Override
	protected void selectConfiguration(BufferedInputStream in) throws ParseException {
		this.in = in;
		logConfiguration = (AbstractLogConfiguration) (getConfiguration() instanceof XmlLogConfiguration ? getConfiguration() : defaultConfiguration());
	}

	@Override
	protected AbstractOptionParser createOptionParser(AbstractLogOption option) throws ParseException {
		return new XmlParser((XmlLogOption) option);
	}

	@Override
	protected void parseLogs(IProgress observer, InputStream in) throws ParseException, IOException {
		LogMessage message = new LogMessage();
		try {
			XMLStreamReader xml = xml(new InputStreamReader(in, charset(logConfiguration.charSet)), ((XmlLogConfiguration) logConfiguration).xmlFragment);
			Map<String, String> record = null;
			String child = null;
			XmlParser taking = null;
			int depth = -1, start = 0;
			while (xml.hasNext() && (observer == null || !observer.isCanceled())) {
				int event = xml.next();
				if (event == XMLStreamConstants.START_ELEMENT) {
					depth++;
					if (record == null) {
						for (AbstractOptionParser p : parser)
							if (takes(((XmlParser) p).option, xml.getLocalName(), depth)) {
								taking = (XmlParser) p;
								break;
							}
						if (taking != null) {
							record = new HashMap<>();
							start = depth;
							lineNo = xml.getLocation().getLineNumber();
							line = "<" + xml.getLocalName() + ">";
							for (int a = 0; a < xml.getAttributeCount(); a++)
								record.put("@" + xml.getAttributeLocalName(a), xml.getAttributeValue(a));
						}
					} else if (depth == start + 1)
						child = xml.getLocalName();
				} else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
					if (child != null)
						record.merge(child, xml.getText(), String::concat);
				} else if (event == XMLStreamConstants.END_ELEMENT) {
					if (record != null && depth == start) {
						Map<String, String> values = record;
						String[] sources = taking.sources;
						taking.apply(message, i -> i >= 1 && i <= sources.length ? values.get(sources[i - 1]) : null);
						record = null;
						taking = null;
					} else if (depth == start + 1)
						child = null;
					depth--;
				}
			}
		} catch (XMLStreamException e) {
			throw new ParseException(e.getLocation() != null ? e.getLocation().getLineNumber() : lineNo, e.getMessage(), e);
		}
		if (!message.isEmpty())
			write(message);
	}

	class XmlParser extends AbstractOptionParser {

		final XmlLogOption option;
		final String[] sources;

		XmlParser(XmlLogOption option) throws ParseException {
			super(option);
			this.option = option;
			this.sources = option.sources();
		}
	}

	/** The readers one after the other. */
	static class SequenceReader extends Reader {

		final List<Reader> readers;

		SequenceReader(Reader... readers) {
			this.readers = new ArrayList<>(List.of(readers));
		}

		@Override
		public int read(char[] b, int off, int len) throws IOException {
			while (!readers.isEmpty()) {
				int n = readers.get(0).read(b, off, len);
				if (n >= 0)
					return n;
				readers.remove(0).close();
			}
			return -1;
		}

		@Override
		public void close() throws IOException {
			for (Reader r : readers)
				r.close();
		}
	}
}
