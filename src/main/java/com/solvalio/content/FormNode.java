/*
 * Draws a nested form's content nodes under one transform, built in the constructor, that maps
 * form coordinates onto the page. Forms on a hidden layer are skipped, and the caller's transform
 * and clip are put back after drawing.
 */
package com.solvalio.content;

import com.solvalio.document2.FormContent;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.Stack;
import java.util.Vector;

public class FormNode extends ContentNode {
	FormContent content;
	private AffineTransform matrix;
	
	public FormNode(FormContent content, AffineTransform matrix, float pageHeight) {
		this.content = content;
		
		// concatenate makes each later step act first on points, so a point is flipped within the
		// form box, then mapped by the form transform, the given matrix and the page flip; in a
		// box 100 high, y=0 becomes 100.
		this.matrix = new AffineTransform(1, 0, 0, -1, 0, pageHeight);
		this.matrix.concatenate(matrix);
		if (content.getTransform() != null)
			this.matrix.concatenate(content.getTransform());
		this.matrix.scale(1, -1);
		this.matrix.translate(0, -content.getBounds().getHeight());
	}
	
	public void render(GraphicsState state, Stack stack, Graphics2D gfx) {
		if (content.getLayer() != null && !content.getLayer().isVisible())
			return;

		// The children get a copy, so position changes they make stay out of the caller's state.
		GraphicsState copy = new GraphicsState(state, gfx.getClip());
		Shape oldClip = gfx.getClip();
		
		AffineTransform oldAt = gfx.getTransform();
		gfx.transform(matrix);

		Vector contents = content.getContents();
		for(int i = 0; i < contents.size(); i++){
			((ContentNode)contents.elementAt(i)).render(copy, stack, gfx);
		}
		
		gfx.setTransform(oldAt);
		gfx.setClip(oldClip);
	}
}
