// Stand-in for the toolkits' scripted adaptor (de.brariro.toolkits.pattern.element.adaptor), written from the project's callers.
package de.brariro.toolkits.pattern.element.adaptor;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.scripting.IScripting;
import de.brariro.toolkits.pattern.scripting.Scripting;
import de.brariro.toolkits.pattern.threading.IProgress;

/**
 * An adaptor running the script of its preference: the script sees thiz (the adaptor), base (the
 * cell to fill) and progress; after it ran, its function adapt(progress) is called if defined.
 */
public class ScriptedCellAdaptor extends AbstractCellAdaptor {

	public ScriptedCellAdaptor() {
	}

	/** The form the adaptor registry creates adaptors with; the properties are the table's. */
	public ScriptedCellAdaptor(ICellAdaptorDescriptor descriptor, String id, String name, String[][] table) {
		super(descriptor, id, name, table, null);
	}

	public static void provideToScriptContext(IScriptContextProvider.IScriptContextInterface context) {
		context.addSymbol("thiz", ScriptedCellAdaptor.class);
		context.addSymbol("base", ICell.class);
		context.addSymbol("progress", IProgress.class);
	}

	@Override
	public ICover run(IProgress progress, ICell base, int mode) {
		ICover cover = super.run(progress, base, mode);
		if (mode != 1 && descriptor instanceof IScriptContextProvider)
			try {
				IScripting scripting = Scripting.create((IScriptContextProvider) descriptor, getLabel(), init -> {
					init.setSymbol("thiz", this);
					init.setSymbol("base", base);
					init.setSymbol("progress", progress);
				});
				scripting.run(progress);
				if (scripting.hasFunction("adapt"))
					scripting.invoke("adapt", progress);
			} catch (Throwable e) {
				addMessage(e);
			}
		return cover;
	}
}
