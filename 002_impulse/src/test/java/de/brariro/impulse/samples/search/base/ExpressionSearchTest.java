package de.brariro.impulse.samples.search.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.TestData;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplesSearch;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.toolkits.pattern.threading.Progress;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The rules of the expression search: what it tells when nothing is found or the expression is
 * wrong, and the expression it proposes at a position.
 */
class ExpressionSearchTest {

	static final String ID = "de.brariro.impulse.samplesSearch.expression";

	/** Integer samples 5, 7, 1 at 0, 10, 20 ns. */
	static IReadableSamples samples() {
		return PackedSamples.createReader(TestData.write("a", 2, -1, 0, 5L, 10, 7L, 20, 1L));
	}

	/** The final answer of a search from the position: {position, message}. */
	static Object[] find(String expression, long from, boolean backward) throws Exception {
		return find(expression, from, backward, false, new ArrayList<>());
	}

	/** The final answer of a search from the position, for all positions or the next; the positions found go to found. */
	static Object[] find(String expression, long from, boolean backward, boolean all, List<Object> found) throws Exception {
		ISamplesSearch search = ImpulseRegistry.searches.get(ID).newInstance(null, List.of(samples()), new String[][] { { "expression", expression } });
		CompletableFuture<Object[]> answer = new CompletableFuture<>();
		assertTrue(search.find(new Progress("find"), new DomainLongValue(TimeBase.ns, from), backward, false, all, (finished, position, message) -> {
			if (position != null)
				found.add(position.toString());
			if (finished)
				answer.complete(new Object[] { position, message });
		}));
		return answer.get(10, TimeUnit.SECONDS);
	}

	@Test
	void reportsWhenNothingIsFound() throws Exception {
		Object[] answer = find("*s0 == 7", 10, false);
		assertNull(answer[0]);
		assertEquals(I18n.SamplesSearch_NotFound, answer[1]);
	}

	@Test
	void refusesAnExpressionThatIsNotBoolean() throws Exception {
		assertEquals(I18n.SamplesSearch_NoBooleanExpression, find("*s0 + 1", 0, false)[1]);
		assertEquals(I18n.SamplesSearch_InvalidExpression, find("*s0 ==", 0, false)[1]);
	}

	/** A search for all from the middle, either way, finds each position once. */
	@Test
	void findsAllPositionsOnceFromTheMiddle() throws Exception {
		for (long from : new long[] { 10, 15 })
			for (boolean backward : new boolean[] { false, true }) {
				List<Object> found = new ArrayList<>();
				Object[] answer = find("*s0 > 0", from, backward, true, found);
				assertEquals(3, found.size(), found + " from " + from + (backward ? " backward" : ""));
				assertTrue(answer[1].toString().contains("3"), answer[1].toString());
			}
	}

	/** The expression proposed at a position compares each samples' value there. */
	@Test
	void proposesAnExpressionAtAPosition() {
		assertEquals("*s0==7", ExpressionSearch.prepareExpression(List.of(samples()), new DomainLongValue(TimeBase.ns, 15)));
	}
}
