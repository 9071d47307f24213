/*
 * Holds a PDF stream: its dictionary, inherited from PdfDictionary, plus the raw encoded bytes.
 * getDecodedData reads the Filter entry and runs each named filter in order through applyFilter,
 * taking parameters from DecodeParms. getJpegData stops as soon as it reaches a JPEG filter. The
 * compress methods decode the current bytes, add a q or Q operator, deflate the result and rewrite
 * Length and Filter. write2 outputs the dictionary and then the bytes, passing them through the
 * context's security handler when there is one.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.filters.Ascii85Decoder;
import com.solvalio.pdf.filters.CcittFaxInputStream;
import com.solvalio.pdf.filters.DecodeParams;
import com.solvalio.pdf.filters.PredictorDecoder;
import com.solvalio.pdf.filters.RunLengthDecoder;
import com.solvalio.pdf.parser.ByteAccumulator;
import com.solvalio.pdf.parser.NumberUtil;
import com.solvalio.pdf.parser.ParseContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.zip.DataFormatException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

public class PdfStream extends PdfDictionary {
	/**
	 * Lookup keys in lower case, used with getIgnoreCase.
	 */
	private static final String FILTER_KEY = "filter";

	// flate decode
	private static final String FLATE_DECODE = "flatedecode";
	private static final String FLATE_ABBREV = "Fl";

	// ascii 85 decode
	private static final String ASCII85_DECODE = "ascii85decode";
	private static final String ASCII85_ABBREV = "A85";

	// JPEG/Jpeg2000 decode
	private static final String DCT_DECODE = "dctdecode";
	private static final String JPX_DECODE = "jpxdecode";

	// lzw decode
	private static final String LZW_DECODE = "lzwdecode";
	private static final String LZW_ABBREV = "LZW";

	// ccitt fax decode
	private static final String CCITT_FAX_DECODE = "ccittfaxdecode";
	private static final String CCITT_ABBREV = "CCF";

	// run length decode
	private static final String RUN_LENGTH_DECODE = "RunLengthDecode";
	private static final String RUN_LENGTH_ABBREV = "RL";
	
	// predictor/decodeparms
	private static final String PREDICTOR_KEY = "Predictor";
	private static final String COLUMNS_KEY = "Columns";
	private static final String COLORS_KEY = "Colors";
	private static final String BITS_PER_COMPONENT_KEY = "BitsPerComponent";

	// LZW
	private static final String EARLY_CHANGE_KEY = "earlychange";

	// CCITT Fax
	private static final String K_KEY = "k";
	private static final String END_OF_LINE_KEY = "endofline";
	private static final String ENCODED_BYTE_ALIGN_KEY = "encodedbytealign";
	private static final String ROWS_KEY = "rows";
	private static final String END_OF_BLOCK_KEY = "endofblock";
	private static final String BLACK_IS_1_KEY = "blackis1";
	private static final String DAMAGED_ROWS_KEY = "damagedrowsbeforeerror";
	

	// generic search key.
	private static final String DECODE_PARMS_KEY = "decodeparms";
	
	/**
	 * Bytes as stored in the file, still encoded by the filters listed in the dictionary.
	 */
	protected byte[] rawData;
	/**
	 * Object number and generation from parsing; decrypt uses both.
	 */
	protected int parsedObjectNumber;
	protected int generation;

	public PdfStream() {
	}

	public void setObjectId(int n, int gen) {
		parsedObjectNumber = n;
		generation = gen;
	}

	/**
	 * Shares the source's entry tables, so later puts on either object are seen by both.
	 */
	public void shallowCopyFrom(PdfDictionary srcStream) {
		entries = srcStream.entries;
		lowerCaseEntries = srcStream.lowerCaseEntries;
	}

	/**
	 * Copies the tables of entries, so later puts here leave the source untouched; the entry
	 * objects themselves are still shared.
	 */
	public void deepCopyFrom(PdfDictionary srcStream) {
		entries = new Hashtable(srcStream.entries);
		lowerCaseEntries = new Hashtable(srcStream.lowerCaseEntries);
	}

	public void setRawData(byte[] data) {
		rawData = data;
	}

	public void decrypt(StandardSecurityHandler encryption) {
		// Replaces rawData in place; a null handler leaves the bytes unchanged.
		if (encryption != null) {
			// decrypt the raw stream data.
			rawData = encryption.decryptBytes(parsedObjectNumber, generation, rawData);
		}
	}
	
	/**
	 * Returns the bytes a JPEG or JPEG 2000 decoder needs. For a single DCT or JPX filter that is
	 * the raw data. For a filter array, the filters ahead of the image filter are undone first.
	 */
	public byte[] getJpegData() throws PDFException {
		PdfObject filter = getIgnoreCase(FILTER_KEY);

		if ((filter.isName(DCT_DECODE)) || (filter.isName(JPX_DECODE))) {
			// entire stream is jpeg
			return rawData;
		} else if (filter instanceof PdfArray) {
			PdfArray filterArray = (PdfArray) filter;
			PdfDictionary dict;

			// filters ahead of the jpeg filter have to be applied first.
			byte[] data = rawData;

			PdfName name;

			// Example: for [/ASCII85Decode /DCTDecode], ASCII85 is applied and its output is
			// returned at index 1.
			for (int i = 0; i < filterArray.size(); i++) {
				name = (PdfName) filterArray.get(i);

				PdfArray parmsArray = (PdfArray) getIgnoreCase(DECODE_PARMS_KEY);

				if (name.isName(DCT_DECODE) || name.isName(JPX_DECODE)) {
					return data;
				}

				// Otherwise, get the dictionary and pass it to
				// applyFilter() as usual.
				dict = null;
				// The parameter entry is used only when it sits at the same index as the filter
				// and is a dictionary.
				if (parmsArray != null && parmsArray.get(i) != null && parmsArray.get(i) instanceof PdfDictionary) {
					dict = (PdfDictionary) parmsArray.get(i);
				}

				data = applyFilter(name.getName(), data, dict);
			}

			// Reached when the array names no DCT or JPX filter at any position.
			throw new PDFException("Not a JPEG stream.");
		} else {
			throw new PDFException("Not a JPEG stream.");
		}
	}
	
	
	/**
	 * For a filter array only the last filter is checked: [/FlateDecode /DCTDecode] reports true
	 * for DCTDecode and false for FlateDecode.
	 */
	public boolean hasFilter(String filterName) throws PDFException {
		PdfObject filter = getIgnoreCase(FILTER_KEY);
		if (filter == null) {
			return false;
		} else if (filter instanceof PdfArray) {
			PdfArray filterArray = (PdfArray) filter;
			return filterArray.get(filterArray.size() - 1).isName(filterName);
		} else if (filter instanceof PdfName) {
			return filter.isName(filterName);
		}
		throw new PDFException("Invalid stream filter.");
	}

	/**
	 * Undoes every filter in the Filter entry and returns the plain bytes; with no Filter entry
	 * the raw bytes come back as they are.
	 */
	public byte[] getDecodedData() throws PDFException {
		byte[] data = rawData;

		PdfObject filter = getIgnoreCase(FILTER_KEY);

		if (filter == null) {
			return data;
		} else if (filter instanceof PdfArray) {
			PdfArray filterArray = (PdfArray) filter;
			PdfDictionary dict;
			PdfName name;
			// With a filter array, DecodeParms must be an array; entry i applies to filter i.
			PdfArray parmsArray = (PdfArray) getIgnoreCase(DECODE_PARMS_KEY);

			// Filters are applied in array order, each one taking the previous output:
			// [/ASCII85Decode /FlateDecode] undoes ASCII85 and then inflates.
			for (int i = 0; i < filterArray.size(); i++) {
				name = (PdfName) filterArray.get(i);

				// get the dictionary to pass to applyFilter.
				dict = null;
				if (parmsArray != null && parmsArray.get(i) != null && parmsArray.get(i) instanceof PdfDictionary) {
					dict = (PdfDictionary) parmsArray.get(i);
				}

				data = applyFilter(name.getName(), data, dict);
			}
		} else if (filter instanceof PdfName) {
			PdfName name = (PdfName) filter;

			// With a single filter name, DecodeParms is read as a single dictionary, or null when
			// absent.
			PdfDictionary dict = (PdfDictionary) getIgnoreCase(DECODE_PARMS_KEY);
			data = applyFilter(name.getName(), data, dict);
		} else {
			throw new PDFException("Invalid stream filter.");
		}

		return data;
	}

	/**
	 * Each filter is accepted under its full name or its abbreviation; any other name throws
	 * PDFException, which stops the whole decode.
	 */
	private byte[] applyFilter(String name, byte[] data, PdfDictionary dict) throws PDFException {
		if (NumberUtil.isSameName(name, FLATE_DECODE) || NumberUtil.isSameName(name, FLATE_ABBREV)) {
			return decodeFlate(data, dict);
		} else if (NumberUtil.isSameName(name, ASCII85_DECODE) || NumberUtil.isSameName(name, ASCII85_ABBREV)) {
			return new Ascii85Decoder().decode(data);
		} else if (NumberUtil.isSameName(name, LZW_DECODE) || NumberUtil.isSameName(name, LZW_ABBREV)) {
			return decodeLzw(data, dict);
		} else if (NumberUtil.isSameName(name, CCITT_FAX_DECODE) || NumberUtil.isSameName(name, CCITT_ABBREV)) {
			return decodeCcittFax(data, dict);
		} else if (NumberUtil.isSameName(name, RUN_LENGTH_DECODE) || NumberUtil.isSameName(name, RUN_LENGTH_ABBREV)) {
			return decodeRunLength(data);
		} else {
			throw new PDFException("Unsupported filter: " + name);
		}
	}

	/**
	 * Collects the fax decoder parameters from two places. Width and Height come from the stream
	 * dictionary itself; the remaining keys come from the per-filter parameter dictionary, renamed
	 * to the decoder's own keys.
	 */
	private byte[] decodeCcittFax(byte[] data, PdfDictionary dict) throws PDFException {
		// custom decode for ccitt fax decode
		// just construct a decodeparms with the available parms
		DecodeParams decodeParms = new DecodeParams();

		if (getIgnoreCase("width") != null) {
			decodeParms.put("Width", getIgnoreCase("width").getValue());
		}

		if (getIgnoreCase("height") != null) {
			decodeParms.put("Height", getIgnoreCase("height").getValue());
		}

		if (dict != null) {
			// for keys "Columns", "rows", etc, the
			// values are taken from the parms dictionary.
			if (dict.getIgnoreCase(COLUMNS_KEY) != null) {
				decodeParms.put("Cols", dict.getIgnoreCase(COLUMNS_KEY).getValue());
			}

			if (dict.getIgnoreCase(ROWS_KEY) != null) {
				decodeParms.put("Rows", dict.getIgnoreCase(ROWS_KEY).getValue());
			}

			// put k if it exists.
			if (dict.getIgnoreCase(K_KEY) != null) {
				decodeParms.put("K", dict.getIgnoreCase("k").getValue());
			}

			if (dict.getIgnoreCase(DAMAGED_ROWS_KEY) != null) {
				decodeParms.put("DamagedRowsBeforeError", dict.getIgnoreCase(DAMAGED_ROWS_KEY).getValue());
			}

			if (dict.getIgnoreCase(ENCODED_BYTE_ALIGN_KEY) != null) {
				decodeParms.put("ByteAlign", dict.getIgnoreCase(ENCODED_BYTE_ALIGN_KEY).getValue());
			}

			if (dict.getIgnoreCase(END_OF_LINE_KEY) != null) {
				decodeParms.put("DoEOL", dict.getIgnoreCase(END_OF_LINE_KEY).getValue());
			}

			if (dict.getIgnoreCase(BLACK_IS_1_KEY) != null) {
				decodeParms.put("BlackIs1", dict.getIgnoreCase(BLACK_IS_1_KEY).getValue());
			}

			// put end of block if it exists.
			if (dict.getIgnoreCase(END_OF_BLOCK_KEY) != null) {
				decodeParms.put("DoRTC", dict.getIgnoreCase(END_OF_BLOCK_KEY).getValue());
			}
		}

		// The decoder is read one byte at a time until it returns -1; the accumulator starts with
		// 100 KB of room.
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		CcittFaxInputStream faxDecoder = new CcittFaxInputStream(bis, decodeParms);

		ByteAccumulator baos = new ByteAccumulator(100 * 1024);

		int b = faxDecoder.read();
		while (b != -1) {
			baos.append((byte) b);
			b = faxDecoder.read();
		}

		return baos.toByteArray();
	}

	private byte[] decodeLzw(byte[] data, PdfDictionary dict) throws PDFException {
		// lzw, the following keys are looked up in the DecodeParms dictionary:
		// Predictor
		// Columns
		// Colors
		// BitsPerComponent
		// EarlyChange
		int predictor = intOr(dict, PREDICTOR_KEY, 1);
		// Any key missing from DecodeParms, or a null DecodeParms, falls back to its default:
		// predictor 1, columns 1, colors 1, 8 bits per component and early change 1.
		int columns = intOr(dict, COLUMNS_KEY, 1);
		int colors = intOr(dict, COLORS_KEY, 1);
		int bpc = intOr(dict, BITS_PER_COMPONENT_KEY, 8);
		int parsedEarlyChange = intOr(dict, EARLY_CHANGE_KEY, 1);

		PredictorDecoder predictorDecoder = new PredictorDecoder(data, predictor, 
				columns, colors, bpc, parsedEarlyChange);

		// and the return data.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int b = predictorDecoder.read();
		while (b != -1) {
			bos.write(b);
			b = predictorDecoder.read();
		}

		return bos.toByteArray();
	}

	private byte[] decodeRunLength(byte[] data) {
		return new RunLengthDecoder().decode(data);
	}

	/**
	 * Returns def when there is no dictionary or no such key; otherwise the value is converted by
	 * NumberUtil.toInt.
	 */
	private static int intOr(PdfDictionary dict, String key, int def) {
		if (dict == null || dict.getIgnoreCase(key) == null) {
			return def;
		}
		return NumberUtil.toInt(dict.getIgnoreCase(key));
	}

	private byte[] decodeFlate(byte[] data, PdfDictionary dict) throws PDFException {
		// Input of zero or one byte is returned untouched instead of being inflated.
		if (data.length <= 1) {
			// not valid zlib data, do not attempt to inflate.
			return data;
		}

		int inflatedLen;
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		// The data is inflated in 512-byte chunks. The loop ends at the first call that fills less
		// than a whole chunk. For 1300 inflated bytes the calls return 512, 512 and 276, and the
		// loop then stops.
		byte inflatedData[] = new byte[512];
		try {
			do {
				inflatedLen = inflater.inflate(inflatedData);

				if (inflatedLen > 0) {
					bos.write(inflatedData, 0, inflatedLen);
				}

			} while (inflatedLen == inflatedData.length);

			bos.close();

			// A predictor greater than 1 is undone after inflation, using colors, bits per
			// component and columns from the same dictionary.
			int predictor = intOr(dict, PREDICTOR_KEY, 1);
			if (predictor > 1) {
				return PredictorDecoder.applyPredictor(bos.toByteArray(), predictor, intOr(dict, COLORS_KEY, 1),
						intOr(dict, BITS_PER_COMPONENT_KEY, 8), intOr(dict, COLUMNS_KEY, 1));
			}
			return bos.toByteArray();
		} catch (DataFormatException dfe) {
			throw new PDFException("Error decoding stream.");
		} catch (IOException ioe) {
			throw new PDFException("Error decoding stream.");
		}
	}

	public void write2(ParseContext ctx) throws IOException, PDFException {
		// Length is set to the raw byte count before the dictionary is written, so the written
		// dictionary carries it.
		put("Length", new PdfNumber(rawData.length));

		super.write2(ctx);

		// The stream bytes go between newline-delimited stream and endstream keywords, right after
		// the dictionary text.
		ctx.getReader().writeString("\nstream\n");

		ctx.getReader().write(encrypt(ctx.getEncryption()));

		ctx.getReader().writeString("\nendstream");
	}

	/**
	 * Runs rawData through the handler using objectNumber and generation 0, and returns rawData
	 * unchanged when there is no handler.
	 */
	public byte[] encrypt(StandardSecurityHandler encryptionHandler) {
		if (encryptionHandler != null) {
			return encryptionHandler.decryptBytes(objectNumber, 0, rawData);
		}

		return rawData;
	}

	/**
	 * Wraps this stream directly, so the reference needs no table lookup.
	 */
	public PdfReference createReference() {
		return new PdfReference(this);
	}

	public int getObjectNumber2() {
		return this.parsedObjectNumber;
	}

	/**
	 * Compresses the stream with the FlateFilter, prepending a 'q' (save graphics state command).
	 */
	public void compressWithSaveState() throws PDFException {
		// getDecodedData reads rawData, so it has to run before rawData is overwritten below.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DeflaterOutputStream zos = new DeflaterOutputStream(baos);

		try {
			// The q operator is placed ahead of the existing content, all inside one new
			// Flate-compressed body.
			zos.write("q\n".getBytes());
			zos.write(getDecodedData());
			zos.finish();

			rawData = baos.toByteArray();

			zos.close();
			baos.close();

			// Length and Filter are rewritten because the new bytes carry only Flate encoding,
			// whatever filters applied before.
			put("Length", new PdfNumber(rawData.length));
			put("Filter", new PdfName("FlateDecode"));
			
		} catch (IOException ie) {
			throw new PDFException("Error encoding stream.");
		}
	}
	
	/**
	 * Compresses the stream with the FlateFilter, ending with a 'Q' (restore graphics state command).
	 */
	public void compressWithRestoreState() throws PDFException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DeflaterOutputStream zos = new DeflaterOutputStream(baos);

		try {
			// Same as compressWithSaveState, except that a Q operator on its own line follows the
			// decoded content.
			zos.write(getDecodedData());
			zos.write("\nQ\n".getBytes());
			zos.finish();

			rawData = baos.toByteArray();

			zos.close();
			baos.close();

			put("Length", new PdfNumber(rawData.length));
			put("Filter", new PdfName("FlateDecode"));
			
		} catch (IOException ie) {
			throw new PDFException("Error encoding stream.");
		}
	}
}
