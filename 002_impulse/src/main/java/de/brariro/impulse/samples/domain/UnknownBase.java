/*
 * Defines a domain enum with one constant, Unknown, created with flags value 2. Its shared set
 * parses strings and looks values up by index for the static parse and valueOf helpers.
 */
package de.brariro.impulse.samples.domain;

import java.util.Arrays;

public enum UnknownBase implements IDomainBase.ISingleDomainBase {
	Unknown(2), ;

	public static final String DOMAIN_CLASS = "Unknown";
	public static final String DOMAIN_LABEL = "Unknown";

	/**
	 * The set is built from values(), so it lists exactly the one constant, and string parsing is
	 * delegated to ISingleDomainBase.parseDomainValue.
	 */
	public static final BasicDomainSet<UnknownBase> set = new BasicDomainSet<>(DOMAIN_CLASS, DOMAIN_LABEL,
			(s, set, i) -> IDomainBase.ISingleDomainBase.parseDomainValue(s, set, i), Arrays.asList(UnknownBase.values()));

	private int	flags;

	private UnknownBase(int flags) {
		this.flags = flags;
	}

	public static UnknownBase parse(String s) {
		// Trimming happens before lookup, so surrounding whitespace is ignored; a null string
		// throws NullPointerException.
		return set.valueOf(s.trim());
	}
	
	public static UnknownBase valueOf(int i) {
		return set.get(i);
	}

	@Override
	public DomainSet<UnknownBase> all() {
		return set;
	}
	

	@Override
	public String getClazz() {
		return DOMAIN_CLASS;
	}

	@Override
	public IDomainBase getCommonBase() {
		// The single constant is its own common base.
		return Unknown;
	}

	@Override
	public IDomainBase getPreferred() {
		return null;
	}

	@Override
	public int flags() {
		return flags;
	}

}
