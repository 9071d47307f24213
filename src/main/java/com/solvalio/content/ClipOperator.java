/*
 * Narrows the drawing area to a path. The constructor fixes the path's winding rule, and render
 * intersects the Graphics2D clip with that path, so the clip can only shrink.
 */
package com.solvalio.content;

import com.solvalio.pdf.parser.NumberUtil;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.Stack;

public class ClipOperator extends ContentNode {
	private String rule;
	private GeneralPath path;
	
	public ClipOperator(GeneralPath path, String rule) {
		this.path = path;
		this.rule = rule;
		
		// Any rule other than "W" gives even-odd. The caller's path object is itself changed,
		// because it is stored without a copy.
		if (NumberUtil.isEqual(rule, "W")) {
			this.path.setWindingRule(GeneralPath.WIND_NON_ZERO);
		} else {
			this.path.setWindingRule(GeneralPath.WIND_EVEN_ODD);
		}
	}
	
	@Override
	public void render(GraphicsState gs, Stack stateStack, Graphics2D g2d) {
		g2d.clip(path);
	}
}
