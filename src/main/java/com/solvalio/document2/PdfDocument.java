/*
 * Loads a whole PDF from a URL, a file path or a stream. It reads the trailer through
 * DocumentLoader, then the catalog's layers, outlines and page tree, and last the Info dictionary.
 * One RenderContext is made per load and handed to every Page, so all pages share its layer
 * registry. The page tree is walked depth first, each node passing its inherited resources, boxes
 * and rotation down in a PageInfo and each leaf becoming a Page appended in tree order. readInfo
 * is a lighter static path that reads only the Info dictionary and the root Count.
 */
package com.solvalio.document2;

import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.IPasswordHandler;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.document.Document2;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.parser.DebugSettings;
import com.solvalio.pdf.parser.DocumentLoader;
import com.solvalio.pdf.parser.NumberUtil;
import com.solvalio.pdf.parser.OutlineNode;
import com.solvalio.pdf.parser.StreamBuffer;

import java.awt.geom.Rectangle2D;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.IdentityHashMap;
import java.util.Vector;

public class PdfDocument extends DocumentBase implements Document2 {

	/** the pages of the document, in page tree order */
	protected Vector pages = new Vector();
	/**
	 * Replaced on load by the Vector readLayers returns, which is the registry's own list.
	 */
	protected Vector layers = new Vector();
	protected OutlineNode outlines;
	
	private DocumentInfo info;

	/** page tree nodes already descended into while reading the page tree */
	private final IdentityHashMap visitedPageNodes = new IdentityHashMap();

	/**
	 * The stream is closed in finally whether or not loading succeeds; an IOException from opening
	 * or reading becomes a PDFException naming only the URL.
	 */
	public PdfDocument(URL url, IPasswordHandler passHandler) throws PDFException {
		try {
			BufferedInputStream bin = new BufferedInputStream(url.openStream());
			try {
				load(bin, passHandler);
			} finally {
				bin.close();
			}
		} catch (IOException e) {
			throw new PDFException("Error opening URL: " + url.toString());
		}		
	}

	public PdfDocument(InputStream in, IPasswordHandler passHandler) throws PDFException {
	    load(in, passHandler);
	}

	public PdfDocument(String path, IPasswordHandler passHandler) throws PDFException {
		try {
			BufferedInputStream bin = new BufferedInputStream(new FileInputStream(path));
			try {
				load(bin, passHandler);
			} finally {
				bin.close();
			}
		} catch (FileNotFoundException e) {
			// Caught before the general IOException, of which it is a subclass, so a missing file
			// gets its own message.
			throw new PDFException("File not found: " + path);
		} catch (IOException ioexc) {
			throw new PDFException("Error reading PDF file: " + path);
		}
	}

	protected void load(InputStream in, IPasswordHandler passHandler) throws PDFException {
		try {
			long startTime = System.currentTimeMillis();

			PdfDictionary trailer = DocumentLoader.readTrailer(StreamBuffer.fromStream(in), passHandler);

			PdfDictionary root = (PdfDictionary) PdfObject.resolve(trailer.getIgnoreCase("Root"));
			
			// The registry filled here is the one every Page receives through renderContext, so
			// layers are known before any page content is parsed.
			RenderContext renderContext = new RenderContext();
			layers = renderContext.getLayerRegistry().readLayers(root);
			
			outlines = getOutlines(root);

			PdfDictionary pages = (PdfDictionary) PdfObject.resolve(root.getIgnoreCase("Pages"));
			// Cleared so a repeated load does not reject page tree nodes seen in an earlier run.
			visitedPageNodes.clear();
			addPages(pages, root, null, 0, renderContext);
			
			PdfDictionary infoDict = (PdfDictionary) PdfObject.resolve(trailer.getIgnoreCase("Info"));			
			info = DocumentBase.getDocumentInfo(infoDict);

			if (DebugSettings.isDebug()) 
				System.out.println("Time: " + (System.currentTimeMillis() - startTime) + "ms");
		} catch (IOException ioexc) {						
			throw new PDFException("Error reading PDF document.");
		}

	}

	public DocumentInfo getDocumentInfo() {
		return info;
	}

	public OutlineNode getCatalog() {
		return outlines;
	}

	/**
	 * Read only the part of the file necessary to extract the document info and page count.
	 */
	public static DocumentInfo readInfo(InputStream in, IPasswordHandler passHandler) throws PDFException {
		try {			
			PdfDictionary trailer = DocumentLoader.readTrailer(StreamBuffer.fromStream(in), passHandler);

			PdfDictionary root = (PdfDictionary) PdfObject.resolve(trailer.getIgnoreCase("Root"));
			PdfDictionary pages = (PdfDictionary) PdfObject.resolve(root.getIgnoreCase("Pages"));
			PdfDictionary infoDict = (PdfDictionary) PdfObject.resolve(trailer.getIgnoreCase("Info"));			

			DocumentInfo info = DocumentBase.getDocumentInfo(infoDict);
			if (info == null) {
				info = new DocumentInfo();
			}
			
			// The count comes from the root Pages node's Count entry; the tree is not walked.
			info.setPageCount(NumberUtil.toInt(pages.getIgnoreCase("Count")));

			return info;

		} catch (IOException e) {									
			throw new PDFException("Error reading PDF document.");
		}
	}

	/**
	 * Returns the page index after this subtree, e.g. called with 3 on a node holding two pages
	 * and a subtree of four, it returns 9.
	 */
	private int addPages(PdfDictionary pages, PdfDictionary catalog, PageInfo parentInfo, int pageIndex, RenderContext renderContext) throws PDFException {

		if (pages == null)
			throw new PDFException("Missing Pages entry in file catalog.");

		// A dictionary object met a second time, as in a loop in the Kids links, stops the load
		// with an exception instead of recursing without end.
		if (visitedPageNodes.containsKey(pages))
			throw new PDFException("Invalid page tree node.");
		visitedPageNodes.put(pages, Boolean.TRUE);

		// Each attribute below is taken from this node or else from parentInfo, and the result is
		// handed to the kids.
		PageInfo pageInfo = new PageInfo(catalog);
		
		PdfDictionary res = null;
		res = (PdfDictionary) PdfObject.resolve(pages.getIgnoreCase("Resources"));
		if (res == null && parentInfo != null)
			res = parentInfo.getResources();
		pageInfo.setResources(res);

		Rectangle2D mediabox = NumberUtil.toRectangle((PdfArray) PdfObject.resolve(pages.getIgnoreCase("mediabox")));
		if (mediabox == null && parentInfo != null)
			mediabox = parentInfo.getMediaBox();
		pageInfo.setMediaBox(mediabox);
	
		Rectangle2D cropbox = NumberUtil.toRectangle((PdfArray) PdfObject.resolve(pages.getIgnoreCase("cropbox")));
		if (cropbox == null && parentInfo != null)
			cropbox = parentInfo.getCropBox();
		pageInfo.setCropBox(cropbox);

		int rotation = NumberUtil.toInt(pages.getIgnoreCase("rotate"));	
		if (pages.getIgnoreCase("rotate") == null && parentInfo != null)
			rotation = parentInfo.getRotation();
		pageInfo.setRotation(rotation);

		PdfArray kidsObjs = (PdfArray) pages.getIgnoreCase("Kids");
	
	
		// When DebugSettings.isSuppressed is true the loop stops once ten pages exist; the index
		// is passed into and returned from recursion, so the limit holds across the whole tree.
		for (int i = 0; i<kidsObjs.size() && (!DebugSettings.isSuppressed() || pageIndex < 10); i++) {

			PdfDictionary kid = (PdfDictionary) PdfObject.resolve(kidsObjs.get(i));
			String type = null;

			// Without a Type entry a node with Kids counts as an intermediate node and any other
			// as a page; a Type other than Pages or Page is rejected.
			if (kid.getIgnoreCase("Type") == null) {
				if (kid.getIgnoreCase("Kids") != null)
					type = "Pages";
				else
					type = "Page";
			} else {
				if (kid.getIgnoreCase("Type").isName("Pages"))
					type = "Pages";
				else if (kid.getIgnoreCase("Type").isName("Page"))
					type = "Page";
				else
					throw new PDFException("Invalid page tree node.");
			}

			if (type == "Pages") {
				// Recursively descend the tree.
				pageIndex = addPages(kid, catalog, pageInfo, pageIndex, renderContext);
			} else {
				if (DebugSettings.isDebug()) 
					System.out.println("Reading Page " + (this.pages.size()+1));
				// The page gets this node's PageInfo, so a page without its own entries inherits
				// from its nearest ancestor.
				this.pages.add(new Page(pageInfo, kid, renderContext));
				pageIndex++;
			}

		}
		return pageIndex;
	}

	/**
	 * Counts pages actually built, which can be fewer than Count when the ten-page limit applies.
	 */
	public int getPageCount() {
		return pages.size();
	}

	public com.solvalio.pdf.document.Page getPage(int index) {
		return (com.solvalio.pdf.document.Page) pages.get(index);
	}

	public int getLayerCount() {
		return layers.size();
	}

	public Layer getLayer(int index) {
		return (Layer) layers.get(index);
	}

	/**
	 * Listeners are neither stored nor notified.
	 */
	public void addDocumentListener(IDocumentListener ida) {}
	public void removeDocumentListener(IDocumentListener ida) {}
}
