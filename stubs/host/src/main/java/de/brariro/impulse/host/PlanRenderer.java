// Plain stand-in of the workbench's paint-tree control: turns the paint codes of a plan
// (ITlkPaintTree.PAINT_*) into painter calls.
package de.brariro.impulse.host;

import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.painttree.ITlkPaintTree;
import de.brariro.impulse.painttree.plan.PaintPlanProvision;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.toolkits.ui.tlk.ITlkPainter;

import java.util.List;

/**
 * Paints a row's plan into the row's rectangle; the plan's x are relative to its left edge.
 * Each entry spans to the next entry's x, the last one to the end x of the plan.
 */
final class PlanRenderer {

	private PlanRenderer() {
	}

	static void paint(ITlkPainter p, PaintPlanProvision plan, int x0, int y0, int w, int h, int fontHeight, int colorIdx) {
		int rgb = rgb(ImpulseRegistry.signalRgbInt(colorIdx));
		int top = y0 + 2, bottom = y0 + h - 3, mid = y0 + h / 2, textY = mid - fontHeight / 2;
		if (plan.getMessage() != null) {
			p.setForeground(0xc00000);
			p.drawText(plan.getMessage(), x0 + 2, textY);
			return;
		}
		ITlkPaintTree.PaintStyle style = plan.item.getPaintStyle();
		boolean interpolated = style != null && style.hasMod(ITlkPaintTree.DIAGRAM_MOD_INTERPOLATION);
		double[] range = range(plan);
		List<PaintPlanProvision.Entry> entries = plan.entries;
		int n = entries.size(), lastX = 0, lastY = Integer.MIN_VALUE;
		for (int i = 0; i < n; i++) {
			PaintPlanProvision.Entry e = entries.get(i);
			int code = e.code, base = code & ITlkPaintTree.PAINT_BASE_MASK, tag = code & ITlkPaintTree.PAINT_MOD_TAG_MASK;
			int x = x0 + clamp(e.x, w), end = x0 + clamp(i + 1 < n ? entries.get(i + 1).x : plan.toRight ? w : plan.endX, w);
			int bx = Math.max(x, x0 - 1), bw = Math.max(1, Math.min(end, x0 + w + 1) - bx);
			int c = e.p1 != 0 && (base == ITlkPaintTree.PAINT_EVENT || base == ITlkPaintTree.PAINT_TABLE || base == ITlkPaintTree.PAINT_GANTT)
					? rgb(ImpulseRegistry.signalRgbInt((e.p1 & ITlkPaintTree.PAINT_PAR_COLOR_MASK) + ((e.p1 & ITlkPaintTree.PAINT_PAR_COLOR_REL) != 0 ? colorIdx : 0)))
					: tag != 0 ? rgb(ImpulseRegistry.tagRgbInt(tag)) : rgb;
			String label = e.data instanceof String ? (String) e.data : null;
			p.setForeground(c);
			p.setBackground(c);
			p.setAlpha(255);
			int y = Integer.MIN_VALUE;
			switch (code & ITlkPaintTree.PAINT_PAINT_MASK) {
			case ITlkPaintTree.PAINT_LOGIC_0:
			case ITlkPaintTree.PAINT_LOGIC_1:
			case ITlkPaintTree.PAINT_LOGIC_U:
				y = (code & 0xff00) == ITlkPaintTree.PAINT_LOGIC_0 ? bottom : (code & 0xff00) == ITlkPaintTree.PAINT_LOGIC_1 ? top : mid;
				if (lastY != Integer.MIN_VALUE)
					p.drawLine(x, lastY, x, y);
				p.drawLine(x, y, end, y);
				text(p, label, x, end, textY);
				break;
			case ITlkPaintTree.PAINT_LOGIC_X:
				p.setAlpha(96);
				p.fillRectangle(bx, top, bw, bottom - top);
				p.setAlpha(255);
				p.drawLine(x, top, end, top);
				p.drawLine(x, bottom, end, bottom);
				y = mid;
				break;
			case ITlkPaintTree.PAINT_VECTOR:
				if (end - x > 4)
					p.drawPolygon(new int[] { x, mid, x + 2, top, end - 2, top, end, mid, end - 2, bottom, x + 2, bottom });
				else
					p.drawLine(x, top, x, bottom);
				text(p, label, x, end, textY);
				break;
			case ITlkPaintTree.PAINT_EVENT:
				p.drawLine(x, top, x, bottom);
				p.fillRectangle(x - 1, top, 3, 4);
				text(p, label, x, end, textY);
				break;
			case ITlkPaintTree.PAINT_EVENT_GROUP:
				p.fillRectangle(bx, bottom - 2, bw, 3);
				break;
			case ITlkPaintTree.PAINT_LINE_POINT:
			case ITlkPaintTree.PAINT_LINE_RANGE:
			case ITlkPaintTree.PAINT_LINE_IMPULSE:
				int yFirst = y(range, e.values[0], top, bottom);
				y = y(range, e.values[e.values.length > 1 ? 1 : 0], top, bottom);
				if (lastY != Integer.MIN_VALUE)
					p.drawLine(interpolated ? lastX : x, lastY, x, yFirst);
				else if (i == 0 && plan.toLeft)
					p.drawLine(x0, yFirst, x, yFirst);
				if (e.values.length == 4)
					p.drawLine(x, y(range, e.values[2], top, bottom), x, y(range, e.values[3], top, bottom));
				else
					p.drawLine(x, yFirst, x, y);
				if (!interpolated || i + 1 == n || (entries.get(i + 1).code & ITlkPaintTree.PAINT_BASE_MASK) != ITlkPaintTree.PAINT_LINE)
					p.drawLine(x, y, end, y);
				text(p, label, x, end, Math.max(top, y - fontHeight));
				break;
			case ITlkPaintTree.PAINT_AREA:
				y = y(range, e.values[0], top, bottom);
				int yBase = y(range, e.values[1], top, bottom);
				p.setAlpha(128);
				p.fillRectangle(bx, Math.min(y, yBase), bw, Math.abs(yBase - y) + 1);
				p.setAlpha(255);
				if (lastY != Integer.MIN_VALUE)
					p.drawLine(x, lastY, x, y);
				p.drawLine(x, y, end, y);
				break;
			case ITlkPaintTree.PAINT_TABLE:
			case ITlkPaintTree.PAINT_TABLE_GROUP:
			case ITlkPaintTree.PAINT_TABLE_SIMPLE_GROUP:
				p.setAlpha(48);
				p.fillRectangle(bx, top, bw, bottom - top);
				p.setAlpha(255);
				p.drawRectangle(bx, top, bw - 1, bottom - top);
				p.setForeground(0x000000);
				List<?> lines = e.data instanceof List ? (List<?>) e.data : List.of();
				boolean pairs = lines.size() > 1;
				for (int l = 0, ty = top + 1; l < lines.size() && ty + fontHeight <= bottom; l += pairs ? 2 : 1, ty += fontHeight)
					text(p, pairs ? lines.get(l) + ": " + lines.get(l + 1) : String.valueOf(lines.get(l)), x, end, ty);
				break;
			case ITlkPaintTree.PAINT_TABLE_GROUP_SAMPLE:
				p.fillRectangle(bx, top, bw, 3);
				break;
			case ITlkPaintTree.PAINT_IMAGE:
				p.drawImage((byte[]) e.data, x, top, end - x, bottom - top);
				break;
			case ITlkPaintTree.PAINT_CHART:
				p.drawRectangle(x0, top, w - 1, bottom - top);
				p.drawText("Chart.js chart", x0 + 4, top + 2);
				break;
			case ITlkPaintTree.PAINT_GANTT:
			case ITlkPaintTree.PAINT_GANTT_SIMPLE_GROUP:
				p.fillRectangle(bx, top + 2, bw, bottom - top - 4);
				p.setForeground(0x000000);
				text(p, label, x, end, textY);
				break;
			case ITlkPaintTree.PAINT_GANTT_GROUP:
				p.drawRectangle(bx, top, bw - 1, bottom - top);
				text(p, label, x, end, top + 1);
				break;
			case ITlkPaintTree.PAINT_GANTT_GROUP_SAMPLE:
				p.fillRectangle(bx, mid, bw, bottom - mid);
				break;
			case ITlkPaintTree.PAINT_VOLATILE:
				p.setAlpha(128);
				p.fillRectangle(bx, top, bw, bottom - top);
				break;
			}
			lastX = x;
			lastY = y;
		}
		p.setAlpha(255);
		p.setForeground(rgb);
		for (PaintPlanProvision.Entry a : plan.attachments) {
			int x = x0 + clamp(a.x, w);
			if (a.code == ITlkPaintTree.PAINT_LABEL)
				p.drawText(((IAttachment) a.data).getMessage(), x + 2, top);
			else
				p.drawPolygon(new int[] { x, top, x + 6, top + 3, x, top + 6 });
		}
	}

	/**
	 * The x kept within a width on each side of the area, so sums do not overflow.
	 */
	private static int clamp(int x, int w) {
		return Math.max(-w, Math.min(2 * w, x));
	}

	private static int rgb(int rgb) {
		return Math.max(0, rgb);
	}

	private static void text(ITlkPainter p, String text, int x, int end, int y) {
		if (text != null && !text.isEmpty() && p.textWidth(text) <= end - x - 4)
			p.drawText(text, x + 3, y);
	}

	/**
	 * The value range of the plan {low, high}: its scale, else the planned line and area values;
	 * log10 for scale type 1.
	 */
	private static double[] range(PaintPlanProvision plan) {
		boolean log = plan.scaleType == 1;
		double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
		if (plan.scaleFrom != null && plan.scaleTo != null) {
			lo = plan.scaleFrom.doubleValue();
			hi = plan.scaleTo.doubleValue();
		} else
			for (PaintPlanProvision.Entry e : plan.entries)
				if ((e.code & ITlkPaintTree.PAINT_BASE_MASK) == ITlkPaintTree.PAINT_LINE || (e.code & ITlkPaintTree.PAINT_BASE_MASK) == ITlkPaintTree.PAINT_AREA)
					for (double v : e.values)
						if (!Double.isNaN(v)) {
							lo = Math.min(lo, v);
							hi = Math.max(hi, v);
						}
		if (log) {
			lo = Math.log10(Math.max(lo, Double.MIN_NORMAL));
			hi = Math.log10(Math.max(hi, Double.MIN_NORMAL));
		}
		if (!(hi > lo)) {
			lo -= 1;
			hi += 1;
		}
		return new double[] { lo, hi, log ? 1 : 0 };
	}

	private static int y(double[] range, double v, int top, int bottom) {
		double t = range[2] != 0 ? Math.log10(Math.max(v, Double.MIN_NORMAL)) : v;
		return bottom - (int) Math.round((t - range[0]) / (range[1] - range[0]) * (bottom - top));
	}
}
