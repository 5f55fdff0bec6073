/*
 * Checks that the separator text is exactly one character.
 */
package de.brariro.impulse.extension.log.csv;

import de.brariro.toolkits.pattern.scan.TextScanResult;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.part.ITlkPart;

class SeparatorController extends TextController {

	SeparatorController(ITlkPart part, Object key) {
		super(part, key);
	}

	protected TextScanResult doCheck(String text, int style) {
		// Null, empty and multi-character text all fail, while a single character such as "," or
		// ";" passes.
		if (text==null || text.length() == 0)
				return TextScanResult.SCAN_ERROR;
		if (text.length() > 1) 
			return TextScanResult.SCAN_ERROR;
		return TextScanResult.SCAN_OK;
	}

}
