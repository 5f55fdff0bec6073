/*
 * Exercises the domain axes: offset and zoom are set from parsed domain values, then the tests
 * check the mapping between positions and pixels, clamping to the domain, fitting a range and
 * scale labels. The helper sets offset before zoom and returns the same axis, so calls can be
 * nested into constructors.
 */
package de.brariro.impulse.samples.axis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.domain.IndexBase;
import de.brariro.impulse.samples.domain.TimeBase;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Rectangle;
import org.junit.jupiter.api.Test;

class DomainAxesTest {

	private static <T extends IDomainAxis> T axis(T axis, String offset, String zoom) {
		axis.setOffset(DomainValue.parse(offset));
		axis.setZoom(DomainValue.parse(zoom));
		return axis;
	}

	/** The linear, log10, chart and unknown axes map positions to pixels and back. */
	@Test
	void axesMapPositionsToPixelsAndBack() {
		DomainValue pos = DomainValue.parse("120ns");
		// The log10 axis is expected to give exactly the linear results for these values.
		for (IDomainAxis a : List.of(axis(new LinearDomainAxis(0, "a"), "100ns", "2ns"),
				axis(new Log10DomainAxis(1, "b"), "100ns", "2ns"))) {
			// With offset 100ns and 2ns per pixel, 120ns lies (120 - 100) / 2 = 10 pixels in; the
			// ps converter gives the same 10 for 120000ps.
			assertEquals(10, a.pixels(pos), 1e-9);
			assertTrue(a.position(10).eq(pos));
			assertEquals(10, a.getConverter(TimeBase.ps).pixels(120000), 1e-9);
			assertEquals(2000, a.getConverter(TimeBase.ps).deltaUnits(3, 1), 1e-9);
			assertEquals("Time", a.getDomainClass());
		}
		IDomainAxis chart = axis(new ChartDomainAxis(2, "c"), "100ns", "2ns");
		IDomainAxis unknown = axis(new UnknownDomainAxis(3, "d"), "100ns", "2ns");
		// Chart and unknown axes put every value at pixel 0 but differ going back: null versus the
		// shared NULL value.
		assertEquals(0, chart.pixels(pos));
		assertNull(chart.position(10));
		assertEquals(0, unknown.pixels(pos));
		assertSame(DomainValue.NULL, unknown.position(10));
	}

	@Test
	void offsetAndZoomStayWithinTheDomain() {
		// -5n lies below the index domain and 0.0001n below its smallest zoom, so both are
		// expected to clamp to those limits.
		IDomainAxis a = axis(new LinearDomainAxis(0, "a"), "-5n", "0.0001n");
		assertTrue(a.getOffset().eq(IndexBase.n.getMin()));
		assertTrue(a.getZoom().eq(IndexBase.n.getMinZoom()));
		assertTrue(axis(new LinearDomainAxis(0, "a"), "0s", "2ms").getIncZoom().eq(DomainValue.parse("1ms")));
	}

	@Test
	void showFitsTheRangeToThePixels() {
		IDomainAxis a = new LinearDomainAxis(0, "a");
		// Showing 1ms to 3ms over 1000 pixels gives offset 1ms and (3ms - 1ms) / 1000 = 2us per
		// pixel.
		a.show(DomainValue.parse("1ms"), DomainValue.parse("3ms"), 1000);
		assertEquals(0, a.pixels(DomainValue.parse("1ms")), 1e-9);
		assertEquals(1000, a.pixels(DomainValue.parse("3ms")), 1e-9);
	}

	@Test
	void linearScaleHasLabelledMajorAndEmptyMinorTicks() {
		IDomainAxis a = axis(new LinearDomainAxis(0, "a"), "100ns", "2ns");
		// Pixel 200 is 100ns + 200 * 2ns = 500ns, a labelled major tick; pixel 250 (600ns) is a
		// minor tick with an empty label.
		Map<Double, String> scale = a.getScale(new Rectangle(0, 0, 300, 20));
		assertEquals("500ns", scale.get(200.0));
		assertEquals("", scale.get(250.0));
	}

}
