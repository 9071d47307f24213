/*
 * A PrinterJob that renders instead of printing. print walks the Pageable given to setPageable,
 * paints each page onto a white RGB image sized from that page's PageFormat, and collects the
 * images in the public pages list for assertions. defaultPage supplies paper of the constructor's
 * size with the whole sheet imageable, so callers see no margins. The dialog, copy, name and
 * cancel methods are fixed stubs.
 */
package com.solvalio.pdfPrint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

/**
 * A printer job for tests: paints each page of its Pageable into an image at 72 dpi on a sheet of
 * the given size with no margins.
 */
public class ImagePrinterJob extends PrinterJob {
	private final double sheetWidth;
	private final double sheetHeight;
	private Pageable pageable;
	public final List<BufferedImage> pages = new ArrayList<BufferedImage>();

	public ImagePrinterJob(double sheetWidth, double sheetHeight) {
		this.sheetWidth = sheetWidth;
		this.sheetHeight = sheetHeight;
	}

	public void setPageable(Pageable document) {
		pageable = document;
	}

	public PageFormat defaultPage(PageFormat page) {
		PageFormat pf = (PageFormat) page.clone();
		Paper paper = new Paper();
		paper.setSize(sheetWidth, sheetHeight);
		paper.setImageableArea(0, 0, sheetWidth, sheetHeight);
		pf.setPaper(paper);
		return pf;
	}

	public PageFormat validatePage(PageFormat page) {
		return (PageFormat) page.clone();
	}

	public void print() throws PrinterException {
		// setPageable must run before print, since pageable starts out null.
		for (int i = 0; i < pageable.getNumberOfPages(); i++) {
			PageFormat pf = pageable.getPageFormat(i);
			// Sizes are truncated to whole pixels at one pixel per point, so an 840 by 1190 sheet
			// gives an 840 by 1190 image.
			BufferedImage image = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			// A new TYPE_INT_RGB image starts black, so it is filled white to act as the paper.
			g.setColor(Color.white);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			pageable.getPrintable(i).print(g, pf, i);
			g.dispose();
			pages.add(image);
		}
	}

	public void setPrintable(Printable painter) {
	}

	public void setPrintable(Printable painter, PageFormat format) {
	}

	public boolean printDialog() {
		return true;
	}

	public PageFormat pageDialog(PageFormat page) {
		return page;
	}

	public void setCopies(int copies) {
	}

	public int getCopies() {
		return 1;
	}

	public String getUserName() {
		return "test";
	}

	public void setJobName(String jobName) {
	}

	public String getJobName() {
		return "test";
	}

	public void cancel() {
	}

	public boolean isCancelled() {
		return false;
	}
}
