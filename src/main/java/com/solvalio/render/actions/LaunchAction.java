/*
 * Action carrying only a file name, reported under the type name Launch.
 */
package com.solvalio.render.actions;

public class LaunchAction extends Action {
	private String fileName;

	public LaunchAction(String fileName) {
		this.fileName = fileName;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	@Override
	public String getType() {
		return "Launch"; //$NON-NLS-1$
	}
}
