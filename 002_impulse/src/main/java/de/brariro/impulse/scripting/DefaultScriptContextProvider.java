package de.brariro.impulse.scripting;

import de.brariro.impulse.ImpulseBase;
import de.brariro.impulse.cells.preferences.ImpulseColors;
import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.cells.record.RecordAnalysis;
import de.brariro.impulse.cells.record.RecordInclude;
import de.brariro.impulse.cells.record.RecordInterface;
import de.brariro.impulse.cells.record.RecordScope;
import de.brariro.impulse.cells.record.RecordSignal;
import de.brariro.impulse.expression.ISampleExpression;
import de.brariro.impulse.painttree.ITlkPaintTree;
import de.brariro.impulse.painttree.diagrams.PropertyPaintStyle;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.ISamplePointerIterator;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.ISamplesWriter;
import de.brariro.impulse.samples.ISingleDomainRecordProducer;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.impulse.samples.iterator.DefaultSamplePointerIterator;
import de.brariro.impulse.samples.iterator.SamplePointer;
import de.brariro.impulse.samples.raw.Logic;
import de.brariro.impulse.samples.raw.StructMember;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The project classes scripts may use, in groups. Each group is declared to a script context under the classes'
 * simple names, so a script names them directly (static members, <code>new</code>).
 */
public class DefaultScriptContextProvider {

	private static final Class<?>[][] GROUPS = {
			// samples: sample types, domain bases and values, raw values
			{ ISample.class, ISamples.class, IReadableSamples.class, IDomainBase.class, DomainBases.class, DomainValue.class, TimeBase.class, Logic.class, StructMember.class },
			// records: what a reader builds
			{ IRecord.class, RecordScope.class, RecordSignal.class, ISingleDomainRecordProducer.class, ISamplesWriter.class },
			// active record cells: includes, analyses, interfaces with their ports
			{ RecordInclude.class, RecordAnalysis.class, RecordInterface.class },
			// pointers: walking through samples
			{ ISamplePointer.class, ISamplePointerIterator.class, SamplePointer.class, DefaultSamplePointerIterator.class },
			// expressions
			{ ISampleExpression.class },
			// base: class loader, console, utilities
			{ ImpulseBase.class, Utils.class },
			// painting: paint styles and colours
			{ ITlkPaintTree.class, PropertyPaintStyle.class, ImpulseColors.class } };

	/**
	 * All classes of all groups, under their simple and their full names.
	 */
	public static Map<String, Class<?>> getClassMap() {
		Map<String, Class<?>> map = new LinkedHashMap<>();
		for (Class<?>[] group : GROUPS)
			for (Class<?> c : group) {
				map.put(c.getSimpleName(), c);
				map.put(c.getName(), c);
			}
		return map;
	}

	/**
	 * Declares the chosen groups of classes to the context.
	 */
	public static void provideDefaultScriptContext(IScriptContextProvider.IScriptContextInterface context, boolean samples, boolean records, boolean recordCells,
			boolean pointers, boolean expressions, boolean base, boolean painting) {
		boolean[] chosen = { samples, records, recordCells, pointers, expressions, base, painting };
		for (int i = 0; i < GROUPS.length; i++)
			if (chosen[i])
				for (Class<?> c : GROUPS[i])
					context.addSymbol(c.getSimpleName(), c);
	}

}
