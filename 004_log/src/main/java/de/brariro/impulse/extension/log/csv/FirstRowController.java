/*
 * Checks that the first-row text is a non-negative integer.
 */
package de.brariro.impulse.extension.log.csv;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.scan.TextScanResult;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.part.ITlkPart;

class FirstRowController extends TextController {

	FirstRowController(ITlkPart part, Object key) {
		super(part, key);
	}

	protected TextScanResult doCheck(String text, int style) {
		// -1 is the fallback passed to Utils.parseInt and falls in the error branch, so "0" passes
		// while "-1" or "-2" fails.
		int parsed = Utils.parseInt(text, -1);
		if (parsed >= 0)
			return TextScanResult.SCAN_OK;
		else
			return TextScanResult.SCAN_ERROR;
	}
}
