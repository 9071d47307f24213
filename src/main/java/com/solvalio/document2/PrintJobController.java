package com.solvalio.document2;

import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.document.Document2;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * The print job controller maintains getPrintable() and getPageFormat() methods
 * that are called when the operating system interacts with the print job
 * 
 */

public class PrintJobController implements Pageable, Printable {

	private Document2 document;
	private PrintSettings settings;
	private PrinterJob printerJob;

	/**
	 * Create a print job controller for the given document with given print
	 * settings. If the settings are null, default print settings are used.
	 */
	public PrintJobController(Document2 doc, PrintSettings settings, PrinterJob printerJob) {
		document = doc;
		this.printerJob = printerJob;
		this.settings = settings;
		// A null settings argument is replaced here, so print() always passes non-null settings to
		// each page.
		if (this.settings == null) this.settings = new PrintSettings(); 
	}

	/**
	 * Print the document using the provided print settings. If no printer job
	 * is given, a new one is created and the OS print dialog is shown first;
	 * nothing is printed if the dialog is cancelled.
	 */
	public static void printDocument(PrinterJob printerJob, Document2 doc, PrintSettings settings) throws PrinterException {
		// Without a caller-supplied job, a new one gets this controller as its pageable before the
		// dialog is shown, and a cancelled dialog returns without printing.
		if (printerJob == null) {
			printerJob = PrinterJob.getPrinterJob();
			printerJob.setPageable(new PrintJobController(doc, settings, printerJob));
			// Display print dialog
			if (printerJob.printDialog() == false)
				return;
		} else
			printerJob.setPageable(new PrintJobController(doc, settings, printerJob));

		// Reached with a caller-supplied job, or after the dialog was confirmed.
		printerJob.print();
	}

	/* (non-Javadoc)
	 * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
	 */
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// Indexes at or past the page count return NO_SUCH_PAGE, which ends the job.
		if (pageIndex < document.getPageCount()) {
			document.getPage(pageIndex).print((Graphics2D) graphics, pageFormat, settings);
			return Printable.PAGE_EXISTS;
		} else {
			return Printable.NO_SUCH_PAGE;
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.print.Pageable#getNumberOfPages()
	 */
	public int getNumberOfPages() {
		return document.getPageCount();
	}

	/* (non-Javadoc)
	 * @see java.awt.print.Pageable#getPrintable(int)
	 */
	public Printable getPrintable(int index) {
		// One controller serves every page; print() picks the page from its index.
		return this;
	}

	/* (non-Javadoc)
	 * @see java.awt.print.Pageable#getPageFormat(int)
	 */
	public PageFormat getPageFormat(int index) {
		// Every page uses the job's default paper with the imageable area widened to the whole
		// sheet, e.g. a 612 x 792 sheet gets (0, 0, 612, 792).
		PageFormat format = printerJob.defaultPage();
		Paper paper = format.getPaper();

		paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());

		format.setPaper(paper);
		// validatePage returns a format adjusted to the current printer, so the margins may come
		// back.
		return printerJob.validatePage(format);
	}

}
