/*
 * Action carrying only a page index, reported under the type name GoTo.
 */
package com.solvalio.render.actions;

public class GoToAction extends Action {
	private int pageIndex;

	public GoToAction(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}
	
	@Override
	public String getType() {
		return "GoTo"; //$NON-NLS-1$
	}
}
