/*
 * Parses a stream of log4j XML events into a record of log signals. parse wraps the input in a
 * synthetic root element and passes it to the base XML reader, which drives the SAX callbacks
 * below. Each event element selects or creates a LogWriter for its logger and thread, then starts
 * an entry at a time relative to the first event. Nested elements add named values, and the end of
 * the event finishes the entry. The fields delta, currentTime, currentLog, text and changed carry
 * state between callbacks, so the callbacks must arrive in document order.
 */
package de.brariro.impulse.extension.log.log4j.old;

import de.brariro.impulse.cells.record.IRecord.Signal;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.IStructSamplesWriter;
import de.brariro.impulse.usecase.logging.LogWriter;
import de.brariro.impulse.serializer.AbstractXmlRecordReader;
import de.brariro.toolkits.utils.serializer.ParseException;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class Log4jXml12Reader extends AbstractXmlRecordReader {

       private static final String ELEMENT_EVENT       = "log4j:event";
       private static final String ATTRIBUTE_LOGGER    = "logger";
       private static final String ATTRIBUTE_TIMESTAMP = "timestamp";
       private static final String ATTRIBUTE_LEVEL     = "level";
       private static final String ATTRIBUTE_THREAD    = "thread";

       private static final String ELEMENT_MESSAGE = "log4j:message";
       private static final String ELEMENT_NDC     = "log4j:NDC";

       private static final String ELEMENT_THROWABLE = "log4j:throwable";

       private static final String ELEMENT_LOCATION_INFO = "log4j:locationInfo";
       private static final String ATTRIBUTE_CLASS       = "class";
       private static final String ATTRIBUTE_METHOD      = "method";
       private static final String ATTRIBUTE_FILE        = "file";
       private static final String ATTRIBUTE_LINE        = "line";

       private static final String ELEMENT_PROPERTIES = "log4j:properties";
       private static final String ELEMENT_DATA       = "log4j:data";
       private static final String ATTRIBUTE_NAME     = "name";
       private static final String ATTRIBUTE_VALUE    = "value";

       /**
        * Timestamp of the first event, used as time zero; Long.MIN_VALUE means that no event has
        * been seen yet.
        */
       private long                delta       = Long.MIN_VALUE;
       private long                currentTime;
       private LogWriter           currentLog;
       /**
        * Collects character data for the message, NDC or throwable element that is open; it is
        * null until the first such element starts.
        */
       private StringBuilder       text;
       /**
        * Change level reported by hasChanged: set to 4 when a new log signal writer is created,
        * raised to at least 3 when an event ends, and reset to 0 by flush.
        */
       private int                 changed;
       /**
        * Writers keyed by logger + "_" + thread, so each logger and thread pair writes to exactly
        * one signal.
        */
       private Map<String, LogWriter> logWriters = new HashMap<String, LogWriter>();

       public Log4jXml12Reader() {
       }

       public Log4jXml12Reader(String id, InputStream in) {
              super(id, in);
       }

       public static IPropertyModel getPropertyModel()
       {
              return AbstractXmlRecordReader.getDefaultPropertyModel();
       }

       protected int isApplicable(String name, String contentType) {
              // Returns 16 for every name and content type; only the buffer overload below looks
              // at the content.
              return 16;
       }

       protected int isApplicable(byte[] buffer) {
              // A sample matches if the event tag appears anywhere in it, decoded with the
              // platform default charset; the result is 0 on a match and -1 otherwise.
              return (new String(buffer).contains(ELEMENT_EVENT)) ? 0 : -1;
       }

       /**
        * log4j writes events as sibling fragments without one enclosing element, which an XML
        * parser rejects; the dummy tags are streamed around the input without reading it all
        * first.
        */
       @Override
       protected void parse(IProgress progress, InputStream in) throws ParseException {
              // wrap the event fragments into a single root element
              super.parse(progress, new SequenceInputStream(Collections.enumeration(Arrays.asList(new InputStream[] { new ByteArrayInputStream("<dummy>".getBytes()), in, new ByteArrayInputStream("</dummy>".getBytes()) })))); //$NON-NLS-1$ //$NON-NLS-2$
       }

       public boolean supportsStreaming() {
              return true;
       }

       /**
        * Clears the change level before flushing, so hasChanged afterwards reports only changes
        * made after this flush; data is flushed up to the latest event time.
        */
       @Override
       public synchronized ICover flush() {
              changed = 0;
              return super.doFlush(currentTime);
       }

       public int hasChanged() {
              return changed;
       }

       // ----------------------------------------------------------------------
       // Default handler methods
       // ----------------------------------------------------------------------

       @Override
       public void startDocument() {
              initRecord("uKos Log", TimeBase.us); //$NON-NLS-1$
       }

       @Override
       public void endDocument() {
              // Closes the record at the relative time of the last event that was parsed.
              close(currentTime);
       }

       /**
        * Returns the cached writer if one exists. Otherwise it walks the dotted logger name: every
        * segment but the last becomes a nested scope, reused if it is already there, and the last
        * segment plus the thread becomes the signal. Example: logger "a.b.Foo" with thread "main"
        * gives scopes a and b, and a signal named "Foo (main)".
        */
       private LogWriter getLog(String logger, String thread) {
              String id = logger + "_" + thread;
              LogWriter log = logWriters.get(id);
              if (log != null) return log;

              String path[] = logger.split("\\."); //$NON-NLS-1$

              ICell cell, base = this.base;
              for(int n = 0; n < path.length - 1; n++) {
                     String p = path[n];
                     // Each run of slashes or backslashes becomes a single "_" so that a segment
                     // cannot contain path separators.
                     p = p.replaceAll("[\\\\\\/]+", "_"); //$NON-NLS-1$ //$NON-NLS-2$
                     if ((cell = base.getChildByName(p)) == null) cell = addScope(base, p);
                     base = cell;
              }

              // A logger of "." splits into an empty array, which gives the signal name "unamed
              // (main)" for thread main.
              String name = (path.length > 0 ? path[path.length - 1] : "unamed"); //$NON-NLS-1$
              name += " (" + thread + ")"; //$NON-NLS-1$ //$NON-NLS-2$
              name = name.replaceAll("[\\\\\\/]+", "_"); //$NON-NLS-1$ //$NON-NLS-2$

              // An existing child with the same name is reused, so a logger and thread pair seen
              // in an earlier parse keeps writing to its old signal.
              if ((cell = base.getChildByName(name)) == null) cell = addSignal(base, name, null, "log", 7, -1, ISamples.FORMAT_DEFAULT);
              if (cell instanceof Signal) {
                     IStructSamplesWriter writer = (IStructSamplesWriter) getWriter((Signal) cell);
                     log = new LogWriter(writer);
                     logWriters.put(id, log);
                     // The writer is opened at the time of the event that first needs it.
                     writer.open(currentTime);
              }
              changed = 4;
              return log;
       }

       @Override
       public void startElement(String uri, String localName, String qName, Attributes attributes) {
              if (ELEMENT_EVENT.equals(qName)) {
                     String logger = attributes.getValue(ATTRIBUTE_LOGGER);
                     // A missing or unparsable timestamp falls back to 0 through the default
                     // argument of parseLong.
                     long timestamp = Utils.parseLong(attributes.getValue(ATTRIBUTE_TIMESTAMP), 0);
                     String level = attributes.getValue(ATTRIBUTE_LEVEL);
                     String thread = attributes.getValue(ATTRIBUTE_THREAD);
                     // The first event fixes the origin. Example: timestamps 1000 and 1250 give
                     // times 0 and 250.
                     if (delta == Long.MIN_VALUE) delta = timestamp;
                     currentTime = timestamp - delta;
                     currentLog = getLog(logger, thread);
                     currentLog.start(currentTime);
                     if (!Utils.isEmpty(level)) {
                            currentLog.setValue("Level", level);
                            // Only the level "error", compared ignoring case, sets tag 2; every
                            // other level is stored only as a value.
                            if ("error".equalsIgnoreCase(level)) currentLog.setTag(2);
                     }
              } else if (ELEMENT_MESSAGE.equals(qName)) {
                     // A fresh builder for each text element keeps its value from taking in text
                     // from an earlier element.
                     text = new StringBuilder();
              } else if (ELEMENT_NDC.equals(qName)) {
                     text = new StringBuilder();
              } else if (ELEMENT_THROWABLE.equals(qName)) {
                     text = new StringBuilder();
              } else if (ELEMENT_LOCATION_INFO.equals(qName)) {
                     String clazz = attributes.getValue(ATTRIBUTE_CLASS);
                     String method = attributes.getValue(ATTRIBUTE_METHOD);
                     String file = attributes.getValue(ATTRIBUTE_FILE);
                     // The line number is parsed to a long and written back as a string, so a
                     // missing or unparsable line is stored as "0".
                     long line = Utils.parseLong(attributes.getValue(ATTRIBUTE_LINE), 0);
                     currentLog.setValue("Class", clazz); //$NON-NLS-1$
                     currentLog.setValue("Method", method); //$NON-NLS-1$
                     currentLog.setValue("File", file); //$NON-NLS-1$
                     currentLog.setValue("Line", String.valueOf(line)); //$NON-NLS-1$
              } else if (ELEMENT_DATA.equals(qName)) {
                     // Each data element inside the properties element adds its name and value
                     // pair directly to the current entry.
                     String name = attributes.getValue(ATTRIBUTE_NAME);
                     String value = attributes.getValue(ATTRIBUTE_VALUE);
                     currentLog.setValue(name, value);
              }
       }

       @Override
       public void endElement(String uri, String localName, String qName) {
              // Ends of elements outside an event are ignored, because no entry is open then.
              if (currentLog != null) {
                     if (ELEMENT_EVENT.equals(qName)) {
                            currentLog.finish();
                            currentLog = null;
                            // Raising to 3 instead of assigning keeps the higher level 4 that
                            // getLog set for a newly created signal.
                            changed = changed > 3 ? changed : 3;
                     } else if (ELEMENT_MESSAGE.equals(qName)) {
                            if (text != null) {
                                   currentLog.setValue("Message", text.toString()); //$NON-NLS-1$
                            }
                     } else if (ELEMENT_NDC.equals(qName)) {
                            if (text != null) {
                                   currentLog.setValue("NDC", text.toString()); //$NON-NLS-1$
                            }
                     } else if (ELEMENT_THROWABLE.equals(qName)) {
                            if (text != null) {
                                   currentLog.setValue("Throwable", text.toString()); //$NON-NLS-1$
                            }
                     }
              }
       }

       @Override
       public void characters(char[] ch, int start, int length) {
              // Character data is appended only after some text element has created a builder; the
              // value is read out when that element ends.
              if (text != null) {
                     text.append(ch, start, length);
              }
       }
}
