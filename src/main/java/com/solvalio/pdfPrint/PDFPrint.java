package com.solvalio.pdfPrint;

import com.solvalio.document.PdfDocument;
import com.solvalio.document2.PrintJobController;
import com.solvalio.pdf.IPasswordHandler;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.parser.DebugSettings;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.InputStream;
import java.net.URL;

public class PDFPrint {
    private static final String version = "jPDFPrint v1.20";
	/**
	 * Built from version, so this reads "jPDFPrint v1.20 - Demo Version" and follows any change to
	 * version.
	 */
	private static final String demoVersion = version + " - Demo Version";
	/**
	 * Every constructor assigns this from a new PdfDocument, and a failed load throws out of the
	 * constructor, so instance methods never see it null.
	 */
	private PdfDocument pdfDoc = null;

	/**
	 * Initializes the PDFPrint with a PDF document file or URL.
	 * @param path local file or URL that points to a PDF file to be printed.
	 */
	public PDFPrint(String path, IPasswordHandler ph) throws PDFException {
	    pdfDoc = new PdfDocument(path, ph);
	}
	
	/**
	 * Initializes the PDFPrint to print the pdf from the supplied inputstream
	 * @throws PDFException
	 */
	public PDFPrint(InputStream pdfStream, IPasswordHandler ph) throws PDFException { 
		pdfDoc = new PdfDocument(pdfStream, ph);
	}

	/**
	 * Initializes the PDFPrint to print the pdf from the supplied URL
	 * @throws PDFException
	 * @param url  URL to the PDF file
	 */
	public PDFPrint(URL url, IPasswordHandler ph) throws PDFException { 
	    pdfDoc = new PdfDocument(url, ph);
	}
	
	/**
	 * Turns strict checking of PDF content on or off.
	 */
	public static void setStrictChecking(boolean bStrictChecking){
		// Static, so the setting applies to every PDFPrint, not just one instance.
		DebugSettings.setActive(bStrictChecking);
	}
	
	/**
	 * Associates a new instance of the Pageable with the printer job.
	 */
	public void setAsPageable(PrinterJob pjob, PrintSettings ps){
		// A new controller is built on each call, replacing the job's previous pageable with one
		// bound to these settings.
		pjob.setPageable(new PrintJobController(pdfDoc, ps, pjob));
	}
	
	/**
	 * Prints a PDF document.
	 * @param path local file or URL that points to a PDF file to be printed.
	 * @param ps Print Settings specifying how the document should be printed.
	 * @throws PDFException
	 */
	public static void print(String path, PrintSettings ps, IPasswordHandler ph) throws PrinterException, PDFException{
		// Opens a fresh document on each call; nothing is kept between prints.
		new PdfDocument(path, ph).print(ps);
	}

	/**
	 * Prints the document with the given print settings.
	 */
	public void print(PrintSettings ps) throws PrinterException {
	    pdfDoc.print(ps);
	}
	
	public void print(PrinterJob pj, PrintSettings ps) throws PrinterException {
	    pdfDoc.print(pj, ps);
	}
	
	/**
	 * @return number of pages in the document
	 */
	public int getNumberOfPages(){
	    return pdfDoc.getPageCount();
	}
	
	public static void setKey(String key) {
	    DebugSettings.applyKey(key);
	}
	
	public static String getVersion() {
		// without a valid key the demo version string is reported
		if (DebugSettings.isSuppressed()) {
			return demoVersion;
		}
		
		return version;
	}
}
