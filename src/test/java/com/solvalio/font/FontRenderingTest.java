package com.solvalio.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;
import com.solvalio.document2.GraphicsState2;
import com.solvalio.document2.PdfDocument;
import com.solvalio.pdf.PDFText;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.junit.Test;

/**
 * Pages made with iText, rendered through Page.render into an image; text positions and widths
 * come from the library's own text extraction. The page is large enough to keep the text clear of
 * the demo watermark.
 */
public class FontRenderingTest {

	private static final String TTF = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

	private static final int W = 800, H = 600;

	interface Content {
		void write(PdfWriter writer, PdfContentByte cb) throws Exception;
	}

	private static byte[] makePdf(Content content) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document doc = new Document(new Rectangle(W, H));
		PdfWriter writer = PdfWriter.getInstance(doc, out);
		doc.open();
		content.write(writer, writer.getDirectContent());
		doc.close();
		return out.toByteArray();
	}

	private static void show(PdfContentByte cb, BaseFont font, float size, float x, float y, String text) {
		cb.beginText();
		cb.setFontAndSize(font, size);
		cb.setTextMatrix(x, y);
		cb.showText(text);
		cb.endText();
	}

	private static BufferedImage render(byte[] pdf) throws Exception {
		BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		new PdfDocument(new ByteArrayInputStream(pdf), null).getPage(0).render(g);
		g.dispose();
		return img;
	}

	private static PDFText extracted(byte[] pdf, String text) throws Exception {
		Vector all = new PdfDocument(new ByteArrayInputStream(pdf), null).getBookmarks();
		for (int i = 0; i < all.size(); i++) {
			if (((PDFText) all.get(i)).getText().equals(text))
				return (PDFText) all.get(i);
		}
		throw new AssertionError("not extracted: " + text);
	}

	/** Bounds {minX, minY, maxX, maxY} of the dark pixels in the given area, or null. */
	private static int[] ink(BufferedImage img, int x0, int y0, int x1, int y1) {
		int[] b = null;
		for (int y = Math.max(y0, 0); y < Math.min(y1, H); y++) {
			for (int x = Math.max(x0, 0); x < Math.min(x1, W); x++) {
				int rgb = img.getRGB(x, y);
				if (((rgb >> 16) & 0xff) < 100 && ((rgb >> 8) & 0xff) < 100 && (rgb & 0xff) < 100) {
					if (b == null)
						b = new int[] { x, y, x, y };
					b[0] = Math.min(b[0], x);
					b[1] = Math.min(b[1], y);
					b[2] = Math.max(b[2], x);
					b[3] = Math.max(b[3], y);
				}
			}
		}
		return b;
	}

	/**
	 * The extracted advance equals the expected width, and glyph pixels cover that advance just
	 * above the baseline, with nothing on the rest of the line.
	 */
	private static void assertDrawn(BufferedImage img, PDFText text, double width, double size) {
		double x0 = text.getQuad()[0].getX(), baseline = text.getQuad()[0].getY();
		assertEquals(width, text.getQuad()[1].getX() - x0, 0.01);
		int[] ink = ink(img, 0, (int) (baseline - size), W / 2, (int) (baseline + size / 4));
		assertNotNull(text.getText() + " drew nothing", ink);
		assertTrue(text.getText() + " starts at " + ink[0], ink[0] >= x0 - 1 && ink[0] <= x0 + size / 4);
		assertTrue(text.getText() + " ends at " + ink[2], ink[2] <= x0 + width + 2 && ink[2] >= x0 + width - size / 3);
		assertTrue(text.getText() + " top " + ink[1], ink[1] < baseline - size / 2);
	}

	/** Field text the way the GAS cards are filled and flattened: /Helv without /Widths. */
	@Test
	public void flattenedHelvFieldTextDraws() throws Exception {
		byte[] form = makePdf(new Content() {
			public void write(PdfWriter writer, PdfContentByte cb) throws Exception {
				TextField field = new TextField(writer, new Rectangle(40, 500, 300, 530), "name");
				field.setFontSize(12);
				writer.addAnnotation(field.getTextField());
			}
		});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PdfStamper stamper = new PdfStamper(new PdfReader(form), out);
		stamper.getAcroFields().setField("name", "Jane Citizen");
		stamper.setFormFlattening(true);
		stamper.close();

		int[] ink = ink(render(out.toByteArray()), 0, 0, W, H / 2);
		assertNotNull(ink);
		// inside the field (y-down 70..100), starting at its left edge
		assertTrue(ink[1] >= 70 && ink[3] <= 100 && ink[0] >= 40 && ink[0] < 46);
		// AFM advance of "Jane Citizen" at 12 pt: 5502 / 1000 * 12 = 66.0
		assertTrue("ink width " + (ink[2] - ink[0]), Math.abs(ink[2] - 40 - 2 - 66) < 5);
	}

	@Test
	public void standardTimesAndCourierFollowAfmWidths() throws Exception {
		byte[] pdf = makePdf(new Content() {
			public void write(PdfWriter writer, PdfContentByte cb) throws Exception {
				show(cb, BaseFont.createFont(BaseFont.TIMES_ROMAN, BaseFont.WINANSI, false), 20, 20, 560, "Times Wax");
				show(cb, BaseFont.createFont(BaseFont.COURIER, BaseFont.WINANSI, false), 20, 20, 520, "Courier");
			}
		});
		BufferedImage img = render(pdf);
		// Times-Roman T 611, i 278, m 778, e 444, s 389, space 250, W 944, a 444, x 500
		assertDrawn(img, extracted(pdf, "Times Wax"), 4638 * 20 / 1000.0, 20);
		assertDrawn(img, extracted(pdf, "Courier"), 7 * 600 * 20 / 1000.0, 20);
	}

	@Test
	public void embeddedTrueTypeSubsetDraws() throws Exception {
		final BaseFont font = BaseFont.createFont(TTF, BaseFont.WINANSI, BaseFont.EMBEDDED);
		byte[] pdf = makePdf(new Content() {
			public void write(PdfWriter writer, PdfContentByte cb) throws Exception {
				show(cb, font, 20, 20, 560, "Embedded");
			}
		});
		assertDrawn(render(pdf), extracted(pdf, "Embedded"), font.getWidthPoint("Embedded", 20), 20);
	}

	@Test
	public void identityHCidFontDraws() throws Exception {
		final BaseFont font = BaseFont.createFont(TTF, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
		final String text = "Ab\u0416\u03a9";
		byte[] pdf = makePdf(new Content() {
			public void write(PdfWriter writer, PdfContentByte cb) throws Exception {
				show(cb, font, 20, 20, 560, text);
			}
		});
		PdfDocument doc = new PdfDocument(new ByteArrayInputStream(pdf), null);
		PDFText extracted = (PDFText) doc.getBookmarks().get(0);
		assertDrawn(render(pdf), extracted, font.getWidthPoint(text, 20), 20);
	}

	/** A CID font without its program keeps its widths and the rest of the page. */
	@Test
	public void nonEmbeddedCidFontKeepsThePage() throws Exception {
		final BaseFont font = BaseFont.createFont(TTF, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
		byte[] pdf = makePdf(new Content() {
			public void write(PdfWriter writer, PdfContentByte cb) throws Exception {
				show(cb, font, 20, 20, 560, "Ab");
				cb.rectangle(20, 500, 20, 20);
				cb.fill();
			}
		});
		PdfReader reader = new PdfReader(pdf);
		for (int i = 1; i < reader.getXrefSize(); i++) {
			if (reader.getPdfObject(i) instanceof PdfDictionary)
				((PdfDictionary) reader.getPdfObject(i)).remove(PdfName.FONTFILE2);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new PdfStamper(reader, out).close();
		BufferedImage img = render(out.toByteArray());
		assertNotNull(ink(img, 20, 80, 40, 100));
		PDFText text = (PDFText) new PdfDocument(new ByteArrayInputStream(out.toByteArray()), null).getBookmarks().get(0);
		assertEquals(font.getWidthPoint("Ab", 20), text.getQuad()[1].getX() - text.getQuad()[0].getX(), 0.01);
	}

	/** A Type3 font with two glyph procedures; widths are in glyph space (FontMatrix 0.001). */
	@Test
	public void type3GlyphProceduresDraw() throws Exception {
		byte[] pdf = makePdf(new Content() {
			public void write(PdfWriter writer, PdfContentByte cb) throws Exception {
				com.lowagie.text.pdf.Type3Font t3 = new com.lowagie.text.pdf.Type3Font(writer, new char[] { 'a', 'b' }, false);
				PdfContentByte g = t3.defineGlyph('a', 1000, 0, 0, 900, 800);
				g.rectangle(100, 0, 800, 800);
				g.fill();
				g = t3.defineGlyph('b', 500, 0, 0, 400, 800);
				g.moveTo(0, 0);
				g.lineTo(400, 0);
				g.lineTo(200, 800);
				g.fill();
				show(cb, t3, 20, 20, 560, "abba");
			}
		});
		BufferedImage img = render(pdf);
		assertDrawn(img, extracted(pdf, "abba"), 3000 * 20 / 1000.0, 20);
		// the square of the first glyph covers x 22..38, y-down 24..40; the gap before it is white
		assertEquals(0, img.getRGB(30, 32) & 0xffffff);
		assertEquals(0xffffff, img.getRGB(21, 32) & 0xffffff);
	}

	@Test
	public void standardNamesAliasesAndSubstitutes() {
		GraphicsState2 ts = new GraphicsState2();
		char[] a = { 'A' };
		// Arial,Bold is Helvetica-Bold (A 722)
		assertEquals(7.22, StandardFonts.create("Arial,Bold", 10, null).measureText(a, ts).getX(), 0.001);
		assertNull(StandardFonts.create("DejaVuSans", 10, null));
		// a fixed-pitch font that is not embedded is drawn as Courier
		assertEquals(6.0, StandardFonts.create("DejaVuSansMono", 1, 10, null).measureText(a, ts).getX(), 0.001);
	}
}
