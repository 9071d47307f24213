package com.solvalio.content;

import java.awt.Graphics2D;
import java.util.Stack;
import java.util.Vector;

/**
 * Placeholder operator that does nothing.
 */
public class NoOpOperator extends ContentNode implements Operator {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void render(GraphicsState gs, Stack stateStack, Graphics2D g2d) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void collectText(GraphicsState gs, Stack stateStack, int currentPage, Vector text) {
	}
}
