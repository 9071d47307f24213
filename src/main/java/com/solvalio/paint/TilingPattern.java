/*
 * Paint for a tiling pattern. The constructor reads the tile box, steps and matrix from the
 * pattern stream and parses the stream's content into drawable nodes once. Each paint request
 * hands those nodes, with the steps, bounds and optional colour, to a TilePaintContext that draws
 * the repeated tiles.
 */
package com.solvalio.paint;

import com.solvalio.document2.ContentStreamInterpreter;
import com.solvalio.document2.RenderContext;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.parser.NumberUtil;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.util.Vector;

public class TilingPattern implements Paint {

	protected AffineTransform matrix;
	
	/**
	 * Nodes parsed from the pattern stream; TilePaintContext renders them for each tile.
	 */
	protected Vector tileObjects;
	
	protected double xStep, yStep;

	private int paintType;

	/**
	 * x and y are the matrix translation; width and height are the box's far corner times the
	 * matrix scale.
	 */
	protected Rectangle2D.Float bounds;
	private Color color;

	public TilingPattern(PdfStream stream, RenderContext renderContext, float pageHeight) throws PDFException {
		paintType = NumberUtil.toInt(stream.getIgnoreCase(PatternPaintFactory.PAINT_TYPE_KEY));
		int tilingType = NumberUtil.toInt(stream.getIgnoreCase(PatternPaintFactory.TILING_TYPE_KEY));
		PdfArray bboxObj = (PdfArray)PdfObject.resolve(stream.getIgnoreCase(PatternPaintFactory.BBOX_KEY));
		Rectangle2D bbox = NumberUtil.toRectangle(bboxObj);
		xStep = NumberUtil.toDouble(stream.getIgnoreCase(PatternPaintFactory.X_STEP_KEY));
		yStep = NumberUtil.toDouble(stream.getIgnoreCase(PatternPaintFactory.Y_STEP_KEY));
		
		PdfDictionary resources = (PdfDictionary)PdfObject.resolve(stream.getIgnoreCase(PatternPaintFactory.RESOURCES_KEY));

		AffineTransform matrix = new AffineTransform();
		if (stream.getIgnoreCase(PatternPaintFactory.MATRIX_KEY) != null){
			PdfArray matrixObj = (PdfArray)PdfObject.resolve(stream.getIgnoreCase(PatternPaintFactory.MATRIX_KEY));
			matrix = new AffineTransform(
					NumberUtil.toDouble(matrixObj.get(0)),
					NumberUtil.toDouble(matrixObj.get(1)),
					NumberUtil.toDouble(matrixObj.get(2)),
					NumberUtil.toDouble(matrixObj.get(3)),
					NumberUtil.toDouble(matrixObj.get(4)),
					NumberUtil.toDouble(matrixObj.get(5)));
		}
		
		// The matrix is the page flip, then the pattern matrix, then a y flip. With an identity
		// matrix and page height 800 the product is a pure shift by (0,800), and box [0 0 20 10]
		// gives bounds (0,800,20,10).
		this.matrix = new AffineTransform(1, 0, 0, -1, 0, pageHeight);
		this.matrix.concatenate(matrix);
		this.matrix.scale(1, -1);
		bounds = new Rectangle2D.Float((float)this.matrix.getTranslateX(), (float)this.matrix.getTranslateY(),
				(float)(bbox.getMaxX() * this.matrix.getScaleX()), (float)(bbox.getMaxY() * this.matrix.getScaleY()));
		
		Vector patternStreamList = new Vector();
		patternStreamList.addElement(stream);
		
		// Only this one stream is parsed, and its operations become the tile nodes.
		ContentStreamInterpreter interpreter = new ContentStreamInterpreter((float)bbox.getMaxY(), resources, renderContext);
		interpreter.parse(patternStreamList);
		tileObjects = interpreter.getOperations();
	}

	public PaintContext createContext(ColorModel model, Rectangle deviceSpace, Rectangle2D userSpace, AffineTransform transform, RenderingHints hints) {
		return new TilePaintContext(this, color, transform, userSpace, deviceSpace);
	}
	
	public int getTransparency() {
		return Paint.TRANSLUCENT;
	}

	/**
	 * Stays null until set; a non-null colour makes every later raster repaint the paint-receiving
	 * tile nodes with it.
	 */
	public void setColor(Color c) {
		color = c;
	}
}
