package com.solvalio.document;

import com.solvalio.annot.ContentStream;
import com.solvalio.annot.PageResource;
import com.solvalio.annot.WinAnsiCodes;
import com.solvalio.pdf.PDFException;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.HashSet;
import java.util.Map;

/**
 * PdfGraphics2D is a PDF implementation of the Graphics2D class.
 */
public class PdfGraphics2D extends Graphics2D {
	/**
	 * Our page that has all the stuff in it.
	 */
	private PageResource page;

	/**
	 * Our output stream.
	 */
	private ContentStream stream;

	/**
	 * Our active font.
	 */
	private Font font;

	/**
	 * The default font to use when one is not set.
	 */
	private Font defaultFont;

	/**
	 * The default stroke
	 */
	static private Stroke defaultStroke;

	/**
	 * The active stroke
	 */
	private Stroke stroke;

	/**
	 * The active composite.
	 */
	private Composite composite;

	/**
	 * Our current clipping area.
	 */
	private Area clipArea;

	/**
	 * Foreground color.
	 */
	private Color foreground;

	/**
	 * Background color.
	 */
	private Color background;

	/**
	 * An scratch image used for text measurement operations
	 */
	private BufferedImage scratchImage;

	private FontRenderContext fontRenderContext;

	private RenderingHints renderingHints;

	private AffineTransform initialTransform;

	private AffineTransform transform;

	/**
	 * Predefined fonts for the PDF base font families.
	 */
	public static final Font FONT_HELVETICA = new Font("Helvetica", Font.PLAIN, 12);
	public static final Font FONT_COURIER = new Font("Courier", Font.PLAIN, 12);
	public static final Font FONT_TIMES_ROMAN = new Font("TimesRoman", Font.PLAIN, 12);
	public static final Font FONT_SYMBOL = new Font("Symbol", Font.PLAIN, 12);
	public static final Font FONT_ZAPF_DINGBATS = new Font("ZapfDingBats", Font.PLAIN, 12);

	protected PdfGraphics2D(PageResource p, ContentStream s) {
		page = p;
		stream = s;

		defaultFont = new Font("dialog", Font.PLAIN, 10);
		font = defaultFont;

		foreground = Color.black;
		background = Color.white;

		// Puts user (0,0) at the top left corner of the bounds. Device x is PDF x and device y is the
		// bounds height less PDF y, so bounds at (100, 100) put user (0,0) at device (100, -100).
		initialTransform = AffineTransform.getTranslateInstance(p.getBounds().getX(), -p.getBounds().getY());
		transform = new AffineTransform(initialTransform);

		// A 1x1 image that exists only to supply a Graphics for font metrics.
		scratchImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_BGR);
		fontRenderContext = new FontRenderContext(null, true, true);

		// The default stroke is static and created once, so every instance compares against the
		// same object in draw().
		if (defaultStroke == null)
			defaultStroke = new BasicStroke();
		stroke = defaultStroke;

		composite = AlphaComposite.SrcOver;

		renderingHints = new RenderingHints(null);

		// The clip starts as the whole bounding box, in device space.
		clipArea = getPageClip();
	}

	public void addRenderingHints(@SuppressWarnings("rawtypes") Map hints) {
		renderingHints.add(new RenderingHints(hints));
	}

	/**
	 * Overrides Graphics.clearRect by filling the rectangle with the background color.
	 */
	public void clearRect(int x, int y, int width, int height) {
		paintShapeAt(new Rectangle2D.Double(x, y, width, height), background, true, 0, 0);
	}

	/**
	 * Fills or strokes the shape in the given color without offset.
	 */
	private void paintShape(Shape shape, Color color, boolean filled) {
		paintShapeAt(shape, color, filled, 0, 0);
	}

	/**
	 * Fills or strokes the shape in the given color, shifted by the given offset.
	 */
	private void paintShapeAt(Shape shape, Color color, boolean filled, double deltaX, double deltaY) {
		applyClip(clipArea);
		// "f" fills with the nonzero winding rule and uses the fill colour. "S" strokes with the
		// stroke colour.
		String paintOperator = "S";
		if (filled) {
			paintOperator = "f";
			applyColor(0, color);
		} else {
			applyColor(1, color);
		}
		writePath(shape.getPathIterator(transform), deltaX, deltaY, paintOperator);
		page.release();
	}

	/**
	 * Writes one text object. The Tm matrix carries the current transform re-expressed for PDF's
	 * upward y axis, and Td then places the baseline at (x, pageHeight - y).
	 */
	private void drawText(String text, String fontname, double x, double y, double size) {
		applyClip(clipArea);
		double pageHeight = page.getBounds().getHeight();
		applyColor(0, foreground);

		stream.writeString("BT\n");

		writeNumber(stream, transform.getScaleX());
		stream.writeString(" ");
		writeNumber(stream, -transform.getShearY());
		stream.writeString(" ");
		writeNumber(stream, -transform.getShearX());
		stream.writeString(" ");
		writeNumber(stream, transform.getScaleY());
		stream.writeString(" ");
		writeNumber(stream, transform.getTranslateX() + pageHeight * transform.getShearX());
		stream.writeString(" ");
		writeNumber(stream, (-transform.getTranslateY() - pageHeight * (transform.getScaleY() - 1)));
		stream.writeString(" Tm\n");

		writeNumber(stream, x);
		stream.writeString(" ");
		writeNumber(stream, pageHeight - y);
		stream.writeString(" Td\n");

		//write the font selection code.
		stream.writeString(new StringBuffer("/").append(fontname).append(" ").append(size).append(" Tf\n").toString());
		stream.writeChar('(');

		//escape chars that need it
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				char ch = text.charAt(i);
				// Parentheses and backslashes delimit or escape PDF literal strings, so each one
				// gets a leading backslash to stay literal.
				if (ch == '(' || ch == ')' || ch == '\\') {
					stream.writeChar('\\');
				}
				stream.writeChar(ch);
			}
		}
		stream.writeString(") Tj\n");
		stream.writeString("ET\n");

		page.release();
	}

	/**
	 * Draw the given image to the document.
	 */
	private void drawXObject(Image image, String imageName, double x, double y, int width, int height, Color bkgClr) { 
		applyClip(clipArea);
		// q/Q brackets the image so that its cm matrix and any background fill do not leak into
		// later operators.
		stream.writeString("q\n");
		//set the background first, if there is one and it makes sense
		if (bkgClr != null) {
			paintShape(new Rectangle2D.Double(x, y, width, height), bkgClr, true);
		}
		// Flips into PDF space, where y grows upward from the page bottom, before the current
		// transform is applied.
		AffineTransform newTransform = new AffineTransform(1, 0, 0, -1, 0, page.getBounds().getHeight());
		newTransform.concatenate(transform);
		newTransform.concatenate(new AffineTransform(1, 0, 0, 1, x, y));
		// An image XObject fills the unit square. This maps it to width x height, flipping y back.
		// For 100 x 50, (0,0) goes to (0,50) and (1,1) goes to (100,0).
		newTransform.concatenate(new AffineTransform(width, 0, 0, -height, 0, height));

		writeNumber(stream, newTransform.getScaleX());
		stream.writeString(" ");
		writeNumber(stream, newTransform.getShearY());
		stream.writeString(" ");
		writeNumber(stream, newTransform.getShearX());
		stream.writeString(" ");
		writeNumber(stream, newTransform.getScaleY());
		stream.writeString(" ");
		writeNumber(stream, newTransform.getTranslateX());
		stream.writeString(" ");
		writeNumber(stream, newTransform.getTranslateY());
		stream.writeString(" cm\n/");
		stream.writeString(imageName);
		stream.writeString(" Do\nQ\n");
		// Q restores the colours from before the background fill.
		stream.fillColor = null;
		stream.strokeColor = null;
		page.release();
	}

	/**
	 * Selects a color index (0-1).  Is a no-op if the color is already set.
	 */
	private void applyColor(int colorIndex, Color c) {
		// Index 0 is the fill colour (rg) and anything else is the stroke colour (RG). The last
		// colour written is cached on the stream, which avoids repeated operators and is shared
		// with every graphics object on that stream. Only red, green and blue are written. 128
		// becomes 0.50.
		if (colorIndex == 0) {
			if (!c.equals(stream.fillColor)) {
				writeNumber(stream, c.getRed() / 255.0);
				stream.writeString(" ");
				writeNumber(stream, c.getGreen() / 255.0);
				stream.writeString(" ");
				writeNumber(stream, c.getBlue() / 255.0);
				stream.writeString(" rg\n");
				stream.fillColor = c;
			}
		} else {
			if (!c.equals(stream.strokeColor)) {
				writeNumber(stream, c.getRed() / 255.0);
				stream.writeString(" ");
				writeNumber(stream, c.getGreen() / 255.0);
				stream.writeString(" ");
				writeNumber(stream, c.getBlue() / 255.0);
				stream.writeString(" RG\n");
				stream.strokeColor = c;
			}
		}
	}

	/**
	 * Writes a given path
	 */
	private void writePath(PathIterator pi, double deltaX, double deltaY, String paintOperator) {
		// Emits PDF path operators for device-space segments. Every y becomes pageHeight - y,
		// because Java's y axis points down and PDF's points up. The paint operator ("f", "S" or
		// "W n") is written last and consumes the whole path.
		double coords[] = new double[6];
		double lastM[] = new double[2];
		boolean lastCloseP = false;
		lastM[0] = 0;
		lastM[1] = 0;
		// The current point, where a quadratic segment starts.
		double curX = 0, curY = 0;
		double pageHeight = page.getBounds().getHeight();
		while (!pi.isDone()) {
			int type = pi.currentSegment(coords);

			// All six slots are offset regardless of segment type. Slots the segment does not use
			// are never written.
			coords[0] += deltaX;
			coords[1] += deltaY;
			coords[2] += deltaX;
			coords[3] += deltaY;
			coords[4] += deltaX;
			coords[5] += deltaY;

			//we closed with close path, but the next segment does not start a new subpath
			if (lastCloseP && type != PathIterator.SEG_MOVETO) {
				//restart at the last move-to point
				writeNumber(stream, lastM[0]);
				stream.writeString(" ");
				writeNumber(stream, pageHeight - lastM[1]);
				stream.writeString(" m\n");
				curX = lastM[0];
				curY = lastM[1];
			}

			//everything else can be used like normal
			lastCloseP = false;

			if (type == PathIterator.SEG_MOVETO) {
				writeNumber(stream, coords[0]);
				stream.writeString(" ");
				writeNumber(stream, pageHeight - coords[1]);
				stream.writeString(" m\n");
				//if we close, it will be from this guy
				lastM[0] = coords[0];
				lastM[1] = coords[1];
				curX = coords[0];
				curY = coords[1];
			} else if (type == PathIterator.SEG_LINETO) {
				writeNumber(stream, coords[0]);
				stream.writeString(" ");
				writeNumber(stream, pageHeight - coords[1]);
				stream.writeString(" l\n");
				curX = coords[0];
				curY = coords[1];
			} else if (type == PathIterator.SEG_CUBICTO) {
				writeNumber(stream, coords[0]);
				stream.writeString(" ");
				writeNumber(stream, pageHeight - coords[1]);
				stream.writeString(" ");
				writeNumber(stream, coords[2]);
				stream.writeString(" ");
				writeNumber(stream, pageHeight - coords[3]);
				stream.writeString(" ");
				writeNumber(stream, coords[4]);
				stream.writeString(" ");
				writeNumber(stream, pageHeight - coords[5]);
				stream.writeString(" c\n");
				curX = coords[4];
				curY = coords[5];
			} else if (type == PathIterator.SEG_QUADTO) {
				// PDF has no quadratic segment: the same curve as a cubic has its control points
				// two thirds of the way from each end point to the quadratic's control point.
				writeNumber(stream, curX + 2.0 / 3 * (coords[0] - curX));
				stream.writeString(" ");
				writeNumber(stream, pageHeight - (curY + 2.0 / 3 * (coords[1] - curY)));
				stream.writeString(" ");
				writeNumber(stream, coords[2] + 2.0 / 3 * (coords[0] - coords[2]));
				stream.writeString(" ");
				writeNumber(stream, pageHeight - (coords[3] + 2.0 / 3 * (coords[1] - coords[3])));
				stream.writeString(" ");
				writeNumber(stream, coords[2]);
				stream.writeString(" ");
				writeNumber(stream, pageHeight - coords[3]);
				stream.writeString(" c\n");
				curX = coords[2];
				curY = coords[3];
			} else if (type == PathIterator.SEG_CLOSE) {
				stream.writeString("h\n");
				lastCloseP = true;
				curX = lastM[0];
				curY = lastM[1];
			}
			pi.next();
		}

		stream.writeString(new StringBuffer(String.valueOf(paintOperator)).append("\n").toString());
	}

	/**
	 * Writes the number in decimal to one-hundredth's place
	 */
	private void writeNumber(ContentStream stream, double val) {
		long trunc; //Internal long

		//negatives are weird
		if (val < 0) {
			stream.writeChar('-');
			val = -val;
		}

		//get the truncated value
		trunc = (long) val;
		//get the rounded pieces after the decimal point
		long hundredths = Math.round(100 * (val - trunc));
		if (hundredths == 100) {
			stream.writeString(Long.toString(trunc + 1));
		} else {
			stream.writeString(Long.toString(trunc));
			stream.writeChar('.');
			// Pads single-digit hundredths, so 7 becomes ".07" and not ".7".
			if (hundredths < 10) {
				stream.writeChar('0');
			}
			stream.writeString(Long.toString(hundredths));

		}
	}

	/**
	 * Sets the current clip area to the intersection of the current
	 * clip area and the specified shape. 
	 */
	public void clip(Shape s) {
		// clipArea is kept in device space, so the shape is transformed before intersecting. A new
		// Area is built and intersected, and the stored one is replaced rather than mutated. That
		// is why create() can share the reference.
		Area a = new Area(s);
		a = a.createTransformedArea(transform);
		a.intersect(clipArea);
		applyClip(a);
		clipArea = a;
	}

	/**
	 * Sets the current clip area to the intersection of the current
	 * clip area and the specified shape. 
	 */
	public void clipRect(int x, int y, int width, int height) {
		Area a = new Area(new Rectangle2D.Double(x, y, width, height));
		a = a.createTransformedArea(transform);
		a.intersect(clipArea);
		applyClip(a);
		clipArea = a;
	}

	/**
	 * Encodes a string using the encoding indices of WinAnsiCodes.
	 * 
	 * @param s the string to be encoded
	 * @return the encoded string, or null if not encodable.
	 */
	private String encodeText(String s) {
		char [] enc = new char [s.length()];
		// Returns null at the first character WinAnsiCodes has no index for. An empty string
		// yields an empty string.
		for (int i = 0; i < s.length(); i++) {
			int index = WinAnsiCodes.getEncodingIndex(s.charAt(i));
			if (index == -1)
				return null;
			enc[i] = (char) index;
		}

		return new String(enc);
	}

	/**
	 * Overrides Graphics.copyArea. 
	 */
	public void copyArea(int x, int y, int width, int height, int dx, int dy) 
	{
	}

	/**
	 * Overrides Graphics.create. 
	 */
	public Graphics create() {
		// Page and stream are shared, so output from both graphics objects lands in the same
		// content. Transforms are cloned because rotate, scale and translate mutate them in place.
		PdfGraphics2D newGraphics = new PdfGraphics2D(page, stream);
		newGraphics.font = font;
		newGraphics.stroke = stroke;
		newGraphics.composite = composite;
		newGraphics.foreground = foreground;
		newGraphics.background = background;
		newGraphics.clipArea = clipArea;
		newGraphics.fontRenderContext = fontRenderContext;
		newGraphics.renderingHints = renderingHints;

		newGraphics.transform = (AffineTransform) transform.clone();
		newGraphics.initialTransform = (AffineTransform) initialTransform.clone();

		return newGraphics;
	}

	/**
	 * Overrides Graphics.dispose. 
	 */
	public void dispose() {
		// The instance must not be drawn on after this, because every drawing path dereferences
		// page.
		page = null;
		font = null;
		foreground = null;
		background = null;
		clipArea = null;
		scratchImage = null;
	}

	/**
	 * Overrides Graphics.draw. 
	 */
	public void draw(Shape s) {
		// Identity comparison. A non-default stroke is turned into its outline and filled, so
		// width and dashing end up in the geometry. Only the shared default instance is sent as a
		// native PDF stroke. Another BasicStroke equal to the default still takes the outline
		// path.
		if (stroke != defaultStroke) {
			paintShape(stroke.createStrokedShape(s), foreground, true);
		} else {
			paintShape(s, foreground, false);
		}

	}

	/**
	 * Overrides Graphics.drawArc. 
	 */
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		draw(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN));
	}

	/**
	 * Overrides Graphics2D.drawGlyphVector. 
	 */
	public void drawGlyphVector(GlyphVector gv, float x, float y) {
		paintShape(gv.getOutline(x, y), foreground, true);//really fill
	}

	/**
	 * Overrides Graphics 2d to draw an image with a BufferedImageOp. 
	 */
	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		BufferedImage filteredImage = op.filter(img, null);
		drawImage(filteredImage, x, y, null);
	}

	/**
	 * Overrides Graphics.drawImage. 
	 */
	public boolean drawImage(Image img, int dstx1, int dsty1, int dstx2, int dsty2, int srcx1, int srcy1, int srcx2, int srcy2, Color bkgcolor, ImageObserver observer) {
		try {
			// Source corners are inclusive, so srcx1 = 0 and srcx2 = 9 give a 10 pixel wide crop.
			// Destination sizes follow the same rule.
			int w = srcx2 - srcx1 + 1, h = srcy2 - srcy1 + 1;
			BufferedImage croppedImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			int pixels[] = new int[w * h];
			PixelGrabber grabber = new PixelGrabber(img, srcx1, srcy1, w, h, pixels, 0, w);
			try {
				grabber.grabPixels();
			} catch (InterruptedException e) {
				// Restores the interrupt flag. The pixel array may then be only partly filled.
				Thread.currentThread().interrupt();
			}
			croppedImage.setRGB(0, 0, w, h, pixels, 0, w);//loaded all the pixels
			String imageName = page.registerImage(croppedImage);

			drawXObject(croppedImage, imageName, dstx1, dsty1, dstx2 - dstx1 + 1, dsty2 - dsty1 + 1, bkgcolor);
		} catch (PDFException e) {
			throw new RuntimeException(e.getMessage());
		}
		// Always returns false, whether or not the grab completed.
		return false;
	}

	/**
	 * Overrides Graphics.drawImage. 
	 */
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
	}

	/**
	 * Overrides Graphics.drawImage. 
	 */
	public boolean drawImage(Image img, int x, int y, int w, int h, Color bkgcolor, ImageObserver observer) {

		try {
			String imageName = page.registerImage(img);
			drawXObject(img, imageName, x, y, w, h, bkgcolor);
			return false;
		} catch (PDFException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Overrides Graphics.drawImage. 
	 */
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return drawImage(img, x, y, width, height, null, observer);
	}

	/**
	 * Overrides Graphics.drawImage. 
	 */
	public boolean drawImage(Image img, int x, int y, Color bkgcolor, ImageObserver observer) {
		return drawImage(img, x, y, img.getWidth(observer), img.getHeight(observer), bkgcolor, observer);
	}

	/**
	 * Overrides Graphics.drawImage. 
	 */
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		return drawImage(img, x, y, null, observer);
	}

	/**
	 * Overrides Graphics.drawImage. 
	 */
	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
		//temporarily concatenate the given transform onto the current transform

		AffineTransform previous = transform;
		// The extra transform is appended to a copy, so the current transform object itself is
		// never changed. The field is switched back after drawing.
		AffineTransform combined = new AffineTransform(transform);
		combined.concatenate(xform);
		transform = combined;

		boolean retval = drawImage(img, 0, 0, obs);

		//restore the previous transform
		transform = previous;

		return retval;
	}

	/**
	 * Overrides Graphics.drawLine. 
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		draw(new Line2D.Double(x1, y1, x2, y2));
	}

	/**
	 * Overrides Graphics.drawOval. 
	 */
	public void drawOval(int x, int y, int width, int height) {
		draw(new Arc2D.Double(x, y, width, height, 0, 360, Arc2D.OPEN));
	}

	/**
	 * Overrides Graphics.drawPolygon. 
	 */
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		draw(new Polygon(xPoints, yPoints, nPoints));
	}

	/**
	 * Overrides Graphics.drawPolyline. 
	 */
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		// Fewer than two points draws nothing. Each segment is drawn as a separate line.
		for (int point = 0; point < nPoints - 1; ++point) {
			drawLine(xPoints[point], yPoints[point], xPoints[point + 1], yPoints[point + 1]);
		}
	}

	/**
	 * Overrides Graphics.drawRect. 
	 */
	public void drawRect(int x, int y, int width, int height) {
		draw(new Rectangle(x, y, width, height));
	}

	/**
	 * Overrides Graphics2D.drawRenderableImage. 
	 * The image is rendered into a buffered image which is then drawn at the origin.
	 */
	public void drawRenderableImage(RenderableImage rImage, AffineTransform xform) {	
		//render the image out
		BufferedImage img = new BufferedImage((int) rImage.getWidth(), (int) rImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D gc = img.createGraphics();
		gc.drawRenderableImage(rImage, new AffineTransform());

		drawImage(img, 0, 0, null);
	}

	/**
	 * Overrides Graphics2D.drawRenderedImage. 
	 * The image is copied into a buffered image which is then drawn at the origin.
	 */
	public void drawRenderedImage(RenderedImage rImage, AffineTransform xform) {	
		//render the image out
		BufferedImage img = new BufferedImage(rImage.getWidth(), rImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D gc = img.createGraphics();
		gc.drawRenderedImage(rImage, new AffineTransform());

		drawImage(img, 0, 0, null);
	}

	/**
	 * Overrides Graphics.drawRoundRect. 
	 */
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		draw(new RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight));
	}

	/**
	 * Overrides Graphics.drawString. 
	 */
	public void drawString(String s, float x, float y) {
		// A null string draws nothing. When the font cannot be registered, or any character is
		// outside the WinAnsi encoding, the text is drawn as filled glyph outlines.
		if (s == null)
			return;

		try {
			String fontname = page.registerFont(font);

			String encoded = encodeText(s);

			if (fontname == null || encoded == null)
				//draw the vector text if the encoding fails
				drawGlyphVector(font.createGlyphVector(fontRenderContext, s), x, y);
			else
				drawText(encoded, fontname, x, y, font.getSize());

		} catch (PDFException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Overrides Graphics.drawString. 
	 */
	public void drawString(String str, int x, int y) {
		drawString(str, (float) x, (float) y);
	}

	/**
	 * Overrides Graphics.drawString. 
	 */
	public void drawString(AttributedCharacterIterator iterator, float x, float y) {
		// Collects the whole text once. Run bounds are relative to the iterator's begin index,
		// which is subtracted before taking each substring.
		String characters = new String();
		for (char c = iterator.first(); c != AttributedCharacterIterator.DONE; c = iterator.next()) {
			characters = new StringBuffer(String.valueOf(characters)).append(c).toString();
		}
		iterator.first();

		float defaultSize = font.getSize();


		//change only the attributes we are interested in
		HashSet<AttributedCharacterIterator.Attribute>	attributes = new HashSet<>();
		attributes.add(TextAttribute.FONT);
		attributes.add(TextAttribute.SIZE);
		attributes.add(TextAttribute.WEIGHT);
		attributes.add(TextAttribute.POSTURE);
		attributes.add(TextAttribute.FAMILY);

		// Look at attributes corresponding to the entire text run, and draw the
		// string one section at a time.  Strings begin at incremental x offsets equal to
		// the cumulative text widths of previous sections.
		do {
			//get the bounds of this run
			int start = iterator.getRunStart(attributes);
			int end = iterator.getRunLimit(attributes);

			Font currentFont;
			float currentSize;

			if (iterator.getAttribute(TextAttribute.FONT) != null) {
				currentFont = (Font) iterator.getAttribute(TextAttribute.FONT);
				currentSize = currentFont.getSize();
			} else {//derive a font from the default font
				// Without an explicit FONT attribute, each run starts from the default dialog font
				// and not from the current font.
				currentFont = defaultFont;
				currentSize = defaultFont.getSize();

				if (iterator.getAttribute(TextAttribute.FAMILY) != null) {
					String family = (String) iterator.getAttribute(TextAttribute.FAMILY);
					currentFont = new Font(family, currentFont.getStyle(), currentFont.getSize());
				}

				if (iterator.getAttribute(TextAttribute.SIZE) != null) {
					// intValue drops any fraction, so a size of 10.5 becomes 10.
					currentSize = ((Float) iterator.getAttribute(TextAttribute.SIZE)).intValue();
					currentFont = currentFont.deriveFont(currentSize);
				}

				//see if we have a derived font
				if (iterator.getAttribute(TextAttribute.WEIGHT) != null) {
					Float weight = (Float) iterator.getAttribute(TextAttribute.WEIGHT);

					// Only these named weights produce bold. Any other weight value leaves the
					// style unchanged.
					if (TextAttribute.WEIGHT_BOLD.equals(weight) || TextAttribute.WEIGHT_DEMIBOLD.equals(weight) || TextAttribute.WEIGHT_EXTRABOLD.equals(weight) || TextAttribute.WEIGHT_HEAVY.equals(weight) || TextAttribute.WEIGHT_ULTRABOLD.equals(weight)) {
						currentFont = currentFont.deriveFont(Font.BOLD);
					}
				}

				if (iterator.getAttribute(TextAttribute.POSTURE) != null) {
					if (TextAttribute.POSTURE_OBLIQUE.equals(iterator.getAttribute(TextAttribute.POSTURE))) {
						currentFont = currentFont.deriveFont(Font.ITALIC);
					}
				}
			}

			// set iterator to the limit (stop position) of the run, and draw the substring as glyphs
			iterator.setIndex(end);

			GlyphVector vector = currentFont.createGlyphVector(fontRenderContext, characters.substring(start - iterator.getBeginIndex(), end - iterator.getBeginIndex()));
			drawGlyphVector(vector, x, y);
			// Each run begins where the previous run's logical width ended.
			x += vector.getLogicalBounds().getWidth();
		} while ( iterator.getIndex() < iterator.getEndIndex() );
	}

	/**
	 * Overrides Graphics.drawString. 
	 */
	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		drawString(iterator, (float) x, (float) y);
	}

	/**
	 * Overrides Graphics.fill. 
	 */
	public void fill(Shape s) {
		paintShape(s, foreground, true);
	}

	/**
	 * Overrides Graphics.fillArc. 
	 */
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		// PIE closes the arc through the centre, so the filled area is a wedge.
		paintShape(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.PIE), foreground, true);//really fill
	}

	/**
	 * Overrides Graphics.fillOval. 
	 */
	public void fillOval(int x, int y, int width, int height) {
		paintShape(new Arc2D.Double(x, y, width, height, 0, 360, Arc2D.OPEN), foreground, true);//really fill
	}

	/**
	 * Overrides Graphics.fillPolygon. 
	 */
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		paintShape(new Polygon(xPoints, yPoints, nPoints), foreground, true);//really fill
	}

	/**
	 * Overrides Graphics.fillRect. 
	 */
	public void fillRect(int x, int y, int width, int height) {
		paintShape(new Rectangle2D.Double(x, y, width, height), foreground, true);
	}

	/**
	 * Overrides Graphics.fillRoundRect. 
	 */
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		paintShape(new RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight), foreground, true);
	}

	/**
	 * Overrides Graphics.finalize. 
	 */
	public void finalize() {
		scratchImage = null;
	}

	/**
	 * Overrides Graphics.getBackground. 
	 */
	public Color getBackground() {
		return background;
	}

	/**
	 * Overrides Graphics.getClip. 
	 */
	public Shape getClip() {
		try {
			// Undoes the device-space storage to answer in user space. A singular transform, such
			// as one left by scale(0, 1), makes this throw.
			return clipArea.createTransformedArea(transform.createInverse());
		} catch (NoninvertibleTransformException e) {
			throw new RuntimeException("Error");
		}
	}

	/**
	 * Overrides Graphics.getClipBounds. 
	 */
	public Rectangle getClipBounds() {
		try {
			return clipArea.createTransformedArea(transform.createInverse()).getBounds();
		} catch (NoninvertibleTransformException e) {
			throw new RuntimeException("Error");
		}
	}

	/**
	 * Overrides Graphics.getColor. 
	 */
	public Color getColor() {
		return foreground;
	}

	/**
	 * Overrides Graphics2d.getComposite. 
	 */
	public Composite getComposite() {
		return composite;
	}

	/**
	 * Overrides Graphics2D.getDeviceConfiguration. 
	 */
	public GraphicsConfiguration getDeviceConfiguration() {
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// Asks for the default screen, which throws HeadlessException in a headless environment.
		return env.getDefaultScreenDevice().getDefaultConfiguration();
	}

	/**
	 * Overrides Graphics.getFont. 
	 */
	public Font getFont() {
		return font;
	}

	/**
	 * Overrides Graphics.getFontMetrics. 
	 */
	public FontMetrics getFontMetrics(Font font) {
		//get a graphics for this, and return the associated font metrics
		return scratchImage.getGraphics().getFontMetrics(font);
	}

	/**
	 * Overrides Graphics.getFontRenderContext. 
	 */
	public FontRenderContext getFontRenderContext() {
		return fontRenderContext;
	}

	/**
	 * Overrides Graphics2D.getPaint. 
	 */
	public Paint getPaint() {
		return foreground;
	}

	/**
	 * Overrides Graphics2D.getRenderingHint. 
	 */
	public Object getRenderingHint(RenderingHints.Key hintKey) {
		return renderingHints.get(hintKey);
	}

	/**
	 * Overrides Graphics2D.getRenderingHints. 
	 */
	public RenderingHints getRenderingHints() {
		return renderingHints;
	}

	/**
	 * Overrides Graphics2D.getStroke. 
	 */
	public Stroke getStroke() {
		return stroke;
	}

	/**
	 * Overrides Graphics2D.getTransform. 
	 */
	public AffineTransform getTransform() {
		// Answers without the initial page offset, which setTransform puts back, so a saved
		// transform restores to the same place.
		AffineTransform t = AffineTransform.getTranslateInstance(-initialTransform.getTranslateX(), -initialTransform.getTranslateY());
		t.concatenate(transform);
		return t;
	}

	/**
	 * Overrides Graphics.hit. 
	 */
	public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
		return s.intersects(new Rectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight()));
	}

	/**
	 * Overrides Graphics2D.rotate. 
	 */
	public void rotate(double theta) {
		AffineTransform rotateTransform = new AffineTransform();
		rotateTransform.setToRotation(theta);
		transform.concatenate(rotateTransform);
	}

	/**
	 * Overrides Graphics2D.rotate. 
	 */
	public void rotate(double theta, double x, double y) {
		AffineTransform rotateTransform = new AffineTransform();
		rotateTransform.setToRotation(theta, x, y);
		transform.concatenate(rotateTransform);
	}

	/**
	 * Overrides Graphics2D.scale. 
	 */
	public void scale(double sx, double sy) {
		AffineTransform scaleTransform = new AffineTransform();
		scaleTransform.setToScale(sx, sy);
		transform.concatenate(scaleTransform);
	}

	/**
	 * Overrides Graphics.setBackground. 
	 */
	public void setBackground(Color color) {
		background = color;
	}

	/**
	 * Overrides Graphics.setClip. 
	 */
	public void setClip(int x, int y, int width, int height) {
		Area newClipArea = new Area(new Rectangle2D.Double(x, y, width, height));
		newClipArea = newClipArea.createTransformedArea(transform);
		applyClip(newClipArea);
		clipArea = newClipArea;
	}

	/**
	 * Writes the given clip area to the content stream unless it is already the active clip.
	 */
	private void applyClip(Area a) {
		// A null area drops the clip entirely. Otherwise the stream's previous clip is reset
		// before the new one is written. Unchanged areas are skipped, and the check uses the
		// stream's activeClip, so it holds across every graphics object sharing the stream.
		if (a == null) {
			stream.resetClip();
			stream.activeClip = null;
		} else if (!a.equals(stream.activeClip)) {
			stream.resetClip();
			if (a.isEmpty()) {
				// An empty area gives no path to clip with, so a zero-size rectangle is written
				// instead and everything drawn afterwards is clipped out.
				stream.writeString("0 0 0 0 re\nW n\n");
			} else {
				writePath(a.getPathIterator(null), 0, 0, "W n");
			}
			stream.activeClip = a;
		}
	}

	/**
	 * Overrides Graphics.setClip. 
	 */
	public void setClip(Shape s) {
		// A null clip resets to the page bounding box, which is already in device space.
		Area newClipArea;
		if (s == null)
			newClipArea = getPageClip();
		else
			newClipArea = new Area(s).createTransformedArea(transform);

		applyClip(newClipArea);
		clipArea = newClipArea;
	}

	/**
	 * Returns the page bounding box in device space, where y runs down from the bounds height.
	 */
	private Area getPageClip() {
		Rectangle2D box = page.getBoundingBox();
		return new Area(new Rectangle2D.Double(box.getX(), page.getBounds().getHeight() - box.getMaxY(), box.getWidth(), box.getHeight()));
	}

	/**
	 * Overrides Graphics.setColor. 
	 */
	public void setColor(Color c) {
		foreground = c;
	}

	/**
	 * Overrides Graphics2d.setComposite. 
	 */
	public void setComposite(Composite comp) {
		composite = comp;
	}

	/**
	 * Overrides Graphics.setFont. 
	 */
	public void setFont(Font f) {
		font = f;
	}

	/**
	 * Overrides Graphics2D.setPaint. Paints other than colors are ignored.
	 */
	public void setPaint(Paint paint) {
		if (paint instanceof Color) {
			foreground = (Color) paint;
		}
	}

	/**
	 * Overrides Graphics.setPaintMode. 
	 */
	public void setPaintMode() {
	}

	/**
	 * Overrides Graphics2D.setRenderingHint. 
	 */
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		if (hintValue == null) renderingHints.remove(hintKey); else renderingHints.put(hintKey, hintValue);
	}

	/**
	 * Overrides Graphics2D.setRenderingHints. 
	 */
	public void setRenderingHints(@SuppressWarnings("rawtypes") Map hints) {
		// Replaces all hints, unlike addRenderingHints, which merges.
		renderingHints.clear();
		renderingHints.putAll(hints);
	}

	/**
	 * Overrides Graphics2D.setStroke. 
	 */
	public void setStroke(Stroke s) {
		if (s == null) {
			stroke = defaultStroke;
		} else {
			stroke = s;
		}
	}

	/**
	 * Overrides Graphics2D.setTransform. 
	 */
	public void setTransform(AffineTransform transform) {
		// The initial page offset is always kept as a prefix, so the given transform is treated as
		// relative to the page bounds origin.
		this.transform = (AffineTransform) initialTransform.clone();
		this.transform.concatenate(transform);
	}

	/**
	 * Overrides Graphics.setXORMode. 
	 */
	public void setXORMode(Color color) {
	}

	/**
	 * Overrides Graphics2D.shear. 
	 */
	public void shear(double shx, double shy) {
		AffineTransform shearTransform = new AffineTransform();
		shearTransform.setToShear(shx, shy);
		transform.concatenate(shearTransform);
	}

	/**
	 * Overrides Graphics2D.transform. 
	 */
	public void transform(AffineTransform transform) {
		this.transform.concatenate(transform);
	}

	/**
	 * Overrides Graphics2D.translate. 
	 */
	public void translate(double tx, double ty) {
		transform.concatenate(new AffineTransform(1, 0, 0, 1, tx, ty));
	}

	/**
	 * Overrides Graphics.translate. 
	 */
	public void translate(int x, int y) {
		translate((double) x, (double) y);
	}
}
