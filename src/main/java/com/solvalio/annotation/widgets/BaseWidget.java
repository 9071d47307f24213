package com.solvalio.annotation.widgets;

import com.solvalio.pdf.annotation.Annotation;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Base of the widgets laid over a page for its annotations. A widget is placed by its own bounds
 * (the page view has no layout manager) and scales itself when the page is zoomed.
 */
public class BaseWidget extends JComponent implements MouseListener, ActionListener {

	private static final int WRAP_WIDTH = 60;

	protected Annotation annotation;
	protected double scale = 1.0;

	/**
	 * Bounds at scale 1, taken on the first call to setScale.
	 */
	private Rectangle unscaled;

	public BaseWidget(Annotation a) {
		this.annotation = a;
		Rectangle2D b = a.getBounds();
		setBounds((int) b.getX(), (int) b.getY(), (int) b.getWidth(), (int) b.getHeight());
		setOpaque(false);
		if (a.isHidden() || a.isNoView())
			setVisible(false);
	}

	/**
	 * Places and sizes the widget for the given page scale. The 1 added to x and y is the page
	 * view's border.
	 */
	public void setScale(double s) {
		if (unscaled == null)
			unscaled = getBounds();
		scale = s;
		int w = unscaled.width, h = unscaled.height;
		if (!annotation.isNoZoom()) {
			w = (int) Math.ceil(w * s);
			h = (int) Math.ceil(h * s);
		}
		setBounds((int) Math.round(unscaled.x * s) + 1, (int) Math.round(unscaled.y * s) + 1, w, h);
		repaint();
	}

	/**
	 * Turns annotation text into HTML for tooltips and popups: escaped, line breaks kept and long
	 * lines wrapped. Returns null when there is no text to show.
	 */
	protected String formatText(String text) {
		if (text == null || text.trim().length() == 0)
			return null;
		StringBuffer sb = new StringBuffer("<html>");
		String[] lines = text.split("\r\n|\r|\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0)
				sb.append("<br>");
			int col = 0;
			String[] words = lines[i].split(" ", -1);
			for (int j = 0; j < words.length; j++) {
				if (j > 0) {
					if (col + 1 + words[j].length() > WRAP_WIDTH) {
						sb.append("<br>");
						col = 0;
					} else {
						sb.append(' ');
						col++;
					}
				}
				sb.append(escape(words[j]));
				col += words[j].length();
			}
		}
		return sb.append("</html>").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * A popup showing the text, with a Close item whose action goes to this widget.
	 */
	protected JPopupMenu createPopupMenu(Annotation a, String text) {
		JPopupMenu menu = new JPopupMenu();
		JLabel label = new JLabel(text);
		label.setOpaque(true);
		label.setBackground(a.getColor());
		label.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		menu.add(label);
		menu.addSeparator();
		JMenuItem close = new JMenuItem("Close");
		close.addActionListener(this);
		menu.add(close);
		return menu;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void actionPerformed(ActionEvent e) {
	}
}
