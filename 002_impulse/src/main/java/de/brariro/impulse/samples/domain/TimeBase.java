package de.brariro.impulse.samples.domain;

import java.util.Arrays;

/**
 * <p>
 * Domain base for time (common base s): one constant per decade, the ordinal is the power of
 * ten above the first constant. Only the SI prefixed constants (ordinals that are multiples of 3)
 * carry flags, so only they are offered for selection.
 * </p>
 */
public enum TimeBase implements IDomainBase.I3x10DomainBase {

	fs, fs10, fs100,
	ps, ps10, ps100,
	ns, ns10, ns100,
	us, us10, us100,
	ms, ms10, ms100,
	s, s10, s100,
	ks, ks10, ks100,
	Ms;

	public static final String DOMAIN_CLASS = "Time";

	public static final String DOMAIN_LABEL = "Time";

	public static final BasicDomainSet<TimeBase> set = new BasicDomainSet<TimeBase>(DOMAIN_CLASS, DOMAIN_LABEL,
			(text, domains, flags) -> I3x10DomainBase.parseDomainValue(text, domains, flags), Arrays.asList(TimeBase.values()));

	@Override
	public int flags() {
		return ordinal() % 3 != 0 ? FLAG_NONE : this == s ? FLAG_COMMON | FLAG_PREFERRED : FLAG_PREFERRED;
	}

	@Override
	public DomainSet<TimeBase> all() {
		return set;
	}

	@Override
	public String getClazz() {
		return DOMAIN_CLASS;
	}

	@Override
	public IDomainBase getCommonBase() {
		return s;
	}

	/**
	 * None: values print in the SI prefixed base next to their own.
	 */
	@Override
	public IDomainBase getPreferred() {
		return null;
	}

}
