/*
 * Hands plan creation to a script instead of fixed drawing code. The first createPlan call builds
 * a scripting instance for the script named "definition", with symbols from the descriptor and
 * from this diagram, the class loader, and this diagram bound as thiz. That instance is kept and
 * run again on every later call, so the script fills the inherited sample plan through thiz. The
 * diagram offers no property model of its own.
 */
package de.brariro.impulse.painttree.diagrams.base;

import de.brariro.impulse.ImpulseBase;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.painttree.ITlkPaintTreeSamples;
import de.brariro.impulse.painttree.diagrams.IDiagram;
import de.brariro.impulse.painttree.diagrams.IDiagramDescriptor;
import de.brariro.impulse.painttree.plan.SamplesPaintPlanner;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.scripting.DefaultScriptContextProvider;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.scripting.IScripting;
import de.brariro.toolkits.pattern.scripting.Scripting;
import de.brariro.toolkits.pattern.threading.IProgress;

@RegistryAnnotation(annotation = ScriptedDiagram.Annotation.class)
public class ScriptedDiagram extends SamplesPaintPlanner implements IDiagram,IScriptContextProvider {

	public final static String DATA_PROPERTYMODEL = "PROPERTYMODEL";
	
	private int[]   inputidx;
	
	private int logging;
 
	private IScripting scripting;

	private boolean methodScriptStructure;

	private int timeout;

	private ISamplePointer[] input;

    private IScripting.IScriptInit lateInit;
    
	
	public static class Annotation {
		public static final String id = "de.brariro.impulse.diagram.script";
		public static final String label = I18n.Diagram_ScriptedDiagram;
		public static final String iconId = I18n.Diagram_ScriptedDiagram_IconId;
		public static final String description = I18n.Diagram_ScriptedDiagram_Description;
		public static final String helpURL = I18n.Diagram_ScriptedDiagram_HelpURL;
	}

	public ScriptedDiagram(IDiagramDescriptor diagramDescriptor, ITlkPaintTreeSamples samples) {
		super(diagramDescriptor, samples);
	}

	public static boolean supports(Object context, Object val) {
		// A non-Integer context becomes -1, which has bits outside 0x22 and is therefore rejected.
		int support = context instanceof Integer ? (int) context : -1;
		int flags = 0x22;
		// True only when no bit outside 0x22 is set: 0, 0x02, 0x20 and 0x22 fit, while 0x04 or
		// 0x23 do not.
		boolean fits = support == (support&flags);
		return  fits;
	}

    public static IPropertyModel getPropertyModel(IDiagramDescriptor diagramDescriptor,Object context) {
		return null;
	}

	/**
	 * Runs the script of the preference (the descriptor) with the symbols of this diagram; the
	 * script fills the plan through thiz.
	 */
	@Override
	public void createPlan(IProgress progress, boolean isgenerate) {
		// Built once and reused. The descriptor's symbols are provided before this diagram's, and
		// only this setup binds the thiz value.
		if (scripting == null)
			scripting = Scripting.create(info -> {
				if (descriptor instanceof IScriptContextProvider)
					((IScriptContextProvider) descriptor).provideToScriptContext(info);
				provideToScriptContext(info);
			}, "definition", init -> {
				init.setLogging(logging);
				init.setLoader(ImpulseBase.getClassLoader());
				init.setSymbol("thiz", this);
			});
		// The script is run on every call, using the caller's progress.
		scripting.run(progress);
	}


	protected void assertScripting() {
		// Creates the scripting lazily with this diagram as context provider; unlike createPlan,
		// its init sets no thiz value. Whichever path runs first fixes the setup of the kept
		// instance.
		if (scripting == null)
			scripting=Scripting.create(this, "definition" ,(init)-> {
				init.setLogging(logging);
                init.setLoader(ImpulseBase.getClassLoader());
			});
	}
	
	/**
	 * Adds the default symbol set, then declares the types of thiz and progress; only their types
	 * are declared here, and the thiz value itself is bound in createPlan's init.
	 */
	@Override
	public void provideToScriptContext(IScriptContextInterface info) {
		DefaultScriptContextProvider.provideDefaultScriptContext(info, 
				true, false, false,
				 true, false, true, false);
		info.addSymbol("thiz",            new Class[] { ScriptedDiagram.class     });
		info.addSymbol("progress",        new Class[] { IProgress.class       });
        
		info.setLoader(ImpulseBase.getClassLoader());
	}

}
