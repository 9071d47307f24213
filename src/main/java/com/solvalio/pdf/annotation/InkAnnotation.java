/*
 * Named annotation of subtype Ink built from freehand paths; its bounds are computed once from the
 * path points and then stay fixed.
 */
package com.solvalio.pdf.annotation;

import java.awt.BasicStroke;
import java.awt.geom.Rectangle2D;

public class InkAnnotation extends NamedAnnotation {
	private float[][] paths;
	private BasicStroke stroke;

	public InkAnnotation(String name, float[][] paths) {
		super(name);
		this.paths = paths;
		this.stroke = new BasicStroke(1.0f);

		// paths must hold at least one path with at least one point, else this indexing throws;
		// each path lists x,y pairs, so its length must be even.
		float x0 = paths[0][0];
		float y0 = paths[0][1];
		float x1 = x0;
		float y1 = y0;

		for (int path = 0; path < paths.length; path++) {
			for (int vtx = 0; vtx < paths[path].length; vtx += 2) {
				x0 = Math.min(x0, paths[path][vtx]);
				x1 = Math.max(x1, paths[path][vtx]);

				y0 = Math.min(y0, paths[path][vtx + 1]);
				y1 = Math.max(y1, paths[path][vtx + 1]);
			}
		}

		// One unit is added to width and height so a single point still gets a non-empty box; e.g.
		// points (2,3) and (5,9) give x 2, y 3, width 4, height 7. super.setBounds is used because
		// this class's setBounds ignores its argument.
		super.setBounds(new Rectangle2D.Float(x0, y0, x1 - x0 + 1.0f, y1 - y0 + 1.0f));
	}

	/**
	 * Does nothing, so the bounds stay those derived from the paths.
	 */
	public void setBounds(Rectangle2D rect) {
	}

	public String getSubtype() {
		return "Ink";
	}

	public float[][] getPaths() {
		return paths;
	}

	public BasicStroke getStroke() {
		return stroke;
	}

	public void setStroke(BasicStroke stroke) {
		this.stroke = stroke;
	}
}
