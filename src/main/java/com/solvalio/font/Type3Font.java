/*
 * Parses every /CharProcs stream into content nodes once, in the constructor, keyed by glyph name.
 * drawGlyph replays the nodes for the name the encoding gives a code. It draws on a copy of the
 * Graphics2D that is moved to the pen position and scaled by size, horizontal scale and the
 * flipped font matrix. widthScale is set from the matrix, so Font2's advance turns glyph-space
 * widths into text space.
 */
package com.solvalio.font;

import com.solvalio.content.ContentNode;
import com.solvalio.content.GraphicsState;
import com.solvalio.content.LineWidthOperator;
import com.solvalio.content.PaintTarget;
import com.solvalio.document2.ContentStreamInterpreter;
import com.solvalio.document2.GraphicsState2;
import com.solvalio.document2.RenderContext;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.parser.NumberUtil;
import com.solvalio.render.font.support.FontEncoding;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * A font whose glyphs are content streams (/CharProcs), parsed once and drawn under the font
 * matrix. Widths are in glyph space.
 */
public class Type3Font extends Font2 {

	/**
	 * Matches d1 only as a whole token, at the start or between whitespace.
	 */
	private static final Pattern D1 = Pattern.compile("(^|\\s)d1(\\s|$)"); //$NON-NLS-1$

	private FontEncoding encoding;

	/** FontMatrix for a y-down glyph space. */
	private AffineTransform glyphMatrix;

	/** Glyph name to the nodes of its procedure. */
	private Hashtable procs = new Hashtable();

	/** Names of the glyphs that take their colour from the text (d1). */
	private Hashtable uncoloured = new Hashtable();

	public Type3Font(PdfDictionary fontDict, String name, FontEncoding enc, double size, RenderContext ctx) throws PDFException {
		super(size);
		// Without an encoding, the identity encoding is used to name glyphs and map text.
		encoding = enc != null ? enc : FontEncoding.forName("identity"); //$NON-NLS-1$
		unicodeMapper = new UnicodeMapper(encoding);

		// Missing FontMatrix entries keep these defaults of 0.001 scale and no offset.
		double[] m = { 0.001, 0, 0, 0.001, 0, 0 };
		PdfArray matrix = (PdfArray) PdfObject.resolve(fontDict.getIgnoreCase("FontMatrix")); //$NON-NLS-1$
		for (int i = 0; matrix != null && i < 6 && i < matrix.size(); i++)
			m[i] = NumberUtil.toDouble(PdfObject.resolve(matrix.get(i)));
		// glyph procedures are parsed y-down, so the matrix is conjugated by the y flip
		glyphMatrix = new AffineTransform(m[0], -m[1], -m[2], m[3], m[4], -m[5]);
		// With m[0] = 0.01, a width of 50 at size 12 advances 50 × 0.01 × 12 = 6 text space units.
		widthScale = m[0];

		PdfDictionary resources = (PdfDictionary) PdfObject.resolve(fontDict.getIgnoreCase("Resources")); //$NON-NLS-1$
		// An empty dictionary stands in for missing /Resources, so the interpreter always gets
		// one.
		if (resources == null)
			resources = new PdfDictionary();
		PdfDictionary charProcs = (PdfDictionary) PdfObject.resolve(fontDict.getIgnoreCase("CharProcs")); //$NON-NLS-1$
		for (Enumeration keys = charProcs.keys(); keys.hasMoreElements();) {
			String glyph = (String) keys.nextElement();
			PdfStream proc = (PdfStream) PdfObject.resolve(charProcs.get(glyph));
			Vector streams = new Vector();
			streams.add(proc);
			// Each glyph gets a fresh interpreter, and only its parsed node list is kept.
			ContentStreamInterpreter interpreter = new ContentStreamInterpreter(0f, resources, ctx);
			interpreter.parse(streams);
			procs.put(glyph, interpreter.getOperations());
			byte[] data = proc.getDecodedData();
			// The PDF rules put d0 or d1 first in a glyph procedure, so checking only the first
			// 200 bytes is enough to find it.
			if (D1.matcher(new String(data, 0, Math.min(200, data.length))).find())
				uncoloured.put(glyph, glyph);
		}
	}

	private Vector glyphNodes(int code) {
		String name = encoding.getGlyphName(code);
		return name == null ? null : (Vector) procs.get(name);
	}

	protected void drawGlyph(int code, double x, Graphics2D g, GraphicsState2 ts, Paint fill, Paint strokePaint, Stroke stroke) {
		Vector nodes = glyphNodes(code);
		// Nothing is drawn for an unmapped code, or when the render mode neither fills nor
		// strokes.
		if (nodes == null || !ts.hasFill() && !ts.hasStroke())
			return;
		// Working on a copy keeps the transform and paint changes off the caller's Graphics2D; the
		// copy is disposed once the glyph is drawn.
		Graphics2D glyphGfx = (Graphics2D) g.create();
		glyphGfx.translate(x, -ts.getTextRise());
		// Order matters: translate, then size and horizontal scale, then the font matrix, so glyph
		// space ends up in text space.
		glyphGfx.scale(size * ts.getHorizontalScale(), size);
		glyphGfx.transform(glyphMatrix);
		if (fill != null)
			glyphGfx.setPaint(fill);
		// For d1 glyphs, every PaintTarget node is given the text fill as both of its paints.
		boolean setPaints = uncoloured.get(encoding.getGlyphName(code)) != null;
		// The state built from the copy's clip is the base of the stack the nodes render against.
		GraphicsState state = new GraphicsState(glyphGfx.getClip());
		Stack stack = new Stack();
		stack.push(state);
		for (int i = 0; i < nodes.size(); i++) {
			ContentNode node = (ContentNode) nodes.get(i);
			if (setPaints && node instanceof PaintTarget)
				((PaintTarget) node).setPaints(fill, fill);
			node.render(state, stack, glyphGfx);
		}
		glyphGfx.dispose();
	}

	/**
	 * drawGlyph is overridden, so no outline is needed or cached.
	 */
	protected Shape createGlyph(int code) {
		return null;
	}

	protected double glyphWidth(int code) {
		Vector nodes = glyphNodes(code);
		// The width comes from the first LineWidthOperator node; with no such node or no
		// procedure, it is 0.
		for (int i = 0; nodes != null && i < nodes.size(); i++) {
			if (nodes.get(i) instanceof LineWidthOperator)
				return ((LineWidthOperator) nodes.get(i)).getWidth();
		}
		return 0;
	}
}
