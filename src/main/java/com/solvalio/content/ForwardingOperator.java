package com.solvalio.content;

import java.awt.Graphics2D;
import java.util.Stack;
import java.util.Vector;

/**
 * An operator that applies to both text and pages.
 */
public class ForwardingOperator extends ContentNode implements Operator {
	/**
	 * Reset the render graphics state.
	 */
	@Override
	public void render(GraphicsState gs, Stack stateStack, Graphics2D g2d) {
		gs.reset();
	}

	/**
	 * Reset the text graphics state.
	 */
	@Override
	public void collectText(GraphicsState gs, Stack stateStack, int currentPage, Vector text) {
		gs.reset();
	}
}
