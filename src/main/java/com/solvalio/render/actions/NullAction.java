/*
 * Action with no data whose type name is Null.
 */
package com.solvalio.render.actions;

public class NullAction extends Action {
	
	@Override
	public String getType() {
		return "Null"; //$NON-NLS-1$
	}

}
