package com.solvalio.paint;

import com.solvalio.document2.RenderContext;
import com.solvalio.pdf.objects.PdfDictionary;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

public class ShadingPaint implements Paint {

	public ShadingPaint(PdfDictionary dict, RenderContext rc) {

	}
	
	public int getTransparency() {
		return Paint.OPAQUE;
	}

	public void fillPath(Graphics2D gfx, GeneralPath path, Color bg){
		gfx.fill(path);
	}

	public PaintContext createContext(ColorModel model, Rectangle deviceSpace, Rectangle2D userSpace, AffineTransform transform, RenderingHints hints) {
		return new BlankPaintContext();
	}
}
