/*
 * Base of content nodes that draw themselves with a shared state and state stack.
 */
package com.solvalio.content;

import java.awt.Graphics2D;
import java.util.Stack;

public abstract class ContentNode {
	public abstract void render(GraphicsState state, Stack stateStack, Graphics2D gfx);
}
