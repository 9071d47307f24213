package com.solvalio.render.document;

import com.solvalio.document2.GraphicsState2;
import com.solvalio.render.graphics.DrawingState;

/**
 * The graphics state of a page, with the text parameters for text operators.
 */
public interface PageGraphicsState extends DrawingState {
	GraphicsState2 getRenderParams();
}
