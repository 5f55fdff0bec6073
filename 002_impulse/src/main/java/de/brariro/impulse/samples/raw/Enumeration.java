package de.brariro.impulse.samples.raw;

import java.util.Objects;

/**
 * An enumerated value of a legend domain (0 events, 8 + id for the enums of member id, ...): its
 * number and label.
 */
public class Enumeration {

	public final int domain;
	public final int value;
	public final String label;

	public Enumeration(int domain, int value) {
		this(domain, value, null);
	}

	public Enumeration(int domain, int value, String label) {
		this.domain = domain;
		this.value = value;
		this.label = label;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Enumeration))
			return false;
		Enumeration e = (Enumeration) obj;
		return domain == e.domain && value == e.value && Objects.equals(label, e.label);
	}

	@Override
	public int hashCode() {
		return Objects.hash(domain, value, label);
	}

	/**
	 * The label, or the number if there is none.
	 */
	@Override
	public String toString() {
		return label != null ? label : String.valueOf(value);
	}

}
