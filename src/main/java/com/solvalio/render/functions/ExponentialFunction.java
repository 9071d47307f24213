/*
 * Evaluates C0 + x^N * (C1 - C0) for each output, with x the first input clamped to the first
 * domain pair, and C0 and C1 defaulting to [0] and [1].
 */
package com.solvalio.render.functions;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.parser.NumberUtil;

/**
 * Type 2 function: C0 + x^N * (C1 - C0) for each output.
 */
public class ExponentialFunction extends Function {
    private float[] c0;
    private float[] c1;
    private double n;

    public ExponentialFunction(PdfDictionary d) throws PDFException {
	super(d);
	c0 = readArray(d, "C0", new float[] { 0 });
	c1 = readArray(d, "C1", new float[] { 1 });
	n = NumberUtil.toDouble(PdfObject.resolve(d.getIgnoreCase("N")));
    }

    public float[] evaluate(float[] src) throws PDFException {
	double x = Math.min(Math.max(src[0], domain[0][0]), domain[0][1]);
	// The output count follows C0: with C0 [0], C1 [1], N 2 and x 0.5, the result is [0.25].
	double p = Math.pow(x, n);
	float[] ret = new float[c0.length];
	for (int i = 0; i < ret.length; i++) {
	    ret[i] = (float) (c0[i] + p * (c1[i] - c0[i]));
	}
	if (range != null)
	    clipToRanges(ret, range);
	return ret;
    }
}
