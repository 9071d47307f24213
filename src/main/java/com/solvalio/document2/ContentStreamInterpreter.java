/*
 * Turns a page's content-stream operators into an ordered list of content nodes for later
 * rendering. The parser calls handle once per operator, and createOperation sends the operator to
 * a handler chosen by which operator set holds its name. Path-building and color operators only
 * change the current GraphicsState. Painting, text, image, form and state-stack operators return
 * nodes, which are appended to operations in stream order. Each handler pops its own operands from
 * the parser's stack in reverse order. Paths are mapped into a top-down page space by flipping y
 * against pageHeight, so pageHeight must match the page the content belongs to.
 */
package com.solvalio.document2;

import com.solvalio.b.colors.CmykConverter;
import com.solvalio.b.colors.ColorConverter;
import com.solvalio.b.colors.ColorSpaces;
import com.solvalio.b.colors.DelegatingConverter;
import com.solvalio.b.colors.GrayConverter;
import com.solvalio.b.colors.RgbConverter;
import com.solvalio.content.ClipOperator;
import com.solvalio.content.CompositeNode;
import com.solvalio.content.ContentNode;
import com.solvalio.content.FormNode;
import com.solvalio.content.ForwardingOperator;
import com.solvalio.content.LineWidthOperator;
import com.solvalio.content.MoveTextNode;
import com.solvalio.content.NextLineNode;
import com.solvalio.content.NoOpOperator;
import com.solvalio.content.PathPainter;
import com.solvalio.content.ResetStateNode;
import com.solvalio.content.RestoreStateNode;
import com.solvalio.content.SaveStateOperator;
import com.solvalio.content.SetColorOperator;
import com.solvalio.content.StencilImageOperator;
import com.solvalio.content.TextArrayNode;
import com.solvalio.content.TextShowNode;
import com.solvalio.font.Font2;
import com.solvalio.paint.ShadingPaint;
import com.solvalio.paint.TilingPattern;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfOperator;
import com.solvalio.pdf.objects.PdfReal;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.parser.BaseFactory;
import com.solvalio.pdf.parser.ChunkedInputStream;
import com.solvalio.pdf.parser.NumberUtil;
import com.solvalio.pdf.parser.StackHandler;
import com.solvalio.render.image.PdfImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Stack;
import java.util.Vector;

/**
 * Acts as the parser's StackHandler. The parser pushes operands onto a stack and calls handle when
 * it reaches an operator, and this class consumes those operands.
 */
public class ContentStreamInterpreter implements StackHandler {
	/** Extended Graphic State key **/
	private static final String EXT_G_STATE_KEY = "ExtGState";
	
	/** Color Space Key **/
	private static final String COLOR_SPACE_KEY = "ColorSpace";

	/** Pattern Key **/
	private static final String PATTERN_KEY = "pattern";

	/** Page height **/
	private float pageHeight; 

	/** Content dictionary with all the resources **/
	private PdfDictionary resources; 

	/** Render context with all the caches **/
	private RenderContext context;

	/** Operations created during the parse **/
	private Vector operations;

	/** Current state on the stack **/
	private GraphicsStateStack graphicsState;

	/* Operator sets to see what kind of operation */
	private static final HashSet colorOperators = new HashSet();
	/**
	 * These sets share no operator names, so membership alone picks the single handler that
	 * createOperation runs for an operator.
	 */
	private static final HashSet pathPaintOperators;
	private static final HashSet pathConstructionOperators;
	private static final HashSet graphicsStateOperators;
	private static final HashSet type3Operators;
	private static final HashSet textOperators;
	private static final HashSet xObjectOperators;
	private static final HashSet markedContentOperators;
	private static final HashSet inlineImageOperators;

	static {
		// Color-setting operators change the fill or stroke paint and color space only; the
		// PathPainter or text node that is created later takes them from the state.
		colorOperators.add("cs");
		colorOperators.add("CS");
		colorOperators.add("sc");
		colorOperators.add("scn");
		colorOperators.add("SC");
		colorOperators.add("SCN");
		colorOperators.add("g");
		colorOperators.add("G");
		colorOperators.add("rg");
		colorOperators.add("RG");
		colorOperators.add("k");
		colorOperators.add("K");

		// Painting operators end the current path; "n" is listed so that a clip set by W or W* is
		// applied without any painting.
		pathPaintOperators = new HashSet();
		pathPaintOperators.add("S");
		pathPaintOperators.add("s");
		pathPaintOperators.add("F");
		pathPaintOperators.add("f");
		pathPaintOperators.add("f*");
		pathPaintOperators.add("B*");
		pathPaintOperators.add("b*");
		pathPaintOperators.add("B");
		pathPaintOperators.add("b");
		pathPaintOperators.add("n");

		pathConstructionOperators = new HashSet();
		pathConstructionOperators.add("m");
		pathConstructionOperators.add("l");
		pathConstructionOperators.add("c");
		pathConstructionOperators.add("v");
		pathConstructionOperators.add("y");
		pathConstructionOperators.add("re");
		pathConstructionOperators.add("h");
		pathConstructionOperators.add("W");
		pathConstructionOperators.add("W*");

		graphicsStateOperators = new HashSet();
		graphicsStateOperators.add("Q");
		graphicsStateOperators.add("q");
		graphicsStateOperators.add("cm");
		graphicsStateOperators.add("w");
		graphicsStateOperators.add("J");
		graphicsStateOperators.add("j");
		graphicsStateOperators.add("M");
		graphicsStateOperators.add("d");
		graphicsStateOperators.add("ri");
		graphicsStateOperators.add("i");
		graphicsStateOperators.add("gs");

		type3Operators = new HashSet();
		type3Operators.add("d0");
		type3Operators.add("d1");
		type3Operators.add("BX");
		type3Operators.add("EX");
		type3Operators.add("sh");

		textOperators = new HashSet();
		textOperators.add("BT");
		textOperators.add("ET");
		textOperators.add("Td");
		textOperators.add("TD");
		textOperators.add("Tm");
		textOperators.add("T*");
		textOperators.add("Tc");
		textOperators.add("Tw");
		textOperators.add("Tz");
		textOperators.add("TL");
		textOperators.add("Tf");
		textOperators.add("Tr");
		textOperators.add("Ts");
		textOperators.add("Tj");	
		textOperators.add("'");	
		textOperators.add("\"");	
		textOperators.add("TJ");	

		xObjectOperators = new HashSet();
		xObjectOperators.add("Do");

		markedContentOperators = new HashSet();
		markedContentOperators.add("BMC");
		markedContentOperators.add("BDC");
		markedContentOperators.add("EMC");
		markedContentOperators.add("DP");
		markedContentOperators.add("MP");

		inlineImageOperators = new HashSet();
		inlineImageOperators.add("EI");
	}
	
	/**
	 * The graphics state stack is not created here, so parse must run before the parser can call
	 * handle.
	 */
	public ContentStreamInterpreter(float pageHeight, PdfDictionary resources, RenderContext context) {
		this.pageHeight = pageHeight;
		this.resources = resources;
		this.context = context;

		operations = new Vector();
	}
	
	/**
	 * Returns the live vector that this object keeps appending to; it is not a copy.
	 */
	public Vector getOperations() {
		return operations;
	}
	
	/**
	 * Starts every parse from a fresh graphics state but keeps the nodes already in operations, so
	 * a second call appends its nodes after those of the first.
	 */
	public void parse(Vector contentVectors) throws PDFException {
		BaseFactory parser = new BaseFactory();

		graphicsState = new GraphicsStateStack();
		
		// The chunked stream joins the content parts into one input, so an operator and its
		// operands can cross the boundary between two content streams.
		parser.parse(this, new ChunkedInputStream(contentVectors));
	}
	
	/**
	 * Operators that only change state produce a null node, so operations receives only nodes that
	 * a renderer has to act on.
	 */
	@Override
	public void handle(PdfOperator oper, Stack operStack) throws PDFException {
		ContentNode node = createOperation(oper, operStack);
		if (node != null)
			operations.add(node);
	}

	/**
	 * For each operator, dispatches by set membership and returns the node, or null when the
	 * operator only changed state. A name in none of the sets throws, except a trailing "%%EOF"
	 * marker, which is skipped.
	 */
	private ContentNode createOperation(PdfOperator oper, Stack operStack) throws PDFException {
		String operName = oper.getOperator();
		ContentNode operation = null;
		
		if (graphicsStateOperators.contains(operName)) 
			operation = graphicsStateOperation(oper, operStack);
		else if (pathConstructionOperators.contains(operName)) // m, l, c, re, h
			pathOperation(oper, operStack);
		else if (pathPaintOperators.contains(operName)) // S, s, F
			operation = pathPaintOperation(oper, operStack, graphicsState.getState().getTransform());
		else if (colorOperators.contains(operName)) // rg, RG, g, G
			colorOperation(oper, operStack);
		else if (textOperators.contains(operName))
			operation = textOperation(oper, operStack);
		else if (xObjectOperators.contains(operName))
			operation = xObjectOperation(oper, operStack);
		else if (type3Operators.contains(operName)) 
			operation = type3Operation(oper, operStack);
		else if (markedContentOperators.contains(operName)) 
			operation = markedContentOperation(oper, operStack);
		else if (inlineImageOperators.contains(operName)) 
			operation = inlineImageOperation(oper, operStack);
		else if (!oper.matches("%%EOF"))
			throw new PDFException("Unrecognized command: " + oper.getOperator());
		
		return operation;
	}
	
	/**
	 * Marked-content operators are consumed without effect; they only pop their operands so the
	 * stack stays balanced: one for BMC and MP, two for BDC and DP, none for EMC.
	 */
	private ContentNode markedContentOperation(PdfOperator oper, Stack operStack) throws PDFException {
		if (oper.matches("BMC")) {
			operStack.pop();
		} else if (oper.matches("BDC")) {
			operStack.pop(); // ignore
			operStack.pop(); // ignore
		} else if (oper.matches("EMC")) {
			// no operands
		} else if (oper.matches("DP")) {
			operStack.pop(); // ignore
			operStack.pop(); // ignore
		} else if (oper.matches("MP")) {
			operStack.pop(); // ignore
		} else
			throw new PDFException("Unrecognized marked content command: " + oper.getOperator());
			
		return null;
	}

	/**
	 * Handles the Type 3 glyph-width operators, the compatibility markers BX and EX, and the sh
	 * shading operator. It returns a node only for d0, d1 and sh.
	 */
	private ContentNode type3Operation(PdfOperator oper, Stack operStack) throws PDFException {
		// The operands are "wx wy d0": the first pop discards wy, and the second pop gives wx,
		// which is passed to the LineWidthOperator.
		if (oper.matches("d0")) { // horizontal glyph width
			operStack.pop();
			double horiz = NumberUtil.toDouble(operStack.pop());
			return new LineWidthOperator(horiz);
		} else if (oper.matches("d1")) { // horizontal and vertical glyph width
			// The operands are "wx wy llx lly urx ury d1": five pops drop ury down to wy, which
			// leaves wx on top.
			operStack.pop();
			operStack.pop();
			operStack.pop();
			operStack.pop();
			operStack.pop();
			double horiz = NumberUtil.toDouble(operStack.pop());
			return new LineWidthOperator(horiz);
		} else if (oper.matches("BX")) {
			// ignored
		} else if (oper.matches("EX")) {
			// ignored
		} else if (oper.matches("sh")) {
			// sh fills the current clip with the shading, whose space is the current user space:
			// it is painted as a shading pattern whose matrix is the CTM.
			PdfName name = (PdfName)operStack.pop();
			// The shading is looked up by name in the Shading resource dictionary and wrapped in a
			// new pattern dictionary, so ShadingPaint can treat sh like a shading pattern.
			PdfDictionary shadings = (PdfDictionary)PdfObject.resolve(resources.getIgnoreCase("Shading"));
			PdfDictionary pattern = new PdfDictionary();
			pattern.put("Shading", shadings.getIgnoreCase(name.getName()));
			double[] m = new double[6];
			// The six matrix entries come out in AffineTransform order (m00, m10, m01, m11, m02,
			// m12), which matches the PDF a b c d e f order of a pattern Matrix.
			graphicsState.getState().getTransform().getMatrix(m);
			PdfArray matrix = new PdfArray();
			for (int i = 0; i < m.length; i++)
				matrix.add(new PdfReal(m[i]));
			pattern.put("Matrix", matrix);
			// Works on a clone so that setting the shading as fill paint does not replace the fill
			// paint of the live state used by later operators.
			GraphicsState gs = (GraphicsState)graphicsState.getState().clone();
			gs.setFillPaint(new ShadingPaint(pattern, context, pageHeight));
			// A 200000-unit square centred on the origin stands for "everything". Filling it with
			// "f" paints the shading wherever the current clip allows.
			GeneralPath all = new GeneralPath(new Rectangle2D.Double(-1e5, -1e5, 2e5, 2e5));
			return new PathPainter(all, new PdfOperator("f"), gs);
		} else { 
			throw new PDFException("Unrecognized type 3 command: " + oper.toString());
		}
		
		return null;
	}
	
	/**
	 * Maps a user-space path into page space. The iterator applies the transform first, and then
	 * each y is flipped: with pageHeight 792, the point (100, 0) becomes (100, 792).
	 */
	private GeneralPath transformPath(GeneralPath path, AffineTransform transform) {	
		// The copy keeps the winding rule of the source path, so nonzero and even-odd fills behave
		// the same after the mapping.
		GeneralPath mpath = new GeneralPath(path.getWindingRule());
		float[] coords = new float[6];
		for (PathIterator it = path.getPathIterator(transform); !it.isDone(); it.next()) {
			int type = it.currentSegment(coords);
			if (type == PathIterator.SEG_MOVETO) { // 0 x y
				mpath.moveTo(coords[0], pageHeight - coords[1]);
			} else if (type == PathIterator.SEG_LINETO) { // 1 x y
				mpath.lineTo(coords[0], pageHeight - coords[1]);
			} else if (type == PathIterator.SEG_CUBICTO) { // 3 x1 y1 x2 y2 x3
				// y3
				mpath.curveTo(coords[0], pageHeight - coords[1], coords[2], pageHeight - coords[3], coords[4], pageHeight - coords[5]);
			} else if (type == PathIterator.SEG_QUADTO) { // 2 x1 y1 x2 y2
				mpath.quadTo(coords[0], pageHeight - coords[1], coords[2], pageHeight - coords[2]);
			} else if (type == PathIterator.SEG_CLOSE) { // h
				mpath.closePath();
			}
		}
		
		return mpath;
	}

	/**
	 * Tf operands are "name size Tf": the size is popped first. A missing Font resource dictionary
	 * throws before any operand is popped.
	 */
	private void setFont(PdfOperator oper, Stack operStack) throws PDFException {
	PdfDictionary fonts = (PdfDictionary)PdfObject.resolve(resources.getIgnoreCase("Font"));
	if (fonts == null)
		throw new PDFException("Unable to find page dictionary.");
	
	double size = NumberUtil.toDouble(operStack.pop());
	PdfName name = (PdfName)operStack.pop();
	PdfObject font = fonts.getIgnoreCase(name.getName());
	// The font factory receives the size, so the Font2 stored in the state is already bound to
	// this size.
	Font2 loadedFont = context.getFontFactory().getFont(font, size, context);
	graphicsState.getState().setFont(loadedFont);
	}

	/**
	 * Handles the operators that change the graphics state. Only q, Q and gs can return a node;
	 * all the others change the current state in place and return null.
	 */
	private ContentNode graphicsStateOperation(PdfOperator oper, Stack operStack) throws PDFException {
		if (oper.matches("q")) { // push state
			// The save is made both here and in the emitted node, so the parse-time state and the
			// renderer's state stay paired. An unbalanced Q affects both.
			graphicsState.save();
			return new SaveStateOperator();
		} else if (oper.matches("Q")) { // pop state
			graphicsState.restore();
			return new RestoreStateNode();
		} else if (oper.matches("cm")) { // concat matrix
			// "a b c d e f cm" pops f first. For example, "1 0 0 1 50 100 cm" gives a translation
			// by (50, 100).
			double f = NumberUtil.toDouble(operStack.pop());
			double e = NumberUtil.toDouble(operStack.pop());
			double d = NumberUtil.toDouble(operStack.pop());
			double c = NumberUtil.toDouble(operStack.pop());
			double b = NumberUtil.toDouble(operStack.pop());
			double a = NumberUtil.toDouble(operStack.pop());
			AffineTransform aff = new AffineTransform(a, b, c, d, e, f);
			// concatenate multiplies the new matrix on the right, so it applies to coordinates
			// before the existing CTM, as a PDF cm requires.
			graphicsState.getState().getTransform().concatenate(aff);
		} else if (oper.matches("w")) { // line width
			setLineWidth(NumberUtil.toFloat(operStack.pop()));
		} else if (oper.matches("J")) { // line cap
			setLineCap(NumberUtil.toInt(operStack.pop()));
		} else if (oper.matches("j")) { // line join
			setLineJoin(NumberUtil.toInt(operStack.pop()));
		} else if (oper.matches("gs")) {
			return extGStateOperation(oper, operStack);
		} else if (oper.matches("M")) { // miter limit
			setMiterLimit(NumberUtil.toFloat(operStack.pop()));
		} else if (oper.matches("d")) { // dash pattern
			// The operands are "array phase d", so the phase is on top of the stack and the dash
			// array lies beneath it.
			setDashPattern(NumberUtil.toFloat(operStack.pop()), (PdfArray)operStack.pop());
		} else if (oper.matches("ri")) {
			// The rendering intent (ri) and flatness (i) operands are popped and discarded, which
			// keeps the operand stack balanced.
			operStack.pop();
		} else if (oper.matches("i")) {
			operStack.pop();
		} else {
			throw new PDFException("Unrecognized command: " + oper.getOperator());
		}
		
		return null;
	}

	/**
	 * Since BasicStroke is immutable, each setter builds a new stroke that copies every field of
	 * the current one except the field being changed.
	 */
	private void setDashPattern(float phase, PdfArray array) {
		// An empty array means a solid line, so the stroke is rebuilt without a dash. BasicStroke
		// throws IllegalArgumentException if the entries are all zero or any is negative.
		if (array.size() > 0) {
			float[] dashArray = new float[array.size()];
			for (int i = 0; i < array.size(); i++) {
				dashArray[i] = NumberUtil.toFloat(array.get(i));
			}
			BasicStroke st = graphicsState.getState().getStroke();
			graphicsState.getState().setStroke(new BasicStroke(st.getLineWidth(), st.getEndCap(), st.getLineJoin(), st.getMiterLimit(), dashArray, phase));
		} else {
			BasicStroke st = graphicsState.getState().getStroke();
			graphicsState.getState().setStroke(new BasicStroke(st.getLineWidth(), st.getEndCap(), st.getLineJoin(), st.getMiterLimit()));
		}
	}

	private void setLineWidth(float lw) {
		BasicStroke st = graphicsState.getState().getStroke();
		// The width is kept in user space; painters scale it by the transform current when they
		// are created.
		graphicsState.getState().setStroke(new BasicStroke(lw, st.getEndCap(), st.getLineJoin(), st.getMiterLimit(), st.getDashArray(), st.getDashPhase()));
	}

	private void setMiterLimit(float miterLimit) {
		BasicStroke st = graphicsState.getState().getStroke();
		graphicsState.getState().setStroke(new BasicStroke(st.getLineWidth(), st.getEndCap(), st.getLineJoin(), miterLimit, st.getDashArray(), st.getDashPhase()));
	}

	/**
	 * Cap codes follow the PDF values: 0 is butt and 1 is round. Any other value, including
	 * out-of-range ones such as 5, falls through to square.
	 */
	private void setLineCap(int lc) {
		BasicStroke st = graphicsState.getState().getStroke();
		if (lc == 0) {
			graphicsState.getState().setStroke(new BasicStroke(st.getLineWidth(), BasicStroke.CAP_BUTT, st.getLineJoin(), st.getMiterLimit(), st.getDashArray(), st.getDashPhase()));
		} else if (lc == 1) {
			graphicsState.getState().setStroke(new BasicStroke(st.getLineWidth(), BasicStroke.CAP_ROUND, st.getLineJoin(), st.getMiterLimit(), st.getDashArray(), st.getDashPhase()));
		} else {
			graphicsState.getState().setStroke(new BasicStroke(st.getLineWidth(), BasicStroke.CAP_SQUARE, st.getLineJoin(), st.getMiterLimit(), st.getDashArray(), st.getDashPhase()));
		}
	}
	
	/**
	 * Join codes follow the PDF values: 0 is miter and 1 is round. Any other value falls through
	 * to bevel.
	 */
	private void setLineJoin(int lj) {
		BasicStroke st = graphicsState.getState().getStroke();
		if (lj == 0) {
			graphicsState.getState().setStroke(new BasicStroke(st.getLineWidth(), st.getEndCap(), BasicStroke.JOIN_MITER, st.getMiterLimit(), st.getDashArray(), st.getDashPhase()));
		} else if (lj == 1) {
			graphicsState.getState().setStroke(new BasicStroke(st.getLineWidth(), st.getEndCap(), BasicStroke.JOIN_ROUND, st.getMiterLimit(), st.getDashArray(), st.getDashPhase()));
		} else {
			graphicsState.getState().setStroke(new BasicStroke(st.getLineWidth(), st.getEndCap(), BasicStroke.JOIN_BEVEL, st.getMiterLimit(), st.getDashArray(), st.getDashPhase()));
		}
	}

	/**
	 * The parser delivers an inline image as a single PdfStream operand when it reaches EI, so the
	 * image's dictionary and data arrive together.
	 */
	private ContentNode inlineImageOperation(PdfOperator oper, Stack operStack) throws PDFException {
		if (oper.matches("EI")) {
			PdfStream imageDict = (PdfStream)operStack.pop();
			PdfDictionary colorSpace = null;
			// The color space dictionary is looked up only when resources exist, so named color
			// spaces in an inline image can be resolved. Otherwise the decoder receives null.
			if (resources != null)
				colorSpace = (PdfDictionary)PdfObject.resolve(resources.getIgnoreCase(COLOR_SPACE_KEY));
			PdfImage img = context.getImageDecoder().createImage(imageDict, colorSpace, context);
			// The image node captures the current state, so the transform, fill paint and clip at
			// EI apply to this image.
			return new StencilImageOperator(img, pageHeight, graphicsState.getState());
		} else
			throw new PDFException("Unrecognized inline image command: " + oper);
	}

	/**
	 * Do looks up a named XObject and, by its Subtype, returns an image node or a form node; any
	 * other subtype throws.
	 */
	private ContentNode xObjectOperation(PdfOperator oper, Stack operStack) throws PDFException {
		PdfDictionary xobjs = (PdfDictionary)PdfObject.resolve(resources.getIgnoreCase("XObject"));
		if (xobjs == null)
			throw new PDFException("Unable to find page dictionary.");
		PdfName name = (PdfName)operStack.pop();
		PdfDictionary pdfObj = (PdfDictionary)PdfObject.resolve(xobjs.getIgnoreCase(name.getName()));
		if (pdfObj.getIgnoreCase("Subtype").isName("Image")) {
			PdfDictionary colorSpace = (PdfDictionary)PdfObject.resolve(resources.getIgnoreCase(COLOR_SPACE_KEY));
			// The image is loaded through its indirect reference rather than the resolved
			// dictionary, so the decoder receives the object reference as stored in the XObject
			// dictionary.
			PdfImage img = context.getImageDecoder().loadImage((PdfReference)xobjs.getIgnoreCase(name.getName()) , colorSpace, context);
			return new StencilImageOperator(img, pageHeight, graphicsState.getState());
		} else if (pdfObj.getIgnoreCase("Subtype").isName("Form")) {
			// Forms are loaded through the form cache, and the node records the current CTM, so
			// the form's content is placed by the transform current at Do.
			FormContent form = context.getFormCache().loadForm((PdfReference)xobjs.getIgnoreCase(name.getName()), context);
			return new FormNode(form, graphicsState.getState().getTransform(), pageHeight);
		} else {
			throw new PDFException("Unsupported XObject type: " + pdfObj.getIgnoreCase("Subtype"));
		}
	}

	/**
	 * Builds the current path in user space. Coordinates stay untransformed until a painting
	 * operator arrives, so a cm between construction and painting still affects the path.
	 */
	private void pathOperation(PdfOperator oper, Stack operStack) throws PDFException {
		GeneralPath mpath = graphicsState.getState().getPath();
		// The first construction operator after a paint starts a new path and clears any pending
		// clip, because pathPaintOperation sets both to null.
		if (mpath == null) {
			mpath = new GeneralPath();
			graphicsState.getState().setPath(mpath);
			graphicsState.getState().setClipOperator(null);
		}
		if (oper.matches("m")) { // moveTo
			float y = NumberUtil.toFloat(operStack.pop());
			float x = NumberUtil.toFloat(operStack.pop());
			mpath.moveTo(x, y);
		} else if (oper.matches("l")) { // lineTo
			float y = NumberUtil.toFloat(operStack.pop());
			float x = NumberUtil.toFloat(operStack.pop());
			mpath.lineTo(x, y);
		} else if (oper.matches("c")) { // curveTo
			float y3 = NumberUtil.toFloat(operStack.pop());
			float x3 = NumberUtil.toFloat(operStack.pop());
			float y2 = NumberUtil.toFloat(operStack.pop());
			float x2 = NumberUtil.toFloat(operStack.pop());
			float y1 = NumberUtil.toFloat(operStack.pop());
			float x1 = NumberUtil.toFloat(operStack.pop());
			mpath.curveTo(x1, y1, x2, y2, x3, y3);
		} else if (oper.matches("v")) { // curveVTo
			float y3 = NumberUtil.toFloat(operStack.pop());
			float x3 = NumberUtil.toFloat(operStack.pop());
			float y2 = NumberUtil.toFloat(operStack.pop());
			float x2 = NumberUtil.toFloat(operStack.pop());
			// v takes the current point as its first control point. The path must already have a
			// current point, or getCurrentPoint returns null.
			mpath.curveTo((float)mpath.getCurrentPoint().getX(), (float)mpath.getCurrentPoint().getY(), x2, y2, x3, y3);
		} else if (oper.matches("y")) { // curveYTo
			float y3 = NumberUtil.toFloat(operStack.pop());
			float x3 = NumberUtil.toFloat(operStack.pop());
			float y1 = NumberUtil.toFloat(operStack.pop());
			float x1 = NumberUtil.toFloat(operStack.pop());
			// y repeats the end point as the second control point, so the curve arrives at (x3,
			// y3) along the direction of that control point.
			mpath.curveTo(x1, y1, x3, y3, x3, y3);
		} else if (oper.matches("h")) { // closePath
			mpath.closePath();
		} else if (oper.matches("re")) { // rectangle
			// x y w h
			double h = NumberUtil.toDouble(operStack.pop());
			double w = NumberUtil.toDouble(operStack.pop());
			double y = NumberUtil.toDouble(operStack.pop());
			double x = NumberUtil.toDouble(operStack.pop());
			// A negative width or height is normalised by moving the origin: x = 10 and w = -4
			// become x = 6 and w = 4. Rectangle2D then covers the same area.
			if (w < 0) {
				x = x + w;
				w = -w;
			}
			if (h < 0) {
				y = y + h;
				h = -h;
			}
			mpath.append(new Rectangle2D.Double(x, y, w, h), false);
		} else if (oper.matches("W")) { // clip
			// W and W* only record the clip rule. The clip itself is produced when the next
			// painting operator ends the path.
			graphicsState.getState().setClipOperator(oper.getOperator());
		} else if (oper.matches("W*")) { // clip even-odd
			graphicsState.getState().setClipOperator(oper.getOperator());
		} else {
			throw new PDFException("Unrecognized path command: " + oper.getOperator());
		}
	}

	/**
	 * The path is mapped with the transform passed in, which createOperation takes from the state
	 * when the painting operator arrives.
	 */
	private ContentNode pathPaintOperation(PdfOperator oper, Stack operStack, AffineTransform transform) throws PDFException {
		GeneralPath mpath = graphicsState.getState().getPath();
		// A painting operator with no path in progress produces no node.
		if (mpath == null)
			return null;

		mpath = transformPath(mpath, transform);

		String clipOperator = graphicsState.getState().getClipOperator();
		// Clearing the path and clip rule here makes the next construction operator start a fresh
		// path.
		graphicsState.getState().setPath(null);
		graphicsState.getState().setClipOperator(null);

		// When W or W* came before this operator, only a ClipOperator is returned for the path; no
		// PathPainter is created for it.
		if (clipOperator == null)
			return new PathPainter(mpath, oper, graphicsState.getState());
		return new ClipOperator(mpath, clipOperator);
	}

	/**
	 * Handles the text operators. Operators that set parameters only update the state; positioning
	 * and showing operators return nodes that carry the text position or the state as it was when
	 * they were created.
	 */
	private ContentNode textOperation(PdfOperator oper, Stack operStack) throws PDFException {
		if (oper.matches("BT")) {
			AffineTransform transform = new AffineTransform(graphicsState.getState().getTransform());
			// The translation by (0, pageHeight) is multiplied onto a copy of the CTM, and that
			// copy replaces the state transform at the start of each text object.
			transform.concatenate(new AffineTransform(1, 0, 0, 1, 0, pageHeight));
			graphicsState.getState().setTransform(transform);
			return new ForwardingOperator();
		} else if (oper.matches("ET")) {
			return new NoOpOperator();
		} else if (oper.matches("Td")) { // move text
			double ty = NumberUtil.toDouble(operStack.pop());
			double tx = NumberUtil.toDouble(operStack.pop());
			// ty is negated because text positioning here runs in a y-down space. "10 20 Td"
			// becomes a move of (10, -20).
			return new MoveTextNode(tx, -ty);
		} else if (oper.matches("TD")) { // move text with line leading. This will set the line leading 
			//and then move the text 
			double ty = NumberUtil.toDouble(operStack.pop());
			double tx = NumberUtil.toDouble(operStack.pop());
			// As TD requires, the leading is set to -ty before the move: "0 -14 TD" sets the
			// leading to 14 and moves by (0, 14).
			graphicsState.getState().setLeading(-ty);
			return new MoveTextNode(tx, -ty);
		} else if (oper.matches("Tc")) { // set character spacing
			graphicsState.getState().setCharSpacing(NumberUtil.toDouble(operStack.pop()));
		} else if (oper.matches("Tw")) { // set word spacing
			graphicsState.getState().setWordSpacing(NumberUtil.toDouble(operStack.pop()));
		} else if (oper.matches("Tz")) { // set horizontal scale;
			// Tz gives a percentage, which is stored as a factor: 100 becomes 1.0 and 50 becomes
			// 0.5.
			graphicsState.getState().setHorizontalScaling(NumberUtil.toDouble(operStack.pop()) / 100.0);
		} else if (oper.matches("TL")) { // set text leading
			graphicsState.getState().setLeading(NumberUtil.toDouble(operStack.pop()));
		} else if (oper.matches("Tf")) { // set font
			setFont(oper, operStack);
		} else if (oper.matches("Tr")) { // set text rendering Mode
			graphicsState.getState().setRenderingMode(NumberUtil.toInt(operStack.pop()));
		} else if (oper.matches("Ts")) { // set text rise
			graphicsState.getState().setTextRise(NumberUtil.toDouble(operStack.pop()));
		} else if (oper.matches("Tj")) { // render text 
			// Tj shows the string with the current state, so font, spacing and rendering mode come
			// from earlier Tf, Tc, Tw and Tr operators.
			PdfString textString = (PdfString)operStack.pop();
			return new TextShowNode(textString.getChars(), graphicsState.getState());
		} else if (oper.matches("'")) {  // line next and show text
			PdfString textString = (PdfString)operStack.pop();
			CompositeNode node = new CompositeNode();
			// The apostrophe operator is a next-line step followed by a show, so one composite
			// node keeps both in order.
			node.addChild(new NextLineNode(graphicsState.getState().getRenderParams()));
			node.addChild(new TextShowNode(textString.getChars(), graphicsState.getState()));
			return node;
		} else if (oper.matches("\"")) { // line next and show text with spacing
			PdfString textString = (PdfString)operStack.pop();
			// The operands are "aw ac string \"": after the string, the character spacing comes
			// off the stack before the word spacing.
			double ch_spacing = NumberUtil.toDouble(operStack.pop());
			double wd_spacing = NumberUtil.toDouble(operStack.pop());
			graphicsState.getState().setWordSpacing(wd_spacing);
			graphicsState.getState().setCharSpacing(ch_spacing);
			CompositeNode node = new CompositeNode();
			node.addChild(new NextLineNode(graphicsState.getState().getRenderParams()));
			node.addChild(new TextShowNode(textString.getChars(), graphicsState.getState()));
			return node;
		} else if (oper.matches("TJ")) {
			// TJ hands its whole array of strings and spacing adjustments to a single node.
			return new TextArrayNode((PdfArray)operStack.pop(), graphicsState.getState());
		} else if (oper.matches("Tm")) { // new text matrix
			double f = NumberUtil.toDouble(operStack.pop());
			double e = NumberUtil.toDouble(operStack.pop());
			double d = NumberUtil.toDouble(operStack.pop());
			double c = NumberUtil.toDouble(operStack.pop());
			double b = NumberUtil.toDouble(operStack.pop());
			double a = NumberUtil.toDouble(operStack.pop());
			AffineTransform aff = new AffineTransform(a, b, c, d, e, f);
			// The text matrix is built as flip(pageHeight) · CTM · Tm · scale(1, -1). The outer
			// flip moves into y-down page space, and the final scale turns glyphs upright again.
			AffineTransform textTransform = new AffineTransform(1, 0, 0, -1, 0, pageHeight);
			textTransform.concatenate(graphicsState.getState().getTransform());
			textTransform.concatenate(aff);
			textTransform.scale(1.0, -1.0);
			// The result replaces the state transform, so a later Tm or cm in the same state is
			// built on this combined matrix.
			graphicsState.getState().setTransform(textTransform);
			return new ResetStateNode(textTransform);
		} else if (oper.matches("T*")) { 
			// T* moves to the next line using the parameters captured at this point, including the
			// current leading.
			return new NextLineNode(graphicsState.getState().getRenderParams());
		} else {
			throw new PDFException("Unrecognized text command: " + oper);
		}
		
		return null;
	}

	/**
	 * Sets fill or stroke paint and color space. Lower-case operators affect fill and upper-case
	 * ones affect stroke, and no node is returned.
	 */
	private void colorOperation(PdfOperator oper, Stack operStack) throws PDFException {
		if (oper.matches("rg") || oper.matches("RG")) {
			// "r g b rg" pops b first. The Color float constructor throws IllegalArgumentException
			// for any component outside 0 to 1.
			float b = NumberUtil.toFloat(operStack.pop());
			float g = NumberUtil.toFloat(operStack.pop());
			float r = NumberUtil.toFloat(operStack.pop());
			Color c = new Color(r, g, b);
			if (oper.matches("rg")) {
				graphicsState.getState().setFillPaint(c);
				graphicsState.getState().setFillColorSpace(new RgbConverter());
			} else {
				graphicsState.getState().setStrokePaint(c);
				graphicsState.getState().setStrokeColorSpace(new RgbConverter());
			}
		} else if (oper.matches("k") || oper.matches("K")) {
			float k = NumberUtil.toFloat(operStack.pop());
			float y = NumberUtil.toFloat(operStack.pop());
			float m = NumberUtil.toFloat(operStack.pop());
			float c = NumberUtil.toFloat(operStack.pop());
			CmykConverter cconv = new CmykConverter();
			// The CMYK components are converted once here, and the same converter is kept as the
			// color space, so a later sc or scn in this space uses it.
			Color color = cconv.toColor(new float [] {c,m,y,k});
			if (oper.matches("k")) {
				graphicsState.getState().setFillPaint(color);
				graphicsState.getState().setFillColorSpace(cconv);
			} else {
				graphicsState.getState().setStrokePaint(color);
				graphicsState.getState().setStrokeColorSpace(cconv);
			}
		} else if (oper.matches("g") || oper.matches("G")) {
			float g = NumberUtil.toFloat(operStack.pop());
			// One gray level fills all three RGB channels, so g = 0.5 gives the gray (0.5, 0.5,
			// 0.5).
			Color c = new Color(g, g, g);
			if (oper.matches("g")) {
				graphicsState.getState().setFillPaint(c);
				graphicsState.getState().setFillColorSpace(new GrayConverter());
			} else {
				graphicsState.getState().setStrokePaint(c);
				graphicsState.getState().setStrokeColorSpace(new GrayConverter());
			}
		} else if (oper.matches("sc") || oper.matches("SC") || oper.matches("scn") || oper.matches("SCN")) {
			// sc and scn use the fill color space, and SC and SCN use the stroke color space. The
			// converter was set by cs or CS, or by rg, g or k.
			ColorConverter conv;
			if (oper.matches("sc") || oper.matches("scn"))
				conv = graphicsState.getState().getFillSpace();
			else
				conv = graphicsState.getState().getStrokeSpace();
			
			PdfName patternName = null;
			// Only scn and SCN accept a pattern: a name on top of the stack is taken as the
			// pattern name before the components are read.
			if (oper.matches("scn") || oper.matches("SCN")) {
				Object top = operStack.peek();
				if (top instanceof PdfName) 
					patternName = (PdfName)operStack.pop();
			}
			// The components are read bottom-up from all remaining operands, so the stack must
			// hold only this operator's operands. For example, "0.2 0.4 0.6 sc" gives {0.2, 0.4,
			// 0.6}.
			float[] color = new float[operStack.size()];
			for (int i = 0; i < operStack.size(); i++) 
				color[i] = NumberUtil.toFloat(operStack.elementAt(i));

			// Clearing here removes the components that were read with elementAt instead of
			// popped.
			operStack.clear();
			
			Paint paint = null;
			
			if (patternName != null) {
				// Patterns are resolved by name from the pattern resource dictionary. The entry is
				// cast to an indirect reference for the pattern paint factory.
				PdfDictionary patterns = (PdfDictionary)PdfObject.resolve(resources.getIgnoreCase(PATTERN_KEY));
				paint = context.getPatternPaintFactory().getPaint((PdfReference)patterns.getIgnoreCase(patternName.getName()), context, pageHeight);
				// When a tiling pattern is used through a delegating color space with components
				// present, the tint is converted here. The SetColorOperator is appended directly
				// to operations, ahead of any node for the next operator.
				if (color.length > 0 && conv instanceof DelegatingConverter && paint instanceof TilingPattern) {
					SetColorOperator op = new SetColorOperator((TilingPattern)paint, conv.toColor(color));
					operations.add(op);
				}
			} else {
				// Without a pattern, the current color space converter turns the components into
				// the paint.
				paint = conv.toColor(color);
			}
			
			if (oper.matches("sc") || oper.matches("scn"))
				graphicsState.getState().setFillPaint(paint);
			else
				graphicsState.getState().setStrokePaint(paint);
		} else if (oper.matches("CS") || oper.matches("cs")) {
			// The color space name is resolved against the ColorSpace resources. createColorSpace
			// receives null when that resource dictionary is absent.
			PdfName name = (PdfName)operStack.pop();
			ColorConverter conv = ColorSpaces.createColorSpace(name.getName(), (PdfDictionary)PdfObject.resolve(resources.getIgnoreCase(COLOR_SPACE_KEY)), context);
			if (oper.matches("CS"))
				graphicsState.getState().setStrokeColorSpace(conv);
			else
				graphicsState.getState().setFillColorSpace(conv);
		} else {
			throw new PDFException("Unsupported color operation: " + oper);
		}
	}
	
	/**
	 * Applies a named ExtGState dictionary. LW, LC, LJ and ML go through the same stroke setters
	 * as w, J, j and M, so their effect on the current stroke is the same.
	 */
	private ContentNode extGStateOperation(PdfOperator oper, Stack operStack) throws PDFException {
		PdfDictionary extended = (PdfDictionary)PdfObject.resolve(resources.getIgnoreCase(EXT_G_STATE_KEY));
		if (extended == null)
			throw new PDFException("Missing Extended Graphic State Resource");
			
		// The gs operand is popped only after the ExtGState resource dictionary has been found, so
		// a missing dictionary throws with the operand still on the stack.
		PdfName extName = (PdfName)operStack.pop();
		PdfDictionary extGState = (PdfDictionary)PdfObject.resolve(extended.getIgnoreCase(extName.getName()));
		if (extGState == null) 
			throw new PDFException("Missing Extended Graphic State Dictionary: " + extName.getName());
		CompositeNode result = new CompositeNode();
		// Each key is tested in turn against the names this method recognises. A key that none of
		// the branches names throws, so an unrecognised entry stops the whole parse.
		for (Enumeration en = extGState.keys(); en.hasMoreElements(); ) {
			String key = (String)en.nextElement();
			if (NumberUtil.matchesName("LW", key)) {
				setLineWidth(NumberUtil.toFloat(extGState.get(key)));
			} else if (NumberUtil.matchesName("LC", key)) {
				setLineCap(NumberUtil.toInt(extGState.get(key)));
			} else if (NumberUtil.matchesName("LJ", key)) {
				setLineJoin(NumberUtil.toInt(extGState.get(key)));
			} else if (NumberUtil.matchesName("ML", key)) {
				setMiterLimit(NumberUtil.toFloat(extGState.get(key)));
			} else if (NumberUtil.matchesName("D", key)) {
				// dash entry is read but not applied
				PdfArray arr = (PdfArray)extGState.get(key);
				// A D entry holds a two-element array [dashArray phase], and the reads here follow
				// that layout.
				PdfArray dash_arr = (PdfArray)arr.get(0);
				float phase = NumberUtil.toFloat(arr.get(1));
			// the following entries are accepted but not applied
			} else if (NumberUtil.matchesName("RI", key)) {
			} else if (NumberUtil.matchesName("OP", key)) {
			} else if (NumberUtil.matchesName("op", key)) {
			} else if (NumberUtil.matchesName("OPM", key)) {
			} else if (NumberUtil.matchesName("Font", key)) {
			} else if (NumberUtil.matchesName("BG", key) || NumberUtil.matchesName("BG2", key)) {
			} else if (NumberUtil.matchesName("UCR", key) || NumberUtil.matchesName("UCR2", key)) {
			} else if (NumberUtil.matchesName("TR", key) || NumberUtil.matchesName("TR2", key)) {
			} else if (NumberUtil.matchesName("HT", key)) {
			} else if (NumberUtil.matchesName("FL", key)) {
			} else if (NumberUtil.matchesName("SM", key)) {
			} else if (NumberUtil.matchesName("SA", key)) {
			} else if (NumberUtil.matchesName("BM", key)) {
			} else if (NumberUtil.matchesName("SMask", key)) {
			} else if (NumberUtil.matchesName("CA", key)) {
			} else if (NumberUtil.matchesName("ca", key)) {
			} else if (NumberUtil.matchesName("AIS", key)) {
			} else if (NumberUtil.matchesName("TK", key)) {
			} else if (NumberUtil.matchesName("Type", key)) {
			} else if (NumberUtil.matchesName("Name", key)) {
			} else
				throw new PDFException("Unrecognized extended graphic state entry: " + key);
		} 
		// A node is returned only if children were added to the composite; otherwise gs yields
		// null, like the other state-only operators.
		if (result.getChildCount() > 0) 
			return result;
		return null;
	}
}
