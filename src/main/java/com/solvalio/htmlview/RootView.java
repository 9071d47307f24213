/*
 * Top of a view tree with no content of its own. Descendants reach its view factory and its single
 * ViewHost container through parent lookups, while painting, sizing and position mapping return
 * fixed results.
 */
package com.solvalio.htmlview;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Root view that supplies the view factory and the container to its child views
 */
public class RootView extends View {

	ViewFactory viewFactory;
	private ViewHost container;

	public RootView(Element elem, ViewFactory viewFactory) {
		super(elem);
		this.viewFactory = viewFactory;
		container = new ViewHost();
	}
	
	public ViewFactory getViewFactory() {
		return viewFactory;
	}
	
	/**
	 * Created once in the constructor, so every view under this root shares the same container.
	 */
	public Container getContainer() {
		return container;
	}

	public void paint(Graphics g, Shape a) {
		// ignoring
	}

	public float getPreferredSpan(int axis) {
		// ignoring
		return 0;
	}

	public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
		// ignoring
		return 0;
	}

	/**
	 * Returns the given allocation unchanged for any position.
	 */
	public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
		// ignoring
		return a;
	}
}
