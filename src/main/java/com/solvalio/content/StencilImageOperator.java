/*
 * Draws an image placed by the current transform. A stencil image is first turned into a block of
 * the fill paint that takes its alpha from the stencil. The transform and the paint are fixed at
 * construction.
 */
package com.solvalio.content;

import com.solvalio.render.graphics.DrawingState;
import com.solvalio.render.image.PdfImage;
import com.solvalio.render.image.StencilImage;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Stack;

public class StencilImageOperator extends ContentNode {
	private PdfImage source;
	private AffineTransform transform;
	private Paint paint;

	public StencilImageOperator(PdfImage source, float height, DrawingState gs) {
		this.source = source;
		paint = gs.getFillPaint();
		// The transform flips to y-down using the page height, applies the CTM, then maps image
		// pixels into the unit square with row 0 at the top. For a 100x50 image, pixel (50, 0)
		// becomes (0.5, 1) before the CTM is applied.
		transform = new AffineTransform(1, 0, 0, -1, 0, height);
		transform.concatenate(gs.getTransform());
		transform.scale(1.0/source.getImage().getWidth(null), -1.0/source.getImage().getHeight(null));
		transform.translate(0, -source.getImage().getHeight(null));
	}

	@Override
	public void render(GraphicsState gs, Stack stateStack, Graphics2D g2d) {
		BufferedImage image = source.getImage();
		if (source instanceof StencilImage) {
			BufferedImage stencil = source.getImage();
			image = new BufferedImage(stencil.getWidth(), stencil.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D imageGraphics = (Graphics2D)image.getGraphics();
			imageGraphics.setPaint(paint);
			imageGraphics.fillRect(0, 0, image.getWidth(), image.getHeight());
			
			WritableRaster oldAlpha = stencil.getAlphaRaster();
			WritableRaster imageAlpha = image.getAlphaRaster();
			
			// Copying the alpha band makes every pixel keep the paint color while gaining the
			// stencil's coverage.
			imageAlpha.setPixels(0, 0, image.getWidth(), image.getHeight(), oldAlpha.getPixels(0, 0, image.getWidth(), image.getHeight(), (float [])null));
		}
		g2d.drawRenderedImage(image, transform);
	}
	
	/**
	 * Get the image encapsulated by this operator.
	 * @return the image.
	 */
	public Image getImage() {
		return source.getImage();
	}
}
