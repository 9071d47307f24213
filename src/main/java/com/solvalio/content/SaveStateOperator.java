package com.solvalio.content;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Stack;
import java.util.Vector;

public class SaveStateOperator extends ContentNode implements Operator {
	public SaveStateOperator() {
	}
	
	@Override
	public void render(GraphicsState gs, Stack markedContent, Graphics2D g2d) {
		markedContent.push(new GraphicsState(gs, g2d.getClip()));
	}
	
	@Override
	public void collectText(GraphicsState gs, Stack markedContent, int mcid, Vector fontText) {
		markedContent.push(new GraphicsState(gs, new Rectangle2D.Double()));
	}
}
