/*
 * Builds the About dialog, registered under its annotation id, with its content supplied by the
 * nested Controls provider. fillThis first adds a header composite holding the about image and the
 * imprint label. It then adds a tab folder with four one-column tabs: readme, end-user license,
 * third-party bundle texts and changelog. All the text is fetched from Registry.texts by key.
 */
package de.brariro.impulse.dialog;

import de.brariro.impulse.ui.i18n.I18n;
import de.brariro.toolkits.pattern.bundles.Bundles;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.ImageController;
import de.brariro.toolkits.ui.controller.base.LabelController;
import de.brariro.toolkits.ui.controller.base.TabFolderController;
import de.brariro.toolkits.ui.part.dialog.ControlProviderDialog;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkTabFolder;
import de.brariro.toolkits.utils.text.HtmlText;
import de.brariro.toolkits.utils.text.MultilineText;

@RegistryAnnotation(annotation = AboutDialog.Annotation.class)
public class AboutDialog extends ControlProviderDialog {

	static public class Annotation {

		public static final String id = "de.brariro.toolkits.dialog.about";

		public static final String label = I18n.Part_AboutDialog;
		public static final String description = I18n.Part_AboutDialog_Description;
		public static final String helpURL = I18n.Part_AboutDialog_HelpURL;
	}


	public static class Controls extends AbstractControlProvider {
		
		@Override
		public boolean fillThis() {
			// If a SecurityException is thrown, building stops at that step and the controls made
			// so far remain. The method still returns true.
			try {
				ITlkComposite c = tlk().addComposite(container(), null, 2, cols(), 0, null);
				
				c.setBackground("#f3f1f1");
				// Scaling is set on the controller before it is handed to addImage. The image is
				// then set by its registry id.
				ImageController iC = new ImageController(editor(), null);
				iC.initScale(true, true);
				tlk().addImage(c,iC,tlk().ld(1, 4, 20, 0x01000000, 20), 0).setValue("de.brariro.impulse.images.about");
				tlk().addLabel(c, tlk().ld(1, 0x00080000, 0, 4, 0), 0,Registry.texts.getText("de.brariro.impulse.platform.imprint")).setForeground("--de-toem-toolkits-tlk-css-color-black");
				
				ITlkTabFolder tab = tlk().addTabFolder(container(), new TabFolderController(editor(), "tab"), tlk().ld(cols(), 4, 0, 0x00080000, 0),0 );
				// The String array passed to each tab composite supplies that tab's title.
				ITlkComposite r = tlk().addComposite(tab, null, 1, null, 0, new String[]{de.brariro.impulse.ui.i18n.I18n.General_Readme});
				
				IController ll;
				tlk().addLabel(r, ll = new LabelController(editor(), null), tlk().ld(1, 4,0, 4, 0),24);
				ll.setValue(Registry.texts.getText("de.brariro.impulse.platform.readme"));
				
				r = tlk().addComposite(tab, null, 1, null, 0, new String[]{de.brariro.impulse.ui.i18n.I18n.General_EndUserLicense});
				tlk().addLabel(r, ll = new LabelController(editor(), null), tlk().ld(1, 4,0, 4, 0),24);
				// Only the license text goes through MultilineText.toXml. The other tabs set their
				// registry text unchanged.
				ll.setValue(MultilineText.toXml(Registry.texts.getText("de.brariro.impulse.eula")));
				
				r = tlk().addComposite(tab, null, 1, null, 0, new String[]{de.brariro.impulse.ui.i18n.I18n.General_Bundles3rdParty});
				tlk().addLabel(r, ll = new LabelController(editor(), null), tlk().ld(1, 4,0, 4, 0),24);
				// s starts empty, and the "<bundleId>.about" text of each bundle is folded in with
				// combineTextHR in the order of getAllBundleIds. For bundles A and B this gives
				// combineTextHR(combineTextHR("", A.about), B.about).
				String s = "";
				for (String a : Bundles.getAllBundleIds())
					s = HtmlText.combineTextHR(s,Registry.texts.getText(a+".about"));
				ll.setValue(s);
				
				r = tlk().addComposite(tab, null, 1, null, 0, new String[]{de.brariro.impulse.ui.i18n.I18n.General_Changelog});
				tlk().addLabel(r, ll = new LabelController(editor(), null), tlk().ld(1, 4,0, 4, 0),24);
				ll.setValue(Registry.texts.getText("de.brariro.impulse.platform.changelog"));
			} catch (SecurityException exception) {
			}

			return true;
		}
	}

	public static Controls getControls() {
		// Each call returns a new provider, so every dialog gets its own instance.
		return new Controls();
	}
	
	public AboutDialog(ITlkPartContainer p, int style) {
		// A style of -1 is replaced by the fixed value 65544. Any other value is passed on
		// unchanged.
		super(p, getControls(),style==-1 ? 65544 : style);
	}

	public AboutDialog() {
		super();
	}
}
