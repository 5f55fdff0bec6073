package de.brariro.impulse.samples.domain;

import java.util.Arrays;

/**
 * <p>
 * Domain base for plain numbers (common base f): one constant per decade, the ordinal is the power of
 * ten above the first constant. Only the SI prefixed constants (ordinals that are multiples of 3)
 * carry flags, so only they are offered for selection.
 * </p>
 */
public enum FloatBase implements IDomainBase.I3x10DomainBase {

	ff, ff10, ff100,
	pf, pf10, pf100,
	nf, nf10, nf100,
	uf, uf10, uf100,
	mf, mf10, mf100,
	f, f10, f100,
	kf, kf10, kf100,
	Mf, Mf10, Mf100,
	Gf, Gf10, Gf100,
	Tf;

	public static final String DOMAIN_CLASS = "Float";

	public static final String DOMAIN_LABEL = "Float";

	public static final BasicDomainSet<FloatBase> set = new BasicDomainSet<FloatBase>(DOMAIN_CLASS, DOMAIN_LABEL,
			(text, domains, flags) -> I3x10DomainBase.parseDomainValue(text, domains, flags), Arrays.asList(FloatBase.values()));

	@Override
	public int flags() {
		return ordinal() % 3 != 0 ? FLAG_NONE : this == f ? FLAG_COMMON | FLAG_PREFERRED : FLAG_PREFERRED;
	}

	@Override
	public DomainSet<FloatBase> all() {
		return set;
	}

	@Override
	public String getClazz() {
		return DOMAIN_CLASS;
	}

	@Override
	public IDomainBase getCommonBase() {
		return f;
	}

	/**
	 * None: values print in the SI prefixed base next to their own.
	 */
	@Override
	public IDomainBase getPreferred() {
		return null;
	}

}
