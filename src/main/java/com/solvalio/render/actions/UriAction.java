/*
 * Action carrying only a URI string, reported under the type name URI.
 */
package com.solvalio.render.actions;

public class UriAction extends Action {
	private String uri;

	public UriAction(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}
	
	@Override
	public String getType() {
		return "URI"; //$NON-NLS-1$
	}
}
