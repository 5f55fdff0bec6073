/*
 * Declares a paint tree row that also receives samples, with samples and paint style as its two
 * settable contents, each with its own change flag.
 */
package de.brariro.impulse.painttree;

import de.brariro.impulse.provider.ISamplesRecipient;
import de.brariro.impulse.samples.IReadableSamples;

public interface ITlkPaintTreeSamples extends ITlkPaintTreeRow, ISamplesRecipient {

	/**
	 * Bits 24 and 25 are separate flags, so both changes can be combined in one int mask.
	 */
	public static final int CHANGED_SAMPLES = 1 << 24;
	public static final int CHANGED_PAINTSTYLE = 1 << 25;

	public final static String Samples = "Samples";
	public final static String PaintStyle = "PaintStyle";
	public final static String[] Contents = new String[] { Samples, PaintStyle };


	public long getSamplesRelease();

	public boolean setSamples(IReadableSamples samples);

	public ITlkPaintTree.PaintStyle getPaintStyle();

	public boolean setPaintStyle(ITlkPaintTree.PaintStyle paintStyle);
}
