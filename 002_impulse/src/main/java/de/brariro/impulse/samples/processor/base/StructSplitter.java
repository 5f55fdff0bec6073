/*
 * Splits a structured source into one slave output for each top-level member whose path passes the
 * include and exclude filters, up to the max limit. Slave outputs are created in postInit and
 * again on updateInit. Each registers itself in memberMap by member id, so members are never added
 * twice. execute walks the shared iterator, reads the compound sample of the first pointer, and
 * writes each member's value, or a none sample, to that member's writer.
 */
package de.brariro.impulse.samples.processor.base;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IHierarchicalSamples;
import de.brariro.impulse.samples.IMemberDescriptor;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.ISamplesWriter;
import de.brariro.impulse.samples.processor.AbstractMasterSamplesProcessor;
import de.brariro.impulse.samples.processor.AbstractSplitter;
import de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.filter.FilterExpression;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RegistryAnnotation(annotation = StructSplitter.Annotation.class)
public class StructSplitter extends AbstractSplitter {
  public static class Annotation {
    public static final String id = "de.brariro.impulse.processor.structSplitter";
    public static final String label = I18n.SamplesProcessor_StructSplitter;
    public static final String iconId = I18n.SamplesProcessor_StructSplitter_IconId;
    public static final String description = I18n.SamplesProcessor_StructSplitter_Description;
    public static final String helpURL = I18n.SamplesProcessor_StructSplitter_HelpURL;
  }

  private List<FilterExpression>                 exclude;
  private List<FilterExpression>                 include;
  private Map<Integer, MemberExtractSlaveProduction> memberMap;

  /**
   * Resolves the output that a new member production hangs under: the production registered for
   * the descriptor's parent id, or this splitter when none is.
   */
  private IHierarchicalSamples parent(IMemberDescriptor descriptor) {
    MemberExtractSlaveProduction p = memberMap.get(descriptor.getParentNId());
    return p != null ? p : this;
  }

  public StructSplitter() {
  }

  public StructSplitter(ISamplesProcessorDescriptor descriptor, String name, String extension, String id, String uid, String comment, Map<Object, IReadableSamples> sources,
                        String[][] extensions, int flags) {
    super(descriptor, name, extension, id, uid, comment, sources, getPropertyModel(descriptor, null), extensions);
    init();
  }

  /**
   * True only if every set bit of the integer is inside the mask; a non-Integer becomes -1 and so
   * always fails.
   */
  public static boolean supports(Object w, Object w2) {
    int i =w instanceof Integer?((Integer)w).intValue():-1;
    return  i== (i & 0x3042);
  }

  public static IPropertyModel getPropertyModel(ISamplesProcessorDescriptor descriptor, Object type) {
    return new PropertyModel().
        add("exclude", "", null, null, new String[] {I18n.General_Exclude, null, null}).
        add("include", "", null, null, new String[] {I18n.General_Include, null, null}).
        add((PropertyModel) AbstractSplitter.getPropertyModel(descriptor, null));
  }


  @Override
  protected void preInit() {
    // Filters are parsed in preInit, before the superclass preInit, so they are ready when
    // postInit and updateInit build outputs.
    exclude = FilterExpression.createList(getProperty("exclude"), 3);
    include = FilterExpression.createList(getProperty("include"), 3);
    super.preInit();
  }

  @Override
  public void postInit() {
    super.postInit();
    // memberMap must exist before updateSlaveProductions, so updateInit relies on postInit having
    // run first.
    memberMap = new HashMap<Integer, StructSplitter.MemberExtractSlaveProduction>();
    updateSlaveProductions();
  }


  @Override
  protected void updateInit() {
    updateSlaveProductions();
    super.updateInit();
  }

  private void updateSlaveProductions() {
    // Takes only visible top-level members not yet mapped; once memberMap holds max entries, no
    // more are added.
    for (IMemberDescriptor d : source != null ? source.getMemberDescriptors() : Collections.<IMemberDescriptor> emptyList()) {
      if (!d.isHidden() && d.getParent() == null && !memberMap.containsKey(d.getNId()) && (memberMap.keySet().size() < max)) {
        String path = d.getPath();
        // Equivalent to matching include and not matching exclude; the constructor call registers
        // the new output, so no result needs to be stored.
        if (!(!FilterExpression.matches(include, path, true) | FilterExpression.matches(exclude, path, false)))
          new MemberExtractSlaveProduction(d);
      }
    }
  }


  @Override
  protected boolean execute(IProgress progress) {
    ISamplePointer[] all = iter.pointers();
    int n=0;
    while (iter.hasNext()) {
      Long p = iter.next();
      IReadableSample sample = all[0].compound(2);
      // Outputs without a writer are skipped rather than failing.
      for (AbstractSlaveProcessor processor : slaveProductions) {
        ISamplesWriter writer = ((AbstractWritableSlaveProcessor)processor).targetWriter;
        if (writer==null)
          continue;
        int combi = (((MemberExtractSlaveProduction) processor).memberId);
        boolean hasChild = sample != null?sample.hasMember(combi):false;
        // A member counts as none when the whole sample is missing, is none, or lacks that member.
        boolean isNone = sample == null || sample.isNone()|| (!hasChild);

        if (ignoreNone && isNone)
          continue;
        Object v = isNone ? null : value(sample, combi, processor.getSampleType());
        // A present member whose value cannot be produced for the output's sample type writes
        // nothing at all.
        if (!isNone && v == null)
          continue;
        boolean tag=keepTags&&sample!=null?sample.isTagged():false;
        // With hideIdentical, a write is skipped only when both tag and value equal the last ones
        // written to this output.
        if (hideIdentical && tag== processor.previousTag && Utils.equals(v, processor.previousValue))
          continue;
        if (isNone)
          writer.writeNone(p, tag);
        else
          writer.writeSample(p, tag, v);
        processor.previousTag = tag;
        processor.previousValue = v;
      }

      // Post-increment means the flush happens on the first position and then every 1000th (n = 0,
      // 1000, 2000, ...).
      if ((n++ % 1000)==0)
        flushAndSetProgress(progress);
    }
    return true;
  }

  /**
   * One output per extracted member; memberId selects the member from each compound sample.
   */
  class MemberExtractSlaveProduction extends AbstractWritableSlaveProcessor implements IHierarchicalSamples {
    int memberId;
    int parentId;

    public MemberExtractSlaveProduction(IMemberDescriptor d) {
      // Named after the member label, with the sample type left as -1 and the domain, start, end
      // and rate taken from the splitter.
      super(StructSplitter.this.parent(d), d.getLabel(), "." + d.getLabel(), d.getDescription(), d.getIconId(), d.getTags(),
          StructSplitter.this.signalType(StructSplitter.this.source.getSampleType(), d), -1, d.getFormat(), StructSplitter.this.getDomainBase(),
          StructSplitter.this.getStartAsMultiple(), StructSplitter.this.getEndAsMultiple(), StructSplitter.this.getRateAsMultiple(), 26816);
      memberId = d.getNId();
      parentId = d.getParentNId();
      StructSplitter.this.memberMap.put(memberId, this);
    }
  }


}
