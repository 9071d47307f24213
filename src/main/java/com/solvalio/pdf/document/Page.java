/*
 * Declares what a page offers to callers: its bounds and bounding box, rendering onto a
 * Graphics2D, printing with a PageFormat and PrintSettings, width, height and rotation, and lookup
 * of all annotations or of one annotation type.
 */
package com.solvalio.pdf.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.util.Vector;

public interface Page {

	Rectangle2D getBounds();

	Rectangle2D getBoundingBox();

	void render(Graphics2D g2) throws PDFException;

	void print(Graphics2D g2, PageFormat pageFormat, PrintSettings printSettings);

	double getWidth2();

	double getHeight2();

	int getRotation();

	Vector getAnnotations() throws PDFException;

	Vector getAnnotationsOfType(int annotType) throws PDFException;

}
