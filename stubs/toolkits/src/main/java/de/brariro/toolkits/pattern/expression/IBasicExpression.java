// Stand-in for the toolkits' expression engine (de.brariro.toolkits.pattern.expression), written from the project's callers.
package de.brariro.toolkits.pattern.expression;

import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Expressions in a Java-like syntax whose operators a builder extends.
 */
public interface IBasicExpression extends IExpression {

	/**
	 * Parses expressions over registers. Operators have a kind and a priority (smaller binds
	 * tighter): '.', '.name(..)' and '[]' follow their operand (1), prefix operators and casts
	 * "(name)" precede it (2), binary operators go from '*' (3) to ';' (14), with '=' (13)
	 * assigning a variable. A word is a number, true, false, null, a register, a literal
	 * claimed by a LITERAL operator (in order of priority) or else a variable bound later by set.
	 * An operator takes the implementation for the class of its (left) operand, the latest
	 * registered first; the defaults work on Java numbers, booleans, strings and comparables.
	 */
	public static class Builder extends IExpression.Builder {

		static final List<String> NUMBERS = List.of("byte", "short", "int", "long", "float", "double");

		final String[] registerNames;
		final List<Operator> operators = new ArrayList<>();

		public Builder(String... registerNames) throws ExpressionBuilderException {
			this.registerNames = registerNames;
			String[][] binaries = { { "*", "/", "%" }, { "+", "-" }, { "<<", ">>" }, { "<", "<=", ">", ">=" }, { "==", "!=" }, { "&" }, { "^" }, { "|" },
					{ "&&" }, { "||" }, { "=" }, { ";" } };
			for (int i = 0; i < binaries.length; i++)
				for (String name : binaries[i]) {
					new Operator(this, Operator.BINARY, name, i + 3);
					if (i < 8)
						new OperatorImplementation(this, name, (e, a, b) -> calculate(name, a, b.eval()), Object.class);
				}
			new OperatorImplementation(this, "&&", (e, a, b) -> (Boolean) a && (Boolean) b.eval(), Object.class);
			new OperatorImplementation(this, "||", (e, a, b) -> (Boolean) a || (Boolean) b.eval(), Object.class);
			new OperatorImplementation(this, ";", (e, a, b) -> b.eval(), Object.class);
			for (String name : new String[] { "-", "~", "!" })
				new Operator(this, Operator.PREFIX, name, 2);
			new OperatorImplementation(this, "-", e -> calculate("-", 0, e), Number.class);
			new OperatorImplementation(this, "~", e -> calculate("^", -1, e), Number.class);
			new OperatorImplementation(this, "!", e -> !(Boolean) e, Boolean.class);
			for (String name : NUMBERS) {
				new Operator(this, Operator.CAST, name, 2);
				new OperatorImplementation(this, name, (CastImplementation) (e, a) -> number((Number) e, a), Number.class);
			}
			new Operator(this, Operator.MEMBER, ".", 1);
			new Operator(this, Operator.INDEX, "[]", 1);
		}

		@Override
		public IExpression parse(String text) throws ExpressionException {
			Program program = new Program(text);
			Program.Node node = program.expression(14);
			if (program.peek().type != 'e')
				throw program.error("Unexpected " + program.peek().text, program.peek().position, null);
			return node;
		}

		/** The value as double; it must be a Number. */
		public static double doubleValue(Object value) {
			return ((Number) value).doubleValue();
		}

		/** The value if it is a Number, else null. */
		public static Number numberValue(Object value) {
			return value instanceof Number ? (Number) value : null;
		}

		Operator find(int kind, String name) {
			for (Operator operator : operators)
				if (operator.kind == kind && operator.name.equals(name))
					return operator;
			return null;
		}

		/** The implementation of the operator for the value's class; null counts as Object. */
		static Object implementation(Operator operator, Object value, boolean required) {
			for (OperatorImplementation i : operator.implementations)
				for (Class<?> c : i.classes)
					if (value == null ? c == Object.class : c.isInstance(value))
						return i.implementation;
			if (required)
				throw new IllegalArgumentException(operator.name + " is not defined for " + (value != null ? value.getClass().getSimpleName() : null));
			return null;
		}

		static Object calculate(String op, Object a, Object b) {
			if (op.equals("==") || op.equals("!="))
				return op.equals("==") == (a instanceof Number && b instanceof Number ? compare(a, b) == 0 : Objects.equals(a, b));
			if (op.equals("+") && (a instanceof String || b instanceof String))
				return String.valueOf(a) + b;
			if (op.matches("[<>]=?")) {
				int c = compare(a, b);
				return op.charAt(0) == '<' ? c < 0 || c == 0 && op.length() == 2 : c > 0 || c == 0 && op.length() == 2;
			}
			if (a instanceof Boolean && b instanceof Boolean && op.matches("[&|^]")) {
				boolean x = (Boolean) a, y = (Boolean) b;
				return op.equals("&") ? x & y : op.equals("|") ? x | y : x ^ y;
			}
			Number x = (Number) a, y = (Number) b;
			if (!integral(x) || !integral(y)) {
				double l = x.doubleValue(), r = y.doubleValue();
				if (!op.matches("[-+*/%]"))
					throw new IllegalArgumentException(op + " is not defined for " + a + " and " + b);
				return op.equals("*") ? l * r : op.equals("/") ? l / r : op.equals("%") ? l % r : op.equals("+") ? l + r : l - r;
			}
			long l = x.longValue(), r = y.longValue(), v;
			switch (op) {
			case "*": v = l * r; break;
			case "/": v = l / r; break;
			case "%": v = l % r; break;
			case "+": v = l + r; break;
			case "-": v = l - r; break;
			case "<<": v = l << r; break;
			case ">>": v = l >> r; break;
			case "&": v = l & r; break;
			case "|": v = l | r; break;
			default: v = l ^ r;
			}
			return x instanceof Long || y instanceof Long ? (Object) v : (Object) (int) v;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		static int compare(Object a, Object b) {
			if (a instanceof Number && b instanceof Number)
				return integral((Number) a) && integral((Number) b) ? Long.compare(((Number) a).longValue(), ((Number) b).longValue())
						: Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
			return ((Comparable) a).compareTo(b);
		}

		static boolean integral(Number n) {
			return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
		}

		static Object number(Number n, String type) {
			switch (type) {
			case "byte": return n.byteValue();
			case "short": return n.shortValue();
			case "int": return n.intValue();
			case "long": return n.longValue();
			case "float": return n.floatValue();
			default: return n.doubleValue();
			}
		}

		static Object field(Object target, String name) throws Exception {
			Field field = (target instanceof Class ? (Class<?>) target : target.getClass()).getField(name);
			field.trySetAccessible();
			return field.get(target instanceof Class ? null : target);
		}

		static Object element(Object target, Object index) {
			if (target instanceof Map)
				return ((Map<?, ?>) target).get(index);
			int i = ((Number) index).intValue();
			return target instanceof List ? ((List<?>) target).get(i) : Array.get(target, i);
		}

		/** Calls a public method, static if the target is a class; exact argument types first, then with numbers converted. */
		static Object invoke(Object target, String name, Object[] arguments) throws Exception {
			boolean statics = target instanceof Class;
			Class<?> type = statics ? (Class<?>) target : target.getClass();
			for (int pass = 0; pass < 2; pass++)
				for (Method method : type.getMethods()) {
					if (!method.getName().equals(name) || method.getParameterCount() != arguments.length || statics != Modifier.isStatic(method.getModifiers()))
						continue;
					Object[] values = convert(method.getParameterTypes(), arguments, pass == 1);
					if (values != null)
						return (method.trySetAccessible() ? method : callable(type, method)).invoke(statics ? null : target, values);
				}
			throw new NoSuchMethodException(type.getName() + "." + name);
		}

		/**
		 * The method as the first public class or interface (of an exported package) that the type
		 * is or extends has it, for a method of a class that may not be called from here (a socket's
		 * stream, say); else the method itself.
		 */
		static Method callable(Class<?> type, Method method) {
			List<Class<?>> types = new ArrayList<>();
			for (Class<?> c = type; c != null; c = c.getSuperclass()) {
				types.add(c);
				types.addAll(Arrays.asList(c.getInterfaces()));
			}
			for (Class<?> t : types)
				if (Modifier.isPublic(t.getModifiers()) && t.getModule().isExported(t.getPackageName()))
					try {
						return t.getMethod(method.getName(), method.getParameterTypes());
					} catch (NoSuchMethodException e) {
						// not there: one further up
					}
			return method;
		}

		static Object[] convert(Class<?>[] types, Object[] arguments, boolean numbers) {
			Object[] values = arguments.clone();
			for (int i = 0; i < types.length; i++) {
				Class<?> type = MethodType.methodType(types[i]).wrap().returnType();
				String primitive = MethodType.methodType(type).unwrap().returnType().getName();
				if (values[i] == null ? types[i].isPrimitive() : !type.isInstance(values[i])) {
					// only widening for Java's own number classes: an int may become a double, not back
					if (!numbers || !(values[i] instanceof Number) || !NUMBERS.contains(primitive)
							|| NUMBERS.indexOf(MethodType.methodType(values[i].getClass()).unwrap().returnType().getName()) > NUMBERS.indexOf(primitive))
						return null;
					values[i] = number((Number) values[i], primitive);
				}
			}
			return values;
		}

		interface Value {
			Object get() throws Exception;
		}

		/** One parse: the tokens of the text and the variables its nodes share. */
		class Program {

			final String text;
			final List<Token> tokens = new ArrayList<>();
			final Map<String, Object> variables = new HashMap<>();
			final List<Operator> literals;
			int next;

			Program(String text) throws ExpressionException {
				this.text = text;
				for (String name : registerNames)
					variables.put(name, null);
				literals = operators.stream().filter(o -> o.kind == Operator.LITERAL).sorted(Comparator.comparingInt(o -> o.priority)).collect(Collectors.toList());
				Set<String> symbols = new HashSet<>(List.of("(", ")", "[", "]", ","));
				for (Operator o : operators)
					if (o.kind == Operator.BINARY || o.kind == Operator.PREFIX || o.kind == Operator.MEMBER)
						symbols.add(o.name);
				int i = 0, n = text.length();
				while (true) {
					while (i < n && Character.isWhitespace(text.charAt(i)))
						i++;
					int start = i;
					if (i == n) {
						tokens.add(new Token("", i, 'e'));
						return;
					}
					char c = text.charAt(i);
					if (Character.isLetterOrDigit(c) || c == '_' || c == '$') {
						// numbers may hold '.' and an exponent sign before a digit, as in 2.5 or 1.0E-5
						boolean number = Character.isDigit(c);
						while (++i < n && (Character.isLetterOrDigit(c = text.charAt(i)) || c == '_' || c == '$' || number && i + 1 < n
								&& Character.isDigit(text.charAt(i + 1)) && (c == '.' || (c == '+' || c == '-') && (text.charAt(i - 1) | 32) == 'e')))
							;
						tokens.add(new Token(text.substring(start, i), start, 'w'));
					} else if (c == '\'' || c == '"') {
						StringBuilder s = new StringBuilder();
						for (char d; ++i < n && (d = text.charAt(i)) != c;)
							s.append(d == '\\' && ++i < n ? (text.charAt(i) == 'n' ? '\n' : text.charAt(i) == 't' ? '\t' : text.charAt(i)) : d);
						if (i++ >= n)
							throw error("Unterminated string", start, null);
						tokens.add(new Token(s.toString(), start, 's'));
					} else {
						int l = Math.min(3, n - i);
						while (l > 0 && !symbols.contains(text.substring(i, i + l)))
							l--;
						if (l == 0)
							throw error("Unexpected character " + c, i, null);
						tokens.add(new Token(text.substring(i, i += l), start, 'o'));
					}
				}
			}

			ExpressionException error(String message, int position, Throwable cause) {
				return new ExpressionException(message, text, position, cause);
			}

			Token peek() {
				return tokens.get(next);
			}

			boolean at(int offset, String symbol) {
				Token t = tokens.get(Math.min(next + offset, tokens.size() - 1));
				return t.type == 'o' && t.text.equals(symbol);
			}

			boolean accept(String symbol) {
				if (!at(0, symbol))
					return false;
				next++;
				return true;
			}

			void expect(String symbol) throws ExpressionException {
				if (!accept(symbol))
					throw error("Expected " + symbol, peek().position, null);
			}

			Node expression(int max) throws ExpressionException {
				Node left = unary();
				for (Operator op; peek().type == 'o' && (op = find(Operator.BINARY, peek().text)) != null && op.priority <= max;) {
					int position = tokens.get(next++).position;
					if (op.name.equals(";") && (peek().type == 'e' || at(0, ")")))
						break;
					Node a = left, b;
					if (op.name.equals("=")) {
						if (a.variable == null)
							throw error("Not assignable", position, null);
						b = expression(op.priority);
						left = new Node(position, null, () -> {
							Object value = b.eval();
							variables.put(a.variable, value);
							return value;
						});
					} else {
						Operator o = op;
						b = expression(op.priority - 1);
						left = new Node(position, null, () -> {
							Object value = a.eval();
							return ((BinaryImplementation) implementation(o, value, true)).eval(a, value, b);
						});
					}
				}
				return left;
			}

			Node unary() throws ExpressionException {
				Token t = peek();
				Operator op = t.type == 'o' ? find(Operator.PREFIX, t.text) : null;
				if (op == null && at(0, "(") && at(2, ")") && tokens.get(next + 1).type == 'w' && !Arrays.asList(registerNames).contains(tokens.get(next + 1).text))
					op = find(Operator.CAST, tokens.get(next + 1).text);
				if (op == null)
					return postfix(primary());
				next += op.kind == Operator.CAST ? 3 : 1;
				Operator o = op;
				Node operand = expression(op.priority - 1);
				return new Node(t.position, null, () -> {
					Object value = operand.eval();
					Object i = implementation(o, value, true);
					return o.kind == Operator.CAST ? ((CastImplementation) i).eval(value, o.name) : ((UnaryImplementation) i).eval(value);
				});
			}

			Node postfix(Node node) throws ExpressionException {
				while (true) {
					Node target = node;
					Token t = peek();
					if (accept(".")) {
						String name = tokens.get(next++).text;
						if (tokens.get(next - 1).type != 'w')
							throw error("Expected a name", t.position + 1, null);
						if (accept("(")) {
							List<Node> arguments = new ArrayList<>();
							if (!accept(")")) {
								do
									arguments.add(expression(12));
								while (accept(","));
								expect(")");
							}
							node = new Node(t.position, null, () -> {
								Object value = target.eval();
								Object[] values = new Object[arguments.size()];
								for (int i = 0; i < values.length; i++)
									values[i] = arguments.get(i).eval();
								return invoke(value, name, values);
							});
						} else {
							Operator op = find(Operator.MEMBER, ".");
							node = new Node(t.position, null, () -> {
								Object value = target.eval();
								MemberEvalImplementation i = (MemberEvalImplementation) implementation(op, value, false);
								return i != null ? i.eval(value, name) : field(value, name);
							});
						}
					} else if (accept("[")) {
						Node index = expression(14);
						expect("]");
						Operator op = find(Operator.INDEX, "[]");
						node = new Node(t.position, null, () -> {
							Object value = target.eval(), at = index.eval();
							IndexEvalImplementation i = (IndexEvalImplementation) implementation(op, value, false);
							return i != null ? i.eval(value, at) : element(value, at);
						});
					} else
						return node;
				}
			}

			Node primary() throws ExpressionException {
				Token t = tokens.get(next++);
				if (t.type == 's')
					return new Node(t.position, null, () -> t.text);
				if (t.type == 'o' && t.text.equals("(")) {
					Node node = expression(14);
					expect(")");
					return node;
				}
				if (t.type != 'w')
					throw error(t.type == 'e' ? "Unexpected end" : "Unexpected " + t.text, t.position, null);
				String word = t.text;
				Object value = null;
				if (word.matches("\\d+(\\.\\d+)?([eE][+-]?\\d+)?"))
					value = !word.matches("\\d+") ? (Object) Double.valueOf(word) : word.length() < 10 ? (Object) Integer.valueOf(word) : (Object) Long.valueOf(word);
				else if (word.equals("true") || word.equals("false"))
					value = Boolean.valueOf(word);
				else if (!word.equals("null") && !Arrays.asList(registerNames).contains(word))
					for (int i = 0; i < literals.size() && value == null; i++)
						value = literals.get(i).literal.apply(t);
				Object constant = value;
				if (value != null || word.equals("null"))
					return new Node(t.position, null, () -> constant);
				return new Node(t.position, word, () -> {
					if (!variables.containsKey(word))
						throw error("Unknown variable " + word, t.position, null);
					return variables.get(word);
				});
			}

			/** A part of the parsed text; a variable if it has a variable name. */
			class Node implements IExpression {

				final int position;
				final String variable;
				final Value function;

				Node(int position, String variable, Value function) {
					this.position = position;
					this.variable = variable;
					this.function = function;
				}

				@Override
				public Object eval(Object... registers) throws ExpressionException {
					for (int i = 0; i < registers.length; i++)
						variables.put(registerNames[i], registers[i]);
					try {
						return function.get();
					} catch (ExpressionException e) {
						throw e;
					} catch (Exception e) {
						Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
						throw error(String.valueOf(cause), position, cause);
					}
				}

				@Override
				public void set(String name, Object value) {
					variables.put(name, value);
				}
			}
		}

		/** A word, string or symbol of the text. */
		public static class Token {

			public final String text;
			public final int position;
			final char type;

			Token(String text, int position, char type) {
				this.text = text;
				this.position = position;
				this.type = type;
			}
		}

		/**
		 * An operator of a kind, with its priority; a LITERAL operator turns a word into a value, or
		 * gives null to leave it to the next one.
		 */
		public static class Operator {

			public static final int BINARY = 1, MEMBER = 2, INDEX = 4, CAST = 7, LITERAL = 8, PREFIX = 16;

			final int kind, priority;
			final String name;
			final Function<Token, Object> literal;
			final List<OperatorImplementation> implementations = new ArrayList<>();

			public Operator(Builder builder, int kind, String name, int priority) {
				this(builder, kind, name, priority, null);
			}

			public Operator(Builder builder, int kind, String name, int priority, Function<Token, Object> literal) {
				this.kind = kind;
				this.name = name;
				this.priority = priority;
				this.literal = literal;
				builder.operators.add(this);
			}
		}

		/**
		 * The implementation of a declared operator for operands of the given classes; the kind of
		 * the operator follows from the kind of implementation.
		 */
		public static class OperatorImplementation {

			final Object implementation;
			final Class<?>[] classes;

			public OperatorImplementation(Builder builder, String name, BinaryImplementation implementation, Class<?>... classes) throws ExpressionBuilderException {
				this(builder, Operator.BINARY, name, implementation, classes);
			}

			public OperatorImplementation(Builder builder, String name, UnaryImplementation implementation, Class<?>... classes) throws ExpressionBuilderException {
				this(builder, Operator.PREFIX, name, implementation, classes);
			}

			public OperatorImplementation(Builder builder, String name, CastImplementation implementation, Class<?>... classes) throws ExpressionBuilderException {
				this(builder, Operator.CAST, name, implementation, classes);
			}

			public OperatorImplementation(Builder builder, String name, MemberEvalImplementation implementation, Class<?>... classes) throws ExpressionBuilderException {
				this(builder, Operator.MEMBER, name, implementation, classes);
			}

			public OperatorImplementation(Builder builder, String name, IndexEvalImplementation implementation, Class<?>... classes) throws ExpressionBuilderException {
				this(builder, Operator.INDEX, name, implementation, classes);
			}

			private OperatorImplementation(Builder builder, int kind, String name, Object implementation, Class<?>[] classes) throws ExpressionBuilderException {
				this.implementation = implementation;
				this.classes = classes;
				Operator operator = builder.find(kind, name);
				if (operator == null)
					throw new ExpressionBuilderException("Undeclared operator " + name);
				operator.implementations.add(0, this);
			}
		}

		/** Binary operator: the left expression, its value and the right expression, evaluated on demand. */
		public interface BinaryImplementation {
			Object eval(IExpression e, Object a, IExpression b) throws Exception;
		}

		/** Prefix operator on the operand's value. */
		public interface UnaryImplementation {
			Object eval(Object e) throws Exception;
		}

		/** Cast of a value to the type the operator names. */
		public interface CastImplementation {
			Object eval(Object e, String a) throws Exception;
		}

		/** Member of a value, by name. */
		public interface MemberEvalImplementation {
			Object eval(Object e, String a) throws Exception;
		}

		/** Element of a value, by the index's value. */
		public interface IndexEvalImplementation {
			Object eval(Object e, Object a) throws Exception;
		}

		/** An operator implementation that refers to no declared operator. */
		public static class ExpressionBuilderException extends ExpressionException {

			private static final long serialVersionUID = 1L;

			public ExpressionBuilderException(String message) {
				super(message, null, -1, null);
			}
		}
	}
}
