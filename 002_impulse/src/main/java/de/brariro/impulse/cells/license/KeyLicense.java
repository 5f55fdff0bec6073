/*
 * Represents a license as a cell holding an encrypted key, the end-user license text and an
 * acceptance flag. getSection decrypts the stored key on demand through ImpulseLicenses, and
 * getProperties, checkValidiy and the editor labels all read named sections from it. isValid and
 * getTags only reflect validity after checkValidiy has run, because valid is set nowhere else and
 * starts false. In the editor, pressing the accept button sets accepted, which then locks both the
 * key box and the button.
 */
package de.brariro.impulse.cells.license;

import de.brariro.impulse.cells.preferences.ImpulseLicenses;
import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.cells.EnableDescriptionCell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.license.ILicenseCell;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.pattern.validation.ValidationResult;
import de.brariro.toolkits.ui.controller.base.ButtonController;
import de.brariro.toolkits.ui.controller.base.LabelController;
import de.brariro.toolkits.ui.controller.base.TextBoxController;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.utils.keys.IKey;
import de.brariro.toolkits.utils.text.MultilineText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@CellAnnotation(annotation = KeyLicense.Annotation.class, dynamicChildOf = "licenses")
public class KeyLicense extends EnableDescriptionCell implements ILicenseCell {

	public static final String TYPE = "license.key";

	/**
	 * Encrypted key text as entered; each section lookup decrypts it again, so there is no decoded
	 * copy to keep in sync.
	 */
	public String key;
	public String license;
	/**
	 * Set to true by the accept button in Controls; once true, the key text box and the button are
	 * both disabled.
	 */
	public boolean accepted;
	/**
	 * Holds the outcome of the last checkValidiy call; it is false until that call runs, and
	 * transient keeps it out of Java serialization.
	 */
	public transient boolean valid;

	public static ITlkControlProvider getControls() {
		return new Controls(KeyLicense.class);
	}

	static class Annotation {
		public static final String id = "license.key";
		public static final String label = I18n.License_KeyLicense;
		public static final String description = I18n.License_KeyLicense_Description;
		public static final String iconId = I18n.License_KeyLicense_IconId;
		public static final String helpURL = I18n.License_KeyLicense_HelpURL;
		public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
	}

	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {

		static class Annotation {
			public static final String id = "de.brariro.instancer.license.key";
			public static final String cellType = "license.key";
		}

		@Override
		protected void initOne(String iId, ICell cell, ICell parent) {
			// After the default initialisation, fills the license field with the end-user license
			// text from the registry's text store, converted by MultilineText.toXml before it is
			// stored as a cell value.
			super.initOne(iId, cell, parent);
			cell.setValue("license", MultilineText.toXml(Registry.texts.getText("de.brariro.impulse.eula")));
		}

	}

	/**
	 * Decrypts the stored key on every call and returns the named section, or null when decryption
	 * yields no key, so every caller has to allow for null.
	 */
	public String getSection(String i) {
		IKey k = ImpulseLicenses.decryptKey(null, Utils.toString(key), 0);
		return k != null ? k.get(i) : null;
	}

	/**
	 * Passes the PROPERTIES section through Utils.decommarize; a key that does not decrypt hands
	 * it null.
	 */
	public String[] getProperties() {
		return Utils.decommarize(getSection("PROPERTIES"));
	}

	@Override
	public boolean checkValidiy(List<ILicenseCell> list) {
		boolean v = true;
		// An empty expiry section leaves dd null, so a key without an expiry date counts as valid.
		String d = getSection("KEY_VALID_DATE");
		Date dd = null;
		Date dn = new Date();
		// The date must have the form day.month.year with a four-digit year; any parse failure
		// marks the key invalid instead of propagating.
		try {
			if (!Utils.isEmpty(d))
				dd = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH).parse(d);
		} catch (Throwable e) {
			v = false;
		}
		// The parsed date is midnight at the start of that day, so the key becomes invalid as soon
		// as its stated day begins.
		if (dd != null && dd.before(dn))
			v = false;

		valid = v;
		return v;
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	@Override
	public boolean isAccepted() {
		return accepted;
	}
	
	/**
	 * Returns null for a disabled cell; otherwise it returns two localized labels joined by a
	 * comma, validity first and acceptance second, so a valid key that is not yet accepted gives
	 * the Valid text, a comma, then the NotAccepted text.
	 */
	public String getTags() {
		return enabled ? ((valid ?I18n.General_Valid:I18n.General_Invalid) + "," + (accepted ?I18n.General_Accepted:I18n.General_NotAccepted)) : null;
	}

	protected static class Controls extends AbstractControlProvider {

		public Controls(Class<? extends ICell> clazz) {
			super(clazz);
		}

		/**
		 * Builds the editor in order: name, description and enable fields, the key box, the accept
		 * button, one read-only label per key section, and last the license text.
		 */
		public boolean fillThis() {
			fillNameDescriptionEnable(true, true);

			tlk().addTextBox(container(), new TextBoxController(editor(), field("key")) {
				protected IValidationResult validate(Object value, boolean save) {
					// An empty value passes so the field can be cleared; any other text must
					// decrypt to a key.
					if (Utils.isEmpty(Utils.toString(value)) || ImpulseLicenses.decryptKey(null, Utils.toString(value), 0) != null)
						return ValidationResult.OK;
					return ValidationResult.error("Invalid license key");
				}
				@Override
					protected boolean enabled(Object value) {
						// Locks the key once the license is accepted, so an accepted license
						// cannot be switched to another key.
						return super.enabled(value) && !getCellValueAsBoolean("accepted");
					}
			}, tlk().ld(cols(), 4, 0, 4, 8), 1, new String[] { I18n.General_Key });

			tlk().addButton(container(), new ButtonController(editor(), field("accepted")) {
				@Override
				public void execute(String id, Object value) {
					// Runs the default action and then forces the field to true; the enabled check
					// below disables the button afterwards, so acceptance is one-way from this
					// editor.
					super.execute(id, value);
					setValue(Boolean.TRUE);
				}
				@Override
					protected boolean enabled(Object value) {
						return super.enabled(value) && !Utils.equals(value, Boolean.TRUE);
					}
			}, cols(), 0, new String[] { I18n.License_AcceptLicense });

			// Each KeySection label reads the key field and shows one named section decoded
			// through ImpulseLicenses.keyProvider.
			tlk().addLabel(container(), new LabelController.KeySection(editor(), field("key"), ImpulseLicenses.keyProvider, "SERIAL"), tlk().ld(cols(), 4, 0), 1048577, new String[] { I18n.License_SerialNumber });
			tlk().addLabel(container(), new LabelController.KeySection(editor(), field("key"), ImpulseLicenses.keyProvider, "TYPE"), tlk().ld(cols(), 4, 0), 1048577, new String[] { I18n.General_Type });
			tlk().addLabel(container(), new LabelController.KeySection(editor(), field("key"), ImpulseLicenses.keyProvider, "NAME"), tlk().ld(cols(), 4, 0), 1048577, new String[] { I18n.License_Licensee });
			tlk().addLabel(container(), new LabelController.KeySection(editor(), field("key"), ImpulseLicenses.keyProvider, "COMPANY"), tlk().ld(cols(), 4, 0), 1048577, new String[] { I18n.License_Company });
			tlk().addLabel(container(), new LabelController.KeySection(editor(), field("key"), ImpulseLicenses.keyProvider, "VALID_VERSION"), tlk().ld(cols(), 4, 0), 1048577, new String[] { I18n.License_ValidVersion });
			tlk().addLabel(container(), new LabelController.KeySection(editor(), field("key"), ImpulseLicenses.keyProvider, "KEY_VALID_DATE"), tlk().ld(cols(), 4, 0), 1048577, new String[] { I18n.License_ValidDate });
			tlk().addLabel(container(), new LabelController.KeySection(editor(), field("key"), ImpulseLicenses.keyProvider, "PROPERTIES"), tlk().ld(cols(), 4, 0), 1048577, new String[] { I18n.License_Properties });
			tlk().addLabel(container(), new LabelController.KeySection(editor(), field("key"), ImpulseLicenses.keyProvider, "USAGE"), tlk().ld(cols(), 4, 0), 1048577, new String[] { I18n.License_Usage });
			tlk().addLabel(container(), new LabelController(editor(), field("license")), tlk().ld(cols(), 524288, 0, 4, 20), 1048585, new String[] { I18n.General_EndUserLicense });
			return true;
		}

	}

	/**
	 * Returns a Boolean. An empty user or missing certificate gives false. If the certificate has
	 * an ID of the form first or first/second, the user must equal one of those parts: ID a/b
	 * accepts user b but rejects user c. A certificate without an ID accepts any non-empty user.
	 */
	public Object checkCertificate(String user, IKey certificate) {

		if (Utils.isEmpty(user) || certificate == null) {
			return false;
		}

		String vId = certificate.get("ID");
		String[] idvId = vId != null ? vId.split("/") : null;

		if (idvId != null && !Utils.equals(user, idvId[0]) && (idvId.length == 1 || !Utils.equals(user, idvId[1]))) {
			return false;
		}
		return true;
	}

}
