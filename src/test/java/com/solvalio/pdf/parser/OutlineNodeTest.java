/*
 * Builds an outline dictionary in memory in which both First and that item's Title are
 * PdfReference wrappers, and passes it to OutlineNode.buildNode with a null first argument and an
 * empty dictionary. It checks that the first child's toString gives the resolved title text.
 */
package com.solvalio.pdf.parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;

public class OutlineNodeTest {

	/** Outline titles may be indirect objects, as pdfTeX writes them. */
	@Test
	public void indirectTitleIsResolved() throws Exception {
		PdfDictionary item = new PdfDictionary();
		item.put("Title", new PdfReference(new PdfString("Chapter 1".toCharArray())));
		PdfDictionary outlines = new PdfDictionary();
		outlines.put("First", new PdfReference(item));
		OutlineNode root = OutlineNode.buildNode(null, outlines, new PdfDictionary());
		assertEquals("Chapter 1", root.getChildAt(0).toString());
	}
}
