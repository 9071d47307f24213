/*
 * Builds two-page PDFs with iText, optionally with compressed cross-reference and object streams
 * or with RC4 encryption, and reads them back through ObjectParser.parse and
 * DocumentLoader.readTrailer. It then walks from the trailer through Root, Pages and Kids to each
 * page's decoded content and to the Info title. Every lookup goes through PdfObject.resolve,
 * because any entry may be an indirect reference. Further tests cover an incremental update, a
 * file whose recorded offsets no longer match, DocumentInfo, and a load-then-save round trip that
 * iText's PdfReader must read without rebuilding.
 */
package com.solvalio.pdf.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IPasswordHandler;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;

/** Loading iText-written files through ObjectParser.parse and DocumentLoader.readTrailer. */
public class ObjectParserTest {

	/**
	 * A negative encryption value leaves the file unencrypted. Any other value is an iText
	 * strength constant, used with user password user, owner password owner and printing as the
	 * only permission.
	 */
	private static byte[] makePdf(boolean fullCompression, int encryption, String title) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document doc = new Document();
		PdfWriter writer = PdfWriter.getInstance(doc, out);
		// Full compression makes iText write a cross-reference stream and object streams, which
		// loadsXrefStreamAndObjectStreams confirms by finding /ObjStm.
		if (fullCompression) {
			writer.setFullCompression();
		}
		if (encryption >= 0) {
			writer.setEncryption("user".getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING, encryption);
		}
		doc.addTitle(title);
		doc.open();
		doc.add(new Paragraph("First page"));
		doc.newPage();
		doc.add(new Paragraph("Second page"));
		doc.close();
		return out.toByteArray();
	}

	private static PdfDictionary load(byte[] pdf, String password) throws Exception {
		// A null password yields a null handler; otherwise the handler returns the password's
		// bytes in the platform default charset.
		IPasswordHandler handler = password == null ? null : () -> password.getBytes();
		return DocumentLoader.readTrailer(ObjectParser.parse(new ByteArrayInputStream(pdf)), handler);
	}

	private static PdfDictionary page(PdfDictionary trailer, int index) throws Exception {
		PdfDictionary root = (PdfDictionary) PdfObject.resolve(trailer.get("Root"));
		PdfDictionary pages = (PdfDictionary) PdfObject.resolve(root.get("Pages"));
		// Kids may itself be indirect, so it is resolved before indexing, and the chosen
		// zero-based entry is resolved again to reach the page dictionary.
		return (PdfDictionary) PdfObject.resolve(((PdfArray) PdfObject.resolve(pages.get("Kids"))).get(index));
	}

	private static String content(PdfDictionary page) throws Exception {
		PdfObject contents = PdfObject.resolve(page.get("Contents"));
		StringBuilder sb = new StringBuilder();
		// Contents is either one stream or an array of streams. With no array the loop runs once
		// over the stream itself; otherwise the parts' decoded bytes are joined in order.
		PdfArray parts = contents instanceof PdfArray ? (PdfArray) contents : null;
		for (int i = 0; i < (parts == null ? 1 : parts.size()); i++) {
			PdfStream s = (PdfStream) (parts == null ? contents : PdfObject.resolve(parts.get(i)));
			// ISO-8859-1 maps each byte to one char, so operators like (First page)Tj can be
			// matched as text.
			sb.append(new String(s.getDecodedData(), StandardCharsets.ISO_8859_1));
		}
		return sb.toString();
	}

	private static String title(PdfDictionary trailer) throws Exception {
		PdfDictionary info = (PdfDictionary) PdfObject.resolve(trailer.get("Info"));
		return ((PdfString) PdfObject.resolve(info.get("Title"))).getString();
	}

	private static void assertDocument(PdfDictionary trailer, String title) throws Exception {
		PdfDictionary root = (PdfDictionary) PdfObject.resolve(trailer.get("Root"));
		PdfDictionary pages = (PdfDictionary) PdfObject.resolve(root.get("Pages"));
		assertEquals(2, NumberUtil.toInt(pages.get("Count")));
		assertTrue(PdfObject.resolve(page(trailer, 1).get("Type")).isName("Page"));
		assertTrue(content(page(trailer, 0)).contains("(First page)Tj"));
		assertTrue(content(page(trailer, 1)).contains("(Second page)Tj"));
		assertEquals(title, title(trailer));
	}

	@Test
	public void loadsPlainFile() throws Exception {
		assertDocument(load(makePdf(false, -1, "Plain"), null), "Plain");
	}

	@Test
	public void loadsXrefStreamAndObjectStreams() throws Exception {
		byte[] pdf = makePdf(true, -1, "Compressed");
		assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).contains("/ObjStm"));
		assertDocument(load(pdf, null), "Compressed");
	}

	@Test
	public void incrementalUpdateWins() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The true append flag makes iText keep the original bytes and add the changes as an
		// incremental update, with its own xref section and a trailer carrying /Prev. The zero
		// char keeps the original PDF version.
		PdfStamper stamper = new PdfStamper(new PdfReader(makePdf(false, -1, "Old")), out, '\0', true);
		HashMap info = new HashMap();
		info.put("Title", "New");
		stamper.setMoreInfo(info);
		PdfContentByte over = stamper.getOverContent(1);
		over.beginText();
		over.setFontAndSize(BaseFont.createFont(), 12);
		over.showText("Stamped");
		over.endText();
		stamper.close();

		PdfDictionary trailer = load(out.toByteArray(), null);
		// Title New rather than Old and the stamped text show that the newest revision wins, and
		// /Prev shows that the trailer read is the update's.
		assertDocument(trailer, "New");
		assertTrue(content(page(trailer, 0)).contains("(Stamped)Tj"));
		assertNotNull(trailer.get("Prev"));
	}

	@Test
	public void opensRc4WithUserAndOwnerPassword() throws Exception {
		// Each RC4 strength is opened once with the user password and once with the owner
		// password, reading a different page each time.
		int[] strengths = { PdfWriter.STANDARD_ENCRYPTION_40, PdfWriter.STANDARD_ENCRYPTION_128 };
		for (int i = 0; i < strengths.length; i++) {
			byte[] pdf = makePdf(false, strengths[i], "Secret");
			assertTrue(content(page(load(pdf, "user"), 0)).contains("(First page)Tj"));
			assertTrue(content(page(load(pdf, "owner"), 1)).contains("(Second page)Tj"));
		}
		// the print path passes no password handler, which only opens an empty user password
		try {
			load(makePdf(false, PdfWriter.STANDARD_ENCRYPTION_40, "Secret"), null);
			fail();
		} catch (PDFException e) {
			assertEquals("Document is protected.", e.getMessage());
		}
	}

	@Test
	public void rebuildsBrokenXrefByScanning() throws Exception {
		String pdf = new String(makePdf(false, -1, "Broken"), StandardCharsets.ISO_8859_1);
		// junk before the header and a comment after it: every xref offset is now wrong
		int eol = pdf.indexOf('\n');
		// junk plus newline is 5 bytes and %shifted offsets plus newline is 17, so every object
		// after the header sits 22 bytes past its recorded offset and has to be found by scanning.
		pdf = "junk\n" + pdf.substring(0, eol + 1) + "%shifted offsets\n" + pdf.substring(eol + 1);
		assertDocument(load(pdf.getBytes(StandardCharsets.ISO_8859_1), null), "Broken");
	}

	@Test
	public void readsInfoThroughStreamBuffer() throws Exception {
		// A fully compressed file read from an InputStream still yields its title and both pages.
		DocumentInfo info = DocumentInfo.getDocumentInfo(new ByteArrayInputStream(makePdf(true, -1, "Info")), null);
		assertEquals("Info", info.getTitle());
		assertEquals(2, info.getPageCount());

		// iText stores this title as UTF-16 with the FE FF mark
		info = DocumentInfo.getDocumentInfo(new ByteArrayInputStream(makePdf(false, -1, "Griechisch \u0391\u0392\u0393 \u03a9")), null);
		assertEquals("Griechisch \u0391\u0392\u0393 \u03a9", info.getTitle());

		// the library's own writer saves no Info dictionary
		com.solvalio.document.PdfDocument doc = new com.solvalio.document.PdfDocument();
		// 612 by 792 points is a letter-size page. With no Info dictionary the title comes back
		// null, while the page count is still 1.
		doc.createPage(612, 792);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.write(out);
		info = DocumentInfo.getDocumentInfo(new ByteArrayInputStream(out.toByteArray()), null);
		assertEquals(1, info.getPageCount());
		assertEquals(null, info.getTitle());
	}

	@Test
	public void printPathLoadsAndSavesDocument() throws Exception {
		com.solvalio.document.PdfDocument doc = new com.solvalio.document.PdfDocument(new ByteArrayInputStream(makePdf(false, -1, "Card")), null);
		assertEquals(2, doc.getPageCount());
		assertFalse(doc.getDocumentInfo() == null);

		// saving writes the xref table through DocumentReader and ObjectMap; iText need not rebuild it
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.write(out);
		PdfReader reader = new PdfReader(out.toByteArray());
		assertFalse(reader.isRebuilt());
		assertEquals(2, reader.getNumberOfPages());
	}
}
