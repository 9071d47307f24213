/*
 * Draws a text array whose strings are shown in turn and whose numbers shift the position between
 * them, and reports each string with its box for text extraction. Font, transform and paints are
 * captured from the page state at construction. render and collectText advance the shared current
 * x by the same amounts, so later text nodes continue where this one ends.
 */
package com.solvalio.content;

import com.solvalio.document2.GraphicsState2;
import com.solvalio.render.document.PageGraphicsState;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFText;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.parser.NumberUtil;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Stack;
import java.util.Vector;

public class TextArrayNode extends ContentNode implements PaintTarget, TextCollector {
	private Vector runs; // strings and numeric position adjustments
	private GraphicsState2 textState;
	private Paint fillPaint;
	private Paint strokePaint;
	private Stroke stroke;
	
	public TextArrayNode(PdfArray elements, PageGraphicsState gstate) throws PDFException {
		runs = new Vector();
		this.textState = gstate.getRenderParams();
		fillPaint = gstate.getFillPaint();
		// Without stroking, strokePaint and stroke stay null. The line width is scaled by
		// sqrt(|det CTM|)/sqrt(|det text matrix|): a CTM with det 4 and a text matrix with det 1
		// turn a width of 1 into 2. A zero determinant keeps the stroke unchanged.
		if (textState.hasStroke()){
			strokePaint = gstate.getStrokePaint();
			double ctmDet = Math.abs(gstate.getTransform().getDeterminant());
			double textDet = Math.abs(textState.getTransform().getDeterminant());
			if (ctmDet != 0 && textDet != 0)
				stroke = new BasicStroke((float)(gstate.getStroke().getLineWidth() * Math.sqrt(ctmDet) / Math.sqrt(textDet)), gstate.getStroke().getEndCap(),
					gstate.getStroke().getLineJoin(), gstate.getStroke().getMiterLimit(), gstate.getStroke().getDashArray(), gstate.getStroke().getDashPhase());
			else
				stroke = gstate.getStroke();
		}
		for(int i = 0; i < elements.size(); i++){
			PdfObject obj = elements.get(i);
			runs.addElement(obj);
		}
	}
	
	public void render(GraphicsState state, Stack stateStack, Graphics2D gfx) {
		// The text transform and current point go onto a saved transform that is restored at the
		// end, while the advances stay in the state.
		AffineTransform oldAt = gfx.getTransform();
		gfx.transform(textState.getTransform());
		gfx.translate(state.getX(), state.getY());
		
		for(int i = 0; i < runs.size(); i++){
			PdfObject obj = (PdfObject)runs.get(i);
			if (obj instanceof PdfString){
				char[] chars = ((PdfString)obj).getChars();
				double advance = textState.getFont().drawText(chars, gfx, textState, fillPaint, strokePaint, stroke);
				state.advanceX(advance);
				gfx.translate(advance, 0.0);
			} else {
				// Numbers are thousandths of text space and are subtracted: 250 with font size 12
				// and horizontal scale 1 moves x by -3.
				double advance = -(NumberUtil.toDouble(obj) / 1000.0) * textState.getFont().getSize() * textState.getHorizontalScale();
				state.advanceX(advance);
				gfx.translate(advance, 0.0);
			}
		}
		
		gfx.setTransform(oldAt);
	}

	public void collectText(GraphicsState state, Stack stateStack, int currentPage, Vector text) {
		for(int i = 0; i < runs.size(); i++){
			PdfObject obj = (PdfObject)runs.get(i);
			if (obj instanceof PdfString){
				char[] chars = ((PdfString)obj).getChars();
				// The box runs from the current point by the measured width and height toward +y,
				// and its four corners are mapped by the text transform only, not by any graphics
				// transform.
				Point2D spaceSize = textState.getFont().measureText(chars, textState);
				Point2D[] spaceDevice = new Point2D[]{
						new Point2D.Double(state.getX(), state.getY()),
						new Point2D.Double(state.getX()+spaceSize.getX(), state.getY()),
						new Point2D.Double(state.getX()+spaceSize.getX(), state.getY()+spaceSize.getY()),
						new Point2D.Double(state.getX(), state.getY()+spaceSize.getY())
				};
				textState.getTransform().transform(spaceDevice, 0, spaceDevice, 0, 4);
				state.advanceX(spaceSize.getX());
				
				char[] textChars = ((PdfString)obj).getChars();
				// Without a Unicode mapper, the raw character codes become the string.
				if( textState.getFont().getUnicodeMapper() == null )
				
					text.add(new PDFText(new String(textChars), currentPage , spaceDevice));
				else
				{
					
					String	finalString = textState.getFont().getUnicodeMapper().toUnicode(textChars);
				
					text.add(new PDFText(finalString, currentPage , spaceDevice));
				
				}
			} else {
				double advance = -(NumberUtil.toDouble(obj) / 1000.0) * textState.getFont().getSize() * textState.getHorizontalScale();
				state.advanceX(advance);
			}
		}
	}
	
	public void setPaints(Paint stroke, Paint fill) {
		fillPaint = fill;
	}
}
