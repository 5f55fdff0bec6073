package de.brariro.impulse.flux;

import de.brariro.impulse.cells.serializer.FluxReaderConfiguration;
import de.brariro.impulse.samples.IRecordProducer;
import de.brariro.toolkits.pattern.scripting.IScripting;
import de.brariro.toolkits.pattern.scripting.Scripting;

/**
 * Shows the entries to the script of a flux reader configuration: the script runs once (with the symbol
 * <code>producer</code>), then its function <code>entry(producer, kind, fields)</code>, if it defines one, sees each entry.
 */
public class FluxConfigurationHandler implements IFluxHandler {

	private final FluxReaderConfiguration configuration;
	private IScripting scripting;

	public FluxConfigurationHandler(FluxReaderConfiguration configuration) {
		this.configuration = configuration;
	}

	@Override
	public void entry(IRecordProducer producer, int kind, Object[] fields) {
		if (scripting == null) {
			scripting = Scripting.create(configuration, configuration.getName(), init -> init.setSymbol("producer", producer));
			scripting.run(null);
		}
		if (scripting.hasFunction("entry"))
			scripting.invoke("entry", producer, kind, fields);
	}
}
