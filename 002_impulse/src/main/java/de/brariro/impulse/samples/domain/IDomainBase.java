package de.brariro.impulse.samples.domain;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * IDomainBase interface is a common root for all domain bases. Domain bases are
 * used to define the dimension of a value and build elements which represent
 * base values within a domain.
 * </p>
 */
public interface IDomainBase {

	/**
	 * The constants form separate flag groups, each read from its own int argument. FLAG_ bits are
	 * returned by flags() and matched by select(). PARSE_ and CONVERT_ bits share one
	 * parse/convert argument: PARSE_ uses bits 0-3 and CONVERT_ uses bits 5-7, so they never
	 * overlap. STYLE_ bits go only to toString and may reuse the same positions.
	 */
	public static final int FLAG_NONE = 0x0;
	public static final int UL1 = 1;

	public static final int FLAG_COMMON = UL1 << 1;
	public static final int FLAG_PREFERRED = UL1 << 2;

	public static final int PARSE_DOMAINBASE = UL1 >> 0;
	public static final int PARSE_DOUBLE = UL1 << 1;
	public static final int PARSE_LONG = UL1 << 2;
	public static final int PARSE_BIG = UL1 << 3;
	public static final int PARSE_ANY = PARSE_DOUBLE | PARSE_LONG | PARSE_BIG | PARSE_DOMAINBASE;

	/**
	 * Convert values which fulfill any of this options
	 */
	public static final int CONVERT_DOUBLE = UL1 << 5;
	public static final int CONVERT_LONG = UL1 << 6;
	public static final int CONVERT_BIG = UL1 << 7;
	public static final int CONVERT_ANY = CONVERT_DOUBLE | CONVERT_LONG | CONVERT_BIG;

	public static final int STYLE_ALLOW_0_WITHOUT_UNITS = UL1 << 0;
	public static final int STYLE_AUTO_UNIT = UL1 << 1;
	public static final int STYLE_PREFFERED_UNIT = UL1 << 2;
	public static final int STYLE_DELTA = UL1 << 4;
	public static final int STYLE_DEFAULT = STYLE_AUTO_UNIT | STYLE_PREFFERED_UNIT;

	public static interface DomainSet<T extends IDomainBase> {

		/**
		 * Keys are each element's toString(). If two elements print the same, the later one in the
		 * list wins. The map is a snapshot, so later changes to the list do not show up in it.
		 */
		static <T extends IDomainBase> Map<String, T> createMap(List<T> list) {
			Map<String, T> ret = new HashMap<String, T>();
			for (T t : list) {
				ret.put(t.toString(), t);
			}
			return ret;
		}

		int size();

		Map<String, T> asMap();

		List<T> asList();

		default T get(int ordinal) {
			List<T> list = asList();
			// Out-of-range ordinals, negative ones included, give null instead of throwing.
			return ordinal >= 0 && ordinal < list.size() ? list.get(ordinal) : null;
		}

		default T valueOf(String string) {
			// A null string gives null. Otherwise the lookup trims the string and must match
			// exactly, including case.
			return string == null ? null : asMap().get(string.trim());
		}

		/**
		 * An element is kept if it shares at least one bit with flags, so flags 0 always gives an
		 * empty list.
		 */
		default List<T> select(int flags) {
			ArrayList<T> list = new ArrayList<T>();
			asList().forEach(t -> {
				if ((t.flags() & flags) != 0)
					list.add(t);
			});
			return list;
		}

		default DomainValue parseDomainValue(String input, int flags) {
			return null;
		}

	}

	/**
	 * Subclasses must assign both list and map before any accessor is used, or size() fails.
	 */
	abstract public class AbstractDomainSet<T extends IDomainBase> implements DomainSet<T> {
		protected List<T> list;
		protected Map<String, T> map;

		@Override
		public Map<String, T> asMap() {
			return map;
		}

		@Override
		public List<T> asList() {
			return list;
		}

		@Override
		public int size() {
			return list.size();
		}
	}

	public static class BasicDomainSet<T extends IDomainBase> extends AbstractDomainSet<T> {

		protected String domainClass;
		protected String label;
		private ParseDamainValue parseHandler;

		@FunctionalInterface
		static interface ParseDamainValue {

			DomainValue parseDomainValue(String input, DomainSet<? extends IDomainBase> domains, int flags);
		}

		public BasicDomainSet(String domainClass, String label, ParseDamainValue parseHandler, List<T> list) {
			this.domainClass = domainClass;
			this.label = label;
			this.parseHandler = parseHandler;
			this.list = list;
			// Because the map is built from the list at this point, the list must not change
			// later.
			this.map = DomainSet.createMap(list);
		}

		public String getDomainClass() {
			return domainClass;
		}

		public String getLabel() {
			return label;
		}

		@Override
		public DomainValue parseDomainValue(String input, int flags) {
			return parseHandler != null ? parseHandler.parseDomainValue(input, this, flags) : null;
		}
	}

	/**
	 * The merged list keeps every element of every set. In the merged map a name clash is won by
	 * the set passed later, and valueOf(clazz, u) is the way to reach the other one. Sets with the
	 * same domain class also replace each other in the sets map.
	 */
	public static class CombinedDomainSet<T extends IDomainBase> extends AbstractDomainSet<T>
			implements DomainSet<T> {

		private Map<String, BasicDomainSet<? extends T>> sets;

		@SafeVarargs
		public CombinedDomainSet(final BasicDomainSet<? extends T>... sets) {
			this.sets = new HashMap<String, BasicDomainSet<? extends T>>();
			list = new ArrayList<T>();
			for (BasicDomainSet<? extends T> basicDomainSet : sets) {
				this.sets.put(basicDomainSet.getDomainClass(), basicDomainSet);
				list.addAll(basicDomainSet.asList());
			}
			map = DomainSet.createMap(list);
		}

		public T valueOf(String clazz, String u) {
			if (u == null)
				return null;
			else if (clazz == null)
				return valueOf(u);
			// An unknown class gives null rather than falling back to the merged map.
			DomainSet<? extends T> set = sets != null ? sets.get(clazz) : null;
			return set != null ? set.valueOf(u) : null;
		}

		public DomainSet<? extends T> getSet(String clazz) {
			return clazz != null ? (DomainSet<? extends T>) sets.get(clazz) : null;
		}

		public Collection<BasicDomainSet<? extends T>> allSets() {
			return sets.values();
		}
	}

	DomainSet<? extends IDomainBase> all();

	int ordinal();

	/**
	 * Return a classifier for this domain base. All bases which are compatible
	 * must return the same classifier
	 * 
	 * @return The common classifier
	 */
	public String getClazz();

	/**
	 * Bit set of flags which is used to define some basic characteristics for a
	 * domain base
	 * 
	 * @return The bit set
	 */
	public int flags();

	/**
	 * The common base on which all bases within a domain base set can be
	 * converted to.
	 * 
	 * @return The common base which must be a valid basic base
	 */
	public IDomainBase getCommonBase();

	/**
	 * Two bases are compatible if they are of the same class.
	 * 
	 * @param base
	 * @return
	 */
	public default boolean isCompatible(IDomainBase base) {
		// Compares runtime classes. An enum constant with its own body has its own class, so it
		// would not count as compatible with its siblings.
		return base != null && base.getClass().equals(this.getClass());
	}

	/**
	 * Checks whether the base of the passed value is compatible with this base.
	 * 
	 * @param base
	 * @return
	 */
	public default boolean isCompatible(DomainValue base) {
		return base != null ? isCompatible(base.base) : false;
	}

	/**
	 * Indicates whether this base is finer than the passed base. E.g. mm is
	 * finer than m.
	 * 
	 * @param base The base which will at least be checked. Can not be null.
	 * @return If finer true, otherwise false.
	 */
	public boolean isFinerThan(IDomainBase base);

	/**
	 * Converts the long value passed from the calling base to the passed base
	 * and returns the result as a (decimal) long.
	 * 
	 * @param base  The base to convert to.
	 * @param value The value to convert
	 * @return The converted value
	 */
	public long convertTo(IDomainBase base, long value);

	/**
	 * Converts the double value passed from the calling base to the passed base
	 * and returns the result as a double.
	 * 
	 * @param base  The base to convert to.
	 * @param value The value to convert
	 * @return The converted value
	 */
	public double convertTo(IDomainBase base, double value);

	/**
	 * Converts the BigDecimal value passed from the calling base to the passed
	 * base and returns the result as a BigDecimal.
	 * 
	 * @param base  The base to convert to.
	 * @param value The value to convert
	 * @return The converted value
	 */
	public BigDecimal convertTo(IDomainBase base, BigDecimal value);

	/**
	 * Converts the Number passed to a Number without unit applying the defined
	 * conversion flag
	 * 
	 * @param number The number to convert
	 * @param flags  The flags with conversion type in scope of the PARSE_ or
	 *               CONVERT_ flags
	 * @return The Number after conversion is Double, Long or BigDecimal
	 */
	public default Number convertTo(Number number, int flags) {
		// When several CONVERT_ bits are set, DOUBLE wins over LONG, and LONG wins over BIG.
		if (number == null)
			return null;
		else if ((flags & CONVERT_DOUBLE) != 0)
			return number.doubleValue();
		else if ((flags & CONVERT_LONG) != 0)
			return number.longValue();
		else if ((flags & CONVERT_BIG) != 0)
			return (number instanceof BigDecimal) ? number
					: (number instanceof Long) ? new BigDecimal(number.longValue()) : new BigDecimal(number.doubleValue());
		else
			return number;
	}

	/**
	 * Converts the Number passed from the calling base to the passed base and
	 * returns the number in the same datatype as the former number with new number
	 * applied
	 *
	 * @param base   The base to convert to.
	 * @param number The number as the input for conversion
	 * @return THe number after conversion has applied
	 */
	public default Number convertTo(IDomainBase base, Number number) {
		return convertTo(base, number, 0);
	}

	/**
	 * Converts the Number passed from the calling base to the passed base and
	 * returns the number in the same datatype as the former number with new number
	 * applied. If there are flags passed the data type will be replaced with the
	 * data type defined in the according flag.
	 * 
	 * @param base   The base to convert to.
	 * @param number The number as the input for conversion
	 * @param flags  The PARSE_ or CONVERT_ FLAG
	 * @return THe number after conversion has applied
	 */
	public default Number convertTo(IDomainBase base, Number number, int flags) {
		// The number is retyped first, then converted. Integer and Short come back as Long, and
		// Float comes back as Double. Number types not listed are returned unconverted.
		number = (flags & CONVERT_ANY) != 0 ? convertTo(number, flags) : number;
		if (number instanceof Long || number instanceof Integer || number instanceof Short) {
			return convertTo(base, number.longValue());
		} else if ((number instanceof Double) || number instanceof Float) {
			return convertTo(base, number.doubleValue());
		} else if (number instanceof BigDecimal) {
			return convertTo(base, (BigDecimal) number);
		} else if (number instanceof BigInteger) {
			return convertTo(base, new BigDecimal((BigInteger) number));
		} else
			return number;
	}

	/**
	 * Converts a Number from its unit within this Unit Base to its common base
	 * value and returns the number as a double, e.g. converts 10 km to 10 000 m
	 * returns 10 000.
	 * 
	 * @param number The number to convert to its common base.
	 * @return The double value of the common base value.
	 */
	public double toCommonBase(Number number);

	public IDomainBase getPreferred();

	public String toString(long value, int flags);

	public String toString(double value, int flags);

	public String toString(BigDecimal value, int flags);

	/**
	 * Returns the value of the Number passed including a String representation of
	 * this base's unit
	 * 
	 * @param number
	 * @return
	 */
	public default String toString(Number number) {
		return toString(number, STYLE_DEFAULT);
	}

	/**
	 * Converts the Number passed to a String inclusively the unit if there is any
	 * registered.
	 *
	 * @param number The number to convert to a String
	 * @param flags  The style flag(s)
	 * @return The converted number as String
	 */
	public default String toString(Number number, int flags) {
		// null and unlisted Number types give null.
		if (number instanceof Long || number instanceof Integer || number instanceof Short) {
			return toString(number.longValue(), flags);
		} else if ((number instanceof Double) | (number instanceof Float)) {
			return toString(number.doubleValue(), flags);
		} else if ((number instanceof BigDecimal)) {
			return toString((BigDecimal) number, flags);
		} else if ((number instanceof BigInteger)) {
			return toString(new BigDecimal((BigInteger) number), flags);
		} else
			return null;
	}

	/**
	 * Parses the passed String as a Number in this base. With PARSE_DOMAINBASE a
	 * trailing base symbol is accepted and the value is converted to this base.
	 * 
	 * @param input    The input string
	 * @param flags    Hints for the parser like PARSE_DOUBLE, PARSE_LONG,
	 *                 PARSE_BIG and CONVERT_ flags
	 * @param fallback The fallback if parse fails
	 * @return The parsed number or the fallback
	 */
	public Number parseMultiple(String input, int flags, Number fallback);

	/**
	 * Parses the passed String as a DomainValue with this base's as base if no
	 * other base is defined.
	 * 
	 * @param input The input string
	 * @param flags Hints for the parser like PARSE_DOUBLE
	 * @return The a new DomainValue holding number and base.
	 */
	public default DomainValue parseDomainValue(String input, int flags) {
		Number number = parseMultiple(input, flags, null);
		return number != null ? DomainValue.valueOf(this, number) : null;
	}

	public default DomainValue getMinZoom() {
		return null;
	}

	public default DomainValue getMaxZoom() {
		return null;
	}

	public default DomainValue getMin() {
		return null;
	}

	public default DomainValue getMax() {
		return null;
	}

	public static interface ISingleDomainBase extends IDomainBase {

		/**
		 * Unlike parseMultiple, a trailing base is required here. The trailing run of letters,
		 * e.g. "ms" in "10 ms", selects the base. The remaining text is parsed by that base.
		 */
		public static DomainValue parseDomainValue(String input, DomainSet<? extends IDomainBase> domains, int flags) {
			if (input == null)
				return null;
			int count = 0;
			input = input.trim();
			// Only letters count as the base symbol, so an input ending in a digit or other
			// character gives count 0.
			while (count < input.length() && Character.isLetter(input.charAt(input.length() - 1 - count))) {
				count++;
			}
			if (count == 0)
				return null;
			IDomainBase base = domains.valueOf(input.substring(input.length() - count));
			if (base == null)
				return null;
			return base.parseDomainValue(input.substring(0, input.length() - count).trim(), flags);
		}

		/**
		 * For units or single bases this method returns always the value 1
		 */
		public default double toCommonBase() {
			return 1;
		}

		/**
		 * 
		 * @param number
		 * @return The number's double value
		 */
		@Override
		public default double toCommonBase(Number number) {
			// A null number gives 0.
			return number != null ? number.doubleValue() : 0;
		}

		/**
		 * Returns the argument if the base is compatible, otherwise 0
		 */
		@Override
		public default double convertTo(IDomainBase base, double value) {
			// For a base of a different class the result is 0 and not the unchanged value. The
			// I3x10 variant returns the value unchanged in that case.
			return base == null || !getClass().equals(base.getClass()) ? 0 : value;
		}

		/**
		 * Returns the argument if the base is compatible, otherwise 0
		 */
		@Override
		public default long convertTo(IDomainBase base, long value) {
			return base == null || !getClass().equals(base.getClass()) ? 0 : value;
		}

		/**
		 * Returns the argument if the base is compatible, otherwise zero
		 */
		@Override
		public default BigDecimal convertTo(IDomainBase base, BigDecimal value) {
			return base == null || !getClass().equals(base.getClass()) ? BigDecimal.ZERO : value;
		}

		/**
		 * Returns false.
		 */
		@Override
		public default boolean isFinerThan(IDomainBase base) {
			return false;
		}

		/**
		 * Returns the value followed by this base; "0" without base if
		 * STYLE_ALLOW_0_WITHOUT_UNITS is set and the value is zero.
		 * 
		 * @param value
		 * @return
		 */
		@Override
		public default String toString(long value, int flags) {
			if ((flags & STYLE_ALLOW_0_WITHOUT_UNITS) != 0 && value == 0)
				return "0";
			else
				return String.valueOf(value) + this;
		}

		/**
		 * Returns the value followed by this base; "0" without base if
		 * STYLE_ALLOW_0_WITHOUT_UNITS is set and the value is zero.
		 * 
		 * @param value
		 * @return
		 */
		@Override
		public default String toString(double value, int flags) {
			if ((flags & STYLE_ALLOW_0_WITHOUT_UNITS) != 0 && value == 0)
				return "0";
			else
				return String.valueOf(value) + this;
		}

		/**
		 * Returns the plain value without trailing zeros followed by this base; "0"
		 * without base if STYLE_ALLOW_0_WITHOUT_UNITS is set and the value is zero.
		 * 
		 * @param value
		 * @return
		 */
		@Override
		public default String toString(BigDecimal value, int flags) {
			if (value == null)
				return null;
			if ((flags & STYLE_ALLOW_0_WITHOUT_UNITS) != 0 && value.compareTo(BigDecimal.ZERO) == 0)
				return "0";
			BigDecimal nValue = value.stripTrailingZeros();
			String sValue = nValue.toPlainString();
			return sValue + this;
		}

		/**
		 * Parses the input as BigDecimal, long or double depending on the PARSE_
		 * flags, converting from a trailing base if PARSE_DOMAINBASE is set.
		 * 
		 * @param input
		 * @param flags
		 * @param fallback
		 * @return The parsed number or the fallback
		 */
		@Override
		public default Number parseMultiple(String input, int flags, Number fallback) {
			// Any failure, including an unknown base symbol, returns fallback instead of throwing.
			try {
				if (input == null)
					return fallback;
				IDomainBase u = this;
				// Without a symbol the value stays in this base. If only letters are given, the
				// number part is empty, every parse fails and fallback is returned.
				if ((flags & PARSE_DOMAINBASE) != 0) {
					int count = 0;
					input = input.trim();
					while (count < input.length() && Character.isLetter(input.charAt(input.length() - 1 - count))) {
						count++;
					}
					u = count == 0 ? this : all().valueOf(input.substring(input.length() - count));
					input = input.substring(0, input.length() - count).trim();
				}
				if (u == null)
					return fallback;
				// The parses are tried in the order BigDecimal, long, double, and the first
				// success wins. So PARSE_ANY always yields a BigDecimal for numeric text. "1.5"
				// fails as a long only when PARSE_BIG is off.
				if ((flags & PARSE_BIG) != 0) {
					try {
						BigDecimal number = new BigDecimal(input);
						// A reference comparison is enough because bases are compared as enum
						// constants.
						if (u != this) {
							return (flags & CONVERT_ANY) != 0 ? u.convertTo(this, number, flags)
									: u.convertTo(this, number);
						} else {
							return number;
						}
					} catch (Throwable t) {

					}
				}
				if ((flags & PARSE_LONG) != 0) {
					try {
						long number = Long.parseLong(input);
						if (u != this) {
							return (flags & CONVERT_ANY) != 0 ? u.convertTo(this, number, flags)
									: u.convertTo(this, number);
						} else {
							return number;
						}
					} catch (Throwable t) {

					}
				}
				if ((flags & PARSE_DOUBLE) != 0) {
					try {
						double number = Double.parseDouble(input);
						if (u != this) {
							return (flags & CONVERT_ANY) != 0 ? u.convertTo(this, number, flags)
									: u.convertTo(this, number);
						} else {
							return number;
						}
					} catch (Throwable t) {

					}
				}
				return fallback;
			} catch (Throwable e) {
				return fallback;
			}
		}
	}

	public static interface I3x10DomainBase extends ISingleDomainBase {

		/**
		 * The highest ordinal within the base's domain
		 * 
		 * @return
		 */
		public default int maxOrdinal() {
			// An empty set gives -1.
			return all().size() - 1;
		}

		/**
		 * Returns the base with notation_base +/- offset notation
		 * 
		 * @param offset
		 * @return
		 */
		public default IDomainBase relativeBase(int offset) {
			// null when ordinal()+offset falls outside the set.
			return all().get(ordinal() + offset);
		}

		/**
		 * The base's quantum which is the same as this base's unit's scaling.
		 * 
		 * @return The quantum as a BigDecimal
		 */
		public default BigDecimal getQuantum() {
			// Example: ordinal 6 with a common base at ordinal 3 gives 1E+3, i.e. 1000.
			return BigDecimal.ONE.scaleByPowerOfTen(ordinal() - getCommonBase().ordinal());
		}

		/**
		 * The factor to convert a value of this base to its common base, e.g. 1000
		 * for km to m.
		 * 
		 * @return The factor as double.
		 */
		@Override
		public default double toCommonBase() {
			return Math.pow(10, ordinal() - getCommonBase().ordinal());
		}

		/**
		 * Converts a Number from its unit within this Unit Base to its common base
		 * value and returns the number as a double, e.g. converts 10 km to 10 000 m
		 * returns 10 000.
		 * 
		 * @param number
		 * @return The double value of the common base value.
		 */
		@Override
		public default double toCommonBase(Number number) {
			// number must not be null.
			return Math.pow(10, ordinal() - getCommonBase().ordinal()) * number.doubleValue();
		}

		/**
		 * Returns double value of the argument after conversion has been applied
		 */
		@Override
		public default double convertTo(IDomainBase base, double value) {
			// A base of a different class leaves the value unchanged. Otherwise the value is
			// multiplied by 10^(ordinal - base.ordinal): from ordinal 6 to ordinal 3, 2.5 becomes
			// 2500.
			return base == null || !getClass().equals(base.getClass()) ? value
					: value * Math.pow(10, ordinal() - base.ordinal());
		}

		/**
		 * Returns long value of the argument after conversion has been applied
		 */
		@Override
		public default long convertTo(IDomainBase base, long value) {
			// This goes through double, so the fraction is cut toward zero: 15 from ordinal 3 to
			// ordinal 4 is 1.5, which becomes 1. Values above 2^53 can lose low digits.
			return base == null || !getClass().equals(base.getClass()) ? value
					: (long) (value * Math.pow(10, ordinal() - base.ordinal()));
		}

		/**
		 * Returns BigDecimal value of the argument after conversion has been applied
		 */
		@Override
		public default BigDecimal convertTo(IDomainBase base, BigDecimal value) {
			// Exact, because only the scale changes.
			return base == null || !getClass().equals(base.getClass()) || value == null ? value
					: value.scaleByPowerOfTen(ordinal() - base.ordinal());
		}

		/**
		 * Indicates whether the passed base is finer. E.g. mm is finer than m.
		 * 
		 * @param base The base which will at least be checked. Can not be null.
		 * @return If finer true, otherwise false.
		 */
		@Override
		public default boolean isFinerThan(IDomainBase base) {
			// base must not be null. The result is true exactly when the passed base has the
			// higher ordinal.
			return base.ordinal() > ordinal();
		}

		/**
		 * This method returns the preferred base used with STYLE_PREFFERED_UNIT.
		 * 
		 * @return
		 */
		@Override
		public IDomainBase getPreferred();

		/**
		 * Formats the value in the preferred base (STYLE_PREFFERED_UNIT) or in a
		 * base with an ordinal that is a multiple of 3; with STYLE_AUTO_UNIT trailing
		 * zeros move the value to a coarser base.
		 * 
		 * @param value
		 * @return
		 */
		@Override
		public default String toString(long value, int flags) {
			if ((flags & STYLE_ALLOW_0_WITHOUT_UNITS) != 0 && value == 0)
				return "0";
			IDomainBase u = null;
			int diff = 0;
			if ((flags & STYLE_PREFFERED_UNIT) != 0) {
				u = getPreferred();
				// When the preferred base is this base, or there is none, diff stays 0.
				diff = u == null || u == this ? 0 : u.ordinal() - ordinal();
			}
			if (u == null) {
				// align to a base whose ordinal is a multiple of 3
				diff = ordinal() / 3 * 3 - ordinal();
				if ((flags & STYLE_AUTO_UNIT) != 0) {
					int zeroCount = 0;
					// Zero is skipped because 0 % 10 == 0 would loop forever.
					if (value != 0) {
						long rest = value;
						while (rest % 10 == 0) {
							zeroCount++;
							rest /= 10;
						}
					}
					// Each full group of three trailing zeros moves three ordinals up, as long as
					// the set has a base at the new ordinal. Example:
					// 5000 at ordinal 4 has zeroCount 3 and diff goes from -1 to 2, so the output
					// is 50 in base relativeBase(2).
					while (diff + 3 <= zeroCount && ordinal() + diff + 3 <= maxOrdinal())
						diff += 3;
				}
				u = relativeBase(diff);
			}
			if (diff != 0) {
				// BigDecimal.valueOf(value, diff) is value * 10^-diff. Example: 5000 with diff 2
				// gives 50.00, stripped to "50".
				BigDecimal nValue = BigDecimal.valueOf(value, diff).stripTrailingZeros();
				return nValue.toPlainString() + u;
			} else
				return String.valueOf(value) + u;
		}

		/**
		 * Formats the value in the preferred base (STYLE_PREFFERED_UNIT) or in a
		 * base with an ordinal that is a multiple of 3.
		 * 
		 * @param value
		 * @return
		 */
		@Override
		public default String toString(double value, int flags) {
			if ((flags & STYLE_ALLOW_0_WITHOUT_UNITS) != 0 && value == 0)
				return "0";
			IDomainBase u = null;
			int diff = 0;
			if ((flags & STYLE_PREFFERED_UNIT) != 0) {
				u = getPreferred();
				diff = u == null || u == this ? 0 : u.ordinal() - ordinal();
			}
			if (u == null) {
				// Unlike the long variant, no STYLE_AUTO_UNIT step is taken. Only the
				// multiple-of-3 alignment applies.
				diff = ordinal() / 3 * 3 - ordinal();
				u = relativeBase(diff);
			}
			if (diff != 0)
				value *= Math.pow(10, -diff);
			return String.valueOf(value) + u;
		}

		/**
		 * Formats the value in the preferred base (STYLE_PREFFERED_UNIT) or in a
		 * base with an ordinal that is a multiple of 3.
		 * 
		 * @param value
		 * @return
		 */
		@Override
		public default String toString(BigDecimal value, int flags) {
			if (value == null)
				return null;
			if ((flags & STYLE_ALLOW_0_WITHOUT_UNITS) != 0 && value.compareTo(BigDecimal.ZERO) == 0)
				return "0";
			IDomainBase u = null;
			int diff = 0;
			if ((flags & STYLE_PREFFERED_UNIT) != 0) {
				u = getPreferred();
				diff = u == null || u == this ? 0 : u.ordinal() - ordinal();
			}
			if (u == null) {
				diff = ordinal() / 3 * 3 - ordinal();
				u = relativeBase(diff);
			}
			if (diff != 0)
				value = value.scaleByPowerOfTen(-diff);
			BigDecimal nValue = value.stripTrailingZeros();
			String sValue = nValue.toPlainString();
			return sValue + u;
		}

		/**
		 * The minimum zoom value for this domain base. Returns a tenth of the first
		 * base of the set.
		 * 
		 * @return
		 */
		@Override
		public default DomainValue getMinZoom() {
			// A tenth of the element at ordinal 0.
			return DomainValue.valueOf(all().get(0), 0.1);
		}

		/**
		 * The maximum zoom value for this domain base. Returns a tenth of the base
		 * below maxOrdinal().
		 * 
		 * @return
		 */
		@Override
		public default DomainValue getMaxZoom() {
			// Uses the element one below the highest ordinal, so the set needs at least two
			// elements.
			return DomainValue.valueOf(all().get(maxOrdinal() - 1), 0.1);
		}

		public static DomainValue parseDomainValue(String input, DomainSet<? extends IDomainBase> domains,
				int flags) {
			if (input == null)
				return null;
			int count = 0;
			input = input.trim();
			while (count < input.length() && Character.isLetter(input.charAt(input.length() - 1 - count))) {
				count++;
			}
			if (count == 0)
				return null;
			IDomainBase base = domains.valueOf(input.substring(input.length() - count));
			if (base == null)
				return null;
			return base.parseDomainValue(input.substring(0, input.length() - count).trim(), flags);
		}
	}

}
