package com.solvalio.render.actions;

public  abstract class Action {
	
	/**
	 * Returns the type name of this action.
	 */
	public abstract String getType();
}
