/*
 * Saves the graphics state by pushing a GraphicsState, built from the current one together with a
 * clip, onto the shared stack.
 */
package com.solvalio.content;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Stack;
import java.util.Vector;

public class SaveStateOperator extends ContentNode implements Operator {
	public SaveStateOperator() {
	}
	
	@Override
	public void render(GraphicsState gs, Stack stateStack, Graphics2D g2d) {
		stateStack.push(new GraphicsState(gs, g2d.getClip()));
	}
	
	@Override
	public void collectText(GraphicsState gs, Stack stateStack, int currentPage, Vector text) {
		// Text collection has no Graphics2D to read a clip from, so an empty rectangle is stored.
		stateStack.push(new GraphicsState(gs, new Rectangle2D.Double()));
	}
}
