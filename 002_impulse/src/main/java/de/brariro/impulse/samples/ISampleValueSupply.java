package de.brariro.impulse.samples;

/**
 * A sample that supplies its value, attachments, compound and packed form on demand. Mode bit 1
 * asks for raw enumeration ids; bits 0x1e select attachment kinds (4 relations, 8 labels).
 */
public interface ISampleValueSupply extends IAbstractValueSupply, ISampleValue {

	@Override
	IReadableSample compound(int mode);

	@Override
	default IReadableSample compound() {
		return compound(30);
	}

	ISamplePack packed(int valueMode);

	default ISamplePack packed() {
		return packed(0);
	}
}
