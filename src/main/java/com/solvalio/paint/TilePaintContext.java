/*
 * Fills a requested device rectangle with repeated copies of a tiling pattern's tile. getRaster
 * converts the rectangle's corner to user space and finds the first tile at or before it. It then
 * draws the tile's content nodes into a transparent ARGB image at every step across and down. When
 * a colour was given, every paint-receiving tile node is set to it before drawing.
 */
package com.solvalio.paint;

import com.solvalio.content.ContentNode;
import com.solvalio.content.GraphicsState;
import com.solvalio.content.PaintTarget;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.PaintContext;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.util.Stack;

public class TilePaintContext implements PaintContext {
	private TilingPattern pattern;
	private Color color;
	private AffineTransform transform;
	private Rectangle2D userSpace, deviceSpace;

	public TilePaintContext(TilingPattern pattern, Color color, AffineTransform transform, Rectangle2D userSpace, Rectangle2D deviceSpace) {
		this.pattern = pattern;
		this.transform = transform;
		this.userSpace = userSpace;
		this.deviceSpace = deviceSpace;
		this.color = color;
	}

	public void dispose() {
	}

	public ColorModel getColorModel() {
		return ColorModel.getRGBdefault();
	}

	public Raster getRaster(int x, int y, int w, int h) {
		// Steps in drawing units: the pattern steps times the pattern matrix scale, taken as
		// positive.
		double stepX = Math.abs(pattern.xStep * pattern.matrix.getScaleX());
		double stepY = Math.abs(pattern.yStep * pattern.matrix.getScaleY());

		// offset of the first tile that covers the requested area; tiles repeat every step, and a
		// tile is drawn from its top, which lies the box height above the pattern origin
		float userSpaceX = (float)(userSpace.getMinX() + (x - deviceSpace.getMinX()) / transform.getScaleX());
		// With bounds x 0, step 10 and user x 23, tile 2 starts at 20, so tileX is -3, just left
		// of the area.
		float tileNumberX = (float)Math.floor((userSpaceX - pattern.bounds.x) / stepX);
		double tileX = (pattern.bounds.x + (stepX * tileNumberX)) - userSpaceX;
		
		float userSpaceY = (float)(userSpace.getMinY() + (y - deviceSpace.getMinY()) / transform.getScaleY());
		double tileTop = pattern.bounds.y - pattern.bounds.height;
		float tileNumberY = (float)Math.floor((userSpaceY - tileTop) / stepY);
		double tileY = (tileTop + (stepY * tileNumberY)) - userSpaceY;
		
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D gfx = image.createGraphics();
		gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		gfx.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		
		// Drawing units are scaled to device units, and the tile translations below are divided by
		// the pattern scale to undo the second scaling.
		gfx.scale(transform.getScaleX(), transform.getScaleY());
		gfx.scale(pattern.matrix.getScaleX(), pattern.matrix.getScaleY());
		
		if (color != null){
			// This changes the pattern's shared nodes, so they keep the colour for later rasters
			// too.
			for(int i = 0; i < pattern.tileObjects.size(); i++){
				ContentNode node = (ContentNode)pattern.tileObjects.elementAt(i);
				if (node instanceof PaintTarget)
					((PaintTarget)node).setPaints(color, color);
			}
		}
		
		GraphicsState state = new GraphicsState();
		Stack stateStack = new Stack();
		stateStack.push(state);
		// A zero, negative or NaN step would never advance the loops, so the area is returned
		// blank.
		if (!(stepX > 0) || !(stepY > 0)) {
			gfx.dispose();
			return image.getRaster();
		}
		for(double cx = tileX; cx < w / transform.getScaleX(); cx += stepX) {
			// Each tile draws on its own child graphics, so its translation does not accumulate;
			// all tiles share one state object.
			for(double cy = tileY; cy < h / transform.getScaleY(); cy += stepY) {
				Graphics2D tileGfx = (Graphics2D)gfx.create();
				
				tileGfx.translate(cx / pattern.matrix.getScaleX(), cy / pattern.matrix.getScaleY());
				for(int i = 0; i < pattern.tileObjects.size(); i++) {
					ContentNode object = (ContentNode)pattern.tileObjects.elementAt(i);
					object.render(state, stateStack, tileGfx);
				}
				tileGfx.dispose();
			}
		}
		gfx.dispose();
		
		return image.getRaster();
	}
}
