package com.solvalio.annotation.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfWriter;
import com.solvalio.document2.PdfDocument;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.SoundAnnotation;
import com.solvalio.render.actions.GoToAction;

/**
 * Annotation models as the document builds them from a page's Annots.
 */
public class AnnotationFactoryTest {

	/**
	 * A page whose CropBox starts at (50, 20), with an ink stroke whose border is dashed without a
	 * dash array, and a link to a name that the catalog's Dests maps to an indirect destination.
	 */
	@Test
	public void buildsInkAndNamedLinkAnnotations() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document doc = new Document(new Rectangle(300, 600));
		PdfWriter w = PdfWriter.getInstance(doc, out);
		w.setCropBoxSize(new Rectangle(50, 20, 250, 220));
		doc.open();
		w.setPageEmpty(false);
		PdfAnnotation ink = PdfAnnotation.createInk(w, new Rectangle(60, 100, 80, 120), "Ink", new float[][] { { 60, 100, 80, 120 } });
		PdfDictionary bs = new PdfDictionary();
		bs.put(PdfName.S, PdfName.D);
		ink.put(PdfName.BS, bs);
		w.addAnnotation(ink);
		PdfArray dest = new PdfArray(w.getPageReference(1));
		dest.add(PdfName.FIT);
		PdfDictionary dests = new PdfDictionary();
		dests.put(new PdfName("Here"), w.addToBody(dest).getIndirectReference());
		w.getExtraCatalog().put(PdfName.DESTS, dests);
		w.addAnnotation(new PdfAnnotation(w, 60, 150, 80, 170, PdfAction.gotoLocalPage("Here", false)));
		doc.close();
		Vector annots = new PdfDocument(new ByteArrayInputStream(out.toByteArray()), null).getPage(0).getAnnotations();

		InkAnnotation inkAnnot = (InkAnnotation) annots.get(0);
		// shifted by the box origin and flipped down from its top (y 220), as Rect is
		assertArrayEquals(new float[] { 10, 120, 30, 100 }, inkAnnot.getPaths()[0], 0.01f);
		assertArrayEquals(new float[] { 3 }, inkAnnot.getStroke().getDashArray(), 0);
		assertEquals(0, ((GoToAction) ((LinkAnnotation) annots.get(1)).getPoints().get(0)).getPageIndex());
	}

	/** The stream is read to its end, through reads shorter than a frame and unknown frame sizes. */
	@Test
	public void readsTheWholeSoundStream() throws Exception {
		byte[] data = { 1, 2, 3, 4, 5, 6, 7, 8 };
		ByteArrayInputStream trickle = new ByteArrayInputStream(data) {
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		AudioFormat stereo16 = new AudioFormat(8000, 16, 2, true, false);
		assertArrayEquals(data, new SoundAnnotation(new AudioInputStream(trickle, stereo16, 2)).getData());
		AudioFormat unknownFrame = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000, 8, 1, AudioSystem.NOT_SPECIFIED, 8000, false);
		assertArrayEquals(data, new SoundAnnotation(new AudioInputStream(new ByteArrayInputStream(data), unknownFrame, AudioSystem.NOT_SPECIFIED)).getData());
	}
}
