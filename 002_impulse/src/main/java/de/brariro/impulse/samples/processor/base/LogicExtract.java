/*
 * Filters one logic input into one logic output, sample by sample. preInit copies the properties,
 * and postInit sets the output scale to the extracted width. execute walks the input iterator and
 * skips none or empty samples as configured. It applies extract, not and swap, in that order, and
 * writes each result or none marker. With hideIdentical it drops a sample whose value and tag
 * match the last one written. Controls builds the editor for these properties, and Annotation
 * holds the registry entries.
 */
package de.brariro.impulse.samples.processor.base;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.ILogicSamplesWriter;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.impulse.samples.processor.AbstractExtractProcessor;
import de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor;
import de.brariro.impulse.samples.raw.Logic;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.scan.TextScanResult;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.ui.controller.base.CheckController;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;

import java.util.Map;

/**
 * The processor extracts bits of a logic sample.
 */
@RegistryAnnotation(annotation=LogicExtract.Annotation.class)
public class LogicExtract extends AbstractExtractProcessor {
	
	/**
	 * Copied from the properties in preInit; bit and count are the start and width passed to
	 * Logic.extract.
	 */
	private boolean extract; 
	private int bit;
	private int count;
	private boolean swap;
	private boolean invert;
	/**
	 * Tag and value of the last sample actually written; skipped or hidden samples leave them
	 * unchanged.
	 */
	private boolean previousTag;
	private Logic previousValue;
	
	
    public LogicExtract() {
    }

	public LogicExtract(ISamplesProcessorDescriptor descriptor,String id, String label, String icon, String description,String url,Map<Object, IReadableSamples> productions,String[][] links, int options) {
		super(descriptor, id, label, icon, description,url,productions, getPropertyModel(descriptor,null), links);
		// logic sample type
		sampleType=5;
		init();
	}
	
	/**
	 * True only when the Integer has no set bits outside the mask. A non-Integer becomes -1, whose
	 * bits are all set, so -1&0x3041 gives 0x3041, not -1, and the result is false; 0 passes.
	 */
	public static boolean supports(Object object, Object context) {
		int value = object instanceof Integer ? ((Integer)object) : -1;
		return value==(value&0x3041);
	}
	
	public static IPropertyModel getPropertyModel(ISamplesProcessorDescriptor descriptor,Object context) {
		PropertyModel model=new PropertyModel();
		// The five filter entries, the model from ISamplesProcessor.getPropertyModel(119) and the
		// control provider are added only for these contexts; the inherited extract model below is
		// added for every context.
		if(context==IRegistryObject.Configuration.class||context==IRegistryObject.Applicant.class||context==null) {
			model
				.addIf(context!=IRegistryObject.Preference.class,"extract",true,null,new String[]{I18n.SamplesProcessor_Extract,null,null})
				.addIf(context!=IRegistryObject.Preference.class,"bit",0,null,null,null,new String[]{I18n.SamplesProcessor_LogicExtract_BitPos,null,null})
				.addIf(context!=IRegistryObject.Preference.class,"count",1,null,null,null,new String[]{I18n.SamplesProcessor_LogicExtract_Count,null,null})
				.add("swap",false,null,new String[]{I18n.SamplesProcessor_LogicExtract_Swap,null,null})
				.add("invert",false,null,new String[]{I18n.SamplesProcessor_LogicExtract_InvertBits,null,null})
				.add(ISamplesProcessor.getPropertyModel(119))
				.addIf(context!=IRegistryObject.Preference.class,Controls.class);
		}
		model.add(AbstractExtractProcessor.getPropertyModel(descriptor,context));
		return model;
	}
	
	@Override
	protected void preInit() {
		// Each cast unboxes into a primitive field, so these properties must hold values of the
		// named types.
		extract=(Boolean)getTypedProperty("extract",Boolean.class);
		bit=(Integer)getTypedProperty("bit",Integer.class);
		count=(Integer)getTypedProperty("count",Integer.class);
		swap=(Boolean)getTypedProperty("swap",Boolean.class);
		invert=(Boolean)getTypedProperty("invert",Boolean.class);
		super.preInit();
	}
	
	@Override
	public void postInit() {
		super.postInit();
		// With extraction on, the output width becomes the number of extracted bits: count 3 gives
		// scale 3 whatever bit is. Without it, the inherited scale is kept.
		if(extract)
			scale=count;
	}

	@Override
	protected boolean execute(IProgress progress) {
		long source;
		
		ISamplePointer pointers[]=iter.pointers();
		ILogicSamplesWriter dest=(ILogicSamplesWriter)targetWriter;
		int i=0;
		
		while(iter.hasNext() && !progress.isCanceled()){
			// next(dest) returns the position the sample is written at; only pointers[0] is read.
			source=iter.next(dest);
			Logic value=pointers[0].logicValue();
			boolean isNone=pointers[0].isNone();
			// A none sample is dropped only when ignoreNone is set, and a non-none sample without
			// a logic value is always dropped. So value can be null below only for none samples.
			if((ignoreNone&&isNone)||(!isNone&&value==null))
				continue;
			boolean isTag=keepTags? pointers[0].isTagged() : false;
			// Extraction runs first, so invert and swap act on the extracted bits only.
			if(value!=null) {
				if(extract)
					value=value.extract(bit,count);
				if(invert)
					value=value.not();
				if(swap)
					value=value.swap();
			}
			// Three equal untagged values in a row give one write when hideIdentical is set.
			// Either value may be null here for none samples.
			if(!hideIdentical||!Utils.equals(value, previousValue)||previousTag!=isTag){
				if(isNone)
					dest.writeNone(source,isTag);
				else
					dest.writeSample(source,isTag,value);
				previousTag=isTag;
				previousValue=value;
			}
			// Flushes at i = 0, 1000, 2000 and so on; samples dropped by continue are not counted.
			if(i++%1000==0)
				flushAndSetProgress(progress);
		}
		return true;
	}

	// ----------------------------------------------------------------------------
	
	public static class Controls extends AbstractControlProvider {

		@Override
		protected boolean fillThis() {
			tlk().addButton(container(),new CheckController(editor(), property("extract")),1,2048,new String[]{I18n.SamplesProcessor_Extract,null});
			ITlkComposite comp=tlk().addComposite(container(),null,4,cols()-1,0,new String[]{null,null});
			tlk().addText(comp,new TextController(editor(), property("bit")){
				@Override
				protected de.brariro.toolkits.pattern.scan.TextScanResult validate(String text, int id) {
					// parseInt falls back to -1, so text that is not a number fails like a
					// negative one. bit accepts 0 and up, while count requires at least 1.
					if(Utils.parseInt(text,-1)>=0)
						return TextScanResult.SCAN_OK;
					else
						return TextScanResult.SCAN_ERROR;
				}},tlk().ld(1,4,40),1048577, new String[]{I18n.SamplesProcessor_LogicExtract_From});
			tlk().addText(comp,new TextController(editor(), property("count")){
				
				@Override
				protected de.brariro.toolkits.pattern.scan.TextScanResult validate(String text, int id) {
					if(Utils.parseInt(text,-1)>0)
						return TextScanResult.SCAN_OK;
					else
						return TextScanResult.SCAN_ERROR;
				}},tlk().ld(1,4,40),1048577, new String[]{I18n.SamplesProcessor_LogicExtract_Count});
			tlk().addButton(container(),new CheckController(editor(), property("swap")),cols(),2048,new String[]{I18n.SamplesProcessor_LogicExtract_SwapBits,null});
			tlk().addButton(container(),new CheckController(editor(), property("invert")),cols(),2048,new String[]{I18n.SamplesProcessor_LogicExtract_InvertBits,null});
			return true;
		}
		
	}
	// ----------------------------------------------------------------------------

	public static class Annotation {
		public final static String id="de.brariro.impulse.processor.logicExtract";
		public final static String label=I18n.SamplesProcessor_LogicExtract;
		public final static String iconId=I18n.SamplesProcessor_LogicExtract_IconId;
		public final static String description=I18n.SamplesProcessor_LogicExtract_Description;
		public final static String helpURL=I18n.SamplesProcessor_LogicExtract_HelpURL;
	}

}
