/*
 * Groups content nodes into one node whose render draws each child in insertion order with the
 * same state, stack and graphics, so later children see the changes earlier ones leave.
 */
package com.solvalio.content;

import java.awt.Graphics2D;
import java.util.Stack;
import java.util.Vector;

public class CompositeNode extends ContentNode {
	private Vector children;
	
	public CompositeNode() {
		children = new Vector();
	}
	
	public void render(GraphicsState state, Stack stateStack, Graphics2D gfx) {
		for(int i = 0; i < children.size(); i++){
			((ContentNode)children.get(i)).render(state, stateStack, gfx);
		}
	}

	public void addChild(ContentNode node) {
		children.add(node);
	}
	
	public int getChildCount(){
		return children.size();
	}
}
