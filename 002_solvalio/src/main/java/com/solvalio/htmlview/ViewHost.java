package com.solvalio.htmlview;

import java.awt.Container;

/**
 * The container the views are laid out for: they only ask it for font metrics and use it as
 * image observer, which works headless.
 */
public class ViewHost extends Container {
	private static final long serialVersionUID = 1L;
}
