/*
 * save pushes a clone of the current state; restore pops it back, or starts over from a fresh
 * default state when nothing was saved.
 */
package com.solvalio.document2;

import java.util.Stack;

public class GraphicsStateStack {
	private Stack stateStack = new Stack();
	private GraphicsState state = new GraphicsState();
	
	public void save() {
		stateStack.push(this.state.clone());
	}
	
	public void restore() {
		if (stateStack.size() > 0){
			state = (GraphicsState) stateStack.pop();
		} else {
			state = new GraphicsState();
		}
	}

	public GraphicsState getState() {
		return state;
	}

}
