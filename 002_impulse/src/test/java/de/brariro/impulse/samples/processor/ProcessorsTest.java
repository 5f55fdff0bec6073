package de.brariro.impulse.samples.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.TestData;
import de.brariro.impulse.cells.processor.JavaSamplesProcessorPreference;
import de.brariro.impulse.samples.IHierarchicalSamples;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.processor.base.NoneProcessor;
import de.brariro.impulse.samples.raw.Logic;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules processors rest on: when they are final, and the errors of wrong inputs, properties
 * and code.
 */
class ProcessorsTest {

	@TempDir
	static Path workspace;

	@BeforeAll
	static void workspace() {
		System.setProperty("impulse.workspace", workspace.toString());
	}

	static IReadableSamples samples(String label, int type, int scale, Object... positionsAndValues) {
		return PackedSamples.createReader(TestData.write(label, type, scale, positionsAndValues));
	}

	static IReadableSamples a() {
		return samples("a", 2, -1, 0, 5L, 10, 7L, 20, 1L);
	}

	static IReadableSamples structs() {
		return PackedSamples.createReader(TestData.writeStructs("s", new String[] { "text", "number" }, new Object[] { "x", 5L }, new Object[] { "y", 6L }));
	}

	/** The processor of the descriptor over the inputs, produced. */
	static ISamplesProcessor produce(ISamplesProcessorDescriptor descriptor, String[][] properties, IReadableSamples... inputs) {
		Map<Object, IReadableSamples> sources = new LinkedHashMap<>();
		for (IReadableSamples input : inputs)
			sources.put(input.getLabel(), input);
		return Production.produced(descriptor.newInstance(null, "p", "P", null, null, sources, properties, 3));
	}

	static ISamplesProcessor produce(String id, String[][] properties, IReadableSamples... inputs) {
		ISamplesProcessorDescriptor descriptor = ImpulseRegistry.processors.get(id);
		assertNotNull(descriptor, id);
		return produce(descriptor, properties, inputs);
	}

	/** Delta needs two inputs; with one it reports an error. */
	@Test
	void deltaWithOneInputIsAnError() {
		assertTrue(produce("de.brariro.impulse.processor.delta", null, a()).isError());
	}

	/** A processor stays volatile (viewers follow it) until it has produced; then it is final. */
	@Test
	void processorIsFinalOnceProduced() {
		Map<Object, IReadableSamples> sources = new LinkedHashMap<>();
		sources.put("a", a());
		ISamplesProcessor processor = ImpulseRegistry.processors.get("de.brariro.impulse.processor.expression").newInstance(null, "p", "P", null, null, sources,
				new String[][] { { "expression", "*s0" } }, 3);
		assertTrue(processor.isVolatile());
		assertTrue(Production.produced(processor).isFinal());
	}

	/** A parse error of the expression is reported as the processor's error. */
	@Test
	void expressionThatDoesNotParseIsAnError() {
		assertTrue(produce("de.brariro.impulse.processor.expression", new String[][] { { "expression", "*s0 +" } }, a()).isError());
	}

	/** Without a member the extractor reports an error. */
	@Test
	void memberExtractWithoutMemberIsAnError() {
		assertTrue(produce("de.brariro.impulse.processor.memberExtract", null, structs()).isError());
	}

	/** A Java processor whose source does not compile gives the none processor. */
	@Test
	void javaProcessorThatDoesNotCompileIsNone() {
		JavaSamplesProcessorPreference broken = new JavaSamplesProcessorPreference();
		broken.impl = "public class Broken {";
		assertSame(NoneProcessor.class, broken.getClazz());
	}

	/** Once a Java processor compiled, source edited to not compile (or removed) gives the none processor. */
	@Test
	void javaProcessorEditedToNotCompileIsNone() {
		JavaSamplesProcessorPreference java = new JavaSamplesProcessorPreference();
		java.impl = "public class Good extends " + NoneProcessor.class.getName() + " {}";
		assertNotSame(NoneProcessor.class, java.getClazz());
		java.impl = "public class Good extends " + NoneProcessor.class.getName() + " {";
		assertSame(NoneProcessor.class, java.getClazz());
		java.impl = null;
		assertSame(NoneProcessor.class, java.getClazz());
	}

	/** A none between two samples of the same bit state does not hide the real value after it. */
	@Test
	void logicSplitterWritesValueAfterNone() {
		IReadableSamples s = samples("s", 5, 2, 0, Logic.parse("0b01"), 10, null, 20, Logic.parse("0b01"), 30, Logic.parse("0b11"));
		IReadableSamples bit0 = ((IHierarchicalSamples) produce("de.brariro.impulse.processor.logicSplitter", new String[][] { { "ignoreNone", "false" } }, s)).getChildren().get(0);
		assertEquals(3, bit0.getCount());
		assertTrue(((Logic) bit0.valueAt(2)).eq(1L));
	}
}
