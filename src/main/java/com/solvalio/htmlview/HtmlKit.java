/*
 * Swing builds a document's views through the kit's factory; the single shared factory picks a
 * view from each element's tag and leaves every other element to HTMLFactory.
 */
package com.solvalio.htmlview;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;

/**
 * HTML editor kit whose views draw list markers through ListMarkerView and load images before
 * they are painted.
 */
public class HtmlKit extends HTMLEditorKit {
	private static final long serialVersionUID = 1L;

	private static final ViewFactory factory = new HTMLFactory() {
		public View create(Element e) {
			Object tag = e.getAttributes().getAttribute(StyleConstants.NameAttribute);
			if (tag == HTML.Tag.UL || tag == HTML.Tag.OL || tag == HTML.Tag.DIR || tag == HTML.Tag.MENU) {
				return new ListMarkerView(e);
			} else if (tag == HTML.Tag.IMG) {
				ImageView view = new ImageView(e);
				// Loading the image synchronously gives the view its real size before layout and
				// painting.
				view.setLoadsSynchronously(true);
				return view;
			}
			return super.create(e);
		}
	};

	public ViewFactory getViewFactory() {
		return factory;
	}
}
