/*
 * Shows a text annotation as a small page-with-lines icon at the annotation's position. Text
 * formatted from the annotation's name serves as the tooltip and fills a popup menu, which a
 * double click shows at the click point and an action event hides again.
 */
package com.solvalio.annotation.widgets;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.border.LineBorder;

import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.TextAnnotation;

public class PopupWidget extends BaseWidget {

	private Icon icon;
	private JPopupMenu popupMenu;

	public PopupWidget(Annotation annot) {
		super(annot);

		//the icon to draw
		icon = new ShapeIcon(ShapeIcon.pagePath, ShapeIcon.documentPath, Color.black, annot.getColor());


		// The size is the icon size plus 2, at the annotation's x and y cut to whole pixels by the
		// int casts.
		setBounds((int) annot.getBounds().getX(), (int) annot.getBounds().getY(), icon.getIconWidth() + 2, icon.getIconHeight() + 2);
		setBorder(new LineBorder(annot.getColor(), annot.getBorderWidth()));

		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		//popup menu
		String popupString = formatText(((TextAnnotation)annot).getName());
		popupMenu = createPopupMenu(annot, popupString);

		setToolTipText(popupString);
		addMouseListener(this);
	}

	public void paint(Graphics g) {

		icon.paintIcon(this, g, 0, 0);
	}

	public void mouseClicked(MouseEvent e) {
		int clicks = e.getClickCount();
		// Single clicks do nothing, and only a click count of exactly 2 shows the menu, so a
		// triple click's third click does not show it again.
		if (clicks == 2) {
			popupMenu.show(this, e.getX(), e.getY());
		}
	}

	public void actionPerformed(ActionEvent e) {
		popupMenu.setVisible(false);
	}
}
