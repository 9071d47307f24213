package com.solvalio.pdfPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;
import com.solvalio.pdf.PrintSettings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class PDFPrintTest {

	/** The card path: a landscape template, filled and flattened, with a 1-bit QR code over it. */
	@Test
	public void printsFlattenedCardWithQrCode() throws Exception {
		ByteArrayOutputStream template = new ByteArrayOutputStream();
		Document doc = new Document(PageSize.A5.rotate());
		PdfWriter writer = PdfWriter.getInstance(doc, template);
		doc.open();
		PdfContentByte cb = writer.getDirectContent();
		cb.setLineWidth(4);
		cb.moveTo(20, 300);
		cb.lineTo(500, 300);
		cb.stroke();
		TextField field = new TextField(writer, new Rectangle(50, 320, 250, 350), "name");
		field.setBackgroundColor(Color.yellow);
		writer.addAnnotation(field.getTextField());
		doc.close();

		ByteArrayOutputStream card = new ByteArrayOutputStream();
		PdfStamper stamp = new PdfStamper(new PdfReader(template.toByteArray()), card);
		stamp.getAcroFields().setField("name", "Jane Citizen");
		BufferedImage qr = new BufferedImage(21, 21, BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D g = qr.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 21, 21);
		g.setColor(Color.black);
		g.fillRect(0, 0, 7, 7);
		g.dispose();
		Image codeImg = Image.getInstance(qr, null);
		codeImg.setAbsolutePosition(400, 200);
		codeImg.scaleToFit(75, 75);
		stamp.getOverContent(1).addImage(codeImg);
		stamp.setFormFlattening(true);
		stamp.close();

		PDFPrint.setKey("YOUR_PDFPRINT_KEY");
		PDFPrint.setStrictChecking(false);
		PDFPrint pdfPrint = new PDFPrint(new ByteArrayInputStream(card.toByteArray()), null);
		// A sheet twice the page's size: the page is expanded by 2.
		ImagePrinterJob job = new ImagePrinterJob(840, 1190);
		pdfPrint.print(job, new PrintSettings(true, true, true, true));

		assertEquals(1, job.pages.size());
		BufferedImage page = job.pages.get(0);
		// The MediaBox is portrait with /Rotate 90; the content turns landscape x into y.
		// Field box: landscape (50..250, 320..350) -> drawing x 70..100, y 345..545.
		assertColor(Color.yellow, page, 2 * 75, 2 * 500);
		// The 4-unit line at landscape y 300 -> drawing x 120, 8 pixels wide at this scale.
		assertColor(Color.black, page, 2 * 120 + 3, 2 * 300);
		// QR code: landscape (400..475, 200..275) -> drawing x 145..220, y 120..195, its
		// top left module block black, the rest white.
		assertColor(Color.black, page, 2 * 150, 2 * 190);
		assertColor(Color.white, page, 2 * 210, 2 * 130);
		assertTrue("demo watermark", countColor(page, new Color(204, 204, 204)) > 1000);
	}

	/** Auto-rotation turns a landscape page onto a portrait sheet. */
	@Test
	public void autoRotatesLandscapePage() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document doc = new Document(new Rectangle(300, 200));
		PdfWriter writer = PdfWriter.getInstance(doc, out);
		doc.open();
		PdfContentByte cb = writer.getDirectContent();
		cb.setRGBColorFill(255, 0, 0);
		cb.rectangle(0, 150, 50, 50);
		cb.fill();
		doc.close();

		ImagePrinterJob job = new ImagePrinterJob(200, 300);
		new PDFPrint(new ByteArrayInputStream(out.toByteArray()), null).print(job, new PrintSettings(true, false, false, false));
		BufferedImage page = job.pages.get(0);
		// The top left corner of the page lands at the top right of the sheet.
		assertColor(Color.red, page, 175, 25);
		assertColor(Color.white, page, 25, 25);
	}

	public static void assertColor(Color expected, BufferedImage image, int x, int y) {
		Color c = new Color(image.getRGB(x, y));
		assertTrue("at " + x + "," + y + " expected " + expected + " but was " + c,
				Math.abs(c.getRed() - expected.getRed()) < 40 && Math.abs(c.getGreen() - expected.getGreen()) < 40
						&& Math.abs(c.getBlue() - expected.getBlue()) < 40);
	}

	static int countColor(BufferedImage image, Color color) {
		int n = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (image.getRGB(x, y) == color.getRGB())
					n++;
		return n;
	}
}
