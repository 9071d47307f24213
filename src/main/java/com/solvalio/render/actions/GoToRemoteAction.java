/*
 * Action pairing a file name with a page index, reported under the type name GoToR; both are set
 * only at construction.
 */
package com.solvalio.render.actions;

public class GoToRemoteAction extends Action {
	private String fileName;
	private int pageIndex;

	public GoToRemoteAction(String fileName, int pageIndex) {
		this.fileName = fileName;
		this.pageIndex = pageIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public String getFileName() {
		return fileName;
	}

	@Override
	public String getType() {
		return "GoToR"; //$NON-NLS-1$
	}
}
