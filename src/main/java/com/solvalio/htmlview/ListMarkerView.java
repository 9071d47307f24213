package com.solvalio.htmlview;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.text.Element;
import javax.swing.text.html.ListView;
import javax.swing.text.html.StyleSheet;

/**
 * Used to keep track of the list type and draw the appropriate list marker
 * next to list items
 */
public class ListMarkerView extends ListView {

	private StyleSheet.ListPainter painter;
	
	public ListMarkerView(Element elem) {
		super(elem);
	}

	/**
	 * Draws the related marker (number, roman number, bullet, alphabet, etc.) next to the item
	 * using the specified paint shape
	 */
	public void paintListMarker(Graphics g, Rectangle a, int index) {
		// Relies on setPropertiesFromAttributes having run, because painter is null until then.
		painter.paint(g, a.x, a.y, a.width, a.height, this, index);
	}
	
	/**
	 * This method detects the list type and cache the marker painting implementation
	 */
	protected void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();
        // Fetched after super so the painter matches the attributes just loaded, and refreshed
        // each time properties are re-read.
        painter = getStyleSheet().getListPainter(getAttributes());
    }
}
