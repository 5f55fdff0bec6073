/*
 * Holds one combined registry of domain base sets and resolves text against it. Option, label and
 * class lists, and arrays copied from them, are derived from that registry when the class loads.
 * Labels resolve to a base or to Unknown. Text resolves to a value through one named set or
 * through the first set that accepts it. bestFit and toUnits pick a base for a step size and count
 * a value in whole quanta.
 */
package de.brariro.impulse.samples.domain;

import de.brariro.impulse.cells.record.RecordSignal;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

public class DomainBases {
	
	public static final IDomainBase Unknown = UnknownBase.Unknown;	
	public static IDomainBase.CombinedDomainSet<IDomainBase> domainSets = new IDomainBase.CombinedDomainSet<IDomainBase>(
			TimeBase.set, FrequencyBase.set, VoltsBase.set, AmpsBase.set,FloatBase.set, IndexBase.set, DateBase.set);

	
	/**
	 * Static fields initialise top to bottom, so these lists can read domainSets only because it
	 * is declared above them; each entry comes from one base returned by select(-1).
	 */
	public static List<Object> ALL_OPTIONS = domainSets.select(-1).stream().map(b->b.toString()).collect(Collectors.toList());
	public static List<String> ALL_LABELS = domainSets.select(-1).stream().map(b->b.toString(1L,3)).collect(Collectors.toList());
	public static List<String> CLASSES = domainSets.allSets().stream().map(s->s.getDomainClass()).collect(Collectors.toList());
	public static List<String> CLASS_LABELS =  domainSets.allSets().stream().map(s->s.getLabel()).collect(Collectors.toList());
	
	/**
	 * toArray copies each list as it stands at class load, so later changes to a list do not reach
	 * these arrays.
	 */
	public static Object[] ALL_OPTIONS_ARRAY = (Object[]) ALL_OPTIONS.toArray(new Object[ALL_OPTIONS.size()]);
	public static String[] ALL_LABELS_ARRAY = (String[]) ALL_LABELS.toArray(new String[ALL_LABELS.size()]);
	public static String[] CLASSES_ARRAY = (String[]) CLASSES.toArray(new String[CLASSES.size()]);
	public static String[] CLASS_LABELS_ARRAY = (String[]) CLASS_LABELS.toArray(new String[CLASS_LABELS.size()]);

	
	public static IDomainBase parse(String baseLabel) {
		// A null label, or one that matches no base after trimming, falls back to Unknown instead
		// of null.
		IDomainBase result = baseLabel != null ? domainSets.valueOf(baseLabel.trim()) : null;
		return result != null ? result : Unknown;
	}
	
	public static String parseClass(String domainClass) {
		return (domainClass != null && (domainSets.getSet(domainClass.trim()) != null)) ? domainClass.trim() : null;
	}

	public static IDomainBase parse(String domainClass, String baseLabel) {
		// Unlike the one-argument parse, there is no Unknown fallback here, and baseLabel must not
		// be null.
		IDomainBase result =  domainSets.valueOf(domainClass, baseLabel.trim());
		return result;
	}

	public static DomainValue parseDomainValue(String baseLabel,String text, int figures ,DomainValue defaultValue) {
		DomainValue result = null;
		IDomainBase.DomainSet s = domainSets.getSet(baseLabel);
		if (s !=null ) result = s.parseDomainValue(text, figures);				
		
		return result != null ? result : defaultValue;
	}
	
	public static DomainValue parseDomainValue(String baseLabel,String text, int figures ) {
		DomainValue result = null;
		IDomainBase.DomainSet s = domainSets.getSet(baseLabel);
		if (s !=null ) result = s.parseDomainValue(text, figures);		
		
		return result ;
	}
	
	public static DomainValue parseDomainValue(String text, int figures ) {
		DomainValue result = null;
		// Sets are tried in allSets order and the first non-null parse wins, so that order decides
		// which set claims text that more than one set could read; the result is null if no set
		// accepts it.
		for (IDomainBase.BasicDomainSet s : domainSets.allSets())
		{
			result = s.parseDomainValue(text, figures);	
			if (result != null) break;		
		}
		return result ;
	}
	
	/**
	 * The coarsest SI prefixed base of the class whose quantum does not exceed a millionth of
	 * minDelta (given in the common base), so positions rounded to whole units are kept to well
	 * within their step; the finest base if none does. The small tolerance lets float deltas that
	 * read just below a decade pick it.
	 */
	public static IDomainBase.I3x10DomainBase bestFit(Class<? extends IDomainBase> clazz, double minDelta) {
		IDomainBase.I3x10DomainBase best = null;
		// clazz must be an enum with at least one constant. The first base is always taken, and
		// each later base that passes the quantum test replaces it. For minDelta 1e-3 the limit is
		// about 1e-9, so a base with quantum 1e-9 qualifies and one with quantum 1e-6 does not.
		for (IDomainBase b : clazz.getEnumConstants()[0].all().select(-1)) {
			if (best == null || ((IDomainBase.I3x10DomainBase) b).toCommonBase() <= minDelta * 1e-6 * (1 + 1e-6))
				best = (IDomainBase.I3x10DomainBase) b;
		}
		return best;
	}

	/**
	 * The value (in the common base) as a whole number of quanta, rounded.
	 */
	public static long toUnits(double value, BigDecimal quantum) {
		// Math.round rounds half up: value 7 with quantum 2 gives 3.5, which becomes 4, while -3.5
		// becomes -3.
		return Math.round(value / quantum.doubleValue());
	}

	public static IDomainBase.DomainSet<? extends IDomainBase> getSet(String domainClass) {
		return domainSets.getSet(domainClass);
	}
	
	public static IDomainBase getCommon(String baseLabel) {
		IDomainBase.DomainSet s = domainSets.getSet(baseLabel);
		// The common base is read from the set's first entry; Unknown is returned if no set
		// matches.
		if (s !=null ) return s.get(0).getCommonBase();	
		return Unknown;
	}

	public static IDomainBase valueOf(RecordSignal targetSignal) {
		return parse( targetSignal != null ? targetSignal.domainBase : null);
	}
	
}
