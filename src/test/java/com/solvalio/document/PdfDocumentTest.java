/*
 * Runs PdfDocument's writing jobs: drawing through Graphics2D on new and loaded pages, adding and
 * removing pages, layers, annotations, encryption and the demo limits. Each test saves into the
 * TemporaryFolder, which hands out fresh files and deletes them afterwards. It then checks the
 * result by reading it back with PdfDocument or iText's PdfReader, by extracting text with
 * pdftotext, and by rendering page one to an image. The tests sample that image with assertColor
 * at point positions measured from the top.
 */
package com.solvalio.document;

import static com.solvalio.pdfPrint.PDFPrintTest.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.TextAnnotation;
import com.solvalio.pdf.annotation.TextField;
import com.solvalio.render.actions.GoToAction;
import com.solvalio.render.actions.UriAction;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.AttributedString;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The writer's jobs, run without a key (demo mode), checked with the library's loader and poppler. */
public class PdfDocumentTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A letter-size PDF made with iText: one page per text, a blue box at (300..400, 300..400) from the top. */
	private File makePdf(String... pageTexts) throws Exception {
		File f = tmp.newFile();
		Document doc = new Document(PageSize.LETTER);
		PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(f));
		doc.open();
		for (String text : pageTexts) {
			doc.newPage();
			PdfContentByte cb = writer.getDirectContent();
			cb.setColorFill(Color.blue);
			// PDF y runs up from the bottom, so on the 792-high letter page y 392..492 lies
			// 300..400 from the top, where the tests sample blue.
			cb.rectangle(300, 392, 100, 100);
			cb.fill();
			cb.beginText();
			cb.setFontAndSize(BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false), 12);
			cb.setColorFill(Color.black);
			// y 720 from the bottom is 72 points below the top.
			cb.showTextAligned(PdfContentByte.ALIGN_LEFT, text, 72, 720, 0);
			cb.endText();
		}
		doc.close();
		return f;
	}

	private File save(PdfDocument d) throws Exception {
		File f = tmp.newFile();
		// saveAs writes over the empty file that newFile created.
		d.saveAs(f.getPath());
		return f;
	}

	@Test
	public void drawsNewDocumentWithGraphics2D() throws Exception {
		PdfDocument d = new PdfDocument();
		Graphics2D g = d.createPage(612, 792).createGraphics();
		g.setFont(new Font("Helvetica", Font.PLAIN, 20));
		// The é checks that non-ASCII text survives into what pdftotext extracts.
		g.drawString("Hello writer caf\u00e9", 72, 72);
		g.drawLine(72, 80, 300, 80);
		// Through (200, 200) at its middle; the wrong cubic stays above y 189.
		g.fill(new QuadCurve2D.Double(100, 100, 200, 300, 300, 100));
		// A size but no font: a 40 pt block reaches up to y 362, a 10 pt one to y 397.
		AttributedString big = new AttributedString("\u2588");
		// The attribute sets only a size with no family, which is what the block's reach up to y
		// 362 checks.
		big.addAttribute(TextAttribute.SIZE, 40f);
		g.drawString(big.getIterator(), 500, 400);

		g.setColor(Color.red);
		g.fillRect(350, 100, 100, 50);
		BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < 100; i++) {
			// The left five columns are opaque blue and the right five are green with alpha 0.
			// Over the red box at 350..450, this leaves blue at x 375 and red showing through at x
			// 425.
			img.setRGB(i % 10, i / 10, i % 10 < 5 ? 0xFF0000FF : 0x0000FF00);
		}
		g.drawImage(img, 350, 100, 100, 50, null);

		// An image with a background, then a fill in the background's colour.
		g.drawImage(img, 350, 200, 100, 50, Color.yellow, null);
		// The transparent half of the image takes the yellow background, so y 225 is yellow at x
		// 425, and this fill gives yellow at y 325.
		g.setColor(Color.yellow);
		g.fillRect(350, 300, 100, 50);

		// A clip set on a child graphics stays with the child.
		Graphics child = g.create();
		// Only this 10 x 10 corner is clipped for the child. The green square drawn later with g
		// lies outside it and must still show at (125, 425).
		child.clipRect(0, 0, 10, 10);
		child.fillRect(0, 0, 5, 5);
		child.dispose();
		g.setColor(Color.green);
		g.fillRect(100, 400, 50, 50);

		File f = save(d);
		assertEquals(1, new PdfDocument(f.getPath(), null).getPageCount());
		assertTrue(Poppler.text(f).contains("Hello writer caf\u00e9"));
		BufferedImage page = Poppler.render(f);
		// No colour is set before red, so the string, the line and the curve are drawn in black.
		assertColor(Color.black, page, 200, 195);
		// Inside the 40 pt block, which reaches from its baseline at 400 up to y 362.
		assertColor(Color.black, page, 515, 380);
		assertColor(Color.blue, page, 375, 125);
		assertColor(Color.red, page, 425, 125);
		assertColor(Color.yellow, page, 425, 225);
		assertColor(Color.yellow, page, 400, 325);
		assertColor(Color.green, page, 125, 425);
	}

	@Test
	public void stampsOverAndUnderLoadedPage() throws Exception {
		PdfDocument d = new PdfDocument(makePdf("ORIGINAL").getPath(), null);
		PdfPage p = d.getPage2(0);
		Graphics2D over = p.createGraphics();
		over.setFont(new Font("Helvetica", Font.PLAIN, 12));
		over.drawString("STAMP", 72, 150);
		over.setColor(Color.green);
		over.fillRect(350, 350, 100, 100);
		// Graphics at INSERT_AT_START are drawn before the page's own content, so the loaded blue
		// square covers the red one where they overlap: red at x 275, blue at x 325.
		Graphics2D under = p.createGraphicsAt(PdfPage.INSERT_AT_START);
		under.setColor(Color.red);
		under.fillRect(250, 300, 100, 100);

		File f = save(d);
		String text = Poppler.text(f);
		assertTrue(text, text.contains("ORIGINAL") && text.contains("STAMP"));
		BufferedImage page = Poppler.render(f);
		assertColor(Color.red, page, 275, 325);
		assertColor(Color.blue, page, 325, 325);
		// The green fill from the ordinary graphics lies over the blue square.
		assertColor(Color.green, page, 375, 375);
	}

	@Test
	public void stampsPageWithOffsetBoundsAndIndirectKids() throws Exception {
		// A hand-written page whose Kids is an indirect reference to its array and whose MediaBox
		// starts at (100, 100), with no xref table.
		String pdf = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids 3 0 R/Count 1>>endobj\n"
				+ "3 0 obj[4 0 R]endobj\n4 0 obj<</Type/Page/Parent 2 0 R/MediaBox[100 100 712 892]>>endobj\n"
				+ "trailer<</Root 1 0 R>>\n%%EOF\n";
		PdfDocument d = new PdfDocument(new ByteArrayInputStream(pdf.getBytes(StandardCharsets.US_ASCII)), null);
		Graphics2D g = d.getPage2(0).createGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 50, 50);
		// The usual save and restore, then a clip reset after a translation.
		AffineTransform saved = g.getTransform();
		g.translate(300, 0);
		// Restoring the saved transform undoes the translate, so the green square lands at x
		// 100..150.
		g.setTransform(saved);
		g.setColor(Color.green);
		g.fillRect(100, 0, 50, 50);
		g.translate(300, 0);
		// After translating by 300, removing the clip still lets the blue square at -100 appear,
		// at x 200..250.
		g.setClip(null);
		g.setColor(Color.blue);
		g.fillRect(-100, 0, 50, 50);

		BufferedImage page = Poppler.render(save(d));
		// Red drawn at (0, 0) shows at the image's top-left, so drawing starts at the MediaBox
		// origin and not at the page's (0, 0).
		assertColor(Color.red, page, 25, 25);
		assertColor(Color.green, page, 125, 25);
		assertColor(Color.blue, page, 225, 25);
	}

	@Test
	public void assemblesPages() throws Exception {
		PdfDocument a = new PdfDocument(makePdf("A1", "A2").getPath(), null);
		PdfDocument b = new PdfDocument(makePdf("B1").getPath(), null);
		// Appends B's page, giving A1, A2, B1.
		a.addPages(b);
		// Index 0 puts the new page first: NEW, A1, A2, B1.
		Graphics2D g = a.createPage(612, 792, 0).createGraphics();
		g.setFont(new Font("Helvetica", Font.PLAIN, 12));
		g.drawString("NEW", 72, 72);
		// Index 2 is A2. The out-of-range index 99 raises nothing, and the count of 3 below shows
		// it removed no page.
		a.removePage(2);
		a.removePage(99);

		File f = save(a);
		assertEquals(3, new PdfDocument(f.getPath(), null).getPageCount());
		// pdftotext ends each page's text with a form feed.
		String[] pages = Poppler.text(f).split("\f");
		assertTrue(pages[0].contains("NEW"));
		assertTrue(pages[1].contains("A1"));
		assertTrue(pages[2].contains("B1"));
	}

	@Test
	public void writesLayers() throws Exception {
		PdfDocument d = new PdfDocument();
		PdfPage p = d.createPage(612, 792);
		// Each beginLayer returns graphics that draw into that layer. The layer turned off is not
		// rendered, so x 325 stays white.
		Graphics2D shown = p.beginLayer(d.addLayer("Shown", Layer.STATE_ON));
		shown.setColor(Color.blue);
		shown.fillRect(100, 100, 50, 50);
		Graphics2D hidden = p.beginLayer(d.addLayer("Hidden", Layer.STATE_OFF));
		hidden.setColor(Color.red);
		hidden.fillRect(300, 100, 50, 50);

		File f = save(d);
		PdfDocument r = new PdfDocument(f.getPath(), null);
		assertEquals(2, r.getLayerCount());
		assertEquals("Shown", r.getLayer(0).getName());
		assertTrue(r.getLayer(0).isVisible());
		assertEquals("Hidden", r.getLayer(1).getName());
		assertFalse(r.getLayer(1).isVisible());
		BufferedImage page = Poppler.render(f);
		assertColor(Color.blue, page, 125, 125);
		assertColor(Color.white, page, 325, 125);
	}

	@Test
	public void writesAnnotationsThatReadBack() throws Exception {
		PdfDocument d = new PdfDocument(makePdf("P1", "P2").getPath(), null);
		PdfPage p = d.getPage2(0);
		TextAnnotation note = new TextAnnotation("A note", true, TextAnnotation.ICON_COMMENT);
		note.setBounds(new Rectangle2D.Double(50, 60, 20, 20));
		p.addAnnotation(note);
		LinkAnnotation link = new LinkAnnotation();
		link.setBounds(new Rectangle2D.Double(100, 200, 150, 20));
		Vector actions = new Vector();
		actions.add(new UriAction("http://example.com/"));
		actions.add(new GoToAction(1));
		link.setPoints(actions);
		p.addAnnotation(link);
		try {
			// A form field cannot be added and fails with a message naming Widget, so the saved
			// page keeps only the two annotations read back below.
			p.addAnnotation(new TextField());
			fail("form fields are not written");
		} catch (PDFException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("Widget"));
		}

		Vector read = new PdfDocument(save(d).getPath(), null).getPage2(0).getAnnotations();
		assertEquals(2, read.size());
		TextAnnotation n = (TextAnnotation) read.get(0);
		assertEquals("A note", n.getName());
		assertTrue(n.isOpen());
		assertEquals(TextAnnotation.ICON_COMMENT, n.getIconName());
		// Bounds read back in the same coordinates they were set in.
		assertEquals(50, n.getBounds().getX(), 0.01);
		assertEquals(60, n.getBounds().getY(), 0.01);
		LinkAnnotation l = (LinkAnnotation) read.get(1);
		assertEquals(200, l.getBounds().getY(), 0.01);
		assertEquals("http://example.com/", ((UriAction) l.getPoints().get(0)).getUri());
		assertEquals(1, ((GoToAction) l.getPoints().get(1)).getPageIndex());
	}

	@Test
	public void encryptsWithUserAndOwnerPasswords() throws Exception {
		PdfDocument d = new PdfDocument();
		Graphics2D g = d.createPage(612, 792).createGraphics();
		g.setFont(new Font("Helvetica", Font.PLAIN, 12));
		g.drawString("Secret text", 72, 72);
		d.encrypt("user", "owner", PdfDocument.FLAG_FOUR);
		File f = save(d);

		String info = Poppler.run("pdfinfo", "-upw", "user", f.getPath());
		// With the user password, pdfinfo reports only printing as allowed under FLAG_FOUR.
		assertTrue(info, info.contains("print:yes copy:no change:no addNotes:no"));
		assertTrue(Poppler.text(f, "-upw", "user").contains("Secret text"));
		// The owner password gives iText full permissions, and PdfDocument opens the file with
		// either password given through its supplier.
		assertTrue(new PdfReader(f.getPath(), "owner".getBytes()).isOpenedWithFullPermissions());
		assertEquals(1, new PdfDocument(f.getPath(), () -> "user".getBytes()).getPageCount());
		assertEquals(1, new PdfDocument(f.getPath(), () -> "owner".getBytes()).getPageCount());
		try {
			new PdfDocument(f.getPath(), () -> "wrong".getBytes());
			fail("opened with a wrong password");
		} catch (PDFException expected) {
		}

		// A missing owner password is the user password; a missing user password is the empty one.
		d.encrypt("user", null, PdfDocument.FLAG_FOUR);
		assertEquals(1, new PdfDocument(save(d).getPath(), () -> "user".getBytes()).getPageCount());
		d.encrypt(null, "owner", PdfDocument.FLAG_FOUR);
		f = save(d);
		// With no user password, pdftotext reads the file without being given one.
		assertTrue(Poppler.text(f).contains("Secret text"));
		assertTrue(new PdfReader(f.getPath(), "owner".getBytes()).isOpenedWithFullPermissions());
	}

	@Test
	public void demoModeWatermarksAndCapsAtTenPages() throws Exception {
		PdfDocument d = new PdfDocument();
		for (int i = 0; i < 12; i++) {
			d.createPage(612, 792);
		}
		File f = save(d);
		// Twelve pages were created, but the saved file holds ten.
		assertTrue(Poppler.run("pdfinfo", f.getPath()).contains("Pages:           10"));
		String[] pages = Poppler.text(f).split("\f");
		for (int i = 0; i < 10; i++) {
			// Whitespace is removed because layout extraction may split the watermark into spaced
			// letters.
			assertTrue("page " + i, pages[i].replaceAll("\\s", "").contains("DemoVersion"));
		}
		// Loading a twelve-page file is capped at ten pages too.
		assertEquals(10, new PdfDocument(makePdf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12").getPath(), null).getPageCount());
		assertTrue(PdfDocument.getVersion().endsWith("Demo Version"));
	}
}
