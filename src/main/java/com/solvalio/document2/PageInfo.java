/*
 * Holds one page's catalog, resources, boxes and rotation as plain fields; the setters store any
 * value, null included, without checks, and the getters return exactly what was stored.
 */
package com.solvalio.document2;

import com.solvalio.pdf.objects.PdfDictionary;

import java.awt.geom.Rectangle2D;

/**
 * Only the document catalog is set at construction; resources and boxes stay null and rotation 0
 * until their setters run.
 */
public class PageInfo {
	
	private PdfDictionary resources;
	private Rectangle2D mediaBox;
	private Rectangle2D cropBox;
	/**
	 * Stored as given, with no range check or normalisation to a multiple of 90.
	 */
	private int rotation;
	private PdfDictionary catalog;
	
	/**
	 * The catalog has no setter, so it stays fixed for the life of this object.
	 */
	public PageInfo(PdfDictionary catalog) {
		this.catalog = catalog;		
	}
	
	public PdfDictionary getCatalog() {
		return catalog;
	}

	public PdfDictionary getResources() {
		return resources;
	}

	public Rectangle2D getMediaBox() {
		return mediaBox;
	}

	public Rectangle2D getCropBox() {
		return cropBox;
	}

	public int getRotation() {
		return rotation;
	}

	public void setCropBox(Rectangle2D cropBox) {
		this.cropBox = cropBox;
	}

	public void setMediaBox(Rectangle2D mediaBox) {
		this.mediaBox = mediaBox;
	}

	public void setResources(PdfDictionary resources) {
		this.resources = resources;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
}
