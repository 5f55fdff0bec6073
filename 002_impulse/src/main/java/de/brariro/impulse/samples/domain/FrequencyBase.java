package de.brariro.impulse.samples.domain;

import java.util.Arrays;

/**
 * <p>
 * Domain base for frequencies (common base Hz): one constant per decade, the ordinal is the power of
 * ten above the first constant. Only the SI prefixed constants (ordinals that are multiples of 3)
 * carry flags, so only they are offered for selection.
 * </p>
 */
public enum FrequencyBase implements IDomainBase.I3x10DomainBase {

	uHz, uHz10, uHz100,
	mHz, mHz10, mHz100,
	Hz, Hz10, Hz100,
	kHz, kHz10, kHz100,
	MHz, MHz10, MHz100,
	GHz, GHz10, GHz100,
	THz;

	public static final String DOMAIN_CLASS = "Frequency";

	public static final String DOMAIN_LABEL = "Frequency";

	public static final BasicDomainSet<FrequencyBase> set = new BasicDomainSet<FrequencyBase>(DOMAIN_CLASS, DOMAIN_LABEL,
			(text, domains, flags) -> I3x10DomainBase.parseDomainValue(text, domains, flags), Arrays.asList(FrequencyBase.values()));

	@Override
	public int flags() {
		return ordinal() % 3 != 0 ? FLAG_NONE : this == Hz ? FLAG_COMMON | FLAG_PREFERRED : FLAG_PREFERRED;
	}

	@Override
	public DomainSet<FrequencyBase> all() {
		return set;
	}

	@Override
	public String getClazz() {
		return DOMAIN_CLASS;
	}

	@Override
	public IDomainBase getCommonBase() {
		return Hz;
	}

	/**
	 * None: values print in the SI prefixed base next to their own.
	 */
	@Override
	public IDomainBase getPreferred() {
		return null;
	}

}
