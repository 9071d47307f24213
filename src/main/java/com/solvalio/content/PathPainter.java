/*
 * Paints one finished path. The constructor captures the current stroke and fill paints and builds
 * a stroke scaled into page space. It also turns the path-painting operator into a closing step, a
 * winding rule and a paint mode. render then replays those choices onto the Graphics2D.
 */
package com.solvalio.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfOperator;
import com.solvalio.render.graphics.DrawingState;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.Stack;

public class PathPainter extends ContentNode implements PaintTarget {
	protected GeneralPath path;
	protected Paint strokePaint;
	private Paint fillPaint;
	private Stroke stroke;
	protected int paintMode;

	public final static int MODE_STROKE = 0;
	public final static int MODE_FILL = 1;
	public final static int MODE_FILL_STROKE = 2;
	public final static int MODE_NONE = 3;

	public PathPainter(GeneralPath path, PdfOperator op, DrawingState gs) throws PDFException {
		this.path = path;

		strokePaint = gs.getStrokePaint();
		fillPaint = gs.getFillPaint();
		// The width is in user space; the path is already in page space, so scale it by the CTM.
		BasicStroke st = gs.getStroke();
		// The square root of the absolute determinant is the CTM's average scale factor. A CTM
		// that scales both axes by 2 has determinant 4, so a width of 1 becomes 2. The absolute
		// value keeps a mirroring transform from giving a negative square-root argument.
		stroke = new BasicStroke((float)(st.getLineWidth() * Math.sqrt(Math.abs(gs.getTransform().getDeterminant()))),
				st.getEndCap(), st.getLineJoin(), st.getMiterLimit(), st.getDashArray(), st.getDashPhase());

		// Only these operators close the subpath; S, B and B* leave it open.
		if (op.matches("s") || op.matches("F") || op.matches("f") || op.matches("f*") || op.matches("b") || op.matches("b*")) {
			this.path.closePath();
		}

		// S, s and n set no winding rule, so the path keeps the one it already had.
		if (op.matches("f*") || op.matches("b*") || op.matches("B*")) {
			this.path.setWindingRule(GeneralPath.WIND_EVEN_ODD);
		} else if (op.matches("F") || op.matches("f") || op.matches("B") || op.matches("b")) {
			this.path.setWindingRule(GeneralPath.WIND_NON_ZERO);
		}

		if (op.matches("S") || op.matches("s")) {
			paintMode = MODE_STROKE;
		} else if (op.matches("f") || op.matches("F") || op.matches("f*")) {
			paintMode = MODE_FILL;
		} else if (op.matches("B*") || op.matches("b*") || op.matches("B") || op.matches("b")) {
			paintMode = MODE_FILL_STROKE;
		} else if (op.matches("n")) {
			paintMode = MODE_NONE;
		} else {
			throw new PDFException("Unrecognized path command: " + op.getOperator());
		}
	}

	@Override
	public void render(GraphicsState gs, Stack stateStack, Graphics2D g2d) {
		// The stroke is set in every mode, including MODE_NONE, where nothing is drawn.
		g2d.setStroke(stroke);

		if (paintMode == MODE_STROKE) {
			g2d.setPaint(strokePaint);
			g2d.draw(path);
		} else if (paintMode == MODE_FILL) {
			g2d.setPaint(fillPaint);
			g2d.fill(path);
		} else if (paintMode == MODE_FILL_STROKE) {
			// The fill comes first so that the outline is drawn on top of the filled interior.
			g2d.setPaint(fillPaint);
			g2d.fill(path);
			g2d.setPaint(strokePaint);
			g2d.draw(path);
		}
	}

	@Override
	public void setPaints(Paint strokePaint, Paint fillPaint) {
		this.fillPaint = fillPaint;
		this.strokePaint = strokePaint;
	}
}
