/*
 * Moves the start of the text line by a fixed offset and puts the current point there, the same
 * way when rendering and when collecting text.
 */
package com.solvalio.content;

import java.awt.Graphics2D;
import java.util.Stack;
import java.util.Vector;

public class MoveTextNode extends ContentNode implements TextCollector {
	private double x, y;
	
	public MoveTextNode(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void render(GraphicsState state, Stack stateStack, Graphics2D gfx) {
		applyMove(state);
	}
	
	/**
	 * Example: a line start of (10,20) with offset (5,-12) leaves both the line start and the
	 * point at (15,8).
	 */
	private void applyMove(GraphicsState state) {
		state.advanceLineX(x);
		state.advanceLineY(y);
		state.setX(state.getLineX());
		state.setY(state.getLineY());
	}

	public void collectText(GraphicsState state, Stack stateStack, int currentPage, Vector text) {
		applyMove(state);
	}
}
