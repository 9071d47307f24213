package com.solvalio.pdf.parser;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.CMapKeywords;
import com.solvalio.pdf.objects.PdfObject;

public class PdfNameFactory extends BaseFactory {
	/** Creates a CMapKeywords object from the given string. */
	protected PdfObject createOperator(String str) throws PDFException {
		return new CMapKeywords(str);
	}
}
