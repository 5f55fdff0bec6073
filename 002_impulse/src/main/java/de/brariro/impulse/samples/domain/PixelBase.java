/*
 * Defines the pixel domain with the single base px in a static set; the set's parse handler splits
 * trailing letters from input like "20px", looks them up and parses the rest as a number in px.
 */
package de.brariro.impulse.samples.domain;

import java.util.Arrays;

/**
 * <p>
 * Domain base for pixels.
 * </p>
 */
public enum PixelBase implements IDomainBase.ISingleDomainBase {

	px(FLAG_COMMON);

	public static final String DOMAIN_CLASS = "Pixel";

	public static final String DOMAIN_LABEL = "Pixel";

	public static final BasicDomainSet<PixelBase> set;
	static {
		// Keys are the constant names, so "px" is the only base the handler finds.
		set = new BasicDomainSet<PixelBase>(DOMAIN_CLASS, DOMAIN_LABEL, (n, s, f) -> {
			return ISingleDomainBase.parseDomainValue(n, s, f);
		}, Arrays.asList(PixelBase.values()));
	}

	public static PixelBase parse(String input) {
		// Trim runs before the lookup, so null input throws.
		return set.valueOf(input.trim());
	}

	public static PixelBase valueOf(int ordinal) {
		return set.get(ordinal);
	}

	private int flags;

	PixelBase(int flags) {
		this.flags = flags;
	}

	@Override
	public int flags() {
		return flags;
	}

	@Override
	public DomainSet<PixelBase> all() {
		return set;
	}

	@Override
	public String getClazz() {
		return DOMAIN_CLASS;
	}

	@Override
	public IDomainBase getCommonBase() {
		return px;
	}

	@Override
	public IDomainBase getPreferred() {
		// Returns null, so no preferred base is given for pixels.
		return null;
	}

	@Override
	public DomainValue getMinZoom() {
		return DomainValue.valueOf(px, 0.01);
	}

	@Override
	public DomainValue getMaxZoom() {
		return DomainValue.valueOf(px, Integer.MAX_VALUE);
	}

	@Override
	public DomainValue getMin() {
		return DomainValue.valueOf(px, 0);
	}

}
