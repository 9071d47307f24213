/*
 * Draws a page's content nodes onto a Graphics2D, as an image through render or onto a printer
 * sheet through print, and gathers text from TextCollector nodes. Both drawing paths end in
 * renderItems, which renders each node in order against a fresh content GraphicsState seeded on a
 * new stack. print first fits the page to the sheet by rotating, scaling and centring, then clips
 * to the bounding box.
 */
package com.solvalio.document2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.document.Page;
import com.solvalio.content.ContentNode;
import com.solvalio.content.TextCollector;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.util.Stack;
import java.util.Vector;

public abstract class PageRenderer implements Page {
	
	protected abstract  Vector getContentItems() throws PDFException;

	/**
	 * Called only when a page is being printed.
	 */
	@Override
	public void print(Graphics2D g2d, PageFormat pageFormat, PrintSettings prefs) {
		// Starts with the whole sheet as clip, margins included.
		g2d.setClip(0, 0, (int) pageFormat.getWidth(), (int) pageFormat.getHeight());

		// Initial printable imageable area
		double printWidth = pageFormat.getWidth();
		double printHeight = pageFormat.getHeight();
		double imageableWidth = pageFormat.getImageableWidth();
		double imageableHeight = pageFormat.getImageableHeight();
		double pageWidthOffset = pageFormat.getImageableX();
		double pageHeightOffset = pageFormat.getImageableY();

		double pageWidth = getBounds().getWidth();
		double pageHeight = getBounds().getHeight();

		// Autorotate if necessary
		if (prefs.m_AutoRotate) {

			// If page is portrait
			if (pageFormat.getImageableHeight() > pageFormat.getImageableWidth()) {
				// If PDF is landscape, rotate 90
				if (getBounds().getWidth() > getBounds().getHeight()) {
					// Rotates 90 degrees and shifts by the sheet width so the page lands on the
					// sheet; sizes and imageable offsets are swapped so the steps below work in
					// the turned frame. Example: a 612 x 792 sheet gives printWidth 792 and
					// printHeight 612.
					g2d.rotate(Math.PI / 2);
					g2d.translate(0, -pageFormat.getWidth());

					printWidth = pageFormat.getHeight();
					printHeight = pageFormat.getWidth();
					imageableWidth = pageFormat.getImageableHeight();
					imageableHeight = pageFormat.getImageableWidth();
					pageWidthOffset = pageFormat.getImageableY();
					pageHeightOffset = pageFormat.getImageableX();
				}
			}
			// Landscape
			else {
				// If PDF is portrait, rotate 90
				if (getBounds().getHeight() > getBounds().getWidth()) {
					g2d.rotate(Math.PI / 2);
					g2d.translate(0, -pageFormat.getWidth());

					printWidth = pageFormat.getHeight();
					printHeight = pageFormat.getWidth();
					imageableWidth = pageFormat.getImageableHeight();
					imageableHeight = pageFormat.getImageableWidth();
					pageWidthOffset = pageFormat.getImageableY();
					pageHeightOffset = pageFormat.getImageableX();
				}
			}
		}

		// Scale as necessary
		double scale = 1.0d;
		double scaleX, scaleY;

		if (prefs.m_ShrinkToPage) {
			if (imageableWidth < pageWidth || imageableHeight < pageHeight) {
				// Find how much to scale the PDF for the page
				scaleX = imageableWidth / pageWidth;
				// Example: imageable 612 x 792 and a 1224 x 792 page give scaleX 0.5 and scaleY
				// 1.0, so scale 0.5 and a 612 x 396 page; the smaller factor keeps both sides
				// inside.
				scaleY = imageableHeight / pageHeight;
				scale = Math.min(scaleX, scaleY);

				pageWidth *= scale;
				pageHeight *= scale;

				printWidth = imageableWidth;
				printHeight = imageableHeight;

				// Moves to the imageable origin only when scaling happens.
				g2d.translate(pageWidthOffset, pageHeightOffset);
			}
		}

		if (prefs.m_ExpandToPage) {
			// Both sides must have room; scale is assigned, not multiplied, so it replaces any
			// shrink factor.
			if (imageableWidth > pageWidth && imageableHeight > pageHeight) {
				// Find how much to scale the PDF for the page
				scaleX = imageableWidth / pageWidth;
				scaleY = imageableHeight / pageHeight;
				scale = Math.min(scaleX, scaleY);

				pageWidth *= scale;
				pageHeight *= scale;

				printWidth = imageableWidth;
				printHeight = imageableHeight;

				g2d.translate(pageWidthOffset, pageHeightOffset);
			}
		}

		// Center page in sheet
		if (prefs.m_CenterInPage) {
			// Uses the scaled page size. Example: printHeight 792 and pageHeight 396 move the page
			// down 198.
			if (printHeight > pageHeight)
				g2d.translate(0, (printHeight - pageHeight) / 2);
			if (printWidth > pageWidth)
				g2d.translate((printWidth - pageWidth) / 2, 0);
		}

		// Scaling comes last so the earlier translations stay in sheet units.
		g2d.scale(scale, scale);

		// Drawing space is y-down from the top of the MediaBox.
		Rectangle2D bounds = getBoundingBox();
		double top = getBounds().getY() + getBounds().getHeight();
		// Flips the bounding box into y-down space: with bounds at y 0 and height 792 and a box at
		// y 36 with height 720, the clip starts at 792 - 756 = 36.
		g2d.clip(new Rectangle2D.Double(bounds.getX(), top - (bounds.getY() + bounds.getHeight()), bounds.getWidth(), bounds.getHeight()));

		renderItems(g2d);
	}

	/**
	 * Main method for rendering pages to images
	 */

	@Override
	public void render(Graphics2D g2d) {

		Rectangle2D bounds = getBoundingBox();
		// Clips and paints white only over the box size at the origin, before the translate below
		// moves the box's top-left corner there.
		g2d.clip(new Rectangle2D.Double(0, 0, bounds.getWidth(), bounds.getHeight()));

		g2d.setColor(Color.white);
		g2d.fillRect(0, 0, (int) bounds.getWidth(), (int) bounds.getHeight());
		
		double top = getBounds().getY() + getBounds().getHeight();
		g2d.translate(-bounds.getX(), -(top - (bounds.getY() + bounds.getHeight())));

		
		renderItems(g2d);
	}

	public void renderItems(Graphics2D g2d) {
		// These hints stay set on the caller's Graphics2D after the call.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		

		com.solvalio.content.GraphicsState g = new com.solvalio.content.GraphicsState();
		g2d.setColor(Color.black);
		
		Stack graphicsStateStack = new Stack();
		graphicsStateStack.push(g);

		try {
			Vector contentNodes = getContentItems();
			for (int i = 0; i < contentNodes.size(); i++){
				ContentNode node = (ContentNode) contentNodes.elementAt(i);
				node.render(g, graphicsStateStack, g2d);
			}
		} catch (PDFException e) {
			// A PDFException ends the pass after printing its trace; anything already drawn stays.
			e.printStackTrace();
		}
	}

	@Override
	public Vector getAnnotationsOfType(int type) throws PDFException {
		Vector contNodes = getContentItems();

		Vector results = new Vector();
		com.solvalio.content.GraphicsState g = new com.solvalio.content.GraphicsState();
		Stack graphicsStateStack = new Stack();
		graphicsStateStack.push(g);
		
		for (int i = 0; i < contNodes.size(); i++){
			ContentNode cn = (ContentNode) contNodes.get(i);
			// Only TextCollector nodes add to results, in node order; type is passed through
			// unchanged.
			if (cn instanceof TextCollector){
				((TextCollector) cn).collectText(g, graphicsStateStack, type, results);
			}
		}
		return results;
	}

}
