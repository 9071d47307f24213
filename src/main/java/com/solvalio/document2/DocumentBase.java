/*
 * Supplies shared document behaviour: it gathers per-page results across every page, hands
 * printing to PrintJobController, and turns an Info dictionary and the catalog's Outlines entry
 * into DocumentInfo and OutlineNode objects. getBookmarks relies on getPageCount and getPage for
 * each index from 0 up.
 */
package com.solvalio.document2;

import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.document.Document2;
import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.parser.OutlineNode;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

public abstract  class DocumentBase implements Document2 {
	
	/**
	 * Collect the items gathered from every page of the document
	 */
	public Vector getBookmarks() throws PDFException{
		Vector v = new Vector();
		// Results are appended in page order; an exception from any page stops the loop and
		// nothing is returned.
		for (int i = 0; i < getPageCount(); i++){
			Page p = getPage(i);
			v.addAll(p.getAnnotationsOfType(i));
		}
		return v;
	}
	
	/**
	 * Print the document with specified PrintSettings
	 */
	public void print(PrintSettings settings) throws PrinterException{
		// A null job makes PrintJobController create one and show the print dialog first;
		// cancelling the dialog prints nothing.
		PrintJobController.printDocument(null, this, settings);
	}
	
	/**
	 * Print the document with specified PrintSettings, using the PrinterJob provided
	 */
	public void print(PrinterJob job, PrintSettings settings) throws PrinterException{
		PrintJobController.printDocument(job, this, settings);
	}
	
	protected static DocumentInfo getDocumentInfo(PdfDictionary infoDict) {
		// A missing Info dictionary yields null rather than an empty DocumentInfo.
		if (infoDict == null)
			return null;
		
		DocumentInfo di = new DocumentInfo();
		
		// Only keys present with non-empty text get an entry; the others stay unset.
		setInfoEntry(di, infoDict, "Title");
		setInfoEntry(di, infoDict, "Author");
		setInfoEntry(di, infoDict, "Subject");
		setInfoEntry(di, infoDict, "Keywords");
		setInfoEntry(di, infoDict, "Creator");
		setInfoEntry(di, infoDict, "Producer");
		setInfoEntry(di, infoDict, "CreationDate");
		setInfoEntry(di, infoDict, "ModDate");

		return di;
	}
	
	private static void setInfoEntry(DocumentInfo di, PdfDictionary infoDict, String entryKey) {
		PdfString stringObj = (PdfString) infoDict.getIgnoreCase(entryKey);
		if (stringObj != null && stringObj.getChars().length > 0) {			
			// ISO-8859-1 turns each char from 0 to 255 into one byte, recovering the raw string
			// bytes. Example: FE FF 00 41 starts with the UTF-16 mark, so the two mark bytes are
			// dropped and 00 41 decodes to "A"; any other start keeps the string as it is.
			byte[] bytes = stringObj.getString().getBytes(StandardCharsets.ISO_8859_1);
			// UTF-16 byte order mark
			if (bytes.length >= 2 && (bytes[0] == (byte) 0xfe) && (bytes[1] == (byte) 0xff)) {
				try {
					di.setEntry(entryKey, new String(bytes, 2, bytes.length - 2, "UTF-16"));
				} catch (UnsupportedEncodingException e) {
					di.setEntry(entryKey, stringObj.getString());
				}
			} else {
				di.setEntry(entryKey, stringObj.getString());
			}
		}
	}
	
	protected OutlineNode getOutlines(PdfDictionary catalog) throws PDFException {
		OutlineNode outlineRoot = null;
		// When Outlines resolves to null, no tree is built and null is returned.
		PdfDictionary outlinesDict = (PdfDictionary) PdfObject.resolve(catalog.getIgnoreCase("Outlines"));
		if (outlinesDict != null){
			outlineRoot = OutlineNode.buildNode(null, outlinesDict, catalog);
		}
		return outlineRoot;
	}
}
