/*
 * Converts HTML through PdfDocumentWriter.renderHtml and RTF through PdfDocument.printFile with a
 * default PageFormat, saves each result into the temporary folder and reads its text back with
 * Poppler.text. Page counts are asserted, and each generated line must be found exactly once, so
 * text dropped or repeated at a page break fails.
 */
package com.solvalio.htmlview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.Poppler;

import java.awt.print.PageFormat;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** HTML and RTF laid out onto PDF pages: every piece of text once, on as many pages as it takes. */
public class PdfDocumentWriterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Fails on a wrong page count before anything is saved; the returned string is what Poppler
	 * extracts from the saved file.
	 */
	private String htmlToText(String html, boolean fitToWidth, int pages) throws Exception {
		PdfDocument doc = new PdfDocument();
		new PdfDocumentWriter().renderHtml(doc, new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)), null,
				new PageFormat(), fitToWidth);
		assertEquals(pages, doc.getPageCount());
		File f = tmp.newFile();
		doc.saveAs(f.getPath());
		return Poppler.text(f);
	}

	@Test
	public void convertsHtmlWithListAndTable() throws Exception {
		StringBuilder html = new StringBuilder("<html><body>");
		// Sixty paragraphs plus the lists and the table are expected to fill exactly four pages.
		for (int i = 0; i < 60; i++) {
			html.append("<p>Para").append(i).append("</p>");
		}
		html.append("<ol><li>First item</li><li>Second item</li></ol><ul><li>Bullet item</li></ul>");
		html.append("<table border=1><tr><td>CellA</td><td>CellB</td></tr></table></body></html>");

		String text = htmlToText(html.toString(), false, 4);
		for (int i = 0; i < 60; i++) {
			// The trailing newline keeps the search exact, since Para1 alone also occurs inside
			// Para10 through Para19.
			assertEquals("Para" + i, 1, Poppler.count(text, "Para" + i + "\n"));
		}
		assertTrue(text, text.contains("1.") && text.contains("2.") && text.contains("Bullet item"));
		assertTrue(text, text.contains("CellA") && text.contains("CellB"));
	}

	@Test
	public void fitsWideHtmlToThePageWidth() throws Exception {
		// The table is wider than the page and eighty lines follow; with fitToWidth true all of it
		// is expected on one page.
		StringBuilder html = new StringBuilder("<html><body><table width=1500><tr><td>Wide</td></tr></table>");
		for (int i = 0; i < 80; i++) {
			html.append("Line").append(i).append("<br>");
		}
		String text = htmlToText(html.append("</body></html>").toString(), true, 1);
		for (int i = 0; i < 80; i++) {
			assertEquals("Line" + i, 1, Poppler.count(text, "Line" + i + "\n"));
		}
	}

	@Test
	public void convertsHtmlAndRtfAboveLatin1() throws Exception {
		// the writer's fonts are WinAnsi: the run holding the Greek letter is drawn as outlines
		String text = htmlToText("<html><body>Price 5 \u20ac \u2013 <i>\u03a9</i></body></html>", false, 1);
		assertTrue(text, text.contains("Price 5 \u20ac \u2013"));

		File in = tmp.newFile("euro.rtf");
		// The RTF Unicode escapes are decimal code points, euro 8364, en dash 8211 and Omega 937,
		// each followed by a question mark as the fallback character.
		Files.write(in.toPath(), "{\\rtf1\\ansi Price 5 \\u8364? \\u8211? {\\i \\u937?}\\par}".getBytes(StandardCharsets.US_ASCII));
		PdfDocument doc = PdfDocument.printFile(in.getPath(), new PageFormat());
		File f = tmp.newFile();
		doc.saveAs(f.getPath());
		text = Poppler.text(f);
		assertTrue(text, text.contains("Price 5 \u20ac \u2013"));
	}

	@Test
	public void convertsRtfFile() throws Exception {
		// Font zero is Helvetica at fs24, which RTF counts in half-points, so 12 pt.
		StringBuilder rtf = new StringBuilder("{\\rtf1\\ansi{\\fonttbl\\f0\\fswiss Helvetica;}\\f0\\fs24 ");
		for (int i = 0; i < 80; i++) {
			rtf.append("Line").append(i).append("\\par\n");
		}
		File in = tmp.newFile("in.rtf");
		Files.write(in.toPath(), rtf.append("}").toString().getBytes(StandardCharsets.US_ASCII));

		PdfDocument doc = PdfDocument.printFile(in.getPath(), new PageFormat());
		assertEquals(2, doc.getPageCount());
		File f = tmp.newFile();
		doc.saveAs(f.getPath());
		String text = Poppler.text(f);
		for (int i = 0; i < 80; i++) {
			assertEquals("Line" + i, 1, Poppler.count(text, "Line" + i + "\n"));
		}
	}
}
