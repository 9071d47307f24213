/*
 * Zeros the line start and the current text point, keeping the clip, the same way for rendering
 * and text collection.
 */
package com.solvalio.content;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Stack;
import java.util.Vector;

public class ResetStateNode extends ContentNode implements TextCollector {
	private AffineTransform initialTransform;
	public ResetStateNode(AffineTransform transform) {
		initialTransform = transform;
	}

	public void render(GraphicsState state, Stack stateStack, Graphics2D gfx) {
		state.reset();
	}

	public void collectText(GraphicsState state, Stack stateStack, int currentPage, Vector text) {
		state.reset();
	}
}
