/*
 * Holds one form XObject as FormCache parses it: its operations, its BBox rectangle, and a layer
 * and matrix that stay null without OC or Matrix entries.
 */
package com.solvalio.document2;

import com.solvalio.pdf.Layer;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public class FormContent {
	private Vector contents;
	private Rectangle2D bounds;
	private AffineTransform transform;
	private Layer layer;
	
	
	public FormContent(Vector contents, Rectangle2D bounds, Layer layer, AffineTransform matrix) {
		this.contents = contents;
		this.bounds = bounds;
		this.layer = layer;
		this.transform = matrix;
	}


	/**
	 * Return the contents of the form.
	 */
	public Vector getContents() {
		return contents;
	}


	public Rectangle2D getBounds() {
		return bounds;
	}


	public Layer getLayer() {
		return layer;
	}


	public AffineTransform getTransform() {
		return transform;
	}
	
	/**
	 * FormCache hands the same instance to every load of a stream, so this change reaches all of
	 * them.
	 */
	public void setTransform(AffineTransform transform) {
		this.transform = transform;
	}
	
	
}
