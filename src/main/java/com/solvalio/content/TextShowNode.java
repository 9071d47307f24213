/*
 * Draws a single string at the current text point, using the paints and font captured from the
 * page state, and reports it with its box for text extraction. Both paths advance the current x by
 * the string's width, so following nodes continue after it.
 */
package com.solvalio.content;

import com.solvalio.document2.GraphicsState2;
import com.solvalio.render.document.PageGraphicsState;
import com.solvalio.pdf.PDFText;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Stack;
import java.util.Vector;

public class TextShowNode extends ContentNode implements PaintTarget, TextCollector {
	private char[] text;
	private GraphicsState2 textState;
	private Paint fillPaint, strokePaint;
	private Stroke stroke;
	
	public TextShowNode(char[] text, PageGraphicsState gstate) {
		this.text = text;
		textState = gstate.getRenderParams();
		fillPaint = gstate.getFillPaint();
		
		// The stroke width is scaled by sqrt(|det CTM|)/sqrt(|det text matrix|), so a CTM with det
		// 9 and a text matrix with det 1 triple it. A zero determinant keeps the stroke, and
		// without stroking both stroke fields stay null.
		if (textState.hasStroke()){
			strokePaint = gstate.getStrokePaint();
			double ctmDet = Math.abs(gstate.getTransform().getDeterminant());
			double textDet = Math.abs(textState.getTransform().getDeterminant());
			if (ctmDet != 0 && textDet != 0)
				stroke = new BasicStroke((float)(gstate.getStroke().getLineWidth() * Math.sqrt(ctmDet) / Math.sqrt(textDet)),
					gstate.getStroke().getEndCap(), gstate.getStroke().getLineJoin(), gstate.getStroke().getMiterLimit(),
					gstate.getStroke().getDashArray(), gstate.getStroke().getDashPhase());
			else
				stroke = gstate.getStroke();
		}
	}
	
	public void render(GraphicsState state, Stack stateStack, Graphics2D gfx) {
		AffineTransform oldAt = gfx.getTransform();
		gfx.transform(textState.getTransform());
		gfx.translate(state.getX(), state.getY());
		// drawText returns the advance, which moves the state's x; the transform is restored but
		// the advance stays.
		state.advanceX(textState.getFont().drawText(text, gfx, textState, fillPaint, strokePaint, stroke));
		gfx.setTransform(oldAt);
	}

	public void collectText(GraphicsState state, Stack stateStack, int currentPage, Vector text) {
		Point2D spaceSize = textState.getFont().measureText(this.text, textState);
		// The box spans from the current point right by the width and down by the height, and the
		// text transform then maps its corners.
		Point2D[] spaceDevice = new Point2D[]{
				new Point2D.Double(state.getX(), state.getY()),
				new Point2D.Double(state.getX()+spaceSize.getX(), state.getY()),
				new Point2D.Double(state.getX()+spaceSize.getX(), state.getY()-spaceSize.getY()),
				new Point2D.Double(state.getX(), state.getY()-spaceSize.getY())
		};
		
		textState.getTransform().transform(spaceDevice, 0, spaceDevice, 0, 4);
		state.advanceX(spaceSize.getX());
		
		// A Unicode mapper, when present, converts the codes; otherwise they are used directly as
		// characters.
		if( textState.getFont().getUnicodeMapper() == null )
		
			text.add(new PDFText(new String(this.text), currentPage , spaceDevice));
		else
		{
			
			String	finalString = textState.getFont().getUnicodeMapper().toUnicode(this.text);
			
			text.add(new PDFText(finalString, currentPage , spaceDevice));
			
		}
	}
	
	public void setPaints(Paint strokePaint, Paint fillPaint) {
		this.fillPaint = fillPaint;
	}
}
