package com.solvalio.document;

import com.solvalio.annot.AnnotationWriter;
import com.solvalio.annot.ContentLayer;
import com.solvalio.annot.ContentStream;
import com.solvalio.annot.FormXObject;
import com.solvalio.annot.PageResource;
import com.solvalio.annot.ResourceNames;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.parser.DebugSettings;
import com.solvalio.pdf.parser.NumberUtil;
import com.solvalio.document2.ContentStreamInterpreter;
import com.solvalio.document2.PageInfo;
import com.solvalio.document2.PageRenderer;
import com.solvalio.document2.RenderContext;
import com.solvalio.annotation.widgets.AnnotationFactory;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A page built either blank or from a parsed page dictionary. Content streams are kept as
 * references and are written back as the Contents array in finishPageDictionary.
 */
public class PdfPage extends PageRenderer implements Page, PageResource {

	private PdfDictionary pageDict;

	/**
	 * Parent document
	 */
	private PdfDocument document;

	/**
	 * Vector of content streams (PdfReferences). 
	 * 
	 */
	private Vector contents;

	/**
	 * Cached content vector.
	 */
	private Vector cachedContents;

	/**
	 * Reuses names already assigned, so registering the same font, image or form twice on this
	 * page returns the same resource name.
	 */
	private ResourceNames resourceNames;

	private Rectangle2D mediaBox;
	private Rectangle2D cropBox;
	private int rotation;

	/**
	 * Whether the first and last content streams have been wrapped in
	 * save/restore state.
	 */
	private boolean contentsFinalized = false;

	private final static String MEDIA_BOX_KEY = "MediaBox";
	private final static String CROP_BOX_KEY = "CropBox";
	private final static String CONTENTS_KEY = "Contents";
	/**
	 * Every lookup uses getIgnoreCase, so this key also matches a "Rotate" entry.
	 */
	private final static String ROTATE_KEY = "rotate";

	public final static int INSERT_AT_END = 0;
	public final static int INSERT_AT_START = 1;

    protected PdfPage(PdfDocument document, double width, double height, PdfReference demoFont) throws PDFException{
		contents = new Vector();
		this.document = document;
		resourceNames = new ResourceNames();
		mediaBox = new Rectangle2D.Double(0, 0, width, height);
		cropBox = new Rectangle2D.Double(0, 0, width, height);

		pageDict = new PdfDictionary();
		rotation = 0;

		// Box numbers are truncated to int, so a width of 612.7 is written as 612. The array holds
		// x, y, width and height. With the origin at 0,0 these equal the lower-left and
		// upper-right corners that PDF rectangles use.
		PdfArray mediaBoxArray = new PdfArray();
		mediaBoxArray.add(new PdfNumber((int) mediaBox.getX()));
		mediaBoxArray.add(new PdfNumber((int) mediaBox.getY()));
		mediaBoxArray.add(new PdfNumber((int) mediaBox.getWidth()));
		mediaBoxArray.add(new PdfNumber((int) mediaBox.getHeight()));
		pageDict.put(MEDIA_BOX_KEY, mediaBoxArray);

		PdfArray cropBoxArray = new PdfArray();
		cropBoxArray.add(new PdfNumber((int) cropBox.getX()));
		cropBoxArray.add(new PdfNumber((int) cropBox.getY()));
		cropBoxArray.add(new PdfNumber((int) cropBox.getWidth()));
		cropBoxArray.add(new PdfNumber((int) cropBox.getHeight()));
		pageDict.put(CROP_BOX_KEY, cropBoxArray);

		pageDict.put("Type", new PdfName("Page"));
		
		// In demo mode the watermark stream is the last content stream. addGraphicsStream relies
		// on that order.
		if (DebugSettings.isSuppressed())
			addDemoWatermark(demoFont);
	}

	/**
	 * pageInfo supplies MediaBox, CropBox, Rotate and Resources when the dictionary lacks them. It
	 * must not be null whenever MediaBox, CropBox or Resources is missing.
	 */
	protected PdfPage(PdfDocument document, PdfDictionary pageDict,
			PageInfo pageInfo, PdfReference demoFont) throws PDFException {
		contents = new Vector();
		this.document = document;
		resourceNames = new ResourceNames();

		this.pageDict = pageDict;

		if (((PdfArray) PdfObject.resolve(pageDict
				.getIgnoreCase(MEDIA_BOX_KEY)) == null)
				&& (pageInfo.getMediaBox() != null)) {
			// MediaBox not found, use pageInfo's mediaBox
			PdfArray mediaBoxArray = new PdfArray();
			// Written as corners, not sizes. A box at (10,20) of size 600x800 becomes [10 20 610
			// 820].
			mediaBoxArray.add(new PdfNumber((int) pageInfo.getMediaBox()
					.getX()));
			mediaBoxArray.add(new PdfNumber((int) pageInfo.getMediaBox()
					.getY()));
			mediaBoxArray
					.add(new PdfNumber((int) (pageInfo.getMediaBox().getX() + pageInfo
							.getMediaBox().getWidth())));
			mediaBoxArray
					.add(new PdfNumber((int) (pageInfo.getMediaBox().getY() + pageInfo
							.getMediaBox().getHeight())));
			pageDict.put(MEDIA_BOX_KEY, mediaBoxArray);

		}

		// Read back from the dictionary so that mediaBox matches what is stored, including the int
		// truncation.
		mediaBox = NumberUtil.getRectangle((PdfArray) PdfObject
				.resolve(pageDict.getIgnoreCase(MEDIA_BOX_KEY)));

		if (((PdfArray) PdfObject.resolve(pageDict
				.getIgnoreCase(CROP_BOX_KEY)) == null)) {

			// CropBox not found, use pageInfo's cropBox or mediaBox
			PdfArray cropBoxArray = new PdfArray();

			if (pageInfo.getCropBox() != null) {

				cropBoxArray.add(new PdfNumber((int) pageInfo.getCropBox()
						.getX()));
				cropBoxArray.add(new PdfNumber((int) pageInfo.getCropBox()
						.getY()));
				cropBoxArray.add(new PdfNumber((int) (pageInfo.getCropBox()
						.getX() + pageInfo.getCropBox().getWidth())));
				cropBoxArray.add(new PdfNumber((int) (pageInfo.getCropBox()
						.getY() + pageInfo.getCropBox().getHeight())));

			} else {

				// cropbox not specified use mediaBox

				cropBoxArray.add(new PdfNumber((int) mediaBox.getX()));
				cropBoxArray.add(new PdfNumber((int) mediaBox.getY()));
				cropBoxArray.add(new PdfNumber((int) (mediaBox.getX() + mediaBox
						.getWidth())));
				cropBoxArray.add(new PdfNumber((int) (mediaBox.getY() + mediaBox
						.getHeight())));

			}

			pageDict.put(CROP_BOX_KEY, cropBoxArray);
		}

		cropBox = NumberUtil.getRectangle((PdfArray) PdfObject.resolve(pageDict
				.getIgnoreCase(CROP_BOX_KEY)));

		// The dictionary's Rotate value wins. pageInfo's rotation is used only when the entry is
		// absent.
		rotation = NumberUtil.getInt(pageDict.getIgnoreCase(ROTATE_KEY));
		if (pageDict.getIgnoreCase(ROTATE_KEY) == null && pageInfo != null) {
			rotation = pageInfo.getRotation();
		}

		if (pageDict.getIgnoreCase("Resources") == null
				&& pageInfo.getResources() != null) {
			pageDict.put("Resources", pageInfo.getResources());
		}

		// Contents may be one stream or an array of streams. Array entries are cast to PdfStream,
		// so a non-stream entry throws ClassCastException.
		PdfObject object = PdfObject.resolve(pageDict.getIgnoreCase(CONTENTS_KEY));
		if (object != null) {
			if (object instanceof PdfArray) {
				PdfArray array = (PdfArray) object;
				for (int i = 0; i < array.size(); i++) {
					PdfStream stream = (PdfStream) PdfObject.resolve(array.get(i));
					contents.addElement(stream.createReference());
				}
			} else if (object instanceof PdfStream) {
				PdfStream stream = (PdfStream) object;
				contents.addElement(stream.createReference());
			}
		}
		
		if (DebugSettings.isSuppressed())
			addDemoWatermark(demoFont);
	}

	/**
	 * Wraps the existing content streams in save/restore state, once.
	 */
	private void closeContentStreams() throws PDFException {
		// Wraps the first stream with save state and the last with restore state, so later streams
		// start from the original graphics state. It must run before any stream is added;
		// otherwise the new stream would be the one wrapped.
		if (!contentsFinalized) {
			if (contents.size() > 0) {
				((PdfStream) PdfObject.resolve((PdfObject) contents.get(0))).compressWithSaveState();
				((PdfStream) PdfObject.resolve((PdfObject) contents.get(contents.size() - 1))).compressWithRestoreState();
			}
			// The flag is set even with no streams, so streams added afterwards are never wrapped.
			contentsFinalized = true;
		}
	}

	/**
	 * Appends a content stream that draws the rotated "Demo Version" text.
	 */
	private final void addDemoWatermark( PdfReference demoFont ) throws PDFException {
		// Closing first keeps the watermark outside the save/restore pair of the existing content.
		closeContentStreams();

		String fontName = resourceNames.addFontResource(pageDict, demoFont );

		PdfStream stream = new PdfStream();

		// Roughly centres the text. On a 612x792 page, offset = 306 - 175 = 131 and offset2 = 396
		// - 200 = 196.
		double offset = mediaBox.getWidth() / 2 - 175;
		double offset2 = mediaBox.getHeight() / 2 - 200;
		StringBuffer header = new StringBuffer();

		// 0.707 is about cos 45° and sin 45°, so the text is rotated 45° counter-clockwise.
		header.append("BT\n" + "0.707 0.707 -0.707 0.707 " + offset
				+ " " + offset2 + " Tm\n");

		header.append("0 0 Td\n" + "0.80 0.80 0.80 rg\n");
		header.append("/" + fontName + " 80 Tf\n");
		header.append("(Demo Version) Tj\n");
		header.append("ET");

		// The header is ASCII, so its character count equals its byte count.
		stream.put("Length", new PdfNumber(header.length()));
		stream.setRawData(header.toString().getBytes());

		contents.addElement(stream.createReference());
	}

	/**
	 * Gets the contentItems attribute of the PdfPage object
	 *
	 * @return The contentItems value
	 */
	protected Vector getContentItems() throws PDFException {
		// Parsed operations stay cached until release() clears them. Streams added after parsing
		// are not seen until then.
		if (cachedContents != null) {
			return cachedContents;
		}
		PdfDictionary resources = (PdfDictionary) PdfObject.resolve(pageDict
				.getIgnoreCase("Resources"));
		RenderContext renderContext = new RenderContext(document.getLayers());
		// The top edge of the media box is passed in. For y = 20 and height = 800 that is 820.
		ContentStreamInterpreter operationParser = new ContentStreamInterpreter(
				(float) (mediaBox.getHeight() + mediaBox.getY()), resources, renderContext);

		Vector streams = new Vector(contents.size());

		for (int i = 0; i < contents.size(); i++) {
			streams.addElement(PdfObject.resolve((PdfObject) contents.get(i)));
		}

		operationParser.parse(streams);

		cachedContents = operationParser.getOperations();
		return cachedContents;
	}

    /**
     * Returns the page's annotations, or null if the page has no Annots entry.
     */
    public Vector getAnnotations() throws PDFException {
        // Each call builds new annotation objects. Entries for which the factory returns null are
        // left out.
        PdfArray annsArray = (PdfArray) PdfObject.resolve(pageDict.getIgnoreCase("Annots"));
        if (annsArray == null) {
            return null;
        }

        RenderContext renderContext = new RenderContext(document.getLayers());
        Vector annotations = new Vector();
        Annotation annotation;
        for (int i = 0; i < annsArray.size(); ++i) {
            annotation = AnnotationFactory.createAnnotation((PdfDictionary) PdfObject.resolve(annsArray.get(i)),
                document.getCatalog2(), this, renderContext);

            if (annotation != null) {
                annotations.add(annotation);
            }
        }
        return annotations;
    }

	public Graphics2D createGraphics() throws PDFException {
		return createGraphicsAt(INSERT_AT_END);
	}

	/**
	 * Only INSERT_AT_START puts the stream first; any other value appends it.
	 */
	public Graphics2D createGraphicsAt(int insertAt) throws PDFException {
		return new PdfGraphics2D(this, addGraphicsStream(insertAt));
	}

	/**
	 * Adds a new content stream to the page. In demo mode, streams added at
	 * the end go before the watermark stream.
	 */
	private ContentStream addGraphicsStream(int insertAt) throws PDFException {
		closeContentStreams();
		ContentStream stream = new ContentStream();
		if (insertAt == INSERT_AT_START) {
			// Placed before the stream that opens the save state, so it draws beneath the original
			// content.
			contents.insertElementAt(stream.createReference(), 0);
		} else {
			if(DebugSettings.isSuppressed()) {
				// Lands just before the watermark so the watermark stays on top. This assumes the
				// flag had the same value when the page was constructed.
				contents.insertElementAt(stream.createReference(), contents.size() - 1);
			} else {
				contents.addElement(stream.createReference());
			}
		}
		return stream;
	}

	public Graphics2D beginLayer(Layer layer) throws PDFException {
		// Create a form and embed it onto this page, then return the
		// PdfGraphics2D
		// object for the form.
		FormXObject form = new FormXObject(document, this, mediaBox);
		// The OC entry ties the form to the layer's optional content. The layer must be a
		// ContentLayer.
		form.put("OC", ((ContentLayer) layer).getContent());

		String formName = resourceNames.addFormResource(pageDict, form.createReference());
		ContentStream stream = addGraphicsStream(INSERT_AT_END);
		stream.append("/" + formName + " Do");
		// Drawing goes into the form's own content, which this page stream paints through Do.
		return new PdfGraphics2D(form, form);
	}

	public String registerImage(Image img) throws PDFException {
		PdfReference ref = document.getImageObject(img);
		return resourceNames.addImageResource(pageDict, ref);
	}

	public String registerFont(Font font) throws PDFException {
		PdfReference ref = document.getFontObject(font);
		// A null name means the document produced no font object, and callers must handle it.
		if (ref != null) {
			return resourceNames.addFontResource(pageDict, ref);
		} else {
			return null;
		}
	}

	/**
	 * Gets the boundingBox attribute of the PdfPage object
	 *
	 * @return The crop box
	 */
	public Rectangle2D getBoundingBox() {
		return cropBox;
	}

	/**
	 * Returns the bounds of this page, i.e. its media box.
	 * 
	 * @return The bounds
	 */
	public Rectangle2D getBounds() {
		return mediaBox;
	}

	/**
	 * Returns the height of the media box.
	 * 
	 * @return The height of the page specified in pt.
	 */
	public double getPageHeight() {
		return (float) mediaBox.getHeight();
	}

	/**
	 * Returns the width of the media box.
	 * 
	 * @return The width of the page specified in pt.
	 */
	public double getPageWidth() {
		return (float) mediaBox.getWidth();
	}

	/**
	 * Returns the width of the crop box.
	 */
	public double getHeight2() {
		return cropBox.getWidth();
	}

	/**
	 * Returns the height of the crop box.
	 */
	public double getWidth2() {
		return cropBox.getHeight();
	}

	/**
	 * Gets the rotation attribute of the PdfPage object
	 *
	 * @return The rotation value
	 */
	public int getRotation() {
		return rotation;
	}
	

	/**
	 * Completes the page dictionary with its ProcSet, Parent and Contents
	 * entries.
	 *
	 * @param procset
	 *            the procedure set array
	 * @param pageTree
	 *            the parent page tree node
	 * @return the page dictionary
	 */
	protected PdfDictionary finishPageDictionary(PdfArray procset,
			PdfObject pageTree) throws PDFException {
		// Each call stores ProcSet through a new reference.
		PdfDictionary resources = resourceNames
				.getOrCreateResources(pageDict);
		resources.put("ProcSet", new PdfReference(procset));

		// Add pointer to the page tree.
		pageDict.put("Parent", new PdfReference(pageTree));

		// Contents is always written as an array, even for one stream. With no streams the entry
		// is removed rather than left empty.
		if (contents.size() > 0) {
			PdfArray contentsArray = new PdfArray();
			for (int i = 0; i < contents.size(); i++) {
				contentsArray.add((PdfObject) contents.get(i));
			}
			pageDict.put(CONTENTS_KEY, contentsArray);
		} else {
			pageDict.remove(CONTENTS_KEY);
		}
		return pageDict;
	}

	public void release() {
		// The next getContentItems call then re-parses all current streams.
		cachedContents = null;
		document.fireDocumentChanged(new DocumentEvent(document, DocumentEvent.PAGE_CHANGED));
	}

    /**
     * Add annotation to page objects
     * @param ann
     * @throws PDFException 
     */
    public void addAnnotation(Annotation ann) throws PDFException {
    	// getWidth2() returns the crop box height.
    	PdfDictionary annotDict = AnnotationWriter.buildAnnotation(ann, pageDict, getWidth2());

        PdfArray annots = (PdfArray)PdfObject.resolve(pageDict.getIgnoreCase("Annots"));
        // The Annots array is created on the first annotation. Each annotation dictionary is added
        // by a new reference.
        if (annots == null) {
        	annots = new PdfArray();
            pageDict.put("Annots", annots);
        }

        annots.add(new PdfReference(annotDict));
    }
}
