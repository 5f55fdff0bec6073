package de.brariro.impulse.samples.processor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.TestData;
import de.brariro.impulse.cells.processor.JavaSamplesProcessorPreference;
import de.brariro.impulse.cells.processor.ScriptedSamplesProcessorPreference;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.processor.base.NoneProcessor;
import de.brariro.impulse.samples.raw.Logic;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * V2: each registered processor produces its samples from samples written here.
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

	static IReadableSamples b() {
		return samples("b", 2, -1, 0, 8L, 10, 7L, 20, 4L);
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

	/** Position and value of each sample, the values as long where they are numbers. */
	static List<Object> content(IReadableSamples samples) {
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < samples.getCount(); i++) {
			Object v = samples.valueAt(i);
			list.add(samples.multPosAt(i));
			list.add(v instanceof Number ? (Object) ((Number) v).longValue() : v);
		}
		return list;
	}

	@Test
	void delta() {
		assertEquals(List.of(0L, 3L, 10L, 0L, 20L, 3L), content(produce("de.brariro.impulse.processor.delta", null, a(), b())));
	}

	/** Delta needs two inputs; with one it reports an error. */
	@Test
	void deltaWithOneInputIsAnError() {
		assertTrue(produce("de.brariro.impulse.processor.delta", null, a()).isError());
	}

	@Test
	void expression() {
		ISamplesProcessor sum = produce("de.brariro.impulse.processor.expression", new String[][] { { "expression", "*s0 + *s1" } }, a(), b());
		assertEquals(List.of(0L, 13L, 10L, 14L, 20L, 5L), content(sum));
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

	@Test
	void expressionFilter() {
		ISamplesProcessor filtered = produce("de.brariro.impulse.processor.expressionFilter", new String[][] { { "expression", "*s0 > 4" } }, a());
		assertEquals(List.of(0L, 5L, 10L, 7L), content(filtered));
	}

	@Test
	void arrayCombine() {
		ISamplesProcessor combined = produce("de.brariro.impulse.processor.array", null, a(), b());
		assertEquals(9, combined.getSampleType());
		assertEquals(3, combined.getCount());
		assertArrayEquals(new long[] { 7, 7 }, (long[]) combined.valueAt(1));
		assertArrayEquals(new long[] { 1, 4 }, (long[]) combined.valueAt(2));
	}

	@Test
	void arraySplitter() {
		IReadableSamples arrays = samples("arr", 9, 2, 0, new long[] { 5, 8 }, 10, new long[] { 7, 6 });
		List<IReadableSamples> elements = produce("de.brariro.impulse.processor.arraySplitter", null, arrays).getChildren();
		assertEquals(2, elements.size());
		assertEquals(List.of(0L, 5L, 10L, 7L), content(elements.get(0)));
		assertEquals(List.of(0L, 8L, 10L, 6L), content(elements.get(1)));
	}

	@Test
	void logicExtract() {
		IReadableSamples logic = samples("l", 5, 4, 0, Logic.parse("0b1010"), 10, Logic.parse("0b0110"));
		ISamplesProcessor bits = produce("de.brariro.impulse.processor.logicExtract", new String[][] { { "bit", "1" }, { "count", "2" } }, logic);
		assertEquals(2, bits.getScale());
		assertEquals(1, bits.logicValueAt(0).intValue());
		assertEquals(3, bits.logicValueAt(1).intValue());
	}

	@Test
	void logicSplitter() {
		IReadableSamples logic = samples("l", 5, 2, 0, Logic.parse("0b10"), 10, Logic.parse("0b01"));
		List<IReadableSamples> bits = produce("de.brariro.impulse.processor.logicSplitter", null, logic).getChildren();
		assertEquals(2, bits.size());
		assertEquals(0, bits.get(0).logicStateAt(0));
		assertEquals(1, bits.get(0).logicStateAt(1));
		assertEquals(1, bits.get(1).logicStateAt(0));
		assertEquals(0, bits.get(1).logicStateAt(1));
	}

	@Test
	void memberExtract() {
		ISamplesProcessor numbers = produce("de.brariro.impulse.processor.memberExtract", new String[][] { { "member", "number" } }, structs());
		assertEquals(2, numbers.getSampleType());
		assertEquals(List.of(0L, 5L, 10L, 6L), content(numbers));
	}

	/** Without a member the extractor reports an error. */
	@Test
	void memberExtractWithoutMemberIsAnError() {
		assertTrue(produce("de.brariro.impulse.processor.memberExtract", null, structs()).isError());
	}

	@Test
	void structSplitter() {
		List<IReadableSamples> members = produce("de.brariro.impulse.processor.structSplitter", null, structs()).getChildren();
		assertEquals(2, members.size());
		assertEquals(List.of(0L, "x", 10L, "y"), content(members.get(0)));
		assertEquals(List.of(0L, 5L, 10L, 6L), content(members.get(1)));
	}

	/** A scripted processor is a preference of the processors root, found by the registry. */
	@Test
	void scriptedProcessor() {
		ScriptedSamplesProcessorPreference preference = (ScriptedSamplesProcessorPreference) Elements.cells.newInstance(ScriptedSamplesProcessorPreference.TYPE);
		preference.setName("double");
		preference.script = "while (iter.hasNext()) { var t = iter.next(out); out.write(t, false, in0.longValue() * 2); }";
		ISamplesProcessor doubled = produce(descriptorOf(preference), null, a());
		assertEquals(List.of(0L, 10L, 10L, 14L, 20L, 2L), content(doubled));
	}

	/**
	 * A Java processor is compiled from the source the instancer gives it (a copy of its first
	 * input); a source that does not compile gives the none processor.
	 */
	@Test
	void javaProcessor() {
		ICell preference = Elements.instancers.get("de.brariro.instancer.processor.java").createOne(JavaSamplesProcessorPreference.TYPE, null);
		preference.setName("copy");
		assertEquals(List.of(0L, 5L, 10L, 7L, 20L, 1L), content(produce(descriptorOf(preference), null, a())));

		JavaSamplesProcessorPreference broken = new JavaSamplesProcessorPreference();
		broken.impl = "public class Broken {";
		assertSame(NoneProcessor.class, broken.getClazz());
	}

	/** The descriptor the registry finds for a processor preference below the processors root. */
	static ISamplesProcessorDescriptor descriptorOf(ICell preference) {
		ImpulsePreferences.processorPreferences.addChild(preference);
		ISamplesProcessorDescriptor descriptor = ImpulseRegistry.processors.get(((ISamplesProcessorDescriptor) preference).getId());
		assertSame(preference, descriptor);
		return descriptor;
	}
}
