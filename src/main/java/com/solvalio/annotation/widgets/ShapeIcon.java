/*
 * Draws a small vector icon by filling one path and stroking another, both in icon pixel
 * coordinates. The static blocks build three pairs of shared paths once, each pair an outline plus
 * a copy of it with extra detail strokes, for callers to pass in as the fill and outline shapes.
 * The icon size comes from the larger bounds of the two given paths, and painting swaps the fill
 * and stroke colours while the component has focus.
 */
package com.solvalio.annotation.widgets;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;

/**
 * Creates an icon from a set of shapes. Allows for a filled area and outline.
 * 
 */
public class ShapeIcon implements Icon {

	private Color strokeColor;
	private Color fillColor;
	private GeneralPath fillPath;
	private GeneralPath outlinePath;
	private int width;
	private int height;

	public static GeneralPath bracketPath; // speaker with sound waves

	public static GeneralPath boxPath; // speaker outline
	static {
		boxPath = new GeneralPath();
		boxPath.moveTo(1, 6);
		boxPath.lineTo(5, 6);
		boxPath.lineTo(10, 1);
		boxPath.lineTo(10, 15);
		boxPath.lineTo(5, 10);
		boxPath.lineTo(1, 10);
		boxPath.lineTo(1, 6);

		// Copying boxPath first means bracketPath holds the same outline plus the extra strokes,
		// and later changes to boxPath do not reach it.
		bracketPath = new GeneralPath(boxPath);
		bracketPath.moveTo(5, 6);
		bracketPath.lineTo(5, 10);

		bracketPath.moveTo(13, 6);
		bracketPath.quadTo(15, 8, 13, 10);

		bracketPath.moveTo(14, 3.5f);
		bracketPath.quadTo(18, 8, 14, 12.5f);

		bracketPath.moveTo(15, 1);
		bracketPath.quadTo(21, 8, 15, 15);
	}

	public static GeneralPath pagePath; // sheet of paper
	public static GeneralPath documentPath; // paper with lines
	static {
		pagePath = new GeneralPath();
		pagePath.moveTo(1, 1);
		pagePath.lineTo(17, 1);
		pagePath.lineTo(17, 15);
		pagePath.lineTo(12, 20);
		pagePath.lineTo(1, 20);
		pagePath.lineTo(1, 1);

		documentPath = new GeneralPath(pagePath);
		documentPath.moveTo(4, 5);
		documentPath.lineTo(13, 5);

		documentPath.moveTo(4, 9);
		documentPath.lineTo(13, 9);

		documentPath.moveTo(4, 13);
		documentPath.lineTo(10, 13);

		documentPath.moveTo(17, 15);
		documentPath.lineTo(12, 15);
		documentPath.lineTo(12, 20);
	}

	public static GeneralPath flagPath; // speech bubble
	public static GeneralPath tabPath; // speech bubble with two short lines
	static {
		flagPath = new GeneralPath();
		flagPath.moveTo(1, 1);
		flagPath.lineTo(10, 1);
		flagPath.lineTo(10, 7);
		flagPath.lineTo(5, 7);
		flagPath.lineTo(2, 10);
		flagPath.lineTo(2, 7);
		flagPath.lineTo(1, 7);
		flagPath.lineTo(1, 1);

		tabPath = new GeneralPath(flagPath);
		tabPath.moveTo(3, 3);
		tabPath.lineTo(8, 3);
		tabPath.moveTo(3, 5);
		tabPath.lineTo(6, 5);
	}

	private static final BasicStroke outlineStroke = new BasicStroke(
			(float) .75, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

	public ShapeIcon(GeneralPath fillPath, GeneralPath outlinePath,
			Color strokeColor, Color fillColor) {
		this.fillPath = fillPath;
		this.outlinePath = outlinePath;
		this.strokeColor = strokeColor;
		this.fillColor = fillColor;

		// getBounds rounds outward to whole pixels. For pagePath with documentPath, both span x 1
		// to 17 and y 1 to 20, so the icon is 16 wide and 19 high.
		this.width = (int) Math.max(fillPath.getBounds().getWidth(),
				outlinePath.getBounds().getWidth());
		this.height = (int) Math.max(fillPath.getBounds().getHeight(),
				outlinePath.getBounds().getHeight());
	}

	public int getIconHeight() {
		return this.height;
	}

	public int getIconWidth() {
		return this.width;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		Color fillC = fillColor;
		Color strokeC = strokeColor;
		// While the component has focus the two colours trade places, so the outline colour
		// becomes the fill and the fill colour becomes the outline.
		if (c.hasFocus()) {
			fillC = strokeColor;
			strokeC = fillColor;
		}

		Graphics2D g2 = (Graphics2D) g;

		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(outlineStroke);
		// The paths are drawn relative to (x, y). The matching translate back afterwards keeps the
		// shift out of later painting on the same Graphics.
		g2.translate(x, y);

		g2.setColor(fillC);
		// Filling first keeps the outline, stroked at 0.75 with round caps and joins, visible on
		// top of the fill.
		g2.fill(fillPath);
		g2.setColor(strokeC);
		g2.draw(outlinePath);

		g2.translate(-x, -y);
	}
}
