package com.solvalio.render.functions;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.parser.NumberUtil;

/**
 * <p>
 * A function is a pdf concept that defines a function acting on
 * a set of input elements. The domain of the function is taken
 * from the Domain field: the 'domain' variable contains one
 * [min, max] pair per input component, and the optional 'range'
 * variable contains one [min, max] pair per output component.
 * </p>
 */
public abstract class Function {
    protected float[][] domain;
    protected float[][] range;

    private static final String DOMAIN_KEY = "Domain"; //$NON-NLS-1$
    private static final String RANGE_KEY = "Range"; //$NON-NLS-1$

    public Function(PdfDictionary d) throws PDFException {

	PdfArray domainArray = (PdfArray) d.getIgnoreCase(Function.DOMAIN_KEY);

	this.domain = new float[domainArray.size() / 2][2];
	for (int i = 0; i < domainArray.size(); i = i + 2) {
	    domain[i / 2][0] = NumberUtil.toFloat(domainArray.get(i));
	    domain[i / 2][1] = NumberUtil.toFloat(domainArray.get(i + 1));
	}

	PdfArray rangeArray = (PdfArray) PdfObject.resolve(d.getIgnoreCase(Function.RANGE_KEY));
	this.range = parseRanges(rangeArray);
    }

    protected float[][] parseRanges(PdfArray a) {
	if (a != null) {
	    float[][] rangeArray = new float[a.size() / 2][2];

	    for (int i = 0; i < a.size(); i = i + 2) {
		rangeArray[i / 2][0] = NumberUtil.toFloat(a.get(i));
		rangeArray[i / 2][1] = NumberUtil.toFloat(a.get(i + 1));
	    }

	    return rangeArray;
	}

	return null;
    }

    /** Reads a number array entry, or gives the default when it is absent. */
    protected static float[] readArray(PdfDictionary d, String key, float[] defaultValue) throws PDFException {
	PdfArray a = (PdfArray) PdfObject.resolve(d.getIgnoreCase(key));
	if (a == null)
	    return defaultValue;
	float[] ret = new float[a.size()];
	for (int i = 0; i < ret.length; i++) {
	    ret[i] = NumberUtil.toFloat(a.get(i));
	}
	return ret;
    }

    public abstract float[] evaluate(float[] src) throws PDFException;

    protected void clipToRanges(float[] values, float[][] ranges) {
	for (int i = 0; i < values.length; i++) {
	    values[i] = Math.max(values[i], ranges[i][0]);
	    values[i] = Math.min(values[i], ranges[i][1]);
	}

    }

}
