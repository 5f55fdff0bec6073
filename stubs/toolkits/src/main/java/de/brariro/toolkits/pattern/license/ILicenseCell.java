// Stand-in for the toolkits' licence cell (de.brariro.toolkits.pattern.license), written from the project's callers.
package de.brariro.toolkits.pattern.license;

import java.util.List;

/**
 * A cell holding a licence.
 */
public interface ILicenseCell {

	/** Rechecks this licence against the others; true if it is valid. */
	boolean checkValidiy(List<ILicenseCell> licenses);

	boolean isValid();

	/** True once the licence terms were accepted. */
	boolean isAccepted();
}
