/*
 * Represents a PDF document that is either parsed from a URL, file or stream, or built empty, and
 * can be edited page by page, given layers, encrypted and written back out. Loading reads the
 * trailer, then layers, outlines, document info and the page tree, which is flattened into the
 * shared pages vector as PdfPage objects with inherited attributes. Writing rebuilds a single flat
 * Pages dictionary from that vector, replaces the catalog's Pages entry, and emits every object
 * reachable from the trailer. Image and font objects are cached per Java object so repeated
 * drawing reuses one reference, and layer additions notify registered listeners.
 */
package com.solvalio.document;

import com.solvalio.annot.ContentLayer;
import com.solvalio.annot.FontNameResolver;
import com.solvalio.annot.ImageXObjectBuilder;
import com.solvalio.annot.RtfPrinter;
import com.solvalio.document2.DocumentBase;
import com.solvalio.document2.LayerRegistry;
import com.solvalio.document2.PageInfo;
import com.solvalio.document2.PrintJobController;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.IPasswordHandler;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.document.Document2;
import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.StandardSecurityHandler;
import com.solvalio.pdf.parser.DebugSettings;
import com.solvalio.pdf.parser.DocumentLoader;
import com.solvalio.pdf.parser.DocumentReader;
import com.solvalio.pdf.parser.NumberUtil;
import com.solvalio.pdf.parser.ObjectParser;
import com.solvalio.pdf.parser.OutlineNode;
import com.solvalio.pdf.parser.ParseContext;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.text.View;

public class PdfDocument extends DocumentBase implements Document2 {
    /**
     * Returned by getVersion when DebugSettings.isSuppressed() is false.
     */
    private static final String VERSION = "jPDFProcess v2.50"; //$NON-NLS-1$
	private static final String DEMO_VERSION = "jPDFProcess v2.50" + " - Demo Version"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	
	/**
	 * Root of the object graph: Root, ID, Info and Encrypt are read from it, and writing walks
	 * everything it references.
	 */
	private PdfDictionary trailer;
	/**
	 * Stays null unless DebugSettings.isSuppressed() was true at construction; it is passed to
	 * every PdfPage this class creates.
	 */
	private PdfReference defaultFontRef;
	/**
	 * Flat, ordered page list; its order is the page order when written, whatever the shape of the
	 * loaded page tree.
	 */
	protected Vector pages = new Vector();
	protected OutlineNode outlines;
	private DocumentInfo documentInfo;
	private Vector listeners = new Vector();
	/**
	 * Keyed by the Image object itself, so drawing the same Image twice yields one XObject
	 * reference.
	 */
	private Hashtable imageCache = new Hashtable();
	private Hashtable fontCache = new Hashtable();
	private LayerRegistry layers = new LayerRegistry();
	
	private static final String PAGES_KEY = "Pages"; //$NON-NLS-1$
	private static final String PAGE_KEY = "Page"; //$NON-NLS-1$
	private static final String KIDS_KEY = "Kids"; //$NON-NLS-1$
	/**
	 * Page tree keys are looked up with getIgnoreCase, so these lowercase spellings still match
	 * Resources, MediaBox, CropBox and Rotate.
	 */
	private static final String RESOURCES_KEY = "resources"; //$NON-NLS-1$
	private static final String MEDIABOX_KEY = "mediabox"; //$NON-NLS-1$
	private static final String CROPBOX_KEY = "cropbox"; //$NON-NLS-1$
	private static final String ROTATE_KEY = "rotate"; //$NON-NLS-1$
	
	public final static int FLAG_FOUR = 4;
	public final static int FLAG_EIGHT = 8;
	public final static int FLAG_SIXTEEN = 16;
	public final static int FLAG_THIRTY_TWO = 32;
	/**
	 * Union of the four flags above: 4 | 8 | 16 | 32 = 60.
	 */
	public final static int FLAG_SIXTY = FLAG_FOUR | FLAG_EIGHT | FLAG_SIXTEEN | FLAG_THIRTY_TWO;
	
	public final static int FLAG_NONE = 0;

	private PdfDictionary defaultFontDict;

	
	
	/**********************************************************
	 * 
	 * D O C U M E N T   C R E A T I O N 
	 * 
	 * 
	 ***********************************************************/
	
	private void load(InputStream inStream, IPasswordHandler ph) throws PDFException {
		
		
		// Steps run in order: trailer first, since the catalog, info and page tree are all
		// resolved from it.
		try {
			if (DebugSettings.isSuppressed()) {
				defaultFontRef = new PdfReference(getDefaultFont());
			}
			
			System.currentTimeMillis();
			
			trailer = DocumentLoader.readTrailer(ObjectParser.parse(inStream), ph);
			
			// A generated ID guarantees that encrypt can always read element 0 of the ID array.
			if (trailer.getIgnoreCase("ID") == null) {
				trailer.put("ID", createFileId());
			}
			
			PdfDictionary catalogDictionary = (PdfDictionary) PdfObject.resolve(trailer.getIgnoreCase("Root"));
			
			layers.readLayers(catalogDictionary);
			
			// load outline tree.
			outlines = getOutlines(catalogDictionary);
			
			// Load Doc Info
			documentInfo = DocumentBase.getDocumentInfo((PdfDictionary) PdfObject.resolve(trailer.getIgnoreCase("Info")));
			
			PdfDictionary pageTreeNode = (PdfDictionary) PdfObject.resolve(catalogDictionary.getIgnoreCase(PAGES_KEY));
			
			// Starts the recursive walk with no parent attributes and a running page count of 0.
			addPageTree(pageTreeNode, catalogDictionary, null, 0);
			
		} catch (IOException ioe) {
			// Any IOException during parsing is reported as a PDFException with a fixed message.
			throw new PDFException("Error reading PDF document."); //$NON-NLS-1$
		}

	}


	public PdfDocument(URL url, IPasswordHandler ph) throws PDFException {
		InputStream inStream;
		try {
			// The stream is closed in the finally block even when load throws; failures from
			// opening, reading or closing all become a PDFException naming the URL.
			inStream = new BufferedInputStream (url.openStream());
			
			try {
				load(inStream, ph);
			} finally {
				inStream.close();
			}
		} catch (IOException ioe) {
			throw new PDFException("Error opening URL: " + url.toString()); //$NON-NLS-1$
		}
	}
	
	public PdfDocument(InputStream inStream, IPasswordHandler ph) throws PDFException {
		// The caller keeps ownership of the stream; it is not closed here.
		load(inStream, ph);
	}

	public PdfDocument(String filename, IPasswordHandler ph) throws PDFException {
		InputStream inStream;
		try {
			inStream = new BufferedInputStream (new FileInputStream(filename));
			
			load(inStream, ph);
			inStream.close();
		} catch (FileNotFoundException ioe) {
			throw new PDFException("File not found: " + filename); //$NON-NLS-1$
		} catch (IOException ioe) {
			throw new PDFException("Error reading PDF file: " + filename); //$NON-NLS-1$
		}
	}

	
	/**
	 * A new document has a catalog with no Pages entry and no outlines, info or layers;
	 * writeDocument adds the Pages entry on save.
	 */
	public PdfDocument() throws PDFException {
		PdfDictionary catalogDict = new PdfDictionary();
		catalogDict.put ("Type", new PdfName("Catalog")); //$NON-NLS-1$ //$NON-NLS-2$
		
		trailer = new PdfDictionary();
		// Placeholder size; writeDocument overwrites it with the real object count.
		trailer.put ("Size", new PdfNumber(0)); //$NON-NLS-1$

		
		trailer.put ("Root", new PdfReference(catalogDict)); //$NON-NLS-1$

		
		trailer.put ("ID", createFileId()); //$NON-NLS-1$
		
		if (DebugSettings.isSuppressed()) {
			defaultFontRef = new PdfReference(getDefaultFont());
		}
	}
	
	/**
	 * Built lazily once and then reused: a standard Type1 Helvetica-Bold font with WinAnsi
	 * encoding.
	 */
	private PdfDictionary getDefaultFont() {
		if (defaultFontDict == null) {
			defaultFontDict = new PdfDictionary();
			defaultFontDict.put ("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
			defaultFontDict.put ("Subtype", new PdfName("Type1")); //$NON-NLS-1$ //$NON-NLS-2$
			defaultFontDict.put ("Name", new PdfName("Helvetica-Bold")); //$NON-NLS-1$ //$NON-NLS-2$
			defaultFontDict.put ("BaseFont", new PdfName("Helvetica-Bold")); //$NON-NLS-1$ //$NON-NLS-2$
			defaultFontDict.put ("Encoding", new PdfName("WinAnsiEncoding")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return defaultFontDict;
	}


	/**********************************************************
	 * 
	 * D O C U M E N T   A U T H O R I N G   A P I
	 * 
	 * 
	 ***********************************************************/
	
	public void addPages(PdfDocument pdfDoc) {
		for (int i=0; i<pdfDoc.getPageCount(); i++) {
			// Pages are appended by reference, so both documents then hold the same PdfPage
			// objects.
			PdfPage p = pdfDoc.getPage2(i);
			
			addPage (p);
		}
	}
	
	public void addPage(PdfPage page) {
		pages.add(page);
	}

	
	public void insertPage(PdfPage page, int index) {
		// Out-of-range indexes are clamped rather than rejected: with 5 pages, -3 inserts at 0 and
		// 12 appends at 5.
		if (index < 0)
			index = 0;
		
		if (index > pages.size())
			index = pages.size();
			
		pages.add(index, page);
	}

	
	public void removePage(int pgindex) {
		// Invalid indexes are ignored silently.
		if (pgindex >=0 && pgindex < pages.size()) {
			pages.remove(pgindex);
		}
	}
	
	public PdfPage createPage (double width, double height) throws PDFException {
		// The page is always appended to the end; use the indexed overload to place it elsewhere.
		PdfPage page = new PdfPage(this, width, height, defaultFontRef);
		
		addPage (page);
		
		return page;
	}
	
	public PdfPage createPage (double width, double height, int pgindex) throws PDFException {
		PdfPage page = new PdfPage(this, width, height, defaultFontRef);
		
		insertPage(page, pgindex);
		
		return page;
	}
	
	public void saveAs(String filename) throws IOException, PDFException {
		DocumentReader writer = null;
		FileOutputStream fos = null;;
		
		try {
			fos = new FileOutputStream(filename);
			writer = new DocumentReader(fos);
			
			writeDocument(writer, false);
		} finally {
			// The writer is closed before the file stream it wraps.
			if (writer != null) {
				writer.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}
	
	public void write(OutputStream os) throws IOException, PDFException {
		// Only flushes, so the caller keeps ownership of the stream and must close it.
		DocumentReader writer = new DocumentReader(os);
		
		writeDocument (writer, false);
		writer.flush();
	}

	
	private void writeDocument (DocumentReader writer, boolean flushObjects) throws IOException, PDFException {
		PdfArray procSet = new PdfArray();
		procSet.add (new PdfName("PDF")); //$NON-NLS-1$
		procSet.add (new PdfName("Text")); //$NON-NLS-1$
		procSet.add (new PdfName("ImageB")); //$NON-NLS-1$
		procSet.add (new PdfName("ImageC")); //$NON-NLS-1$
		procSet.add (new PdfName("ImageI")); //$NON-NLS-1$

		// A fresh Pages dictionary is built on every write, so pages added, inserted or removed
		// since loading are reflected exactly.
		PdfDictionary pagesDict = new PdfDictionary();
		pagesDict.put ("Type", new PdfName(PAGES_KEY)); //$NON-NLS-1$ 
		
		PdfArray kids = new PdfArray();

		// Each page dictionary is finished against the shared procSet and this Pages dictionary as
		// its parent.
		collectPages(kids, procSet, pagesDict);
		
		pagesDict.put (KIDS_KEY, kids);
		// Count equals the number of kids, which is capped at 10 when DebugSettings.isSuppressed()
		// is true.
		pagesDict.put ("Count", new PdfNumber(kids.size())); //$NON-NLS-1$
		
		PdfDictionary catalogDict = (PdfDictionary) PdfObject.resolve(trailer.getIgnoreCase("Root")); //$NON-NLS-1$

		catalogDict.put (PAGES_KEY, new PdfReference(pagesDict));
		
		// Non-null only after encrypt; the handler is passed into the ParseContext used to write
		// every object.
		StandardSecurityHandler security = (StandardSecurityHandler) PdfObject.resolve(trailer.get("Encrypt"));
		
		ParseContext ctxt = new ParseContext (writer, 1, security);
		
		
		// write the PDF header.
		writer.writeString ("%PDF-1.5\n"); //$NON-NLS-1$
		
		// leave out this optional parameter
		trailer.remove("prev"); //$NON-NLS-1$

		// write all objects referenced.
		trailer.writeReferences(ctxt);
		
		// Flush all referenced objects.
		long xref = writer.getPosition();
		// The offset recorded just before this write is what startxref points to.
		ctxt.getObjectMap().write(writer);
		
		// One more than the number of written objects, since object numbering includes entry 0.
		trailer.put("Size", new PdfNumber(ctxt.getObjectMap().size() + 1)); //$NON-NLS-1$
		
		// Flush the trailer.
		writer.writeString ("trailer\n"); //$NON-NLS-1$
		trailer.write2(ctxt);
		
		// write cross-reference
        writer.writeString ("\nstartxref\n" + xref + '\n'); //$NON-NLS-1$
        writer.writeString ("%%EOF\n"); //$NON-NLS-1$

	}



	private void collectPages(PdfArray kids, PdfArray procSet, PdfDictionary pagesDict) throws PDFException {
		// Pages are emitted in vector order; the kids array follows the same order.
		int pgCount = pages.size();
		
		// without a license only the first 10 pages are written
		if (DebugSettings.isSuppressed()) {
			pgCount = Math.min(10, pgCount);
		}
		
		for (int i=0; i<pgCount; i++) {
			PdfPage page = (PdfPage) pages.elementAt(i);
			
			PdfDictionary pgDict = page.finishPageDictionary(procSet, pagesDict);
			
			PdfReference ref = new PdfReference(pgDict);
			
			kids.add (ref);
		}
	}




	
	/**********************************************************
	 * 
	 * P D F   P A R S I N G
	 * 
	 ***********************************************************/

	

	/**
	 * Walks a page tree node, inheriting resources, boxes and rotation
	 * from the parent node, and returns the running page count.
	 */
	private int addPageTree(PdfDictionary pageTreeNode, PdfDictionary catalogDict, PageInfo parentPageInfo, int total) throws PDFException {
		// Starts with an empty ancestor set that detects cycles in the page tree.
		return addPageTree(pageTreeNode, catalogDict, parentPageInfo, total, new IdentityHashMap());
	}

	private int addPageTree(PdfDictionary pageTreeNode, PdfDictionary catalogDict, PageInfo parentPageInfo, int total, IdentityHashMap ancestors) throws PDFException {
		
		if (pageTreeNode == null) {
			throw new PDFException("Missing Pages entry in file catalog."); //$NON-NLS-1$
		}
		
		// Only nodes on the current path are held, since each node is removed on return; a subtree
		// reached through two branches is walked twice, but a node that contains itself is
		// rejected.
		if (ancestors.containsKey(pageTreeNode)) {
			throw new PDFException("Invalid page tree node."); //$NON-NLS-1$
		}
		ancestors.put(pageTreeNode, pageTreeNode);

		// Each node gets its own PageInfo, falling back to the parent's value for any attribute
		// the node lacks.
		PageInfo pageInfo = new PageInfo(catalogDict);
		
		PdfDictionary resourceDict = (PdfDictionary) PdfObject.resolve(pageTreeNode.getIgnoreCase(RESOURCES_KEY));
		pageInfo.setResources(resourceDict);
		if (pageInfo.getResources() == null && parentPageInfo != null) {
			pageInfo.setResources(parentPageInfo.getResources());
		}
		
		PdfArray pdaMediaBox = (PdfArray) PdfObject.resolve(pageTreeNode.getIgnoreCase(MEDIABOX_KEY));
		pageInfo.setMediaBox(NumberUtil.toRectangle(pdaMediaBox));
		if (pageInfo.getMediaBox() == null && parentPageInfo != null) {
			pageInfo.setMediaBox(parentPageInfo.getMediaBox());
		}

		PdfArray pdaCropBox = (PdfArray) PdfObject.resolve(pageTreeNode.getIgnoreCase(CROPBOX_KEY));
		pageInfo.setCropBox(NumberUtil.toRectangle(pdaCropBox));
		if (pageInfo.getCropBox() == null && parentPageInfo != null) {
			pageInfo.setCropBox(parentPageInfo.getCropBox());
		}
		
		// Rotation is inherited only when the key is absent: with a parent rotation of 90, a child
		// without Rotate gets 90, while an explicit Rotate of 0 stays 0.
		int rotation = NumberUtil.toInt(pageTreeNode.getIgnoreCase(ROTATE_KEY));
		pageInfo.setRotation(rotation);
		if (pageTreeNode.getIgnoreCase(ROTATE_KEY) == null && parentPageInfo != null) {
			pageInfo.setRotation(parentPageInfo.getRotation());
		}
		
		PdfArray kids = (PdfArray) PdfObject.resolve(pageTreeNode.getIgnoreCase(KIDS_KEY));
		// When DebugSettings.isSuppressed() is true, the walk stops adding children once the
		// running total reaches 10 pages.
		for (int i=0; (i<kids.size()) && (!DebugSettings.isSuppressed() || (total < 10)); i++) {
			PdfDictionary childDict = (PdfDictionary) PdfObject.resolve(kids.get(i));
			
			String type;
			// A node without a Type is classified by shape: Kids means an intermediate Pages node,
			// otherwise a leaf Page.
			if (childDict.getIgnoreCase("Type") == null) { //$NON-NLS-1$
				if (childDict.getIgnoreCase(KIDS_KEY) != null) {
					type = PAGES_KEY;
				} else {
					type = PAGE_KEY;
				}
			} else if (childDict.getIgnoreCase("Type").isName(PAGES_KEY)) { //$NON-NLS-1$
				type = PAGES_KEY;
			} else if (childDict.getIgnoreCase("Type").isName(PAGE_KEY)) { //$NON-NLS-1$
				type = PAGE_KEY;
			} else {
				throw new PDFException("Invalid page tree node."); //$NON-NLS-1$
			}
			
			// type is only ever assigned the PAGES_KEY or PAGE_KEY constants, so comparing by
			// identity against PAGES_KEY matches. Keep assigning from the constants.
			if (type == PAGES_KEY) {
				// The returned total carries the count across sibling subtrees.
				total = addPageTree (childDict, catalogDict, pageInfo, total, ancestors);
			} else {
				// create a PdfPage object.
				PdfPage page = new PdfPage(this, childDict, pageInfo, defaultFontRef);
				addPage (page);
				
				total++;
			}
			
		}
		
		ancestors.remove(pageTreeNode);
		
		return total;
	}

	/**********************************************************
	 * 
	 * M I S C   F U N C T I O N A L I T Y
	 * 
	 * 
	 ***********************************************************/
	
	public static void setLicense(String serialId) {
		// Changes global state, so it affects isSuppressed checks in every document made
		// afterwards.
		DebugSettings.applyKey(serialId);
	}
	
	public static PdfDocument printFile(String filename, PageFormat pfmt) throws PDFException, IOException, BadLocationException {
		// Creates an empty document that RtfPrinter fills with pages from the given file.
		PdfDocument doc = new PdfDocument();
				
		RtfPrinter printer = new RtfPrinter(doc, filename, pfmt);;
		
		printer.print();
		
		return doc;
	}

	
	private static void paintView(Graphics2D g2, View view, Shape allocation) {
		// Recurses into child views with their computed allocations and paints only leaf views.
		if (view.getViewCount() > 0) {
			for (int i = 0; i < view.getViewCount(); i++) {
				Shape childAllocation = view.getChildAllocation(i, allocation);
				paintView(g2, view.getView(i), childAllocation);
			}
		} else {
			view.paint(g2, allocation);
		}
	}

	private static boolean isLicensed() {
		if (DebugSettings.isSuppressed())
			return false;
		
		return true;
	}


	public PdfReference getImageObject(Image img) throws PDFException {
		PdfReference ref = (PdfReference)imageCache.get(img);
		
		if (ref == null) {
			// Built once per Image and then reused through the cache.
			ImageXObjectBuilder builder = new ImageXObjectBuilder(this, img, 0, 1f);
			
			ref = builder.build();

			imageCache.put(img, ref);
		}
		
		return ref;
	}


	public PdfReference getFontObject(Font font) {
		PdfReference ref = (PdfReference)fontCache.get(font);
		
		if (ref == null) {
			// When no name resolves, null is returned and nothing is cached, so the lookup is
			// repeated on later calls.
			String name = FontNameResolver.getFontName(font);
			
			if (name == null)
				return null;
			
			PdfDictionary fontDict = new PdfDictionary();
			
			fontDict.put ("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
			fontDict.put ("Subtype", new PdfName("Type1")); //$NON-NLS-1$ //$NON-NLS-2$
			fontDict.put ("Name", new PdfName(name)); //$NON-NLS-1$ //$NON-NLS-2$
			fontDict.put ("BaseFont", new PdfName(name)); //$NON-NLS-1$ //$NON-NLS-2$
			fontDict.put ("Encoding", new PdfName("WinAnsiEncoding")); //$NON-NLS-1$ //$NON-NLS-2$
			
			ref = new PdfReference(fontDict);
			
			fontCache.put(font, ref);
		}
		
		return ref;
	}
	
	public static String getVersion () {
		if (DebugSettings.isSuppressed()) {
			return DEMO_VERSION;
		} else {
			return VERSION;
		}
	}


	public PdfPage getPage2(int pgindex) {
		// Throws on an invalid index, unlike removePage, which ignores it.
		return (PdfPage)pages.get(pgindex);
	}


	public int getPageCount() {
		return pages.size();
	}

	public Page getPage(int pageIndex) {
		return (Page)pages.get(pageIndex);
	}

	public void print(PrintSettings printSettings) throws PrinterException {
		// Passing a null job leaves job selection to PrintJobController.
		PrintJobController.printDocument(null, this, printSettings);
	}
	
	public void print(PrinterJob job, PrintSettings printSettings) throws PrinterException{
		PrintJobController.printDocument(job, this, printSettings);
	}

	
	public Layer addLayer(String layerName, int state) throws PDFException {
		
		PdfDictionary catalogDict = (PdfDictionary) PdfObject.resolve(trailer.getIgnoreCase("Root"));
		
		// On the first call the OCProperties tree is created with an empty OCGs array and a
		// default configuration D.
		PdfDictionary ocPropsDict = (PdfDictionary) PdfObject.resolve(catalogDict.get("OCProperties"));
		
		if (ocPropsDict == null) {
			ocPropsDict = new PdfDictionary();
			
			catalogDict.put("OCProperties", new PdfReference(ocPropsDict));
			
			ocPropsDict.put("OCGs", new PdfArray());
			
			PdfDictionary dDict = new PdfDictionary();
			
			dDict.put("Name", new PdfString("Default Config".toCharArray()));
			dDict.put("Creator", new PdfString("Acme Software - jPDFProcess".toCharArray()));
			
			ocPropsDict.put("D", dDict);
		}
		
		// Each call makes a new OCG dictionary, so adding the same name twice creates two distinct
		// layers.
		PdfDictionary ocgDict = new PdfDictionary();
		
		ocgDict.put("Name", new PdfString(layerName.toCharArray()));
		ocgDict.put("Type", new PdfName("OCG"));
		
		ContentLayer layer = new ContentLayer(ocgDict, layerName, state);
		
		layers.putLayer(ocgDict, layer);
		
		PdfArray pdOCGs = (PdfArray) PdfObject.resolve(ocPropsDict.get("OCGs"));
		// The new layer is added to three arrays: OCGs, the display Order, and the ON or OFF list
		// of the default configuration. For example, a first layer added with STATE_ON ends up
		// with OCGs, Order and ON each holding that one layer.
		pdOCGs.add(layer.getContent());
		
		PdfDictionary pdDefaultConfig = (PdfDictionary) PdfObject.resolve(ocPropsDict.get("D"));
		
		PdfArray pdOrder = (PdfArray) PdfObject.resolve(pdDefaultConfig.get("Order"));
		if (pdOrder == null) {
			pdOrder = new PdfArray();
			
			pdDefaultConfig.put("Order", pdOrder);
		}
		
		pdOrder.add(layer.getContent());

		
		// STATE_OFF means the layer starts hidden
		String key = "ON";
		// Any state other than STATE_OFF puts the layer in the ON list.
		if (state == Layer.STATE_OFF) {
			key = "OFF";
		}
		
		PdfArray pdDefault = (PdfArray) PdfObject.resolve(pdDefaultConfig.get(key));
			
		if (pdDefault == null) {
			pdDefault = new PdfArray();
			
			pdDefaultConfig.put(key, pdDefault);
		}
		
		pdDefault.add(layer.getContent());
		
		// Listeners receive INSERT_LAYER for a newly added layer.
		fireDocumentChanged(new DocumentEvent(this, DocumentEvent.INSERT_LAYER));
		
		return layer;
	}
	
	/**
	 * Builds a file ID array holding the same 16-character string twice.
	 */
	private PdfArray createFileId() {
		// Takes the first 16 characters of a prefix, the current time in milliseconds and a fixed
		// suffix; the suffix keeps the string long enough for substring.
		String sId = "Acme" + Long.toString(System.currentTimeMillis()) + "Suffix1234567890";
		sId = sId.substring(0, 16);
		
		PdfString idVal = new PdfString(sId.toCharArray(), 1);
		
		PdfArray idArray = new PdfArray();
		// The same string is used for both ID entries.
		idArray.add (idVal);
		idArray.add (idVal);
		return idArray;
	}



	public void encrypt(String password, String adminPassword, int perms) throws PDFException {
		// Relies on the ID array that every constructor and load put in the trailer.
		PdfArray idArray = (PdfArray) PdfObject.resolve(trailer.getIgnoreCase("ID"));
		
		// get the ID for the first element in the array.
		PdfString idString = (PdfString)idArray.get(0);
		char[] id = idString.getChars();
		
		StandardSecurityHandler sh = new StandardSecurityHandler(adminPassword, password, perms, id);
		
		// Takes effect on the next save or write, where writeDocument picks up this handler for
		// object writing.
		trailer.put("Encrypt", new PdfReference(sh));
	}
		
	
	protected PdfDictionary getCatalog2() throws PDFException {
		// Resolves the catalog fresh from the trailer each time, so it reflects edits such as
		// addLayer.
		return (PdfDictionary) PdfObject.resolve(trailer.getIgnoreCase("Root"));
	}
	


	public int getLayerCount() {
		return layers.getLayerCount();
	}


	public Layer getLayer(int index) {
		return layers.getLayer(index);
	}
	
	protected LayerRegistry getLayers() {
		return layers;
	}


	public void addDocumentListener(IDocumentListener dl) {
		listeners.add(dl);
	}


	public void removeDocumentListener(IDocumentListener dl) {
		listeners.remove(dl);
	}

	
	public void fireDocumentChanged(DocumentEvent event) {
		// Listeners are called in registration order on the calling thread.
		for (int i=0; i<listeners.size(); i++) {
			IDocumentListener dl = (IDocumentListener) listeners.get(i);
			dl.documentChanged(event);
		}
	}


	public DocumentInfo getDocumentInfo() {
		return documentInfo;
	}


	public OutlineNode getCatalog() {
		// Returns the outline tree read at load; it is null for documents built with the
		// no-argument constructor.
		return outlines;
	}


	
}
