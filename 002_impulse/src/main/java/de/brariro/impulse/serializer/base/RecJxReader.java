/*
 * Treats the input as the text of a sample expression and evaluates it, letting the expression
 * fill this reader's record. parse reads the whole stream into a string and resolves the source
 * file when the stream carries a URI. It then evaluates the parsed expression with this reader,
 * that file and a console configured from the reader's properties. Errors are logged to the
 * console and rethrown as ParseExceptions; in every case the record and the stream are closed and
 * the elapsed time is logged. getScriptContextProvider separately declares the symbols a script of
 * this kind can see.
 */
package de.brariro.impulse.serializer.base;

import de.brariro.impulse.ImpulseBase;
import de.brariro.impulse.expression.ISampleExpression;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.ISingleDomainRecordProducer;
import de.brariro.impulse.scripting.DefaultScriptContextProvider;
import de.brariro.impulse.serializer.AbstractRecordReader;
import de.brariro.impulse.serializer.AbstractSingleDomainRecordReader;
import de.brariro.impulse.serializer.IParsingRecordReader;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;
import de.brariro.toolkits.pattern.element.serializer.IUriStream;
import de.brariro.toolkits.pattern.expression.IExpression;
import de.brariro.toolkits.pattern.ide.ConfiguredConsoleStream;
import de.brariro.toolkits.pattern.ide.IConsoleStream;
import de.brariro.toolkits.pattern.ide.Ide;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.utils.serializer.ParseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

@RegistryAnnotation(annotation = RecJxReader.Annotation.class)
public class RecJxReader extends AbstractSingleDomainRecordReader {

  public RecJxReader() {
  }

  public RecJxReader(
      ISerializerDescriptor descriptor,
      String id,
      String name,
      String pattern,
      String defaultNamePattern,
      String[][] sampleFormat,
      InputStream inputStream) {
    super(descriptor, defaultNamePattern, sampleFormat, getPropertyModel(descriptor, null), inputStream);
  }

  public static boolean supports(Object type, Object object) {
    final int t = type instanceof Integer ? (Integer) type : -1;
    if (4096 == t && "serializer.configuration.default".equals(object))
      return true;
    // True only when t has no bits outside 0x2000: 0 and 0x2000 pass, while 4096 with any other
    // key, or -1 for a non-Integer type, fails because t & 0x2000 differs from t.
    return t == (t & 0x2000);
  }

  public static IPropertyModel getPropertyModel(ISerializerDescriptor descriptor, Object object) {
    return IParsingRecordReader.getPropertyModel(0).add(ConfiguredConsoleStream.getPropertyModel());
  }

  public int isApplicable(String name, String mimeType, String info, ICellSerializer.IInputRequest peer) {
    String probe = peer.text(10);
    return probe.contains("") ? 1 : -1;
  }

  @Override
  protected void parse(IProgress progress, InputStream inputStream) throws ParseException {
    IConsoleStream console = new ConfiguredConsoleStream(Ide.DEFAULT_CONSOLE,
        ConfiguredConsoleStream.logging(getProperties()));

    long started = Utils.millies();

    try {

      // Stays null unless the stream is an IUriStream with a location, so the expression may
      // receive a null file.
      File file = null;
      if (inputStream instanceof IUriStream) {
        URI uri = ((IUriStream) inputStream).getLocation();
        if (uri != null) {
          file = new File(uri);
        }
      }

      // The whole input is read into memory as one string before evaluation.
      String expression = Utils.readStringFromInputStream(inputStream, null, true);

      new ISampleExpression.Builder(
          "",
          "producer",
          "file",
          "console").parse(expression).eval(progress, this, file, console);

    } catch (Throwable e) {
      ParseException pe = null;
      String snippet = null;
      // A snippet exists only for expression errors; it is attached to whichever ParseException is
      // finally thrown.
      if (e instanceof IExpression.ExpressionException) {
        snippet = ((IExpression.ExpressionException) e).createSnippet();
      }
      if (e instanceof ParseException) {
        pe = (ParseException) e;
      } else {
        // The wrapped message appends the cause's message; for example, message "bad token" with
        // cause "end of input" gives "bad token -- end of input".
        pe = new ParseException(e.getMessage() + (e.getCause() != null ? " -- " + e.getCause().getMessage() : ""), e);
      }
      pe.snippet = snippet;
      console.error(pe);
      throw pe;
    } finally {

      // Runs on success and failure alike, so the record is closed even after a failed evaluation.
      close(current() + 1);
      try {
        inputStream.close();
        // Logged only when closing the stream succeeds, since an IOException skips this line.
        console.info("Record close at position ", current());
      } catch (IOException e) {
        // IGNORE
      }
      console.major("Parsing completed in ", Utils.millies() - started, "");
    }
  }

  public static IScriptContextProvider getScriptContextProvider(String script, String language) {
    return new IScriptContextProvider() {

      @Override
      public void provideToScriptContext(IScriptContextProvider.IScriptContextInterface isci) {
        DefaultScriptContextProvider.provideDefaultScriptContext(isci, true, true, false, false, true, true, false);

        isci.addSymbol("this", ISingleDomainRecordProducer.class);
        isci.addSymbol("file", File.class);
        // The loop runs once and adds a single String symbol named 0.
        for (int i = 0; i <= 0; i++)
          isci.addSymbol("" + i, String.class);

        isci.setScript(script, language);
        isci.setLoader(ImpulseBase.getClassLoader());
      }
    };
  }

  public static class Annotation extends AbstractRecordReader.Annotation {

    public static final String id = "de.brariro.impulse.reader.recjx";
    public static final String label = I18n.Serializer_RecJxReader;
    public static final String description = I18n.Serializer_RecJxReader_Description;
    public static final String helpURL = I18n.Serializer_RecJxReader_HelpURL;
    public static final String defaultNamePattern = "\\.recJX$,\\.recJx$";
    public static final String formatType = "";
    public static final String certificate = "";

  }

}
