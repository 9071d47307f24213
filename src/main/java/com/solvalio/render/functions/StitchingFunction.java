/*
 * Splits a one-input domain at Bounds and hands each piece, remapped through its Encode pair, to
 * one sub-function built by a fresh FunctionFactory, so sub-functions share no cache with other
 * factories.
 */
package com.solvalio.render.functions;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

/**
 * Type 3 function: the domain is split at Bounds, and each part is mapped through Encode onto
 * one of the sub-functions.
 */
public class StitchingFunction extends Function {
    private Function[] functions;
    private float[] bounds;
    private float[] encode;

    public StitchingFunction(PdfDictionary d) throws PDFException {
	super(d);
	PdfArray fns = (PdfArray) PdfObject.resolve(d.getIgnoreCase("Functions"));
	FunctionFactory factory = new FunctionFactory();
	functions = new Function[fns.size()];
	for (int i = 0; i < functions.length; i++) {
	    functions[i] = factory.create(fns.get(i));
	}
	bounds = readArray(d, "Bounds", new float[0]);
	encode = readArray(d, "Encode", null);
    }

    public float[] evaluate(float[] src) throws PDFException {
	float x = Math.min(Math.max(src[0], domain[0][0]), domain[0][1]);
	int k = 0;
	// k counts the bounds at or below x: with domain [0 1], Bounds [0.5], Encode [0 1 0 1] and x
	// 0.75, k is 1, the subdomain is [0.5, 1] and t is 0.5.
	while (k < bounds.length && x >= bounds[k]) {
	    k++;
	}
	float low = k == 0 ? domain[0][0] : bounds[k - 1];
	float high = k == bounds.length ? domain[0][1] : bounds[k];
	float e0 = encode[2 * k];
	float e1 = encode[2 * k + 1];
	// A zero-width subdomain yields e0 directly instead of dividing by zero.
	float t = high == low ? e0 : e0 + (x - low) * (e1 - e0) / (high - low);
	float[] ret = functions[k].evaluate(new float[] { t });
	if (range != null)
	    clipToRanges(ret, range);
	return ret;
    }
}
