package de.brariro.impulse.cells.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.TestData;
import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.cells.record.Record;
import de.brariro.impulse.cells.record.RecordScope;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.impulse.samples.processor.Production;
import de.brariro.impulse.samples.processor.base.NoneProcessor;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * V1: a view built from a record: folders and signals after the record's scopes and signals, a
 * cursor and two axes, deduced and induced signals.
 */
class ViewTest {

	final Record record = new Record();
	final View view = (View) Elements.instancers.get("de.brariro.instancer.view").createOne("allHierarchical", null);
	final TestData.Context context = new TestData.Context(record, view);

	ViewTest() {
		RecordScope top = new RecordScope();
		top.setName("top");
		record.addChild(top);
		TestData.signal(top, "a", TestData.write("a", 2, -1, 0, 5L, 10, 7L, 20, 1L));
		TestData.signal(top, "s", TestData.writeStructs("s", new String[] { "text", "number" }, new Object[] { "x", 5L }, new Object[] { "y", 6L }));
		TestData.signal(record, "b", TestData.write("b", 2, -1, 0, 8L, 10, 7L, 20, 4L));
		for (ICell cell : new ViewFolderInstancer().forSource(1, record.getChildren(IRecord.RecordCell.class)).create(null, view))
			view.addChild(cell);
	}

	static List<Object> values(IReadableSamples samples) {
		Production.produced(samples);
		Object[] values = new Object[samples.getCount()];
		for (int i = 0; i < values.length; i++)
			values[i] = ((Number) samples.valueAt(i)).longValue();
		return List.of(values);
	}

	@Test
	void buildsTheViewOfTheRecord() {
		List<ViewCursor> cursors = view.getChildren(ViewCursor.class);
		assertEquals(1, cursors.size());
		assertEquals("A", cursors.get(0).getName());
		List<ViewAxis> axes = view.getChildren(ViewAxis.class);
		assertEquals(List.of(I18n.View_Axis_Primary, I18n.View_Axis_Secondary), List.of(axes.get(0).getName(), axes.get(1).getName()));
		assertEquals(ViewAxis.LINEAR, axes.get(1).type);

		ViewFolder top = (ViewFolder) view.getChild("top");
		ViewSignal a = (ViewSignal) top.getChild("a");
		assertEquals("/top/a", a.primarySource);
		assertSame(record.getChild("top").getChild("a"), a.getSignal(context));
		assertEquals(List.of(5L, 7L, 1L), values(a.getSamples(context)));
		assertTrue(view.getChild("b") instanceof ViewSignal);
	}

	/** A struct signal has the members as child samples; a deduced signal shows one of them. */
	@Test
	void deducesTheMembersOfAStruct() {
		ViewSignal s = (ViewSignal) view.getChild("top").getChild("s");
		List<IReadableSamples> members = s.getChildSamples(context, null);
		assertEquals(2, members.size());

		ViewDeducedSignal number = (ViewDeducedSignal) Elements.instancers.get("de.brariro.instancer.view.deduced").createOne(null, s);
		number.primarySource = "#number";
		s.addChild(number);
		assertEquals(List.of(5L, 6L), values(number.getSamples(context)));
		assertSame(members.get(1), s.getSamples(context, "#number"));
	}

	/** A signal induces a processor over its primary source and its view sources. */
	@Test
	void inducesAProcessor() {
		ViewSignal sum = (ViewSignal) Elements.cells.newInstance(ViewSignal.Annotation.id);
		sum.setName("sum");
		sum.primarySource = "/top/a";
		sum.induceProducer = "de.brariro.impulse.processor.expression";
		sum.induceProperties = new String[][] { { "expression", "*s0 + *s1" } };
		ViewSource b = (ViewSource) Elements.cells.newInstance(ViewSource.Annotation.id);
		b.setName("b");
		b.reference = "view/b";
		sum.addChild(b);
		view.addChild(sum);
		assertEquals(List.of(13L, 14L, 5L), values(sum.getSamples(context)));
		assertEquals("view/sum", sum.getSamplesUri());
	}

	/** An unknown processor gives the none processor, and a signal that is its own source none. */
	@Test
	void resolvesUnknownProcessorsAndCyclesToNothing() {
		ViewSignal unknown = (ViewSignal) Elements.cells.newInstance(ViewSignal.Annotation.id);
		unknown.setName("u");
		unknown.primarySource = "/top/a";
		unknown.induceProducer = "no.such.processor";
		view.addChild(unknown);
		assertTrue(unknown.getSamples(context) instanceof NoneProcessor);

		ViewSignal self = (ViewSignal) Elements.cells.newInstance(ViewSignal.Annotation.id);
		self.setName("self");
		self.induceProducer = "de.brariro.impulse.processor.delta";
		ViewSource source = (ViewSource) Elements.cells.newInstance(ViewSource.Annotation.id);
		source.reference = "view/self";
		self.addChild(source);
		view.addChild(self);
		ISamplesProcessor delta = (ISamplesProcessor) self.getSamples(context);
		assertNull(delta.getSources().values().toArray()[1]);
	}
}
