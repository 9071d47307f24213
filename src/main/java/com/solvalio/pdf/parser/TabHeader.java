package com.solvalio.pdf.parser;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * The label of a side tab: its text turned on its side, so that tabs placed on the left stay
 * narrow.
 */
public class TabHeader implements Icon {
	private JTabbedPane owner;
	private String text;
	/**
	 * true: the text reads top to bottom; false: bottom to top.
	 */
	private boolean clockwise;

	public TabHeader(JTabbedPane owner, String text, boolean clockwise) {
		this.owner = owner;
		this.text = text;
		this.clockwise = clockwise;
	}

	private FontMetrics metrics() {
		return owner.getFontMetrics(owner.getFont());
	}

	public int getIconWidth() {
		return metrics().getHeight() + 4;
	}

	public int getIconHeight() {
		return metrics().stringWidth(text) + 8;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setFont(owner.getFont());
		g2.setColor(owner.getForeground());
		FontMetrics fm = metrics();
		if (clockwise) {
			g2.translate(x + 2 + fm.getDescent(), y + 4);
			g2.rotate(Math.PI / 2);
		} else {
			g2.translate(x + 2 + fm.getAscent(), y + getIconHeight() - 4);
			g2.rotate(-Math.PI / 2);
		}
		g2.drawString(text, 0, 0);
		g2.dispose();
	}
}
