package com.solvalio.render.graphics;

import java.awt.BasicStroke;
import java.awt.Paint;
import java.awt.geom.AffineTransform;

/**
 * The paints, stroke and transform a painting operator takes from the graphics state.
 */
public interface DrawingState {
	Paint getStrokePaint();

	Paint getFillPaint();

	BasicStroke getStroke();

	AffineTransform getTransform();
}
