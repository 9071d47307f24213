/*
 * Holds a line width. render leaves the Graphics2D untouched, so the value is reachable only
 * through getWidth.
 */
package com.solvalio.content;

import java.awt.Graphics2D;
import java.util.Stack;

public class LineWidthOperator extends ContentNode {
	private double width;
	
	public LineWidthOperator(double width) {
		this.width = width;
	}
	
	@Override
	public void render(GraphicsState gs, Stack stateStack, Graphics2D g2d) {
	}
	
	public double getWidth() {
		return width;
	}
}
