/*
 * Builds one page from its page dictionary, taking resources, MediaBox, CropBox and rotation from
 * the page itself or, when absent, from the PageInfo inherited down the page tree. The content
 * streams are parsed by a ContentStreamInterpreter into a list of operations exposed through
 * getContentItems, and AnnotationFactory builds the annotations. The MediaBox is stored moved to
 * the origin, the CropBox is made relative to it, and width and height are those of the CropBox.
 * When DebugSettings.isSuppressed is true, a rotated watermark text is appended after the page
 * content.
 */
package com.solvalio.document2;

import com.solvalio.annotation.widgets.AnnotationFactory;
import com.solvalio.content.ClipOperator;
import com.solvalio.content.ForwardingOperator;
import com.solvalio.content.NoOpOperator;
import com.solvalio.content.ResetStateNode;
import com.solvalio.content.TextShowNode;
import com.solvalio.font.Font2;
import com.solvalio.font.StandardFonts;
import com.solvalio.font.EmbeddedFontFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.parser.DebugSettings;
import com.solvalio.pdf.parser.NumberUtil;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public class Page extends PageRenderer implements com.solvalio.pdf.document.Page {

	/**
	 * Starts empty so a page without a Contents entry still yields a list, which the watermark
	 * step can append to.
	 */
	private Vector contents = new Vector();
	
	/**
	 * The MediaBox size, with its origin moved to (0, 0).
	 */
	protected Rectangle2D mediaBox;
	
	/**
	 * Determined by the CropBox entry in the page or inherited from
	 * its parent.  If there is no CropBox entry, the CropBox is the
	 * same as the MediaBox.
	 * Coordinates are relative to the bottom left corner of the MediaBox.
	 */
	protected Rectangle2D cropBox;
	
	protected int rotation;
	
	private Vector annotations;
	private PdfDictionary pageDict;
	
	/**
	 * Created once for the class and used only for the watermark text.
	 */
	private static final Font2 DEMO_FONT = StandardFonts.createFont("Helvetica-Bold", 80.0f, EmbeddedFontFile.getEncoding("StandardEncoding"));

	public Page(PageInfo info, PdfDictionary page, RenderContext renderContext) throws PDFException {
		pageDict = page;
		
		PdfDictionary res = null;
		res = (PdfDictionary) PdfObject.resolve(page.getIgnoreCase("Resources"));
		if (res == null && info != null)
			res = info.getResources();

		Rectangle2D mbox = NumberUtil.toRectangle((PdfArray) PdfObject.resolve(page.getIgnoreCase("mediabox")));
		if (mbox == null && info != null)
			mbox = info.getMediaBox();
		// Top edge of the MediaBox in user space, e.g. a box at y 50 with height 792 gives 842;
		// the interpreter gets this rather than the height alone.
		float pageHeight = (float) (mbox.getHeight() + mbox.getY());
		
		mediaBox = new Rectangle2D.Double(0, 0, mbox.getWidth(), mbox.getHeight());
	
		cropBox = NumberUtil.toRectangle((PdfArray) PdfObject.resolve(page.getIgnoreCase("cropbox")));
		if (cropBox == null && info != null)
			cropBox = info.getCropBox();
		// A MediaBox at (10, 20) and a CropBox at (30, 40) sized 500 x 700 give a stored CropBox
		// at (20, 20), same size; with no CropBox anywhere the two boxes are the same object.
		if (cropBox == null)
			cropBox = mediaBox;
		else
			// Translate the crop box into MediaBox-relative coordinates.
			cropBox.setRect(cropBox.getX() - mbox.getX(), cropBox.getY() - mbox.getY(), cropBox.getWidth(), cropBox.getHeight());

		// The Rotate value is read first and replaced by the inherited one only when the page has
		// no Rotate entry and a PageInfo exists.
		rotation = NumberUtil.toInt(page.getIgnoreCase("rotate"));
		if (page.getIgnoreCase("rotate") == null && info != null)
			rotation = info.getRotation();
		
		PdfObject contentsRef = page.getIgnoreCase("Contents");
		// The interpreter is created even without a Contents entry, but contents stays empty in
		// that case.
		ContentStreamInterpreter csi = new ContentStreamInterpreter(pageHeight, res, renderContext);

		// Contents may be an array of streams, each resolved and parsed in order as one sequence,
		// or a single stream; any other object type raises a PDFException.
		if (contentsRef != null) {
			PdfObject contentsObj = PdfObject.resolve(contentsRef);			
			if (contentsObj instanceof PdfArray) {
				PdfArray contentsArr = (PdfArray) contentsObj;
				Vector strmArr = new Vector();
				for (int ii = 0; ii < contentsArr.size(); ii++) {						
						strmArr.addElement(PdfObject.resolve(contentsArr.get(ii)));
				}										
				csi.parse(strmArr);
			} else if (contentsObj instanceof PdfStream) {
				PdfStream strm = (PdfStream)contentsObj;
				Vector strmArr = new Vector();
				strmArr.addElement(strm);					
				csi.parse(strmArr);				
			} else {
				throw new PDFException("Invalid object stream.");
			}
			contents = csi.getOperations();
		}
		
		// Runs after the content is parsed; the catalog is passed as null when no PageInfo was
		// given.
		annotations = loadAnnotations(page, info != null ? info.getCatalog() : null, renderContext);
		
		if (DebugSettings.isSuppressed()) {
			
			// Demo version watermark
			double dx = getWidth2()/2 - 175;
			// A 612 x 792 crop box gives dx 131 and dy 596; the transform below then turns the
			// text by -45 degrees around that point.
			double dy = getHeight2() / 2 + 200;
			
			GraphicsState gs = new GraphicsState();
		
			gs.setFont(DEMO_FONT);
			gs.setFillPaint(new Color(0.8f,0.8f,0.8f));
			
			AffineTransform at = AffineTransform.getTranslateInstance(dx, dy);
			at.rotate(-Math.PI / 4);
			gs.setTransform(at);
			
			// The watermark operators follow the page content and start with a clip to a rectangle
			// of the crop box size at the origin.
			contents.add(new ClipOperator(new GeneralPath(new Rectangle2D.Double(0,0, getWidth2(), getHeight2())), "W"));
			contents.add(new ForwardingOperator());
			contents.add(new ResetStateNode(at));
			contents.add(new TextShowNode(new String("Demo Version").toCharArray(), gs));
			contents.add(new NoOpOperator());
		}
	}
	
	/**
	 * Reads the page's annotations.
	 * @return the annotations, or null if the page has no Annots entry
	 */
	private Vector loadAnnotations(PdfDictionary page, PdfDictionary root, RenderContext renderContext) throws PDFException {
		
		PdfArray annots = (PdfArray)PdfObject.resolve(page.getIgnoreCase("Annots"));
		if (annots == null) {
			return null;
		}
	
		annotations = new Vector();

		for (int i = 0; i < annots.size(); i++) {
			PdfDictionary annotDict = (PdfDictionary) PdfObject.resolve(annots.get(i));
			// Entries for which the factory returns null are dropped, so the list can be shorter
			// than Annots.
			Annotation an = AnnotationFactory.createAnnotation(annotDict, root, this, renderContext);
			if (an != null) {
				annotations.add(an);
			}
		}
	
		return annotations;	    
	}
	
	public Vector getAnnotations() {
		return annotations;
	}

	public Rectangle2D getBoundingBox() {
		return cropBox;
	}

	public Rectangle2D getBounds() {
		return mediaBox;
	}

	protected Vector getContentItems() {
		return contents;
	}
	
	public double getWidth2() {
		return cropBox.getWidth();
	}
	
	public double getHeight2() {
		return cropBox.getHeight();
	}
	
	public int getRotation() {
		return rotation;
	}
}
