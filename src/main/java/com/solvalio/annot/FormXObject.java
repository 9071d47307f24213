/*
 * Collects drawing operators and the resources they name. The box sets the BBox, the bounds and
 * the initial clip. Images and fonts are created through the document and then named in this
 * form's own Resources by ResourceNames. release is passed on to the owning page.
 */
package com.solvalio.annot;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfReal;
import com.solvalio.pdf.objects.PdfReference;

import java.awt.Font;
import java.awt.Image;
import java.awt.geom.Rectangle2D;

/**
 * A form XObject that a page paints with Do; the layer drawing of PdfPage.beginLayer goes here.
 */
public class FormXObject extends ContentStream implements PageResource {
	private PdfDocument document;
	private PdfPage page;
	private Rectangle2D box;

	/**
	 * Names in the form's own Resources, which is all the form is drawn with.
	 */
	private ResourceNames resourceNames = new ResourceNames();

	public FormXObject(PdfDocument document, PdfPage page, Rectangle2D box) throws PDFException {
		this.document = document;
		this.page = page;
		this.box = box;

		put("Type", new PdfName("XObject"));
		put("Subtype", new PdfName("Form"));

		// BBox is written as [minX minY maxX maxY], taken from the box as given.
		PdfArray bbox = new PdfArray();
		bbox.add(new PdfReal(box.getMinX()));
		bbox.add(new PdfReal(box.getMinY()));
		bbox.add(new PdfReal(box.getMaxX()));
		bbox.add(new PdfReal(box.getMaxY()));
		put("BBox", bbox);

		// Starts empty. Image and font names are added to it as the drawing registers them.
		put("Resources", new PdfDictionary());
	}

	public Rectangle2D getBounds() {
		return box;
	}

	/**
	 * The same box serves as both the flip height source and the initial clip.
	 */
	public Rectangle2D getBoundingBox() {
		return box;
	}

	public void release() {
		page.release();
	}

	public String registerImage(Image img) throws PDFException {
		return resourceNames.addImageResource(this, document.getImageObject(img));
	}

	public String registerFont(Font font) throws PDFException {
		PdfReference ref = document.getFontObject(font);
		// A font with no PDF object registers nothing here, and the null is passed back to the
		// drawing code.
		if (ref == null) {
			return null;
		}
		return resourceNames.addFontResource(this, ref);
	}
}
