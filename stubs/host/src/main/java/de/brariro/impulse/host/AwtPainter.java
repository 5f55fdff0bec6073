// Plain stand-in of the toolkits' painter (ITlkPainter): paints into a java.awt.image.BufferedImage.
package de.brariro.impulse.host;

import de.brariro.toolkits.ui.tlk.ITlkPainter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * A painter over an image.
 */
public class AwtPainter implements ITlkPainter {

	private final Graphics2D g;
	private Color foreground = Color.BLACK, background = Color.WHITE;

	public AwtPainter(BufferedImage image) {
		g = image.createGraphics();
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
	}

	@Override
	public void setForeground(int rgb) {
		foreground = new Color(rgb);
	}

	@Override
	public void setBackground(int rgb) {
		background = new Color(rgb);
	}

	@Override
	public void setAlpha(int alpha) {
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha / 255f));
	}

	@Override
	public void setClipping(int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		g.setColor(foreground);
		g.drawLine(x1, y1, x2, y2);
	}

	@Override
	public void drawRectangle(int x, int y, int width, int height) {
		g.setColor(foreground);
		g.drawRect(x, y, width, height);
	}

	@Override
	public void fillRectangle(int x, int y, int width, int height) {
		g.setColor(background);
		g.fillRect(x, y, width, height);
	}

	@Override
	public void drawPolygon(int[] points) {
		int n = points.length / 2;
		int[] xs = new int[n], ys = new int[n];
		for (int i = 0; i < n; i++) {
			xs[i] = points[2 * i];
			ys[i] = points[2 * i + 1];
		}
		g.setColor(foreground);
		g.drawPolygon(xs, ys, n);
	}

	@Override
	public void drawText(String text, int x, int y) {
		g.setColor(foreground);
		g.drawString(text, x, y + g.getFontMetrics().getAscent());
	}

	@Override
	public int textWidth(String text) {
		return g.getFontMetrics().stringWidth(text);
	}

	@Override
	public boolean drawImage(byte[] image, int x, int y, int width, int height) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
			if (img == null)
				return false;
			double scale = Math.min((double) width / img.getWidth(), (double) height / img.getHeight());
			return g.drawImage(img, x, y, (int) Math.max(1, img.getWidth() * scale), (int) Math.max(1, img.getHeight() * scale), null);
		} catch (IOException e) {
			return false;
		}
	}
}
