package com.solvalio.htmlview;

import java.awt.Container;
import java.util.Locale;

/**
 * The container the views are laid out for: they only ask it for font metrics and its locale
 * (for line breaks), and use it as image observer, which works headless.
 */
public class ViewHost extends Container {
	private static final long serialVersionUID = 1L;

	/** It has no parent to take the locale from, so it takes the default one. */
	public Locale getLocale() {
		return Locale.getDefault();
	}
}
