package com.solvalio.document2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfFunction;
import com.lowagie.text.pdf.PdfLayer;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfPatternPainter;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfShading;
import com.lowagie.text.pdf.PdfShadingPattern;
import com.lowagie.text.pdf.PdfSpotColor;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfTextArray;
import com.lowagie.text.pdf.PdfWriter;
import com.solvalio.pdf.PDFText;
import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReal;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.parser.DocumentLoader;
import com.solvalio.pdf.parser.StreamBuffer;
import com.solvalio.render.functions.FunctionFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;

/**
 * Renders pages made with iText through Page.render into an image of the page's size. Pages are
 * 200 x 600 with content below y 170, where the demo watermark does not reach.
 */
public class PageRenderTest {
	private static final Rectangle PAGE = new Rectangle(200, 600);
	private PdfWriter writer;
	private Document doc;
	private ByteArrayOutputStream out;

	private PdfContentByte open(Rectangle size) throws Exception {
		out = new ByteArrayOutputStream();
		doc = new Document(size);
		writer = PdfWriter.getInstance(doc, out);
		doc.open();
		return writer.getDirectContent();
	}

	private PdfDocument close() throws Exception {
		doc.close();
		return new PdfDocument(new ByteArrayInputStream(out.toByteArray()), null);
	}

	/** A PDF written by hand: object i + 1 is objects[i], object 1 the catalog; the loader finds them by scanning. */
	private static byte[] pdf(String... objects) {
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		for (int i = 0; i < objects.length; i++)
			sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		return sb.append("trailer\n<< /Root 1 0 R >>\n%%EOF\n").toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String stream(String content) {
		return "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream";
	}

	private static BufferedImage render(Page page) throws Exception {
		BufferedImage image = new BufferedImage((int) page.getBoundingBox().getWidth(), (int) page.getBoundingBox().getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		page.render(g);
		g.dispose();
		return image;
	}

	/** Asserts the colour at a point given in PDF coordinates (y up). */
	private static void assertColor(Color expected, BufferedImage image, int x, int y) {
		Color c = new Color(image.getRGB(x, image.getHeight() - 1 - y));
		assertTrue("at " + x + "," + y + " expected " + expected + " but was " + c,
				Math.abs(c.getRed() - expected.getRed()) < 30 && Math.abs(c.getGreen() - expected.getGreen()) < 30
						&& Math.abs(c.getBlue() - expected.getBlue()) < 30);
	}

	@Test
	public void rendersPathsColoursAndClip() throws Exception {
		PdfContentByte cb = open(PAGE);
		cb.setRGBColorFill(255, 0, 0);
		cb.rectangle(10, 10, 50, 50);
		cb.fill();
		// A wide line and a dashed line.
		cb.setRGBColorStroke(0, 0, 255);
		cb.setLineWidth(10);
		cb.moveTo(100, 20);
		cb.lineTo(190, 20);
		cb.stroke();
		cb.setLineWidth(4);
		cb.setLineDash(10, 10, 0);
		cb.moveTo(100, 60);
		cb.lineTo(190, 60);
		cb.stroke();
		// A spot colour at half tint: its type 2 tint transform mixes white and green.
		cb.setColorFill(new PdfSpotColor("Green", 1f, new Color(0, 255, 0)), 0.5f);
		cb.rectangle(10, 100, 40, 40);
		cb.fill();
		// Only the part of the black square inside the clip is painted.
		cb.saveState();
		cb.rectangle(110, 110, 20, 20);
		cb.clip();
		cb.newPath();
		cb.setRGBColorFill(0, 0, 0);
		cb.rectangle(100, 100, 50, 50);
		cb.fill();
		cb.restoreState();
		// A form's clip ends with the form, also when its Do has no q/Q around it.
		PdfTemplate form = cb.createTemplate(10, 10);
		form.rectangle(0, 0, 10, 10);
		form.clip();
		form.newPath();
		cb.addTemplate(form, 0, 0);
		cb.setLiteral("/Xf1 Do\n");
		cb.setRGBColorFill(255, 0, 0);
		cb.rectangle(150, 150, 10, 10);
		cb.fill();
		BufferedImage image = render(close().getPage(0));

		assertColor(Color.red, image, 155, 155);
		assertColor(Color.red, image, 30, 30);
		assertColor(Color.blue, image, 150, 16);
		assertColor(Color.blue, image, 105, 60);
		assertColor(Color.white, image, 115, 60);
		assertColor(new Color(128, 255, 128), image, 30, 120);
		assertColor(Color.black, image, 120, 120);
		assertColor(Color.white, image, 105, 105);
	}

	@Test
	public void rendersImages() throws Exception {
		PdfContentByte cb = open(PAGE);
		BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = red.createGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 8, 8);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(red, "jpeg", jpeg);
		addImage(cb, Image.getInstance(jpeg.toByteArray()), 0, 0, false);
		red.setRGB(0, 0, Color.blue.getRGB());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(red, "png", png);
		addImage(cb, Image.getInstance(png.toByteArray()), 50, 0, false);
		// 4 bits per component: a red pixel and a blue one.
		addImage(cb, Image.getInstance(2, 1, 3, 4, new byte[] { (byte) 0xF0, 0, 0x0F }), 100, 0, false);
		// Gray with a colour key masking sample 0: the left half stays white.
		Image keyed = Image.getInstance(2, 1, 1, 8, new byte[] { 0, (byte) 0x80 });
		keyed.setTransparency(new int[] { 0, 0 });
		addImage(cb, keyed, 150, 0, false);
		// An image mask painted with the fill colour where its samples are 0.
		Image mask = Image.getInstance(2, 1, 1, 1, new byte[] { (byte) 0x80 });
		mask.makeMask();
		cb.setRGBColorFill(0, 255, 0);
		addImage(cb, mask, 0, 100, false);
		// An inline image (BI ID EI).
		addImage(cb, Image.getInstance(1, 1, 3, 8, new byte[] { 0, 0, (byte) 255 }), 50, 100, true);
		// A CMYK JPEG: no cyan and black, full magenta and yellow.
		WritableRaster cmyk = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, 8, 8, 4, null);
		for (int i = 0; i < 64; i++)
			cmyk.setPixel(i % 8, i / 8, new int[] { 0, 255, 255, 0 });
		ImageWriter jpegWriter = ImageIO.getImageWritersByFormatName("jpeg").next();
		ByteArrayOutputStream cmykJpeg = new ByteArrayOutputStream();
		ImageOutputStream ios = ImageIO.createImageOutputStream(cmykJpeg);
		jpegWriter.setOutput(ios);
		jpegWriter.write(new IIOImage(cmyk, null, null));
		ios.close();
		Image cmykImage = Image.getInstance(cmykJpeg.toByteArray());
		cmykImage.setImageMask(leftHalfMask());
		addImage(cb, cmykImage, 100, 100, false);
		// The same red JPEG under a mask image whose left half is masked out.
		Image maskedJpeg = Image.getInstance(jpeg.toByteArray());
		maskedJpeg.setImageMask(leftHalfMask());
		addImage(cb, maskedJpeg, 150, 100, false);
		doc.close();
		// iText keys no JPEG: a key (blue only) on the first one, which a JPEG stream cannot apply, does not stop the page.
		PdfReader reader = new PdfReader(out.toByteArray());
		for (int i = 1; i < reader.getXrefSize(); i++) {
			com.lowagie.text.pdf.PdfObject o = reader.getPdfObject(i);
			if (o instanceof PRStream && PdfName.DCTDECODE.equals(((PRStream) o).get(PdfName.FILTER)) && ((PRStream) o).get(PdfName.MASK) == null)
				((PRStream) o).put(PdfName.MASK, new com.lowagie.text.pdf.PdfArray(new int[] { 0, 5, 0, 5, 250, 255 }));
		}
		out = new ByteArrayOutputStream();
		new PdfStamper(reader, out).close();
		BufferedImage image = render(new PdfDocument(new ByteArrayInputStream(out.toByteArray()), null).getPage(0));

		assertColor(Color.red, image, 20, 20);
		assertColor(Color.blue, image, 52, 38);
		assertColor(Color.red, image, 70, 20);
		assertColor(Color.red, image, 110, 20);
		assertColor(Color.blue, image, 130, 20);
		assertColor(Color.white, image, 160, 20);
		assertColor(new Color(128, 128, 128), image, 180, 20);
		assertColor(Color.white, image, 10, 120);
		assertColor(Color.green, image, 30, 120);
		assertColor(Color.blue, image, 70, 120);
		assertColor(Color.white, image, 110, 120);
		assertColor(Color.red, image, 130, 120);
		assertColor(Color.white, image, 160, 120);
		assertColor(Color.red, image, 180, 120);
	}

	private static Image leftHalfMask() throws Exception {
		Image mask = Image.getInstance(2, 1, 1, 1, new byte[] { (byte) 0x80 });
		mask.makeMask();
		return mask;
	}

	private static void addImage(PdfContentByte cb, Image img, float x, float y, boolean inline) throws Exception {
		cb.addImage(img, 40, 0, 0, 40, x, y, inline);
	}

	/** k sets a CMYK fill space for a later sc; cs finds a ColorSpace resource held as a reference. */
	@Test
	public void convertsColourOperators() throws Exception {
		byte[] pdf = pdf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 600] /Resources << /ColorSpace 5 0 R >> /Contents 4 0 R >>",
				stream("0 0 0 0 k 1 0 0 0 sc 0 0 50 50 re f /DeviceCMYK cs 0 1 1 0 sc 50 0 50 50 re f"), "<< >>");
		BufferedImage image = render(new PdfDocument(new ByteArrayInputStream(pdf), null).getPage(0));

		assertColor(Color.cyan, image, 25, 25);
		assertColor(Color.red, image, 75, 25);
	}

	/** A page without Contents is blank; a page built without inherited page info reads its own entries. */
	@Test
	public void buildsPagesWithoutContentsOrPageInfo() throws Exception {
		byte[] pdf = pdf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R 5 0 R] /Count 2 /MediaBox [0 0 200 600] >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 600] /Resources << >> /Contents 4 0 R >>",
				stream("1 0 0 rg 0 0 50 50 re f"), "<< /Type /Page /Parent 2 0 R >>");
		assertColor(Color.white, render(new PdfDocument(new ByteArrayInputStream(pdf), null).getPage(1)), 25, 25);

		PdfDictionary root = (PdfDictionary) PdfObject.resolve(DocumentLoader.readTrailer(StreamBuffer.fromStream(new ByteArrayInputStream(pdf)), null).get("Root"));
		PdfArray kids = (PdfArray) ((PdfDictionary) PdfObject.resolve(root.get("Pages"))).get("Kids");
		Page page = new com.solvalio.document2.Page(null, (PdfDictionary) PdfObject.resolve(kids.get(0)), new RenderContext());
		assertColor(Color.red, render(page), 25, 25);
	}

	/** Groups in nested Order arrays are layers too; a label string is not. */
	@Test
	public void readsNestedLayers() throws Exception {
		PdfContentByte cb = open(PAGE);
		PdfLayer parent = new PdfLayer("Parent", writer);
		PdfLayer child = new PdfLayer("Child", writer);
		child.setOn(false);
		parent.addChild(child);
		PdfLayer.createTitle("Title", writer).addChild(new PdfLayer("Under", writer));
		cb.beginLayer(child);
		cb.endLayer();
		PdfDocument doc = close();

		assertEquals(3, doc.getLayerCount());
		assertEquals("Parent", doc.getLayer(0).getName());
		assertEquals("Child", doc.getLayer(1).getName());
		assertEquals(false, doc.getLayer(1).isVisible());
		assertEquals("Under", doc.getLayer(2).getName());
	}

	@Test
	public void paintsShadingPatterns() throws Exception {
		PdfContentByte cb = open(PAGE);
		// Axial, type 2 function, not extended: nothing left of x 20.
		fillWithShading(cb, PdfShading.type2(writer, Color.white, new float[] { 20, 0, 100, 0 }, null,
				PdfFunction.type2(writer, new float[] { 0, 1 }, null, new float[] { 1, 0, 0 }, new float[] { 0, 0, 1 }, 1), new boolean[] { false, false }), 0);
		// Axial through a stitching function: red to green, then green to blue.
		PdfFunction stitched = PdfFunction.type3(writer, new float[] { 0, 1 }, null,
				new PdfFunction[] { PdfFunction.type2(writer, new float[] { 0, 1 }, null, new float[] { 1, 0, 0 }, new float[] { 0, 1, 0 }, 1),
						PdfFunction.type2(writer, new float[] { 0, 1 }, null, new float[] { 0, 1, 0 }, new float[] { 0, 0, 1 }, 1) },
				new float[] { 0.5f }, new float[] { 0, 1, 0, 1 });
		fillWithShading(cb, PdfShading.type2(writer, Color.white, new float[] { 0, 0, 200, 0 }, null, stitched, new boolean[] { false, false }), 60);
		// sh in a clip, under a cm: radial from red at the centre to blue at radius 20, extended
		// outwards.
		cb.saveState();
		cb.rectangle(0, 120, 200, 40);
		cb.clip();
		cb.newPath();
		cb.concatCTM(1, 0, 0, 1, 100, 140);
		cb.paintShading(PdfShading.simpleRadial(writer, 0, 0, 0, 0, 0, 20, Color.red, Color.blue, false, true));
		cb.restoreState();
		BufferedImage image = render(close().getPage(0));

		assertColor(Color.white, image, 10, 20);
		assertColor(new Color(128, 0, 128), image, 60, 20);
		assertColor(new Color(128, 128, 0), image, 50, 80);
		assertColor(Color.green, image, 100, 80);
		assertColor(new Color(0, 128, 128), image, 150, 80);
		assertColor(Color.red, image, 100, 140);
		assertColor(new Color(128, 0, 128), image, 110, 140);
		assertColor(Color.blue, image, 150, 140);
		assertColor(Color.white, image, 150, 165);
	}

	private static void fillWithShading(PdfContentByte cb, PdfShading shading, float y) {
		cb.setShadingFill(new PdfShadingPattern(shading));
		cb.rectangle(0, y, 200, 40);
		cb.fill();
	}

	/** Tiles 10 x 10 every 20 units: each 32-pixel strip of the fill puts them at the same places. */
	@Test
	public void paintsTilingPatternWithStepsApartFromItsBox() throws Exception {
		PdfContentByte cb = open(PAGE);
		PdfPatternPainter tile = cb.createPattern(10, 10, 20, 20);
		tile.rectangle(0, 0, 10, 10);
		tile.fill();
		cb.setPatternFill(tile);
		cb.rectangle(0, 0, 200, 160);
		cb.fill();
		BufferedImage image = render(close().getPage(0));

		assertColor(Color.black, image, 5, 5);
		assertColor(Color.white, image, 5, 15);
		assertColor(Color.white, image, 35, 5);
		assertColor(Color.black, image, 45, 5);
		assertColor(Color.white, image, 5, 35);
		assertColor(Color.black, image, 45, 45);
	}

	/** Type 0 and type 4 functions built from their dictionaries, as shadings and colour spaces build them. */
	@Test
	public void evaluatesSampledAndCalculatorFunctions() throws Exception {
		FunctionFactory functions = new FunctionFactory();
		// Three outputs a sample: 0.75 encodes to 1.5, which reads sample 1 (30 40 50) whole.
		PdfStream rgb = function(0, new byte[] { 0, 10, 20, 30, 40, 50, 60, 70, 80 }, "Domain", new double[] { 0, 1 },
				"Range", new double[] { 0, 255, 0, 255, 0, 255 }, "Decode", new double[] { 0, 255, 0, 255, 0, 255 }, "Size", new double[] { 3 });
		assertArrayEquals(new float[] { 30, 40, 50 }, functions.create(rgb).evaluate(new float[] { 0.75f }), 0.01f);
		// Three inputs over a 2 x 2 x 2 cube: the third input strides over 2 * 2 samples.
		PdfStream cube = function(0, new byte[] { 0, 1, 2, 3, 4, 5, 6, 7 }, "Domain", new double[] { 0, 1, 0, 1, 0, 1 },
				"Range", new double[] { 0, 255 }, "Decode", new double[] { 0, 255 }, "Size", new double[] { 2, 2, 2 });
		assertArrayEquals(new float[] { 4 }, functions.create(cube).evaluate(new float[] { 0, 0, 1 }), 0.01f);
		// atan gives 0 to 360 degrees: -1 -1 atan is 225.
		PdfStream atan = function(4, "{ atan }".getBytes("ISO-8859-1"), "Domain", new double[] { -1, 1, -1, 1 }, "Range", new double[] { 0, 360 });
		assertArrayEquals(new float[] { 225 }, functions.create(atan).evaluate(new float[] { -1, -1 }), 0.01f);
	}

	private static PdfStream function(int type, byte[] data, Object... keysAndArrays) {
		PdfStream s = new PdfStream();
		s.put("FunctionType", new PdfNumber(type));
		s.put("BitsPerSample", new PdfNumber(8));
		for (int i = 0; i < keysAndArrays.length; i += 2) {
			PdfArray a = new PdfArray();
			for (double v : (double[]) keysAndArrays[i + 1])
				a.add(new PdfReal(v));
			s.put((String) keysAndArrays[i], a);
		}
		s.setRawData(data);
		return s;
	}

	/** The CropBox's part of the page is drawn at the image's origin. */
	@Test
	public void rendersCropBox() throws Exception {
		out = new ByteArrayOutputStream();
		doc = new Document(new Rectangle(300, 600));
		writer = PdfWriter.getInstance(doc, out);
		writer.setCropBoxSize(new Rectangle(50, 0, 200, 150));
		doc.open();
		PdfContentByte cb = writer.getDirectContent();
		cb.setRGBColorFill(255, 0, 0);
		cb.rectangle(60, 100, 10, 10);
		cb.fill();
		BufferedImage image = render(close().getPage(0));

		assertEquals(150, image.getHeight());
		assertColor(Color.red, image, 15, 105);
		assertColor(Color.white, image, 15, 85);
	}

	/** Text extraction runs q, BT and Q too: BT starts each text object at the origin. */
	@Test
	public void extractsText() throws Exception {
		PdfContentByte cb = open(PAGE);
		cb.saveState();
		BaseFont font = BaseFont.createFont();
		cb.beginText();
		cb.setFontAndSize(font, 12);
		cb.moveText(20, 100);
		cb.showText("Hello");
		cb.endText();
		cb.restoreState();
		cb.beginText();
		cb.setFontAndSize(font, 12);
		cb.moveText(30, 50);
		cb.showText("World");
		cb.endText();
		Vector texts = close().getBookmarks();

		assertEquals("Hello", ((PDFText) texts.get(0)).getText());
		assertEquals("World", ((PDFText) texts.get(1)).getText());
		assertEquals(30, ((PDFText) texts.get(1)).getQuad()[0].getX(), 0.5);
	}

	/** Tc, Tw, Tz and Ts each set their own parameter; TJ adjustments are scaled by Tz too. */
	@Test
	public void appliesTextSpacingAndScaling() throws Exception {
		PdfContentByte cb = open(PAGE);
		cb.beginText();
		cb.setFontAndSize(BaseFont.createFont(), 10);
		cb.moveText(20, 100);
		cb.setCharacterSpacing(1);
		cb.setWordSpacing(4);
		cb.setHorizontalScaling(50);
		cb.showText("A A");
		PdfTextArray array = new PdfTextArray("B");
		array.add(-1000);
		cb.showText(array);
		cb.showText("C");
		cb.endText();
		// Ts lifts the glyphs off the baseline.
		cb.beginText();
		cb.setHorizontalScaling(100);
		cb.setFontAndSize(BaseFont.createFont(), 60);
		cb.setTextRise(40);
		cb.moveText(100, 20);
		cb.showText("H");
		cb.endText();
		PdfDocument doc = close();
		Vector texts = doc.getBookmarks();
		BufferedImage image = render(doc.getPage(0));
		assertColor(Color.black, image, 108, 80);
		assertColor(Color.white, image, 108, 40);

		// Helvetica at 10: A 6.67, space 2.78. "A A" = (6.67 + 1 + 2.78 + 1 + 4 + 6.67 + 1) / 2,
		// B = 7.67 / 2, the adjustment 10 / 2.
		assertEquals("C", ((PDFText) texts.get(2)).getText());
		assertEquals(20 + 11.56 + 3.835 + 5, ((PDFText) texts.get(2)).getQuad()[0].getX(), 0.01);
	}
}
