// Stand-in for the toolkits' text scan result (de.brariro.toolkits.pattern.scan), written from the project's callers.
package de.brariro.toolkits.pattern.scan;

/**
 * Outcome of checking the text of an input field.
 */
public enum TextScanResult {
	SCAN_OK, SCAN_ERROR
}
