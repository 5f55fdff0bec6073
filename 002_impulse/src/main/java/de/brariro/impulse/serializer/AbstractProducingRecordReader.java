/*
 * Reads an input stream into a new record tree and later writes samples into it. run creates a
 * root, picks the base cell from op, checks the license, then drives prepare, parse and postpare
 * before apply and copyContent. Subclasses supply parse and may call parseLazy to keep loading in
 * the background under one shared progress. Signals this reader produced carry "producer" and
 * "writer" data, and doFlush walks them to flush each writer. The changed bit mask gathers pending
 * work and is reset only after a successful flush.
 */
package de.brariro.impulse.serializer;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.cells.record.Record;
import de.brariro.impulse.cells.record.RecordSignal;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IRecordProducer;
import de.brariro.impulse.samples.ISamplesWriter;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.producer.ICellProducer;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.pattern.threading.IExecutable;
import de.brariro.toolkits.pattern.threading.INamedExecutable;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.pattern.threading.Progress;
import de.brariro.toolkits.utils.serializer.ParseException;

import java.io.InputStream;
import java.util.List;

public abstract class AbstractProducingRecordReader extends AbstractRecordReader implements IRecordProducer, IParsingRecordReader {

  /**
   * Data key on a signal holding that signal's own time, used by the per-signal flush when no
   * reader-wide time is set.
   */
  protected static final String CURRENT = "CURRENT";

  // === PROPERTY ===

  protected static PropertyModel getDefaultPropertyModel() {
    return new PropertyModel();
  }

  // === TRANSIENT ===

  protected Long current;
  /**
   * Bit mask built up by changed; a nonzero value means the next doFlush writes.
   */
  private int changed;
  /**
   * Non-null while a lazy load runs; it is read and set under the lock on this, so only one load
   * runs at a time.
   */
  private Progress loading;

  // === REFLECTOR ===

  public AbstractProducingRecordReader() {
  }

  public AbstractProducingRecordReader(ISerializerDescriptor descriptor, String id, String[][] data, IPropertyModel model, InputStream in) {
    super(descriptor, id, data, model, in);
  }

  // === SERIALIZER ===

  @Override
  public ICover run(IProgress progress, ICell base, int op) {

    ICover ret = super.run(progress, base, op);

    root = new Record();
    ret.setCell(root);

    // op 0 makes the new root the base, op 2 uses the given cell, and op 1 returns null without
    // parsing; any other op leaves this.base as it was.
    if (op == 0)
      this.base = root;
    else if (op == 2)
      this.base = base;
    else if (op == 1) {
      return null;
    }

    Object lic = isLicensed();
    // Any result other than null or FALSE passes; otherwise the cover returns with an empty root
    // and a message.
    if (lic == null || lic == Boolean.FALSE) {
      addMessage(I18n.License_NoValidLicense, 2, String.format(I18n.License_NoValidLicense_Description, getLabel()), null, new String[0]);
      return ret;
    }

    try {
      // Sets bits 1 and 4 (5 = 1|4), so the next doFlush writes even if the parse reports no
      // change.
      changed(5);

      // The inner catch lets apply and copyContent still run after a parse failure, which is
      // recorded as a message.
      try {
        // parse runs only when prepare returns true, but postpare runs either way.
        if (prepare(progress, in))
          parse(progress, in);
        postpare(progress);
      } catch (Throwable e) {
        addParseExceptionMessage(e);
      }
      apply();
      copyContent();

    } catch (Throwable e) {
      addParseExceptionMessage(e);
    } finally {
      // release producer and writer references unless loading lazily
      if (!isLazy())
        for (ICell c : this.base.getTribe(true)) {
          // With these cleared, doFlush skips the signals, because it only handles cells whose
          // producer is this reader.
          c.setData("producer", null);
          c.setData("writer", null);
        }
    }

    return ret;
  }

  protected boolean prepare(IProgress p, InputStream in) throws ParseException {
    return true;
  }

  protected void postpare(IProgress p) throws ParseException {
  }

  abstract protected void parse(IProgress p, InputStream in) throws ParseException;

  protected boolean parseLazy(IExecutable executable) {

    String label = I18n.General_Serializer_Load;
    synchronized (this) {
      // A call made while a load is already running returns false and schedules nothing.
      if (loading != null)
        return false;

      // Each progress step is passed on to the cell's element as a loading event.
      loading = new ICellProducer.ProducerProgress(label, (p, c, d) -> {
        IElement e = c.getElement();
        if (e != null)
          e.fireElementLoading(d);
      });
    }
    loading.start();

    Actives.run(new INamedExecutable() {

      @Override
      public String getLabel() {
        return label;
      }

      @Override
      public void execute(IProgress progress) {

        Utils.millies();
        try {
          executable.execute(progress);
        } catch (Throwable t) {
          addParseExceptionMessage(t);
        } finally {
          // Uses the same lock as the check above, so a new parseLazy can start only after loading
          // is reset.
          synchronized (AbstractProducingRecordReader.this) {
            loading.end();
            loading = null;
          }

          // The loaded event fires even when the executable threw.
          IElement e = cover.getElement();
          if (e != null)
            e.fireElementLoaded(0);
        }
      }

      @Override
      public int getPriority() {
        return 0;
      }
    }, loading, true);

    return true;
  }

  @Override
  public final void changed(int c, long t) {
    // Keeps the largest time: changed(1, 50) then changed(2, 30) leaves current at 50 and changed
    // at 3.
    if (current == null || t > current)
      current = t;
    changed |= c;
  }

  @Override
  public final void changed(int c) {
    changed |= c;
  }

  @Override
  public final long current() {
    return current != null ? current : 0;
  }

  private boolean flushFailed;

  @Override
  protected final void doFlush(ICellProducer.IFlushListener listener) {
    // With no bits set, no writer is touched, but super.doFlush still runs.
    if (changed != 0) {
      try {
        // A reader-wide time takes priority over any per-signal CURRENT value.
        if (current != null) {
          doFlush(current);
        } else
          doFlush();
        listener.flushed(this, cover, changed);
        // Reset only after the writers and the listener succeed, so a failed flush retries on the
        // next call with the same bits.
        changed = 0;
        flushFailed = false;
      } catch (Throwable e) {
        // a flush error is reported as a message once until a flush succeeds again
        if (!flushFailed)
          addMessage(e);
        flushFailed = true;
      }
    }
    super.doFlush(listener);
  }

  private void doFlush(long current) {
    for (ICell c : base.getTribe(false, RecordSignal.class)) {
      // Skips signals owned by other producers and those released after a non-lazy load.
      if (c.getData("producer") != this)
        continue;
      RecordSignal signal = (RecordSignal) c;
      ISamplesWriter w = (ISamplesWriter) c.getData("writer");
      if (w != null) {
        w.flush(current);
        signal.update(w);
      }
    }
  }

  private void doFlush() {
    for (ICell c : base.getTribe(false, RecordSignal.class)) {
      if (c.getData("producer") != this)
        continue;
      RecordSignal signal = (RecordSignal) c;
      ISamplesWriter w = (ISamplesWriter) c.getData("writer");
      if (w != null) {
        // A signal with a stored time is flushed up to that time; without one, the writer is
        // flushed with no time.
        Long current = (Long) signal.getData(CURRENT);
        if (current != null) {
          w.flush(current);
          signal.update(w);
        } else {
          w.flush();
          signal.update(w);
        }
      }
    }
  }

  @Override
  public ICell getBase() {
    return base;
  }

  @Override
  public IRecord.Record getRoot() {
    return (IRecord.Record) root;
  }

}
