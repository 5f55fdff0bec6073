package de.brariro.impulse.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.cells.view.View;
import de.brariro.impulse.cells.view.ViewAxis;
import de.brariro.impulse.paint.controller.PaintTreeController;
import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.domain.TimeBase;

import org.junit.jupiter.api.Test;

/**
 * The wave axis state (active axis, domain, zoom and offset) is restored from the view's hints,
 * and changes of the axis go back into them.
 */
class PaintTreeControllerTest {

	@Test
	void restoresTheWaveAxisFromHints() {
		View view = new View();
		ViewAxis axisCell = view.addChild(new ViewAxis());
		axisCell.setName("wave");
		axisCell.setHint("FACTOR." + TimeBase.DOMAIN_CLASS, "2ns");
		axisCell.setHint("OFFSET." + TimeBase.DOMAIN_CLASS, "100ns");
		view.setHint("ACTIVEAXIS", "wave");
		view.setHint("ACTIVEAXISDOMAIN", TimeBase.DOMAIN_CLASS);

		PaintTree tree = new PaintTree(540);
		assertTrue(new PaintTreeController(null, tree.control).synchronize(0, null, view));
		assertSame(axisCell, tree.getActiveAxis().getData());
		IDomainAxis axis = tree.getActiveDomainAxis();
		assertTrue(DomainValue.parse("2ns").eq(axis.getZoom()));
		assertTrue(DomainValue.parse("100ns").eq(axis.getOffset()));

		tree.setZoom(DomainValue.parse("5ns"));
		assertEquals(DomainValue.parse("5ns").toString(), axisCell.getHint("FACTOR." + TimeBase.DOMAIN_CLASS));
		PaintTree again = new PaintTree(540);
		new PaintTreeController(null, again.control).synchronize(0, null, view);
		assertTrue(DomainValue.parse("5ns").eq(again.getActiveDomainAxis().getZoom()));
	}
}
