/*
 * Lets a node update text positions and append extracted text for the given page.
 */
package com.solvalio.content;

import java.util.Stack;
import java.util.Vector;

public interface TextCollector {
	public void collectText(GraphicsState state, Stack stateStack, int currentPage, Vector text);
}
