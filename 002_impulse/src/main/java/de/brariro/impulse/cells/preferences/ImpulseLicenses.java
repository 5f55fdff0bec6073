package de.brariro.impulse.cells.preferences;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.cells.license.KeyLicense;
import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.license.ILicenseCell;
import de.brariro.toolkits.pattern.preferences.AbstractPreferencesCell;
import de.brariro.toolkits.utils.keys.IKey;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * The preference root of the licences, and the checks of keys and certificates against them.
 * Decoding keys is not part of this build: no key decodes, so no licence is ever valid and
 * everything that needs one stays locked.
 */
@CellAnnotation(annotation = ImpulseLicenses.Annotation.class, dynamicChildren = KeyLicense.TYPE)
public class ImpulseLicenses extends AbstractPreferencesCell {

	public static final String TYPE = "licenses";

	/** The sections of a key text, or null if it does not decode. */
	public static final Function<String, IKey> keyProvider = key -> decryptKey(null, key, 0);

	/** The sections of a certificate text, or null if it does not decode. */
	public static final Function<String, IKey> certProvider = keyProvider;

	/**
	 * The sections of a licence key or certificate text; null means invalid. No key decodes here.
	 */
	public static IKey decryptKey(Object context, String key, int flags) {
		return null;
	}

	/**
	 * The licences that hold: enabled, accepted, with a key that decodes and has not expired.
	 */
	public static List<KeyLicense> getValidLicenses() {
		List<KeyLicense> all = ImpulsePreferences.licensePreferences.getChildren(KeyLicense.class);
		List<ILicenseCell> cells = new ArrayList<>(all);
		List<KeyLicense> valid = new ArrayList<>();
		for (KeyLicense l : all)
			if (l.isEnabled() && l.isAccepted() && decryptKey(null, l.key, 0) != null && l.checkValidiy(cells))
				valid.add(l);
		return valid;
	}

	/**
	 * TRUE if something of this certificate may run: it needs none (empty), or a valid licence
	 * accepts the certificate for its licensee; else null.
	 */
	public static Object isLicensed(String certificate) {
		if (Utils.isEmpty(certificate))
			return Boolean.TRUE;
		IKey cert = decryptKey(null, certificate, 0);
		for (KeyLicense l : getValidLicenses())
			if (Boolean.TRUE.equals(l.checkCertificate(l.getSection("NAME"), cert)))
				return Boolean.TRUE;
		return null;
	}

	/** True if a valid licence lists the feature among its properties. */
	public static boolean isFeatureLicensed(String feature) {
		for (KeyLicense l : getValidLicenses())
			if (List.of(l.getProperties()).contains(feature))
				return true;
		return false;
	}

	static class Annotation {
		public static final String id = TYPE;
		public static final String label = "Licenses";
		public static final String description = I18n.General_EndUserLicense;
	}
}
