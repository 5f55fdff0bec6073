/*
 * Extends the basic expression builder with domain values (a multiple with a time base), logic
 * values, readable samples and readable members. The Builder constructor creates operators and
 * operator implementations, each tied to this builder and, for implementations, to the operand
 * classes it handles. Literal parsers turn token text into values, and casts, member and index
 * access are added the same way. main runs self-checks through IExpression.test, each pairing an
 * expression with its expected result.
 */
package de.brariro.impulse.expression;

import de.brariro.impulse.samples.IReadableMembers;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.domain.DomainBigValue;
import de.brariro.impulse.samples.domain.DomainDoubleValue;
import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.impulse.samples.raw.Logic;
import de.brariro.impulse.scripting.DefaultScriptContextProvider;
import de.brariro.toolkits.pattern.expression.IBasicExpression;
import de.brariro.toolkits.pattern.expression.IExpression;

import java.math.BigDecimal;
import java.util.Map;

public interface ISampleExpression extends IBasicExpression {

	/**
	 * The checks use registers a to g; "5ms == 5000us" expecting true shows that equality compares
	 * values across time bases.
	 */
	public static void main(String[] args) throws Exception {
		Builder builder = new Builder("a", "b", "c", "d", "e", "f", "g"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		IExpression.test(builder, "5ms", DomainValue.parse("5ms"));
		IExpression.test(builder, "5ms < 6000us", true);
		IExpression.test(builder, "5ms == 5000us", true);
		IExpression.test(builder, "5ms.multiple", BigDecimal.valueOf(5));
		IExpression.test(builder, "5ms.base", TimeBase.ms);

		IExpression.test(builder, "0b111000zx", Logic.parse("0b111000zx"));
		IExpression.test(builder, "(int)0b111000zx", Logic.parse("0b111000zx").intValue());
		IExpression.test(builder, "(logic)34", Logic.valueOf(34));
		IExpression.test(builder, "(((int)0b111)&1)==1", true);
	}

	/**
	 * Simple builder for sample expressions.
	 * <p>
	 * '*', '/', '+', '-' and the comparison operators are implemented with DomainValue
	 * (binary operators only with DomainValue as first member)
	 * a>=5minutes
	 * a<=5minutes-5s
	 * a==6s
	 * a!=6ms
	 * <p>
	 * Get the multiple or base with a.multiple and a.base
	 * <p>
	 * Unary '*' returns the current value of a readable sample.
	 * <p>
	 * Logic literals, logic casts and comparisons of logic values,
	 * member and index access on readable members.
	 */
	public static class Builder extends IBasicExpression.Builder {

		/**
		 * Arithmetic and comparison implementations are bound to the three DomainValue subclasses,
		 * so they apply only when the left operand is one of them; the right side is evaluated
		 * inside the lambda through b.eval().
		 */
		public Builder(String...registerNames) throws ExpressionBuilderException {
			super(registerNames);

			// The right operand is reduced to a double, so "5ms*2" scales the multiple, while "+"
			// and "-" below need a DomainValue on the right and pass null otherwise.
			new OperatorImplementation(this, "*", (e,a,b) -> ((DomainValue) a).mul(doubleValue(b.eval())),
					DomainBigValue.class, DomainLongValue.class, DomainDoubleValue.class); //$NON-NLS-1$
			new OperatorImplementation(this, "/", (e,a,b) -> ((DomainValue) a).div(Double.valueOf(doubleValue(b.eval()))),
					DomainBigValue.class, DomainLongValue.class, DomainDoubleValue.class); //$NON-NLS-1$
			new OperatorImplementation(this, "+", (e,a,b) -> ((DomainValue) a).add(domainValue(b.eval())),
					DomainBigValue.class, DomainLongValue.class, DomainDoubleValue.class); //$NON-NLS-1$
			new OperatorImplementation(this, "-", (e,a,b) -> ((DomainValue) a).sub(domainValue(b.eval())),
					DomainBigValue.class, DomainLongValue.class, DomainDoubleValue.class); //$NON-NLS-1$
			new OperatorImplementation(this, "<", (e,a,b) -> ((DomainValue) a).lt(domainValue(b.eval())),
					DomainBigValue.class, DomainLongValue.class, DomainDoubleValue.class); //$NON-NLS-1$
			new OperatorImplementation(this, "<=", (e,a,b) -> ((DomainValue) a).le(domainValue(b.eval())),
					DomainBigValue.class, DomainLongValue.class, DomainDoubleValue.class); //$NON-NLS-1$
			new OperatorImplementation(this, ">", (e,a,b) -> ((DomainValue) a).gt(domainValue(b.eval())),
					DomainBigValue.class, DomainLongValue.class, DomainDoubleValue.class); //$NON-NLS-1$
			new OperatorImplementation(this, ">=", (e,a,b) -> ((DomainValue) a).ge(domainValue(b.eval())),
					DomainBigValue.class, DomainLongValue.class, DomainDoubleValue.class); //$NON-NLS-1$
			new OperatorImplementation(this, "==", (e,a,b) -> ((DomainValue) a).eq(domainValue(b.eval())),
					DomainBigValue.class, DomainLongValue.class, DomainDoubleValue.class); //$NON-NLS-1$
			// Defined as the negation of eq, so it gives exactly the opposite of "==" for the same
			// operands.
			new OperatorImplementation(this, "!=", (e,a,b) -> !((DomainValue) a).eq(domainValue(b.eval())),
					DomainBigValue.class, DomainLongValue.class, DomainDoubleValue.class); //$NON-NLS-1$

			// Token parser for domain literals; any Throwable from parsing yields null instead of
			// an exception.
			new Operator(this, 8, "domainValue", 1, t -> {try {return DomainValue.parse(t.text);}catch(Throwable th){return null;}}); //$NON-NLS-1$
			// Member access on a DomainValue: "5ms.multiple" gives 5 and "5ms.base" gives
			// TimeBase.ms; any other name gives null.
			new OperatorImplementation(this, ".", (MemberEvalImplementation) (e, a) -> {DomainValue value = (DomainValue) e; if (a.equals("multiple")) return value.multiple(); else if (a.equals("base")) return value.base(); else return null;}, DomainValue.class); //$NON-NLS-1$ //$NON-NLS-1$
			
			new Operator(this, 16, "*", 2); //$NON-NLS-1$
			// Applied to an IReadableSample, "*" returns the sample's current value.
			new OperatorImplementation(this, "*", e -> ((IReadableSample) e).val(), IReadableSample.class); //$NON-NLS-1$

			// A Logic equals the right side when it matches the right side's number value or
			// equals the right side converted to Logic.
			new OperatorImplementation(this, "==", (e,a,b) -> ((Logic) a).eq(numberValue(b.eval())) || a.equals(logicValue(b.eval())), Logic.class); //$NON-NLS-1$
			new OperatorImplementation(this, "!=", (e,a,b) -> !(((Logic) a).eq(numberValue(b.eval())) || a.equals(logicValue(b.eval()))), Logic.class); //$NON-NLS-1$

			new Operator(this, 7, "logic", 2); //$NON-NLS-1$
			// Cast from any Number, so "(logic)34" evaluates to Logic.valueOf(34).
			new OperatorImplementation(this, "logic", (CastImplementation) (e, a) -> Logic.valueOf((Number) e), Number.class);

			// Parses logic literals such as "0b111000zx"; text that fails to parse gives null.
			new Operator(this, 8, "logic", 1, t -> {try {return Logic.parse(t.text);}catch(Throwable th){return null;}}); //$NON-NLS-1$
			// Member access and index access on IReadableMembers both resolve through valueOf with
			// the given name or index.
			new OperatorImplementation(this, ".", (MemberEvalImplementation) (e, a) -> {IReadableMembers provider = (IReadableMembers) e; return provider.valueOf(a);}, IReadableMembers.class); //$NON-NLS-1$ //$NON-NLS-1$
			new OperatorImplementation(this, "[]", (IndexEvalImplementation) (e, a) -> {IReadableMembers provider = (IReadableMembers) e; return provider.valueOf(a);}, IReadableMembers.class); //$NON-NLS-1$ //$NON-NLS-1$
			
			// The class map is fetched once when the builder is constructed; a token whose text is
			// not in the map resolves to null.
			Map<String, Class<?>> imports = DefaultScriptContextProvider.getClassMap();
			new Operator(this, 8, "de.brariro.impulse", 0, t -> { //$NON-NLS-1$
				return imports.get(t.text);
			});
		}

		/**
		 * Returns null for anything that is not a DomainValue, including null.
		 */
		static DomainValue domainValue(Object value) {
			return value instanceof DomainValue ? (DomainValue) value : null;
		}

		/**
		 * Null stays null; any other value is converted with Logic.valueOf.
		 */
		static Logic logicValue(Object value) {
			return value != null ? Logic.valueOf(value) : null;
		}

	}
	
}
