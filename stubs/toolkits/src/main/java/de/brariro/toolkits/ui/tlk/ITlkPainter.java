// Stand-in for the toolkits' painter (de.brariro.toolkits.ui.tlk), written from the project's callers.
package de.brariro.toolkits.ui.tlk;

/**
 * Paints a paint tree. Colours are 0xrrggbb; lines and outlines take the foreground colour,
 * fills the background colour; text is placed by its top left corner.
 */
public interface ITlkPainter {

	void setForeground(int rgb);

	void setBackground(int rgb);

	/** 0 (transparent) .. 255 (opaque). */
	void setAlpha(int alpha);

	void setClipping(int x, int y, int width, int height);

	void drawLine(int x1, int y1, int x2, int y2);

	void drawRectangle(int x, int y, int width, int height);

	void fillRectangle(int x, int y, int width, int height);

	/** The closed outline through the points x0, y0, x1, y1, ... */
	void drawPolygon(int[] points);

	void drawText(String text, int x, int y);

	int textWidth(String text);

	/** Draws the encoded image (png, jpeg, gif, bmp) scaled into the rectangle; false if it is none. */
	boolean drawImage(byte[] image, int x, int y, int width, int height);
}
