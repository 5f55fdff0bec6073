/*
 * Parses XML input with SAX and passes each event to overridable no-op hooks, so a subclass
 * handles only the events it needs. The hooks throw no SAXException, so subclass code needs no SAX
 * signatures. Any failure, cancel included, reaches the caller as a ParseException.
 */
package de.brariro.impulse.serializer;

import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.utils.serializer.ParseException;

import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The older base of readers of XML: parse runs a SAX parser (not namespace-aware, so qName is the
 * prefixed name) over the input and hands its events to the handler methods of the subclass.
 */
public abstract class AbstractXmlRecordReader extends AbstractSingleDomainRecordReader {

	public AbstractXmlRecordReader() {
	}

	public AbstractXmlRecordReader(String id, InputStream in) {
		super(id, in);
	}

	@Override
	protected void parse(IProgress progress, InputStream in) throws ParseException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// These settings keep the parser from loading external entities or an external DTD
			// named in the input.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.newSAXParser().parse(in, new DefaultHandler() {

				@Override
				public void startDocument() {
					AbstractXmlRecordReader.this.startDocument();
				}

				@Override
				public void endDocument() {
					AbstractXmlRecordReader.this.endDocument();
				}

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
					// Cancellation is checked only when an element starts. The thrown SAXException
					// ends the parse and becomes a ParseException at position 0.
					if (progress != null && progress.isCanceled())
						throw new SAXException("Canceled");
					AbstractXmlRecordReader.this.startElement(uri, localName, qName, attributes);
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					AbstractXmlRecordReader.this.endElement(uri, localName, qName);
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					AbstractXmlRecordReader.this.characters(ch, start, length);
				}
			});
		} catch (SAXParseException e) {
			// A SAX parse error keeps the line the parser reports.
			throw new ParseException(e.getLineNumber(), e.getMessage(), e);
		} catch (Exception e) {
			throw new ParseException(0, e.getMessage(), e);
		}
	}

	public void startDocument() {
	}

	public void endDocument() {
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
	}

	public void endElement(String uri, String localName, String qName) {
	}

	/**
	 * SAX may deliver one run of text in several calls, so a subclass must join the pieces itself.
	 */
	public void characters(char[] ch, int start, int length) {
	}
}
