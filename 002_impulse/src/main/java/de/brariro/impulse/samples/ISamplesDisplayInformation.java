package de.brariro.impulse.samples;

import de.brariro.impulse.painttree.ITlkPaintTree;

/**
 * How samples want to be shown: value column format, colour index (-1 none), paint style and
 * preferred height (-1 none).
 */
public interface ISamplesDisplayInformation {

	String getId();

	String getLabel();

	default String getValueColumnFormat() {
		return ISample.FORMAT_DEFAULT;
	}

	int getColorIdx();

	ITlkPaintTree.PaintStyle getPaintStyle();

	default int getPreferedHeight(ITlkPaintTree.PaintStyle paintStyle) {
		return -1;
	}

	/** How the samples combine with their neighbours in the view (0 none). */
	default int getPreferedCombine() {
		return 0;
	}
}
