package de.brariro.impulse.samples.domain;

import java.util.Arrays;

/**
 * <p>
 * Domain base for currents (common base A): one constant per decade, the ordinal is the power of
 * ten above the first constant. Only the SI prefixed constants (ordinals that are multiples of 3)
 * carry flags, so only they are offered for selection.
 * </p>
 */
public enum AmpsBase implements IDomainBase.I3x10DomainBase {

	fA, fA10, fA100,
	pA, pA10, pA100,
	nA, nA10, nA100,
	uA, uA10, uA100,
	mA, mA10, mA100,
	A, A10, A100,
	kA;

	public static final String DOMAIN_CLASS = "Amps";

	public static final String DOMAIN_LABEL = "Amps";

	public static final BasicDomainSet<AmpsBase> set = new BasicDomainSet<AmpsBase>(DOMAIN_CLASS, DOMAIN_LABEL,
			(text, domains, flags) -> I3x10DomainBase.parseDomainValue(text, domains, flags), Arrays.asList(AmpsBase.values()));

	@Override
	public int flags() {
		return ordinal() % 3 != 0 ? FLAG_NONE : this == A ? FLAG_COMMON | FLAG_PREFERRED : FLAG_PREFERRED;
	}

	@Override
	public DomainSet<AmpsBase> all() {
		return set;
	}

	@Override
	public String getClazz() {
		return DOMAIN_CLASS;
	}

	@Override
	public IDomainBase getCommonBase() {
		return A;
	}

	/**
	 * None: values print in the SI prefixed base next to their own.
	 */
	@Override
	public IDomainBase getPreferred() {
		return null;
	}

}
