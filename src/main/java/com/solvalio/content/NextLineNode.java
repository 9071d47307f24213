/*
 * Starts a new text line by adding the captured leading to the line's y and moving the current
 * point back to the line start, the same way for rendering and text collection.
 */
package com.solvalio.content;

import com.solvalio.document2.GraphicsState2;

import java.awt.Graphics2D;
import java.util.Stack;
import java.util.Vector;

public class NextLineNode extends ContentNode implements TextCollector {
	private GraphicsState2 textState;

	public NextLineNode(GraphicsState2 textState) {
		this.textState = textState;
	}

	public void render(GraphicsState state, Stack stateStack, Graphics2D gfx) {
		applyLeading(state);
	}
	
	/**
	 * With leading 12 and a line start of (0,0), the line start and the point both become (0,12).
	 */
	private void applyLeading(GraphicsState state) {
		state.advanceLineY(textState.getLeading());
		state.setY(state.getLineY());
		state.setX(state.getLineX());
	}

	public void collectText(GraphicsState state, Stack stateStack, int currentPage, Vector text) {
		applyLeading(state);
	}
}
