package de.brariro.impulse.samples.domain;

import java.util.Arrays;

/**
 * <p>
 * Domain base for voltages (common base V): one constant per decade, the ordinal is the power of
 * ten above the first constant. Only the SI prefixed constants (ordinals that are multiples of 3)
 * carry flags, so only they are offered for selection.
 * </p>
 */
public enum VoltsBase implements IDomainBase.I3x10DomainBase {

	pV, pV10, pV100,
	nV, nV10, nV100,
	uV, uV10, uV100,
	mV, mV10, mV100,
	V, V10, V100,
	kV, kV10, kV100,
	MV;

	public static final String DOMAIN_CLASS = "Volts";

	public static final String DOMAIN_LABEL = "Volts";

	public static final BasicDomainSet<VoltsBase> set = new BasicDomainSet<VoltsBase>(DOMAIN_CLASS, DOMAIN_LABEL,
			(text, domains, flags) -> I3x10DomainBase.parseDomainValue(text, domains, flags), Arrays.asList(VoltsBase.values()));

	@Override
	public int flags() {
		return ordinal() % 3 != 0 ? FLAG_NONE : this == V ? FLAG_COMMON | FLAG_PREFERRED : FLAG_PREFERRED;
	}

	@Override
	public DomainSet<VoltsBase> all() {
		return set;
	}

	@Override
	public String getClazz() {
		return DOMAIN_CLASS;
	}

	@Override
	public IDomainBase getCommonBase() {
		return V;
	}

	/**
	 * None: values print in the SI prefixed base next to their own.
	 */
	@Override
	public IDomainBase getPreferred() {
		return null;
	}

}
