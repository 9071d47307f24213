package com.solvalio.render.functions;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.parser.NumberUtil;

public class SampledFunction extends Function {

    private int[] size;
    private int maxSampleValue;
    private int bitsPerSample;
    private int order;
    private float[][] encodeRanges;
    private float[][] decodeRanges;
    private byte[] samples;

    private static final String SIZE_KEY = "Size"; //$NON-NLS-1$
    private static final String BITS_PER_SAMPLE_KEY = "BitsPerSample"; //$NON-NLS-1$
    private static final String ORDER_KEY = "Order"; //$NON-NLS-1$
    private static final String ENCODE_KEY = "Encode"; //$NON-NLS-1$
    private static final String DECODE_KEY = "Decode"; //$NON-NLS-1$

    /**
     * 
     * @param stream the dictionary from which the samples are obtained.
     * @throws PDFException
     */
    public SampledFunction(PdfStream stream) throws PDFException {
	super(stream);

	samples = stream.getDecodedData(); 

	PdfArray sizeArray = (PdfArray) PdfObject.resolve(stream.getIgnoreCase(SIZE_KEY));	
	size = new int[sizeArray.size()];
	for (int i = 0; i < sizeArray.size(); i++) {
	    size[i] = NumberUtil.toInt(sizeArray.get(i));
	}

	bitsPerSample = NumberUtil.toInt(stream.getIgnoreCase(BITS_PER_SAMPLE_KEY));
	maxSampleValue = (int) Math.pow(2, bitsPerSample) - 1;

	if (stream.getIgnoreCase(ORDER_KEY) != null) {
	    order = NumberUtil.toInt(stream.getIgnoreCase(ORDER_KEY));
	} else {
	    order = 1;
	}

	// get the encode ranges
	PdfArray eRangeArray = (PdfArray) PdfObject.resolve(stream.getIgnoreCase(ENCODE_KEY));
	this.encodeRanges = parseRanges(eRangeArray);
	if (this.encodeRanges == null) {
	    this.encodeRanges = new float[size.length][2];
	    for (int i = 0; i < size.length; i++) {
		this.encodeRanges[i][0] = 0;
		this.encodeRanges[i][1] = size[i] - 1;
	    }
	}

	// get the decode ranges
	PdfArray dRangeArray = (PdfArray) PdfObject.resolve(stream.getIgnoreCase(DECODE_KEY));
	this.decodeRanges = parseRanges(dRangeArray);
	if (this.decodeRanges == null) {
	    this.decodeRanges = range;
	}
    }

    protected float interpolate(float x, float xmin, float xmax, float ymin, float ymax) {
	return ymin + ((x - xmin) * (ymax - ymin)) / (xmax - xmin);
    }

    /**
     * Evaluates this function at the given input values
     * 
     */
    public float[] evaluate(float[] src) {

	// first limit the input to the domain of this function
	float[] input = new float[src.length];
	for (int i = 0; i < src.length; i++) {
	    input[i] = Math.min(Math.max(src[i], domain[i][0]), domain[i][1]);

	    // now encode the input
	    input[i] = interpolate(input[i], domain[i][0], domain[i][1], encodeRanges[i][0], encodeRanges[i][1]);

	    // clip it to the range of Size
	    input[i] = Math.min(Math.max(input[i], 0), size[i] - 1);
	}

	/* compute offset of sample: each input strides over the samples of all inputs before it */
	double s = (int) input[0];
	int stride = 1;
	for (int i = 1; i < src.length; i++) {
	    stride *= size[i - 1];
	    s += (int) input[i] * stride;
	}

	/* scale by the number of output values per sample */
	s *= range.length;

	int byteIndex = ((int) s * bitsPerSample) / 8;
	int bitIndex = ((int) s * bitsPerSample) % 8;

	/* get the output components */
	float[] components = new float[range.length];
	long data;
	for (int i = 0; i < range.length; i++) {
	    data = readSample(byteIndex, bitIndex);

	    components[i] = data;
	    components[i] = interpolate(components[i], 0, maxSampleValue, decodeRanges[i][0], decodeRanges[i][1]);

	    // check the bounds
	    components[i] = Math.min(Math.max(components[i], range[i][0]), range[i][1]);

	    byteIndex += (bitIndex + bitsPerSample) / 8;
	    bitIndex = (bitIndex + bitsPerSample) % 8;
	}

	return components;
    }

    private long readSample(int byteIndex, int bitIndex) {

	if (bitsPerSample == 8) {
	    return 0xFF & samples[byteIndex];
	}

	int mask = 0x80 >> bitIndex;
	long data = 0;
	for (int n = 0; n < bitsPerSample; n++) {
	    data <<= 1;
	    if ((samples[byteIndex] & mask) > 0) {
		data += 1;
	    }

	    mask >>= 1;
	    if (mask == 0) {
		mask = 0x80;
		byteIndex++;
	    }
	}

	return data;
    }
}
