/*
 * Checks that the column count text is an integer from 1 to 25; ColumnsCompositeController
 * compares this cell against its threshold.
 */
package de.brariro.impulse.extension.log.csv;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.scan.TextScanResult;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.part.ITlkPart;

class NoOfColumnsController extends TextController {

	NoOfColumnsController(ITlkPart part, Object key) {
		super(part, key);
	}

	protected TextScanResult doCheck(String text, int style) {
		// The -1 fallback fails the range check, so "1" and "25" pass while "0", "26" and
		// non-numeric text fail.
		int parsed = Utils.parseInt(text, -1);
		if (parsed >=1 && parsed <=25)
			return TextScanResult.SCAN_OK;
		else
			return TextScanResult.SCAN_ERROR;
	}

}
