package presenter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Static drawing functions for the graphic editors. The presenters draw in unzoomed ("100 %")
 * pixels; the graphic panel installs its Graphics2D, already scaled to the zoom, with
 * setGraphics before it lets the presenter draw.
 * <p>
 * Text is placed by the top of its first line; each further line is one font size lower. The
 * gate and event symbols are 40 pixels high and are placed by the centre x and the top y.
 */
public final class GraphDraw {

	/**
	 * Default fill for safe failure modes.
	 */
	public static final Color LightGreen = new Color(204, 255, 204);

	/**
	 * Default fill for dangerous failure modes.
	 */
	public static final Color LightRed = new Color(255, 204, 204);

	/**
	 * Horizontal anchor of a text at its x coordinate.
	 */
	public enum TextAlign {
		LEFT,
		CENTER,
		RIGHT
	}

	/**
	 * The font of all texts; each text derives its size from it.
	 */
	private static final Font baseFont = new Font("Tahoma", Font.PLAIN, 10);

	/**
	 * Measures texts while no graphics is installed.
	 */
	private static final FontRenderContext defaultFrc = new FontRenderContext(null, true, true);

	/**
	 * The graphics everything is drawn on.
	 */
	private static Graphics2D g;

	private GraphDraw() {
	}

	/**
	 * Installs the graphics the following calls draw on.
	 *
	 * @param graphics the graphics of the panel or image, scaled to the zoom
	 */
	public static void setGraphics(Graphics2D graphics) {
		g = graphics;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	private static FontRenderContext getFrc() {
		return (g == null) ? defaultFrc : g.getFontRenderContext();
	}

	private static int width(String s, Font font) {
		return (int) Math.ceil(font.getStringBounds(s, getFrc()).getWidth());
	}

	/**
	 * Draws one line of text.
	 *
	 * @param s the text; null draws nothing
	 * @param x the x coordinate of the anchor given by align
	 * @param y the top of the text
	 * @param color the text colour
	 * @param align where x is in the text
	 * @param size the font size in pixels
	 * @return the width of the text in pixels
	 */
	public static int drawText(String s, int x, int y, Color color, TextAlign align, float size) {
		if (s == null) {
			return 0;
		}
		Font font = baseFont.deriveFont(size);
		int w = width(s, font);
		int left = x;
		if (align == TextAlign.CENTER) {
			left = x - w / 2;
		} else if (align == TextAlign.RIGHT) {
			left = x - w;
		}
		g.setFont(font);
		g.setColor(color);
		g.drawString(s, left, y + font.getLineMetrics(s, getFrc()).getAscent());
		return w;
	}

	/**
	 * Draws a text line by line, split at line breaks.
	 *
	 * @param maxLines the number of lines drawn at most
	 * @return the number of lines drawn
	 */
	public static int drawMultilineText(String s, int x, int y, Color color, TextAlign align, float size, int maxLines) {
		if (s == null || s.isEmpty()) {
			return 0;
		}
		return drawLines(s.split("\n"), x, y, color, align, size, maxLines);
	}

	/**
	 * Draws a text wrapped at word boundaries to a width, as many lines as fit in a height.
	 * Line breaks in the text start a new line.
	 *
	 * @param maxWidth the width a line may take
	 * @param maxHeight the height all lines may take
	 * @return the number of lines drawn
	 */
	public static int drawMultilineText(String s, int x, int y, Color color, TextAlign align, float size, int maxWidth, int maxHeight) {
		if (s == null || s.isEmpty()) {
			return 0;
		}
		Font font = baseFont.deriveFont(size);
		List<String> lines = new ArrayList<String>();
		for (String paragraph : s.split("\n")) {
			String line = "";
			for (String word : paragraph.split(" ")) {
				String longer = line.isEmpty() ? word : line + " " + word;
				if (!line.isEmpty() && width(longer, font) > maxWidth) {
					lines.add(line);
					line = word;
				} else {
					line = longer;
				}
			}
			lines.add(line);
		}
		return drawLines(lines.toArray(new String[0]), x, y, color, align, size, (int) (maxHeight / size));
	}

	private static int drawLines(String[] lines, int x, int y, Color color, TextAlign align, float size, int maxLines) {
		int n = Math.min(lines.length, maxLines);
		for (int i = 0; i < n; i++) {
			drawText(lines[i], x, y + Math.round(i * size), color, align, size);
		}
		return n;
	}

	/**
	 * @return the width in pixels of the widest line of the text
	 */
	public static int getTextWidth(String s, float size) {
		if (s == null) {
			return 0;
		}
		Font font = baseFont.deriveFont(size);
		int max = 0;
		for (String line : s.split("\n")) {
			max = Math.max(max, width(line, font));
		}
		return max;
	}

	/**
	 * Draws a filled rectangle with a border.
	 */
	public static void drawRect(int x, int y, int width, int height, Color fill, Color border, float thickness) {
		drawShape(new Rectangle2D.Double(x, y, width, height), fill, border, thickness);
	}

	/**
	 * Draws a straight line.
	 */
	public static void drawLine(int x1, int y1, int x2, int y2, Color color, float thickness) {
		g.setColor(color);
		g.setStroke(new BasicStroke(thickness));
		g.drawLine(x1, y1, x2, y2);
	}

	/**
	 * Draws a line through the points (xs[i], ys[i]).
	 */
	public static void drawMultiLines(int[] xs, int[] ys, Color color, float thickness) {
		g.setColor(color);
		g.setStroke(new BasicStroke(thickness));
		g.drawPolyline(xs, ys, Math.min(xs.length, ys.length));
	}

	/**
	 * Fills a shape and draws its outline.
	 */
	private static void drawShape(Shape shape, Color fill, Color border, float thickness) {
		g.setColor(fill);
		g.fill(shape);
		g.setColor(border);
		g.setStroke(new BasicStroke(thickness));
		g.draw(shape);
	}

	/**
	 * A closed polygon through the given points.
	 */
	private static Path2D polygon(double... xy) {
		Path2D p = new Path2D.Double();
		p.moveTo(xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			p.lineTo(xy[i], xy[i + 1]);
		}
		p.closePath();
		return p;
	}

	/**
	 * The AND shape: straight sides and bottom, round top.
	 */
	private static Path2D andShape(int x, int y) {
		Path2D p = new Path2D.Double();
		p.moveTo(x - 20, y + 40);
		p.lineTo(x - 20, y + 20);
		p.curveTo(x - 20, y + 9, x - 11, y, x, y);
		p.curveTo(x + 11, y, x + 20, y + 9, x + 20, y + 20);
		p.lineTo(x + 20, y + 40);
		p.closePath();
		return p;
	}

	/**
	 * Draws a small arrow from (x1, y) to (x2, y).
	 */
	private static void drawArrow(int x1, int x2, int y, Color color) {
		int d = (x2 > x1) ? -4 : 4;
		drawLine(x1, y, x2, y, color, 1F);
		drawLine(x2, y, x2 + d, y - 3, color, 1F);
		drawLine(x2, y, x2 + d, y + 3, color, 1F);
	}

	/**
	 * AND gate.
	 */
	public static void drawAND(int x, int y, Color fill, Color border, float thickness) {
		drawShape(andShape(x, y), fill, border, thickness);
	}

	/**
	 * OR gate. Its concave bottom is 6 pixels higher in the middle than at the sides.
	 */
	public static void drawOR(int x, int y, Color fill, Color border, float thickness) {
		Path2D p = new Path2D.Double();
		p.moveTo(x - 20, y + 40);
		p.quadTo(x, y + 28, x + 20, y + 40);
		p.quadTo(x + 18, y + 15, x, y);
		p.quadTo(x - 18, y + 15, x - 20, y + 40);
		p.closePath();
		drawShape(p, fill, border, thickness);
	}

	/**
	 * NOT gate: a narrow triangle with a circle at the output.
	 */
	public static void drawNOT(int x, int y, Color fill, Color border, float thickness) {
		drawShape(polygon(x, y + 8, x + 10, y + 40, x - 10, y + 40), fill, border, thickness);
		drawShape(new Ellipse2D.Double(x - 4, y, 8, 8), fill, border, thickness);
	}

	/**
	 * INHIBIT gate: a hexagon.
	 */
	public static void drawINHIBIT(int x, int y, Color fill, Color border, float thickness) {
		drawShape(polygon(x, y, x + 20, y + 10, x + 20, y + 30, x, y + 40, x - 20, y + 30, x - 20, y + 10), fill, border, thickness);
	}

	/**
	 * Multiplexer (if-then-else) gate: a trapezoid, wide at the inputs.
	 */
	public static void drawMUX(int x, int y, Color fill, Color border, float thickness) {
		drawShape(polygon(x - 10, y, x + 10, y, x + 20, y + 40, x - 20, y + 40), fill, border, thickness);
	}

	/**
	 * Diagnosis mark: a square frame. It is drawn alone or over an AND, INHIBIT or REPLACEMENT
	 * symbol.
	 */
	public static void drawDIAG(int x, int y, Color fill, Color border, float thickness) {
		g.setColor(border);
		g.setStroke(new BasicStroke(thickness));
		g.draw(new Rectangle2D.Double(x - 20, y, 40, 40));
	}

	/**
	 * Replacement gate: a rounded box with two opposite arrows.
	 */
	public static void drawREPLACEMENT(int x, int y, Color fill, Color border, float thickness) {
		drawShape(new RoundRectangle2D.Double(x - 20, y, 40, 40, 16, 16), fill, border, thickness);
		drawArrow(x - 10, x + 10, y + 8, border);
		drawArrow(x + 10, x - 10, y + 32, border);
	}

	/**
	 * Sequential gate: an AND with an arrow.
	 */
	public static void drawSEQUENTIAL(int x, int y, Color fill, Color border, float thickness) {
		drawShape(andShape(x, y), fill, border, thickness);
		drawArrow(x - 12, x + 12, y + 28, border);
	}

	/**
	 * Spare gate: a box.
	 */
	public static void drawSPARE(int x, int y, Color fill, Color border, float thickness) {
		drawShape(new Rectangle2D.Double(x - 20, y, 40, 40), fill, border, thickness);
	}

	/**
	 * Transfer-in: a triangle.
	 */
	public static void drawTRANSFERIN(int x, int y, Color fill, Color border, float thickness) {
		drawShape(polygon(x, y, x + 20, y + 40, x - 20, y + 40), fill, border, thickness);
	}

	/**
	 * Transfer-out mark: a small triangle joined to the left edge at x. The names of the referring
	 * trees follow 18 pixels right of x.
	 */
	public static void drawTRANSFEROUT(int x, int y, Color fill, Color border, float thickness) {
		drawLine(x, y + 6, x + 8, y + 6, border, thickness);
		drawShape(polygon(x + 10, y, x + 16, y + 12, x + 4, y + 12), fill, border, thickness);
	}

	/**
	 * Basic event: a circle.
	 */
	public static void drawBASIC(int x, int y, Color fill, Color border, float thickness) {
		drawShape(new Ellipse2D.Double(x - 20, y, 40, 40), fill, border, thickness);
	}

	/**
	 * House event: a house shape.
	 */
	public static void drawHOUSE(int x, int y, Color fill, Color border, float thickness) {
		drawShape(polygon(x, y, x + 20, y + 12, x + 20, y + 40, x - 20, y + 40, x - 20, y + 12), fill, border, thickness);
	}

	/**
	 * Undeveloped event: a diamond.
	 */
	public static void drawUNDEVELOPED(int x, int y, Color fill, Color border, float thickness) {
		drawShape(polygon(x, y, x + 20, y + 20, x, y + 40, x - 20, y + 20), fill, border, thickness);
	}

	/**
	 * Condition event: an ellipse, wider than high.
	 */
	public static void drawCONDITION(int x, int y, Color fill, Color border, float thickness) {
		drawShape(new Ellipse2D.Double(x - 30, y, 60, 40), fill, border, thickness);
	}
}
