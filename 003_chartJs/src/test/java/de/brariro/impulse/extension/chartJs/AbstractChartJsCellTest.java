package de.brariro.impulse.extension.chartJs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.extension.chartJs.bar.BarChart;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.impulse.samples.raw.Struct;
import de.brariro.impulse.samples.raw.StructMember;
import de.brariro.impulse.samples.writer.StructSamplesWriter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The rules the charts rest on: the limits of the data a chart gathers, and its colour literals.
 */
class AbstractChartJsCellTest {

	/**
	 * Struct samples give one series per member, up to maxSeries; their positions give the
	 * categories, up to maxCategories, none samples skipped.
	 */
	@Test
	void gathersAtMostMaxSeriesAndMaxCategories() {
		StructSamplesWriter writer = (StructSamplesWriter) PackedSamples.createWriter("s", "s", null, null, 7, -1, ISample.FORMAT_DEFAULT, TimeBase.ns, false);
		writer.open(0);
		for (long p = 0; p < 40; p += 10)
			if (p == 10)
				writer.writeNone(p, false);
			else {
				StructMember[] members = writer.createMembers(3);
				for (int m = 0; m < 3; m++) {
					members[m] = writer.createMember(null, "abc".substring(m, m + 1), null, null, null, 2, -1, ISample.FORMAT_DEFAULT);
					members[m].setValue(p + m);
				}
				writer.writeSample(p, false, new Struct(members));
			}
		writer.close(40);
		BarChart chart = new BarChart();
		chart.maxSeries = 2;
		chart.maxCategories = 2;
		String config = chart.createChart(null, "s", 0, PackedSamples.createReader(writer));
		assertTrue(config.contains("labels: ['0ns','20ns']"), config);
		assertTrue(config.contains("{label: 'a',data: [0.0,20.0]"), config);
		assertTrue(config.contains("{label: 'b',data: [1.0,21.0]"), config);
		assertFalse(config.contains("'c'"), config);
	}

	/** Colours are pasted in as quoted rgba literals: the palette's and the given one, alpha 0..1. */
	@Test
	void coloursAreQuotedRgbaLiterals() {
		String config = new BarChart().createChart(null, null, 0x102030, List.of("x"), new HashMap<>(Map.of("s", new double[] { 1 })));
		assertTrue(config.contains("backgroundColor:['rgba(217,76,76,0.2)'],borderColor:'rgba(16,32,48,0.5)',"), config);
	}
}
