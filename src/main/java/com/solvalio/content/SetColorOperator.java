/*
 * Sets a color on a tiling pattern when rendered; nothing is drawn and the Graphics2D is
 * untouched.
 */
package com.solvalio.content;

import com.solvalio.paint.TilingPattern;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Stack;

public class SetColorOperator extends ContentNode {
	private TilingPattern pattern;
	private Color color;

	public SetColorOperator(TilingPattern pattern, Color color) {
		this.pattern = pattern;
		this.color = color;
	}

	@Override
	public void render(GraphicsState gs, Stack stateStack, Graphics2D g2d) {
		// The shared pattern object is changed, so the order of the nodes decides which color it
		// carries afterwards.
		pattern.setColor(color);
	}
}
