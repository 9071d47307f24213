/*
 * Lays out an HTML or RTF document with Swing text views and paints it onto PDF pages, starting a
 * new page whenever content runs past the current one. Each render method parses the input, builds
 * a view tree under a RootView, sizes it, opens the first page and hands the tree to paintViews.
 * paintViews walks the tree recursively, painting leaves and sending tables to paintTable, which
 * paints them in row strips. The graphics, pageTop and scale fields are shared by all of these;
 * startPage replaces the graphics and moves pageTop, so views keep painting in document
 * coordinates. Each render call overwrites this state.
 */
package com.solvalio.htmlview;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.PDFException;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.rtf.RTFEditorKit;

public class PdfDocumentWriter  {

	private Graphics2D graphics;
	private int pageTop;
	private PdfDocument pdfDocument;
	private PageFormat pageFormat;
	/**
	 * Ratio of page units to document units; a page window therefore covers imageable height
	 * divided by scale in document units.
	 */
	double scale;
	
	/**
	 * Renders the specified HTML into the given PDF document.
	 */
	public void renderHtml(PdfDocument pdfDocument, InputStream in, URL base, PageFormat pageFormat, boolean fitToWidth) throws IOException, BadLocationException, PDFException {
		this.pdfDocument = pdfDocument;
		this.pageFormat = pageFormat;
		
		HtmlKit htmlKit = new HtmlKit();
		HTMLDocument doc = (HTMLDocument)htmlKit.createDefaultDocument();
		// Keeps a charset meta directive in the HTML from making the Swing reader abort with a
		// ChangedCharSetException.
		doc.putProperty("IgnoreCharsetDirective", new Boolean(true));
		doc.setBase(base);
		htmlKit.read(in, doc, 0);

		Element rootElement = doc.getDefaultRootElement();
		View rootView = new RootView(rootElement, htmlKit.getViewFactory());
		View view = htmlKit.getViewFactory().create(rootElement);
		// Views look up their container and view factory through their parents, so the created
		// tree needs the RootView above it.
		view.setParent(rootView);

		
		scale = 1;
		if (fitToWidth) {
			if (view.getPreferredSpan(View.X_AXIS) > pageFormat.getImageableWidth()) {
				// Shrinks wide content to fit, for example a preferred width of 800 on a 400-unit
				// imageable width gives scale 0.5; content narrower than the page is never
				// enlarged.
				scale = pageFormat.getImageableWidth() / view.getPreferredSpan(View.X_AXIS);
			}
			
			// The width stays at the preferred span so the layout is not rewrapped; scaling alone
			// makes it fit.
			view.setSize(view.getPreferredSpan(View.X_AXIS), (float)pageFormat.getImageableHeight());
		} else {
			view.setSize((float)pageFormat.getImageableWidth(), (float)pageFormat.getImageableHeight());
		}
		

		PdfPage page = pdfDocument.createPage(pageFormat.getWidth(), pageFormat.getHeight());

		graphics = page.createGraphics();
		graphics.setClip((int)this.pageFormat.getImageableX(), (int)this.pageFormat.getImageableY(),
				(int)this.pageFormat.getImageableWidth(), (int)this.pageFormat.getImageableHeight());

		// Origin moves to the imageable corner, then scaling applies, so document point (0, 0)
		// lands on that corner.
		graphics.translate(this.pageFormat.getImageableX(), this.pageFormat.getImageableY());
		graphics.scale(scale, scale);

		pageTop = 0;
		// The allocation covers the full preferred height, which may span many pages; paging is
		// decided per leaf below.
		paintViews(view, new Rectangle(0, 0, (int)view.getPreferredSpan(View.X_AXIS), (int)view.getPreferredSpan(View.Y_AXIS)));
	}
	
	public void renderRtf(PdfDocument pdfDocument, InputStream in, PageFormat pageFormat) throws IOException, BadLocationException, PDFException {
		this.pdfDocument = pdfDocument;
		this.pageFormat = pageFormat;
		this.scale = 1;
		
		RTFEditorKit rtfEditorKit = new RTFEditorKit(); 
		DefaultStyledDocument doc = new DefaultStyledDocument();
		rtfEditorKit.read(in, doc, 0);

		Element rootElement = doc.getDefaultRootElement();
		View rootView = new RootView(rootElement, rtfEditorKit.getViewFactory());
		View view = rtfEditorKit.getViewFactory().create(rootElement);
		view.setParent(rootView);
		
		view.setSize((float)this.pageFormat.getImageableWidth(), (float)this.pageFormat.getImageableHeight());
		
		PdfPage page = pdfDocument.createPage(pageFormat.getWidth(), pageFormat.getHeight());

		graphics = page.createGraphics();
		graphics.setClip((int)this.pageFormat.getImageableX(), (int)this.pageFormat.getImageableY(),
				(int)this.pageFormat.getImageableWidth(), (int)this.pageFormat.getImageableHeight());

		graphics.translate(this.pageFormat.getImageableX(), this.pageFormat.getImageableY());
		graphics.scale(scale, scale);

		pageTop = 0;
		// Unlike HTML, the RTF view is laid out to the imageable width and scale stays 1.
		paintViews(view, new Rectangle(0, 0, (int)this.pageFormat.getImageableWidth(), (int)this.pageFormat.getImageableHeight()));
	}
			
	private void paintViews(View view, Shape alloc) throws PDFException {

		if (view.getViewCount() > 0) {
			// Tables are recognised by class name, since the Swing HTML table view class is not
			// public.
			if (view.getClass().getName().equals("javax.swing.text.html.TableView")) {
				paintTable(view, alloc);
			} else {
				for (int iView = 0; iView < view.getViewCount(); iView++) {
					Shape childAlloc = view.getChildAllocation(iView, alloc);
					if (childAlloc != null) {
						paintViews(view.getView(iView), childAlloc);
						// The marker is painted after its item, so it goes onto whichever page the
						// item's last leaf reached.
						if (view instanceof ListMarkerView ) {
							((ListMarkerView)view).paintListMarker(graphics, childAlloc.getBounds(), iView);
						}
					}
				}
			}
		} else {
			// Leaves above the current page window are skipped. A leaf below the window, or one
			// crossing its bottom that fits on a page, starts a new page at its own top. A leaf
			// taller than a page is painted where it is.
			Rectangle b = alloc.getBounds();
			double pageH = pageFormat.getImageableHeight() / scale;
			if (b.getMaxY() >= pageTop) {
				// With pageTop 0 and pageH 700, a leaf at y 650 and height 100 ends at 750, fits
				// on a page and so starts a page with pageTop 650.
				if (b.getY() > pageTop + pageH || (b.getHeight() <= pageH && b.getMaxY() > pageTop + pageH)) {
					startPage(b.y);
				}
				view.paint(graphics, alloc);
			}
		}
	}
	
	private void paintTable(View view, Shape alloc) throws PDFException {
		// A table ending inside the current page window is painted whole, with no splitting.
		if (alloc.getBounds().getMaxY() <= pageTop + pageFormat.getImageableHeight() / scale) {
			view.paint(graphics, alloc);
			return ;
		}
			
		Rectangle bounds = alloc.getBounds();
		int childTop = bounds.y;
		int paintTop = bounds.y;

		for (int iView = 0; iView < view.getViewCount(); iView++) {
			View cellView = view.getView(iView);
			Shape childAlloc = view.getChildAllocation(iView, alloc);
			if (childAlloc == null) {
				continue ;
			}
			
			if (cellView.getClass().getName().equals("javax.swing.text.html.TableView")) {
				paintTable(cellView, childAlloc);
			} else {
				// When a row overflows, the strip from paintTop to the bottom of the last fitting
				// row is painted by clipping the whole table. A new page then starts at that row
				// boundary. With rows ending at 300, 600 and 900 and a window of 700, strip 0 to
				// 600 goes on this page and the page break is at 600. If the first row overflows,
				// the strip is empty and the page break is at the table top.
				if (childAlloc.getBounds().getMaxY() > pageTop + pageFormat.getImageableHeight() / scale) {
					Rectangle paintBounds = new Rectangle(bounds.x, paintTop, bounds.width, childTop - paintTop);
					graphics.clip(paintBounds);
					view.paint(graphics, bounds);
					startPage(childTop);
					paintTop = childTop;
					childTop = (int)childAlloc.getBounds().getMaxY();
				} else {
					childTop = (int)childAlloc.getBounds().getMaxY();	
				}
			}	
		}
		
		if (view.getViewCount() > 0) {
			Shape oldClip = graphics.getClip();
			// The last strip runs from paintTop to the bottom of the last row counted, for example
			// 600 to 900 above.
			Rectangle paintBounds = new Rectangle(bounds.x, paintTop, bounds.width, childTop - paintTop);
			graphics.clip(paintBounds);
			view.paint(graphics, bounds);
			// The clip is restored because this graphics keeps painting the views that follow the
			// table.
			graphics.setClip(oldClip);
		}
	}

	private PdfPage startPage(int topY) throws PDFException {
		PdfPage page = pdfDocument.createPage(pageFormat.getWidth(), pageFormat.getHeight());

		graphics = page.createGraphics();
		// Later pages clip 2 units beyond the imageable area on each side, unlike the first page.
		graphics.setClip((int)this.pageFormat.getImageableX() - 2, (int)this.pageFormat.getImageableY() - 2,
				(int)this.pageFormat.getImageableWidth() + 4, (int)this.pageFormat.getImageableHeight() + 4);

		graphics.translate(this.pageFormat.getImageableX(), this.pageFormat.getImageableY());
		pageTop = topY;
		
		graphics.scale(scale, scale);
		
		// Applied after scaling, so it is in document units: with pageTop 650, document y 650
		// lands on the imageable top.
		graphics.translate(0, -pageTop);
		return page;
	}

}
