/*
 * Shows an annotation as a Swing component placed at its page bounds, outlined in the annotation's
 * color at its border width, with the default cursor.
 */
package com.solvalio.annotation.widgets;

import com.solvalio.pdf.annotation.Annotation;

import java.awt.Cursor;

import javax.swing.border.LineBorder;

public class BoundsAnnotationView extends BaseWidget {

	public BoundsAnnotationView(Annotation annotation) {
		super(annotation);
		
		// Bounds are truncated to ints: x 10.7 becomes 10 and width 5.9 becomes 5.
		setBounds((int)annotation.getBounds().getX(), (int)annotation.getBounds().getY(), (int)annotation.getBounds().getWidth(), (int)annotation.getBounds().getHeight());
	
		// The border width is the whole number taken from Border or BS/W when the annotation was
		// built.
		setBorder(new LineBorder(annotation.getColor(), annotation.getBorderWidth()));
		
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
