/*
 * Builds Function objects from PDF function dictionaries or streams, dispatching on FunctionType
 * to the sampled, exponential, stitching or PostScript implementations. Indirect references are
 * cached per factory instance under their reference key, so repeated requests for the same object
 * return the same Function; direct dictionaries are rebuilt on every call.
 */
package com.solvalio.render.functions;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.parser.NumberUtil;

import java.util.Hashtable;

public class FunctionFactory {

    /**
     * Maps reference keys to built Functions and is never cleared, so entries live as long as the
     * factory.
     */
    private Hashtable cache;

    private static final String FUNCTION_TYPE_KEY = "FunctionType"; //$NON-NLS-1$

    private static final int TYPE_SAMPLED = 0;
    private static final int TYPE_EXPONENTIAL = 2;
    private static final int TYPE_STITCHING = 3;
    private static final int TYPE_POSTSCRIPT = 4;

    public FunctionFactory() {
	cache = new Hashtable();
    }

    public Function create(PdfObject object) throws PDFException {
	PdfDictionary dict = null;
	String key = null;
	if (object instanceof PdfReference) {
	    key = ((PdfReference) object).getKey();
	    Function f = (Function) cache.get(key);
	    if (f != null) {
		return f;
	    }

	    dict = (PdfDictionary) PdfObject.resolve(object);
	} else if (object instanceof PdfDictionary) {
	    dict = (PdfDictionary) object;
	} else {
	    throw new PDFException("Invalid function object"); //$NON-NLS-1$
	}

	Function f = createFunction(dict);

	// Only a successfully built function is cached; if creation throws, nothing is stored for that
	// key.
	if (key != null) {
	    cache.put(key, f);
	}

	return f;
    }

    /**
     * Creates a function based on the function type.
     * 
     * @param dict
     * @return
     * @throws PDFException
     */
    private Function createFunction(PdfDictionary dict) throws PDFException {
	int functionType = NumberUtil.toInt(dict.getIgnoreCase(FUNCTION_TYPE_KEY));

	if (functionType == FunctionFactory.TYPE_SAMPLED) {
	    // Types 0 and 4 need stream data, so the dictionary is cast to PdfStream, and a plain
	    // dictionary with either type fails that cast.
	    return new SampledFunction((PdfStream) dict);
	} else if (functionType == FunctionFactory.TYPE_EXPONENTIAL) {
	    return new ExponentialFunction(dict);
	} else if (functionType == FunctionFactory.TYPE_STITCHING) {
	    return new StitchingFunction(dict);
	} else if (functionType == FunctionFactory.TYPE_POSTSCRIPT) {
	    return new PostScriptFunction((PdfStream) dict);
	} else {
	    throw new PDFException("Unable to handle functions of type " + functionType); //$NON-NLS-1$
	}
    }
}
