/*
 * Defines the index domain with the single base n and a static set holding it, through which input
 * like "12n" is parsed: trailing letters select the base and the rest is parsed as a number.
 */
package de.brariro.impulse.samples.domain;

import java.util.Arrays;

/**
 * <p>
 * Domain base for indices.
 * </p>
 */
public enum IndexBase implements IDomainBase.ISingleDomainBase {

	n(FLAG_COMMON);

	public static final String DOMAIN_CLASS = "Index";

	public static final String DOMAIN_LABEL = "Index";

	public static final BasicDomainSet<IndexBase> set;
	static {
		// Map keys come from toString(), which is the constant name, so "n" is the only key.
		set = new BasicDomainSet<IndexBase>(DOMAIN_CLASS, DOMAIN_LABEL, (n, s, f) -> {
			return ISingleDomainBase.parseDomainValue(n, s, f);
		}, Arrays.asList(IndexBase.values()));
	}

	public static IndexBase parse(String input) {
		// A null input throws before the lookup, since trim is called first.
		return set.valueOf(input.trim());
	}

	public static IndexBase valueOf(int ordinal) {
		// Any ordinal other than 0 gives null.
		return set.get(ordinal);
	}

	private int flags;

	IndexBase(int flags) {
		this.flags = flags;
	}

	@Override
	public int flags() {
		return flags;
	}

	@Override
	public DomainSet<IndexBase> all() {
		return set;
	}

	@Override
	public String getClazz() {
		return DOMAIN_CLASS;
	}

	@Override
	public IDomainBase getCommonBase() {
		return n;
	}

	@Override
	public IDomainBase getPreferred() {
		return n;
	}

	@Override
	public DomainValue getMinZoom() {
		return DomainValue.valueOf(n, 0.01);
	}

	@Override
	public DomainValue getMaxZoom() {
		return DomainValue.valueOf(n, Integer.MAX_VALUE);
	}

	@Override
	public DomainValue getMin() {
		return DomainValue.valueOf(n, 0);
	}

}
