package com.solvalio.document2;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.parser.NumberUtil;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Used to store Form XObjects of a document.
 * 
 * 
 */
public class FormCache {

	/**
	 * Keyed by the resolved stream object, so repeat references to one stream hit the cache;
	 * entries are never removed.
	 */
	private Hashtable cache = new Hashtable();

	private final static String MATRIX_KEY = "matrix";
	private final static String RESOURCES_KEY = "resources";
	private final static String BBOX_KEY = "bbox";
	
	

	/**
	 * Loads a form, taking it from the cache if it was loaded before.
	 */
	public FormContent loadForm(PdfReference ref, RenderContext ctx) throws PDFException {
		PdfStream formStream = (PdfStream) PdfObject.resolve(ref);

		// A hit returns the form as built with the context of its first load.
		FormContent form = (FormContent) cache.get(formStream);

		if (form != null){
			return form;
		}

		AffineTransform transform;

		// get form matrix, if present
		if (formStream.getIgnoreCase(MATRIX_KEY) != null) {
			PdfArray matrixArray = (PdfArray) PdfObject.resolve(formStream.getIgnoreCase(MATRIX_KEY));
			double[] coordinates = new double[] {
					NumberUtil.toDouble(matrixArray.get(0)),
					NumberUtil.toDouble(matrixArray.get(1)),
					NumberUtil.toDouble(matrixArray.get(2)),
					NumberUtil.toDouble(matrixArray.get(3)),
					NumberUtil.toDouble(matrixArray.get(4)),
					NumberUtil.toDouble(matrixArray.get(5)) };
			transform = new AffineTransform(coordinates[0], coordinates[1], coordinates[2], coordinates[3],
					coordinates[4], coordinates[5]);
		} else {
			transform = null;
		}

		PdfDictionary resources = (PdfDictionary) PdfObject.resolve(formStream.getIgnoreCase(RESOURCES_KEY));

		PdfArray boundsArray = (PdfArray) PdfObject.resolve(formStream.getIgnoreCase(BBOX_KEY));
		// The four BBox entries (left, bottom, right, top) are stored as x, y, width and height in
		// that order.
		Rectangle2D bounds = new Rectangle2D.Double(NumberUtil.toDouble(boundsArray.get(0)),
				NumberUtil.toDouble(boundsArray.get(1)), NumberUtil.toDouble(boundsArray.get(2)),
				NumberUtil.toDouble(boundsArray.get(3)));
		
		Vector streams = new Vector();
		streams.addElement(formStream);
		// The form stream is parsed alone, with the form's own resources; the y flip is against the
		// rectangle's height, which holds the box's top edge.
		ContentStreamInterpreter parser = new ContentStreamInterpreter((float) bounds.getHeight(), resources, ctx);
		parser.parse(streams);

		// check for optional content
		Layer layer = null;

		// OC is looked up with exact case, unlike the other keys.
		PdfDictionary oc = (PdfDictionary) PdfObject.resolve(formStream.get("OC"));
		if (oc != null) {
			layer = ctx.getLayerRegistry().getLayerFor(oc);
		}
		
		FormContent formContent = new FormContent(parser.getOperations(), bounds, layer, transform);
		cache.put(formStream, formContent);
		return formContent;
	}
	
}
