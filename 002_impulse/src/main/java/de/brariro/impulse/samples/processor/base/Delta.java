/*
 * Computes, at each iterated point, the difference between exactly two input signals, second minus
 * first. preInit picks the result type and demands two inputs, and instatiate binds the two
 * non-null inputs, in list order, to sample pointers. execute writes one untagged number per point
 * and treats a missing side as 0.
 */
package de.brariro.impulse.samples.processor.base;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.INumberSamplesWriter;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.iterator.DefaultSamplePointerIterator;
import de.brariro.impulse.samples.iterator.SamplePointer;
import de.brariro.impulse.samples.processor.AbstractActiveProcessor;
import de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.Map;

@RegistryAnnotation(annotation = Delta.Annotation.class)
public class Delta extends AbstractActiveProcessor {

  public static class Annotation {
    public static final String id = "de.brariro.impulse.processor.delta";
    public static final String label = I18n.SamplesProcessor_Delta;
    public static final String iconId = I18n.SamplesProcessor_Delta_IconId;
    public static final String description = I18n.SamplesProcessor_Delta_Description;
    public static final String helpURL = I18n.SamplesProcessor_Delta_HelpURL;
  }

  // ------------------------------------------------------------------------
  // Constructors
  // ------------------------------------------------------------------------

  public Delta() {
  }

  public Delta(ISamplesProcessorDescriptor descriptor, String resultId, String label, String description, String iconURI, String helpURL, Map<Object, IReadableSamples> input, String[][] initialValues, int mode) {
    super(descriptor, resultId, label, description, iconURI, helpURL, input, getPropertyModel(descriptor, null), initialValues);
    init();
  }

  // ------------------------------------------------------------------------
  // Factory Implementation
  // ------------------------------------------------------------------------

  public static boolean supports(Object contributionContext, Object context) {
    int mode = contributionContext instanceof Integer ? (Integer) contributionContext : -1;
    return mode == (mode & 0x3051);
  }

  public static IPropertyModel getPropertyModel(ISamplesProcessorDescriptor descriptor, Object input) {
    return new PropertyModel();
  }
  // ------------------------------------------------------------------------
  // ASamplesProcessor Implementation
  // ------------------------------------------------------------------------

  @Override
  public void preInit() {
    int count = 0;
    // integer result unless any input is not integer
    sampleType = 2;
    for (IReadableSamples s : sourceList) {
      if (s != null) {
        count++;
        // A single input of another type switches the result to type 3; for example, types 2 and 3
        // give 3.
        if(s.getSampleType()!=2)
          sampleType = 3;
      }
    }
    // Any count other than two, including three or more inputs, reports the no-input error.
    if (count != 2)
      setError(I18n.General_NoInput);

    super.preInit();
  }

  @Override
  protected boolean instatiate(IProgress monitor) {
    targetWriter = PackedSamples.createWriter(this, false);
    if (targetWriter == null)
      return false;

    targetWriter.open(start, end > start ? end : start, rate, 0, null);

    final ISamplePointer[] readerList = new ISamplePointer[2];
    if (sourceList == null)
      return false;

    int count = 0;
    for (int i = 0; i < sourceList.size(); i++) {
      IReadableSamples contribution = sourceList.get(i);
      if (contribution != null) {
        // Null entries are skipped, so the first two non-null inputs fill slots 0 and 1 in list
        // order.
        readerList[count++] = new SamplePointer(contribution);
      }
    }
    if (readerList[0] == null || readerList[1] == null)
      return false;

    // Unlike ArrayCombine, the iterator is built from the readers alone, without the target
    // writer.
    iter = new DefaultSamplePointerIterator(readerList);
    setReference(PackedSamples.createReader(targetWriter));
    return reference != null;
  }

  @Override
  protected boolean execute(IProgress monitor) {
    ISamplePointer[] readerList = iter.pointers();
    // The result carries the first input's legend.
    targetWriter.addAll(readerList[0].getLegend());
    int flushCount = 0;
    while (iter.hasNext() && !monitor.isCanceled()) {
      long point = iter.next(targetWriter);
      IReadableSample s1 = readerList[0].compound();
      IReadableSample s2 = readerList[1].compound();
      // Points where neither input has a sample are skipped and produce no output. They also do
      // not advance flushCount.
      if (s1 == null && s2 == null)
        continue;
      // Despite its name, isSame is true when the two differ: exactly one side is present, or both
      // are present with unequal values. Both-null was excluded above, so val() is only called on
      // non-null samples.
      boolean isSame = s1 == null && s2 != null || s1 != null && s2 == null || !Utils.equals(s1.val(), s2.val());
      boolean difPos = s1 != null && s2 != null && s1.getPositionAsMultiple() != s2.getPositionAsMultiple();
      // Equal values always yield 0, whether or not their positions match. Unequal or one-sided
      // values yield s2 minus s1.
      if (!isSame && difPos) {
        ((INumberSamplesWriter) targetWriter).write(point, false, 0);
      } else if (isSame) {
        Double i2 = s2 != null ? s2.numberValue().doubleValue() : 0d;
        // A missing side counts as 0. For example, s1 = 3 and s2 = 7 give 4; s1 absent and s2 = 5
        // give 5; s1 = 5 and s2 absent give -5.
        Double i1 = s1 != null ? s1.numberValue().doubleValue() : 0d;
        ((INumberSamplesWriter) targetWriter).write(point, false, i2 - i1);
      } else
        ((INumberSamplesWriter) targetWriter).write(point, false, 0);

      if ((flushCount++) % 1000 == 0)
        flushAndSetProgress(monitor);
    }
    return true;
  }
}
