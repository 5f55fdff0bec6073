package de.brariro.impulse.expression;

import org.junit.jupiter.api.Test;

/**
 * The sample expression builder's own self-checks hold on the toolkits' expression
 * engine (main throws on a failed check).
 */
class ISampleExpressionTest {

	@Test
	void passesItsSelfChecks() throws Exception {
		ISampleExpression.main(new String[0]);
	}
}
