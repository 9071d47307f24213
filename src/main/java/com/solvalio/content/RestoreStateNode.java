/*
 * Copies the most recently saved state from the stack into the current one; rendering also applies
 * the restored clip to the graphics.
 */
package com.solvalio.content;

import java.awt.Graphics2D;
import java.util.Stack;
import java.util.Vector;

public class RestoreStateNode extends ContentNode implements TextCollector {
	public RestoreStateNode() {
	}

	public void render(GraphicsState state, Stack stateStack, Graphics2D gfx) {
		popState(state, stateStack);
		gfx.setClip(state.getClip());
	}

	/**
	 * An empty stack leaves the state as it is.
	 */
	private void popState(GraphicsState state, Stack stateStack) {
		if (stateStack.size() > 0)
			state.copyFrom((GraphicsState)stateStack.pop(), true);
	}

	public void collectText(GraphicsState state, Stack stateStack, int currentPage, Vector text) {
		popState(state, stateStack);
	}
}
