/*
 * Runs a user script as a samples processor that turns compacted input pointers into one master
 * output plus any number of script-configurable slave outputs. preInit reads the script properties
 * and builds the input arrays. With method structure, it also runs the script once so that its
 * functions exist. initScripting binds the inputs at once and keeps a lateInit callback that
 * instatiate re-runs after the writer and iterator exist, so the script sees out, base and iter.
 * execute then either invokes the script's execute function or runs the whole script, and any
 * script exception or thread death is recorded through setError.
 */
package de.brariro.impulse.samples.processor.base;

import de.brariro.impulse.ImpulseBase;
import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.painttree.ITlkPaintTree;
import de.brariro.impulse.painttree.diagrams.PropertyPaintStyle;
import de.brariro.impulse.samples.IHierarchicalSamples;
import de.brariro.impulse.samples.IPointer;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.ISamplePointerIterator;
import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.impulse.samples.iterator.DefaultSamplePointerIterator;
import de.brariro.impulse.samples.iterator.SamplePointer;
import de.brariro.impulse.samples.processor.AbstractMasterSamplesProcessor;
import de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor;
import de.brariro.impulse.scripting.DefaultScriptContextProvider;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.scripting.IScripting;
import de.brariro.toolkits.pattern.scripting.ScriptProperties;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.Map;

/**
 * Samples processor that uses scripting.<br>
 * Default script context symbols:
 * <ul>
 *<li><code>in0, in1, ...</code>: The input pointers of type <code>ISamplePointer</code>, numbered by source index.</li>
 *<li><code>input</code>: An array of all input pointers.</li>
 *<li><code>base</code>: The <code>IDomainBase</code> of the master samples.</li>
 *<li><code>out</code>: The <code>ISamplesWriter</code> for creating the master samples.</li>
 *<li><code>thiz</code>: This processor.</li>
 *<li><code>progress</code>: The <code>IProgress</code> used to set the progress and cancel status.</li>
 *<li><code>iter</code>: The <code>ISamplePointerIterator</code> for the master samples.</li>
 * </ul>
 * <p>
 * With method script structure, these script functions are called if defined:
 * <ul>
 * <li><code>preInit()</code></li>
 * <li><code>postInit()</code></li>
 * <li><code>instantiate(progress)</code></li>
 * <li><code>execute(progress)</code></li>
 * </ul>
 * Otherwise the whole script is run on execution.
 */
@RegistryAnnotation(annotation=ScriptedSamplesProcessor.Annotation.class)
public class ScriptedSamplesProcessor extends AbstractMasterSamplesProcessor implements IRegistryDescriptor.ScriptedObject {

  /**
   * Registry metadata read through the RegistryAnnotation on the class; label, icon, description
   * and help text come from I18n constants.
   */
  public static class Annotation {
    public static final String id = "de.brariro.impulse.processor.script";
    public static final String label = I18n.SamplesProcessor_ScriptProducer;
    public static final String iconId = I18n.SamplesProcessor_ScriptProducer_IconId;
    public static final String description = I18n.SamplesProcessor_ScriptProducer_Description;
    public static final String helpURL = I18n.SamplesProcessor_ScriptProducer_HelpURL;
  }

  /**
   * Setters a script can use to style a slave output it creates; the getters on
   * ScriptSlaveProduction return whatever was last set.
   */
  public interface IScriptSlaveProduction extends ISamplesProcessor.IWritableSlaveProcessor
  {

    void setPaintStyle(ITlkPaintTree.PaintStyle paintStyle);

    void setIconId(String iconId);

    void setColor(int colorIdx);

    void setPreferedHeight(int h);

  }
  
  /**
   * Slave output whose display attributes are plain fields set from scripts, not derived from the
   * data.
   */
  public class ScriptSlaveProduction extends AbstractWritableSlaveProcessor implements IScriptSlaveProduction  {

    private ITlkPaintTree.PaintStyle paintStyle;
    /**
     * -1 until a script calls setPreferedHeight; returned unchanged by getPreferedHeight.
     */
    private int       preferredHeight = -1;
    private int colorIdx;
    private String iconId;


    @SuppressWarnings("deprecation")
    public ScriptSlaveProduction( IHierarchicalSamples parent, String name, String label, String description, String tags, int signalType, int sampleType,
                                  String format, IDomainBase base, long start, long end, long rate, int uiOpts) {
      super(parent, name, label, description, null, tags,signalType, sampleType, format,base, start, end, rate, uiOpts);
      // Starts from the registry's default diagram id for this output so a paint style exists
      // before any script overrides it.
      paintStyle=new PropertyPaintStyle(ImpulseRegistry.diagrams.getDefaultId(this), null);
    }
    
    @Override
    public ITlkPaintTree.PaintStyle getPaintStyle()
    {

      return paintStyle;
    }

    @Override
    public int getColorIdx()
    {
      
      return colorIdx;
    }

    @Override
    public String getIconId()
    {
      
      return iconId;
    }

    /**
     * The paint style argument is ignored; the same stored height is returned for every style.
     */
    @Override
    public int getPreferedHeight(ITlkPaintTree.PaintStyle paintStyle) {
      return preferredHeight;
    }

    @Override
    public void setPaintStyle(ITlkPaintTree.PaintStyle paintStyle)
    {
      this.paintStyle=paintStyle;
      
    }

    @Override
    public void setPreferedHeight(int h)
    {
      this.preferredHeight=h;
      
    }

    @Override
    public void setColor(int colorIdx)
    {
      this.colorIdx=colorIdx;
      
    }

    @Override
    public void setIconId(String iconId)
    {
      this.iconId=iconId;
      
    }
    

  }
  
  
  
  
  /**
   * True only when every set bit of the integer lies inside the mask, so 0 passes and any bit
   * outside it fails; a non-Integer becomes -1, whose bits are all set, so it always fails.
   */
  public static boolean supports(Object w, Object w2) {
    int i =w instanceof Integer?((Integer)w).intValue():-1;
    return  i== (i & 0x3043);
  }

  /**
   * A null type returns both groups; Configuration or Applicant returns only the script
   * parameters, and Preference returns only the script and mode settings.
   */
  public static IPropertyModel getPropertyModel(ISamplesProcessorDescriptor descriptor, Object type) {
    PropertyModel pM = new PropertyModel();

    if (type == IRegistryObject.Configuration.class || type == IRegistryObject.Applicant.class || type == null) {
      IPropertyModel model = IRegistryDescriptor.ScriptedObject.getScriptedPropertyModel(descriptor, type);
      // Without a scripted model from the descriptor, four generic string parameters p0 to p3 are
      // offered instead.
      if (model != null)
        pM.add(model);
      else
        pM.add("p0", "", null, null, new String[] {"P0"}).
            add("p1", "", null, null, new String[] {"P1"}).
            add("p2", "", null, null, new String[] {"P2"}).
            add("p3", "", null, null, new String[] {"P3"});
    }

    if (type == IRegistryObject.Preference.class || type == null) {
      // The mode choice is stored as an index 0 to 2; preInit adds one, so Produce, Analyze and
      // Produce&Analyze become modes 1, 2 and 3.
      pM.add(ScriptProperties.getPropertyModel().add("mode", 0, new String[] {"Produce", "Analyze", "Produce&Analyze"}, null, null, new String[] {"Mode", null, null}));
    }

    return pM;
  }

  /**
   * Declares the runtime symbols and their possible types on a script context, not their values;
   * the values are bound in initScripting and by lateInit.
   */
  public static void provideToScriptContext(IScriptContextProvider.IScriptContextInterface ctx) {
    DefaultScriptContextProvider.provideDefaultScriptContext(ctx, true, false, false, true, false, true, false);

    int i = 0;
    // RuntimeContext
    ctx.addSymbol("thiz", new Class[] {ScriptedSamplesProcessor.class});
    ctx.addSymbol("base", new Class[] {IDomainBase.class});
    ctx.addSymbol("input", new Class[] {IPointer[].class, ISamplePointer[].class, IReadableSamples[].class});
    ctx.addSymbol("iter", new Class[] {ISamplePointerIterator.class});
    ctx.addSymbol("progress", new Class[] {IProgress.class});
    ctx.setLoader(ImpulseBase.getClassLoader());
  }

  /**
   * Script settings copied from the properties in preInit; timeout extends the progress timeout in
   * instatiate when positive.
   */
  private int                  timeout;
  private boolean              methodScriptStructure;
  private int                  logging;
  /**
   * Original source index of each compacted input entry, used to name the in symbols.
   */
  private int[]                inputidx;
  private ISamplePointer[]     input;
  /**
   * Rebinds thiz, out, base and iter; kept so instatiate can call it again once those objects
   * exist.
   */
  private IScripting.IScriptInit lateInit;

  public ScriptedSamplesProcessor() {
  }

  public ScriptedSamplesProcessor(ISamplesProcessorDescriptor descriptor, String name, String extension, String id, String uid, String comment, Map<Object, IReadableSamples> sources,
                                  String[][] extensions, int flags) {
    super(descriptor, name, extension, id, uid, comment, sources, getPropertyModel(descriptor, null), extensions, 1);
    init();
  }

  
  /**
   * Needs input and inputidx built by preInit, since both arrays are read without a null check.
   */
  public void initScripting(IScripting.IScriptInitInterface scripting, boolean first) {
    for (int i = 0; i < input.length; i++) {
      // Symbols keep the source index, so with sources [A, null, B] the script sees in0 for A and
      // in2 for B, not in1.
      scripting.setSymbol("in" + inputidx[i], input[i]);
    }
    scripting.setSymbol("input", input);
    lateInit=(e) -> {
      scripting.setSymbol("thiz", this);
      if (targetWriter != null) {
        scripting.setSymbol("out", targetWriter);
        scripting.setSymbol("base", targetWriter.getDomainBase());
      }
      if (iter != null) {
        scripting.setSymbol("iter", iter);
      }
    };
    // Run once now so thiz is available during preInit; out, base and iter are still skipped while
    // null.
    lateInit.init(null);
    scripting.onException((e) -> {
      setError(e.getLocalizedMessage());
      SystemLog.error(e);
    });
    scripting.onThreadDeath(( e) -> {
      setError(I18n.SamplesProcessor_Killed);
    });
    scripting.setLogging(logging);
    scripting.setLoader(ImpulseBase.getClassLoader());
  };


  @Override
  protected IReadableSamples loopThroughSource() {
    // The first non-null source serves as the loop source; with no sources it is null.
    return input!=null&&input.length>=1?input[0]:null;
  }


  @Override
  public void preInit() {
    timeout = ScriptProperties.timeout(getProperties());
    methodScriptStructure = ScriptProperties.methodScriptStructure(getProperties());
    logging = ScriptProperties.logging(getProperties());
    // Adds one to the stored index, so a stored 1 (Analyze) yields mode 2, the analyze-only case
    // in instatiate.
    mode = ((Integer) getTypedProperty("mode", Integer.class)) + 1;
      if (sourceList!=null) {
        // Counts non-null sources first so the arrays are sized exactly; nulls are dropped but
        // still advance the index i.
        int max=0;
        for (IReadableSamples s:sourceList)
          if (s!=null)
            max++;
          
        input = new ISamplePointer[max];
        inputidx = new int[max];
        int i=0;
        int j=0;
        for (IReadableSamples s:sourceList) {
          if (s!=null) {
            input[j] = new SamplePointer(s);
            inputidx[j] = i;
            j++;
          }
          i++;
        }
      }
      else {
        input = new ISamplePointer[0];
        inputidx = new int[0];
      }
      // The script body is run once with no progress, so the function definitions exist before
      // preInit is looked up and invoked.
      if (methodScriptStructure) {
        IScripting script = assertScripting();
        script.run(null);
        if (script.hasFunction("preInit"))
          script.invoke("preInit");
      }
      // The script's preInit runs before the superclass preInit.
      super.preInit();
  }


  @Override
  public void postInit() {
    // Unlike preInit, the superclass postInit runs before the script's postInit.
    super.postInit();
    if (methodScriptStructure) {
      IScripting script = assertScripting();
      if (script.hasFunction("postInit"))
        script.invoke("postInit");
    }
  }


  @Override
  protected boolean instatiate(IProgress progress) {
    // Only a positive timeout extends the progress timeout; zero or less leaves it unchanged.
    if (progress != null && timeout > 0) {
      progress.incTimeout(timeout);
    }
    // mode 2: analyze only, no master samples are written
    if (mode != 2) {
      targetWriter = PackedSamples.createWriter(this, false);
      if (targetWriter==null)
        return false;
      // Opened with the same start and end, so it starts empty and grows as the script writes.
      targetWriter.open(start,start,rate,0,null);
      // The iterator walks the master writer together with the inputs; the analyze branch iterates
      // the inputs alone.
      iter = new DefaultSamplePointerIterator(targetWriter, input);
      setReference(PackedSamples.createReader(targetWriter));
    }
    else  {
      iter = new DefaultSamplePointerIterator(input);
    }
    if (slaveProductions != null)
    {
      for (AbstractSlaveProcessor slaveProduction : slaveProductions) {
        ((AbstractSlaveProcessor) slaveProduction).instantiate();
      }
    }
    IScripting script = assertScripting();
    // Re-run now so the script sees the new writer, its domain base and the iterator, which did
    // not exist at initScripting time.
    if (lateInit != null)
      lateInit.init(null);
    if (methodScriptStructure && script.hasFunction("instantiate"))
      script.invoke("instantiate", progress);
    // Success depends on a reference being set; in produce modes it is the reader over the new
    // writer.
    return reference != null;
  }

  @Override
  protected boolean execute(IProgress progress) {
    IScripting script = assertScripting();
    if (methodScriptStructure) {
      if (script.hasFunction("execute"))
        script.invoke("execute", progress);
    } else {
      // Without method structure the whole script is the execution step and gets the progress; the
      // result is true either way.
      script.run(progress);
    }
    return true;
  }


  @Override
  protected void destroy() {
    super.destroy();
  }

  
  
  /**
   * Bypasses the plus-one mapping done in preInit; the value is used as-is, so 2 selects
   * analyze-only.
   */
  public void setMode(int mode)
  {
    this.mode=mode;
    
  }




}
