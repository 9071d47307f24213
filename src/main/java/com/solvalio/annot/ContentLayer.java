package com.solvalio.annot;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;

/**
 * A layer created by the writer, which knows its optional content group dictionary.
 */
public class ContentLayer extends Layer {
	/**
	 * One reference, so the group is written as one indirect object wherever it is used.
	 */
	private PdfReference content;

	public ContentLayer(PdfDictionary ocgDict, String name, int usage) {
		super(name, usage);
		content = new PdfReference(ocgDict);
	}

	public PdfReference getContent() {
		return content;
	}
}
