/*
 * Builds a record with a scope top holding an integer signal a and a two-member struct signal s,
 * then fills a hierarchical view with folders mirroring that record. Samples are resolved through
 * a context that ties the record to the view. The tests address struct members by hid and check
 * that an unknown processor or a self-referencing source resolves to nothing.
 */
package de.brariro.impulse.cells.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.TestData;
import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.cells.record.Record;
import de.brariro.impulse.cells.record.RecordScope;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.impulse.samples.processor.base.NoneProcessor;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules of a view built from a record: members addressed by their hids, unknown processors and
 * cycles resolved to nothing.
 */
class ViewTest {

	/**
	 * Instance fields, so under JUnit's default lifecycle every test gets a new record, view and
	 * context.
	 */
	final Record record = new Record();
	final View view = (View) Elements.instancers.get("de.brariro.instancer.view").createOne("allHierarchical", null);
	final TestData.Context context = new TestData.Context(record, view);

	ViewTest() {
		RecordScope top = new RecordScope();
		top.setName("top");
		record.addChild(top);
		TestData.signal(top, "a", TestData.write("a", 2, -1, 0, 5L, 10, 7L, 20, 1L));
		TestData.signal(top, "s", TestData.writeStructs("s", new String[] { "text", "number" }, new Object[] { "x", 5L }, new Object[] { "y", 6L }));
		// The folder instancer creates view cells for the record's children and they are added to
		// the view, giving the top/a and top/s paths the tests read.
		for (ICell cell : new ViewFolderInstancer().forSource(1, record.getChildren(IRecord.RecordCell.class)).create(null, view))
			view.addChild(cell);
	}

	/** A struct signal has the members as child samples, each addressed by its hid. */
	@Test
	void addressesTheMembersOfAStructByHid() {
		ViewSignal s = (ViewSignal) view.getChild("top").getChild("s");
		List<IReadableSamples> members = s.getChildSamples(context, null);
		assertEquals(2, members.size());
		// The hid #number gives the very same object as the second child samples, not an equal
		// copy.
		assertSame(members.get(1), s.getSamples(context, "#number"));
	}

	/** An unknown processor gives the none processor, and a signal that is its own source none. */
	@Test
	void resolvesUnknownProcessorsAndCyclesToNothing() {
		ViewSignal unknown = (ViewSignal) Elements.cells.newInstance(ViewSignal.Annotation.id);
		unknown.setName("u");
		unknown.primarySource = "/top/a";
		// No processor is registered under this id.
		unknown.induceProducer = "no.such.processor";
		view.addChild(unknown);
		assertTrue(unknown.getSamples(context) instanceof NoneProcessor);

		ViewSignal self = (ViewSignal) Elements.cells.newInstance(ViewSignal.Annotation.id);
		self.setName("self");
		self.induceProducer = "de.brariro.impulse.processor.delta";
		ViewSource source = (ViewSource) Elements.cells.newInstance(ViewSource.Annotation.id);
		// The source refers back to the signal that owns it, forming a cycle.
		source.reference = "view/self";
		self.addChild(source);
		view.addChild(self);
		ISamplesProcessor delta = (ISamplesProcessor) self.getSamples(context);
		// The cyclic source resolves to null in the delta's sources instead of recursing.
		assertNull(delta.getSources().values().toArray()[1]);
	}
}
