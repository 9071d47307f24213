/*
 * Paints a FreeText annotation. The border is drawn at the widget's scale, then the content is
 * drawn in page units unless the annotation is NoZoom. When the annotation has an action, that
 * action's content nodes are rendered in order. Otherwise the annotation's name is word-wrapped in
 * black inside the bounds, less an inset for the border.
 */
package com.solvalio.annotation.widgets;

import com.solvalio.content.ContentNode;
import com.solvalio.content.GraphicsState;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.NamedAnnotation;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Stack;
import java.util.Vector;

import javax.swing.border.LineBorder;

/**
 * Shows a FreeText annotation: its appearance stream when it has one, otherwise its text wrapped
 * in the box.
 */
public class TextWidget extends BaseWidget {

	public TextWidget(Annotation annot) {
		super(annot);
		setBorder(new LineBorder(annot.getColor(), annot.getBorderWidth()));
	}

	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		// The border is drawn at the widget's scaled size, the content in page units.
		paintBorder(g2);
		// Scaling is skipped when NoZoom is set or when scale is already 1.
		if (!annotation.isNoZoom() && scale != 1.0)
			g2.scale(scale, scale);

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

		if (annotation.getAction() != null) {
			// Every node gets the same state and stack, and the stack starts with one state built
			// from the current clip.
			GraphicsState gs = new GraphicsState(g2.getClip());
			Stack gss = new Stack();
			gss.push(gs);
			Vector nodes = annotation.getAction().getContent().getContents();
			for (int i = 0; i < nodes.size(); i++) {
				((ContentNode) nodes.elementAt(i)).render(gs, gss, g2);
			}
		} else {
			drawText(g2, ((NamedAnnotation) annotation).getName());
		}
	}

	/**
	 * Draws the text word-wrapped inside the border, in page units.
	 */
	private void drawText(Graphics2D g2, String text) {
		if (text == null)
			return;
		// For example, a border of 1 and a bounds width of 100 give an inset of 3 and leave 94 for
		// text.
		int inset = annotation.getBorderWidth() + 2;
		double width = annotation.getBounds().getWidth() - 2 * inset;
		FontMetrics fm = g2.getFontMetrics();
		g2.setColor(Color.black);
		// The first baseline sits one ascent below the inset.
		int y = inset + fm.getAscent();
		// An empty paragraph from consecutive line breaks still draws an empty line and advances
		// y.
		String[] paragraphs = text.split("\r\n|\r|\n");
		for (int p = 0; p < paragraphs.length; p++) {
			String line = "";
			String[] words = paragraphs[p].split(" ");
			for (int i = 0; i < words.length; i++) {
				String next = line.length() == 0 ? words[i] : line + " " + words[i];
				// A word wraps only when the line already holds text, so a single word wider than
				// the box is drawn alone and overflows it.
				if (line.length() > 0 && fm.stringWidth(next) > width) {
					g2.drawString(line, inset, y);
					y += fm.getHeight();
					next = words[i];
				}
				line = next;
			}
			g2.drawString(line, inset, y);
			y += fm.getHeight();
		}
	}
}
