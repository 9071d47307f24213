/*
 * Builds the clickable area of a link annotation, with a hand cursor, an optional border and a
 * tooltip taken from its actions. On a left click, each action is passed in order to the viewer
 * panel.
 */
package com.solvalio.annotation.widgets;

import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.document.Page;
import com.solvalio.render.actions.Action;
import com.solvalio.render.actions.GoToAction;
import com.solvalio.render.actions.UriAction;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.border.LineBorder;

/**
 * The hot area of a link. A left click hands each of the link's actions to the viewer.
 */
public class PointWidget extends BaseWidget {

	private PdfViewerPanel owner;
	private Page page;

	public PointWidget(LinkAnnotation annot, PdfViewerPanel owner, Page page) {
		super(annot);
		this.owner = owner;
		this.page = page;

		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// A border is drawn only for a positive width, using the annotation colour.
		if (annot.getBorderWidth() > 0)
			setBorder(new LineBorder(annot.getColor(), annot.getBorderWidth()));

		Vector actions = annot.getPoints();
		// Each URI or GoTo action overwrites the tooltip, so the last one wins. GoTo shows a
		// 1-based number, so index 0 reads "Page 1".
		for (int i = 0; i < actions.size(); i++) {
			Object o = actions.get(i);
			if (o instanceof UriAction)
				setToolTipText(((UriAction) o).getUri());
			else if (o instanceof GoToAction)
				setToolTipText("Page " + (((GoToAction) o).getPageIndex() + 1));
		}
		addMouseListener(this);
	}

	public void mouseClicked(MouseEvent e) {
		// Only the left button runs the actions. Other buttons do nothing.
		if (e.getButton() == MouseEvent.BUTTON1) {
			Vector actions = annotation.getPoints();
			for (int i = 0; i < actions.size(); i++) {
				// Runs every action in the order the link stores them, including ones with no
				// tooltip.
				owner.executeAction((Action) actions.get(i));
			}
		}
	}
}
