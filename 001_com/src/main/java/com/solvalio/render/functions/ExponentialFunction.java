package com.solvalio.render.functions;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;

public class ExponentialFunction extends Function {
    public ExponentialFunction(PdfDictionary d) throws PDFException {
	super(d);
    }

    public float[] evaluate(float[] src) throws PDFException {
	float[] ret = new float[range.length];
	for (int i = 0; i < ret.length; i++) {
	    ret[i] = src[0];
	}

	return ret;
    }
}
