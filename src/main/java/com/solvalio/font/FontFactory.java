/*
 * Builds renderable font objects from PDF font dictionaries and caches each result by dictionary
 * and point size. getFont resolves the reference, checks the cache, and otherwise dispatches on
 * Subtype. Type3 fonts are drawn from their own dictionary. Type0 fonts are assembled from
 * descendant CID fonts plus a CMap. Simple fonts use an embedded program when the descriptor
 * carries one and a standard font when it does not. Encodings come either from a name or from a
 * dictionary with a base encoding and Differences, and widths and StemV are applied after
 * construction. The cache and the Type3 counter are instance state that lasts across calls.
 */
package com.solvalio.font;

import com.solvalio.render.font.support.FontEncoding;
import com.solvalio.render.font.support.FontFileData;
import com.solvalio.document2.RenderContext;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.parser.NumberUtil;

import java.awt.FontFormatException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class FontFactory {

	/**
	 * Keys have the form "dictionary-string:size" and map to Font2 objects; nothing ever removes
	 * an entry, so the table grows with each distinct dictionary and size.
	 */
	private Hashtable fontCache = new Hashtable();

	/**
	 * Supplies names of the form Type3-1, Type3-2 for Type3 fonts without a name entry; it
	 * advances only when such a name is generated.
	 */
	private int type3Counter = 1;

	/**
	 * These keys are looked up through getIgnoreCase, so the lowercase spelling matches the
	 * mixed-case keys found in PDF dictionaries.
	 */
	private static final String BASE_FONT = "basefont";

	private static final String FIRST_CHAR = "firstchar";

	private static final String LAST_CHAR = "lastchar";

	private static final String WIDTHS = "widths";

	private static final String FONT_DESCRIPTOR = "fontdescriptor";

	private static final String MISSING_WIDTH = "missingwidth";

	private static final String TYPE0 = "type0";

	private static final String TYPE3 = "type3";

	private static final String CID_FONT_TYPE0 = "cidfonttype0";

	private static final String CID_FONT_TYPE2 = "cidfonttype2";

	/**
	 * These KIND values classify the embedded program in createFontFile and decide which
	 * FontFileData constructor receives the data.
	 */
	private static final int KIND_UNKNOWN = 0;

	private static final int KIND_TYPE1 = 1;

	private static final int KIND_TYPE1C = 2;

	private static final int KIND_TRUETYPE = 3;

	/**
	 * Upper bound for the range form in parseCidWidths, so a huge last CID cannot make the fill
	 * loop run past 65535.
	 */
	private static final int MAX_CID = 0xFFFF;

	/**
	 * Created once when the class loads: Helvetica at size 10 with StandardEncoding.
	 */
	private static final Font2 DEFAULT_FONT = StandardFonts.create("Helvetica", 10.0F, FontEncoding //$NON-NLS-1$
			.forName("StandardEncoding")); //$NON-NLS-1$

	public Font2 getFont(PdfObject fontRef, double size, RenderContext context) throws PDFException {
		PdfDictionary fontDict = (PdfDictionary) PdfObject.resolve(fontRef);

		// Because the key uses the dictionary's string form, two dictionaries that print the same
		// way share a cache entry. For example, size 12 appends ":12.0".
		String key = new StringBuffer(String.valueOf(fontDict.toString())).append(":").append(size).toString(); //$NON-NLS-1$

		Font2 cached = (Font2) fontCache.get(key);
		if (cached != null)
			return cached;

		// If creation throws, nothing is cached and the next call tries again.
		Font2 font = createFont(fontDict, size, context);

		fontCache.put(key, font);

		return font;
	}

	private Font2 createFont(PdfDictionary fontDict, double size, RenderContext context) throws PDFException {

		// Type3 and Type0 are dispatched before the BaseFont check, so they never reach the name
		// validation below.
		if (fontDict.getIgnoreCase("Subtype").isName(TYPE3)) //$NON-NLS-1$
			return createType3Font(fontDict, size, context);

		if (fontDict.getIgnoreCase("Subtype").isName(TYPE0)) //$NON-NLS-1$
			return createType0Font(fontDict, size);

		// CIDFontType0 and CIDFontType2 are only built as descendants inside createType0Font; met
		// directly they raise an exception.
		if (fontDict.getIgnoreCase("Subtype").isName(CID_FONT_TYPE0) || fontDict.getIgnoreCase("Subtype").isName(CID_FONT_TYPE2)) //$NON-NLS-1$ //$NON-NLS-2$
			throw new PDFException(fontDict.getIgnoreCase("Subtype") + " fonts not supported."); //$NON-NLS-1$ //$NON-NLS-2$

		// BaseFont must resolve to a name; an absent entry and a non-name value each raise a
		// distinct exception.
		PdfObject baseFontObj = PdfObject.resolve(fontDict.getIgnoreCase(BASE_FONT));
		if (baseFontObj == null)
			throw new PDFException("Missing base font name."); //$NON-NLS-1$

		if (!(baseFontObj instanceof PdfName))
			throw new PDFException("Invalid font descriptor."); //$NON-NLS-1$

		String baseName = ((PdfName) baseFontObj).getName();

		FontEncoding encoding = createEncoding(baseName, fontDict);

		Font2 font;
		FontDescriptor desc = null;
		PdfDictionary fontDescDict = (PdfDictionary) PdfObject.resolve(fontDict.getIgnoreCase(FONT_DESCRIPTOR));
		// createFontDescriptor returns null for a null dictionary, so desc stays null when the
		// resolved descriptor is null.
		desc = createFontDescriptor(fontDescDict);

		// Any one of FontFile, FontFile2 or FontFile3 is enough to take the embedded path.
		if (desc != null && (desc.getFontFile1() != null || desc.getFontFile2() != null || desc.getFontFile3() != null)) {
			FontFileData fontFile = createFontFile(desc);

			String fontName = fontDict.getIgnoreCase(BASE_FONT).toString();

			font = new SimpleFont(fontFile, size, fontName, encoding);
		} else {
			// The name-only lookup comes first; only when it yields null is the overload with
			// descriptor flags used, with flags 0 when there is no descriptor.
			font = StandardFonts.create(baseName, (float) size, encoding);
			if (font == null) {
				int flags = 0;
				if (desc != null) {
					flags = desc.getFlags();
				}

				font = StandardFonts.create(baseName, flags, (float) size, encoding);
			}
		}

		// Both branches get the descriptor and the widths, whichever way the font was built.
		font.setDescriptor(desc);

		applyFontMetrics(font, fontDict, desc);

		return font;
	}

	private FontEncoding createEncoding(String baseName, PdfDictionary fontDict) throws PDFException {

		// A missing Encoding entry gives a null encoding, and the font constructors receive that
		// null.
		if (fontDict.getIgnoreCase("Encoding") == null) //$NON-NLS-1$
			return null;

		PdfObject encodingObj = fontDict.getIgnoreCase("Encoding"); //$NON-NLS-1$
		if (encodingObj instanceof PdfName)
			return FontEncoding.forName(((PdfName) encodingObj).getName());

		PdfDictionary encodingDict = (PdfDictionary) PdfObject.resolve(encodingObj);

		FontEncoding encoding;
		// Base encoding priority: an explicit BaseEncoding, then Symbol or ZapfDingbats chosen by
		// the base font name (MonotypeSorts counts as ZapfDingbats), else identity.
		if (encodingDict.getIgnoreCase("BaseEncoding") != null) //$NON-NLS-1$
			encoding = FontEncoding.forName(((PdfName) encodingDict.getIgnoreCase("BaseEncoding")).getName()); //$NON-NLS-1$
		else if (NumberUtil.isSameName(baseName, "Symbol")) //$NON-NLS-1$
			encoding = FontEncoding.forName("Symbol"); //$NON-NLS-1$
		else if (NumberUtil.isSameName(baseName, "ZapfDingbats") || NumberUtil.isSameName(baseName, "MonotypeSorts")) //$NON-NLS-1$ //$NON-NLS-2$
			encoding = FontEncoding.forName("ZapfDingbats"); //$NON-NLS-1$
		else
			encoding = FontEncoding.forName("identity"); //$NON-NLS-1$

		if (encodingDict.getIgnoreCase("Differences") != null) { //$NON-NLS-1$
			PdfArray differences = (PdfArray) PdfObject.resolve(encodingDict.getIgnoreCase("Differences")); //$NON-NLS-1$
			// work on a copy so the encoding returned by forName stays unchanged
			encoding = (FontEncoding) encoding.clone();
			applyDifferences(encoding, differences);
		}

		return encoding;
	}

	/**
	 * Differences is a run-length list: a number sets the current code and each following name is
	 * assigned to consecutive codes. For example, [32 /space /a 65 /A] defines 32 as space, 33 as
	 * a and 65 as A. The first element must be a number.
	 */
	private void applyDifferences(FontEncoding encoding, PdfArray differences) throws PDFException {
		// An empty array leaves the encoding and its name untouched.
		if (differences.size() == 0)
			return;

		int code = NumberUtil.toInt(differences.get(0));
		for (int i = 1; i < differences.size(); i++) {
			PdfObject item = differences.get(i);
			if (item instanceof PdfNumber) {
				code = NumberUtil.toInt(item);
			} else {
				String glyphName = ((PdfName) item).getName();

				int unicode;
				// The glyphCodes table is consulted first, and codeForName is the fallback for
				// names not in it.
				Integer u = (Integer) FontEncoding.glyphCodes.get(glyphName);
				if (u != null) {
					unicode = u.intValue();
				} else {
					unicode = FontEncoding.codeForName(glyphName);
				}
				// The code point is narrowed to a char, so only 16-bit values survive intact.
				encoding.define(code, (char) unicode, glyphName);
				code++;
			}
		}

		// The suffix marks the cloned encoding as modified, leaving its base name recognisable.
		encoding.setName(encoding.getName() + "-Delta"); //$NON-NLS-1$
	}

	private void applyFontMetrics(Font2 font, PdfDictionary dict, FontDescriptor desc) throws PDFException {
		int firstChar = NumberUtil.toInt(dict.getIgnoreCase(FIRST_CHAR));
		int lastChar = NumberUtil.toInt(dict.getIgnoreCase(LAST_CHAR));
		// widths stays null when the Widths array is absent or empty.
		PdfArray w = (PdfArray) PdfObject.resolve(dict.getIgnoreCase(WIDTHS));

		int[] widths = null;
		if (w != null && w.size() > 0) {
			widths = new int[w.size()];
			for (int i = 0; i < w.size(); i++) {
				widths[i] = NumberUtil.toInt(w.get(i));
			}
		}
		font.setWidths(firstChar, lastChar, widths);

		// A StemV of -1 means the descriptor gave none, so the font keeps its own value.
		if (desc != null && desc.getStemV() != -1) {
			font.setStemV(desc.getStemV());
		}
	}

	private FontFileData createFontFile(FontDescriptor desc) throws PDFException {
		String subtype = ""; //$NON-NLS-1$

		PdfStream stream = null;
		int kind = KIND_UNKNOWN;
		// The three checks are not exclusive: if several entries exist, FontFile3 overrides
		// FontFile2, which overrides FontFile.
		if (desc.getFontFile1() != null) {
			stream = (PdfStream) PdfObject.resolve(desc.getFontFile1());
			kind = KIND_TYPE1;
			subtype = "Type1"; //$NON-NLS-1$
		}
		if (desc.getFontFile2() != null) {
			stream = (PdfStream) PdfObject.resolve(desc.getFontFile2());
			kind = KIND_TRUETYPE;
			subtype = "TrueType"; //$NON-NLS-1$
		}
		if (desc.getFontFile3() != null) {
			stream = (PdfStream) PdfObject.resolve(desc.getFontFile3());
			subtype = ((PdfName) stream.getIgnoreCase("Subtype")).getName(); //$NON-NLS-1$

			// Only Type1 and MMType1, or Type1C and CIDFontType0C, are accepted from FontFile3;
			// any other subtype raises before the data is decoded.
			if (stream.getIgnoreCase("Subtype").isName("Type1") || stream.getIgnoreCase("Subtype").isName("MMType1")) //$NON-NLS-1$ //$NON-NLS-2$
				kind = KIND_TYPE1;
			else if (stream.getIgnoreCase("Subtype").isName("Type1C") || stream.getIgnoreCase("Subtype").isName("CIDFontType0C")) //$NON-NLS-1$ //$NON-NLS-2$
				kind = KIND_TYPE1C;
			else
				throw new PDFException(
						new StringBuffer("Unable to handle ").append(((PdfName) stream.getIgnoreCase("Subtype")).getName()).append(" fonts.").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		// without an embedded program (a Type0 font's descriptor may have none) no glyphs are drawn
		if (stream == null)
			return new FontFileData();

		// The whole stream is decoded into memory before parsing.
		byte[] data = stream.getDecodedData();

		ByteArrayInputStream input = new ByteArrayInputStream(data);

		try {
			if (kind == KIND_TRUETYPE) {
				// TrueType data is passed with Length1 as its length.
				int length1 = NumberUtil.toInt(stream.getIgnoreCase("Length1")); //$NON-NLS-1$
				return new FontFileData(input, length1);
			}
			if (kind == KIND_TYPE1 || kind == KIND_TYPE1C) {
				int length;
				// An explicit Length wins; otherwise the length is the sum of whichever of
				// Length1, Length2 and Length3 are present. For example, Length1 1000 and Length2
				// 500 give 1500.
				if (stream.getIgnoreCase("Length") != null) { //$NON-NLS-1$
					length = NumberUtil.toInt(stream.getIgnoreCase("Length")); //$NON-NLS-1$
				} else {
					length = 0;
					if (stream.getIgnoreCase("Length1") != null) //$NON-NLS-1$
						length = NumberUtil.toInt(stream.getIgnoreCase("Length1")); //$NON-NLS-1$
					if (stream.getIgnoreCase("Length2") != null) //$NON-NLS-1$
						length += NumberUtil.toInt(stream.getIgnoreCase("Length2")); //$NON-NLS-1$
					if (stream.getIgnoreCase("Length3") != null) //$NON-NLS-1$
						length += NumberUtil.toInt(stream.getIgnoreCase("Length3")); //$NON-NLS-1$
				}
				if (NumberUtil.isSameName(subtype, "MMType1")) //$NON-NLS-1$
					return new FontFileData(input, length, true);

				// Non-MMType1 programs get twice that length, so the 1500 above becomes 3000.
				length *= 2;
				return new FontFileData(input, length);
			}
			// This exception is thrown inside the try, so the Throwable handler below replaces its
			// message with the generic one.
			throw new PDFException("Unsupported font format."); //$NON-NLS-1$
		} catch (IOException e) {
			throw new PDFException("Error creating embedded font."); //$NON-NLS-1$
		} catch (FontFormatException e) {
			throw new PDFException("Error creating embedded font."); //$NON-NLS-1$
		} catch (Throwable e) {
			throw new PDFException("Error creating embedded font."); //$NON-NLS-1$
		}
	}

	private Font2 createType0Font(PdfDictionary fontDict, double size) throws PDFException {
		String baseName = ((PdfName) fontDict.getIgnoreCase(BASE_FONT)).getName();

		PdfArray descendants = (PdfArray) PdfObject.resolve(fontDict.getIgnoreCase("DescendantFonts")); //$NON-NLS-1$

		int count = descendants.size();

		PdfArray[] dw2Arrays = new PdfArray[count];
		PdfArray[] w2Arrays = new PdfArray[count];
		String[] names = new String[count];
		CidFont[] fonts = new CidFont[count];
		for (int i = 0; i < count; i++) {
			// A descendant without DW uses 1000 as its default width.
			int defaultWidth = 1000;
			WidthTable widths = null;

			PdfDictionary descendant = (PdfDictionary) PdfObject.resolve(descendants.get(i));

			// Only the first descendant takes its BaseFont name; every other descendant gets
			// descFont followed by its index, for example descFont1.
			if (i == 0 && descendant.getIgnoreCase("BaseFont") != null) //$NON-NLS-1$
				names[i] = ((PdfName) descendant.getIgnoreCase("BaseFont")).getName(); //$NON-NLS-1$
			else
				names[i] = new StringBuffer("descFont").append(i).toString(); //$NON-NLS-1$

			if (descendant.getIgnoreCase("DW") != null) //$NON-NLS-1$
				defaultWidth = NumberUtil.toInt(descendant.getIgnoreCase("DW")); //$NON-NLS-1$

			if (descendant.getIgnoreCase("DW2") != null) //$NON-NLS-1$
				dw2Arrays[i] = (PdfArray) PdfObject.resolve(descendant.getIgnoreCase("DW2")); //$NON-NLS-1$

			if (descendant.getIgnoreCase("W") != null) //$NON-NLS-1$
				widths = parseCidWidths((PdfArray) PdfObject.resolve(descendant.getIgnoreCase("W")), defaultWidth, //$NON-NLS-1$
						size);

			if (descendant.getIgnoreCase("W2") != null) //$NON-NLS-1$
				w2Arrays[i] = (PdfArray) PdfObject.resolve(descendant.getIgnoreCase("W2")); //$NON-NLS-1$

			// A descendant without a FontDescriptor aborts the whole Type0 font.
			if (descendant.getIgnoreCase("FontDescriptor") == null) //$NON-NLS-1$
				throw new PDFException("Missing FontDescriptor in Type0 font."); //$NON-NLS-1$

			PdfDictionary descriptorDict = (PdfDictionary) PdfObject.resolve(descendant
					.getIgnoreCase("FontDescriptor")); //$NON-NLS-1$

			StringBuffer gidMap = parseCidToGidMap(descendant);

			// A descriptor without any font file entry yields an empty FontFileData, which still
			// receives the CMap below.
			FontFileData fontFile = createFontFile(createFontDescriptor(descriptorDict));

			try {
				PdfObject encodingObj = fontDict.getIgnoreCase("Encoding"); //$NON-NLS-1$
				// A named CMap is read from the classpath under the fontbox cmap path, for example
				// Identity-H; an embedded CMap stream is decoded instead.
				if (encodingObj instanceof PdfName) {
					String cmapName = ((PdfName) encodingObj).getName();

					InputStream resourceAsStream = getClass().getResourceAsStream(
							new StringBuffer("/org/apache/fontbox/cmap/").append(cmapName).toString()); //$NON-NLS-1$

					fontFile.read(resourceAsStream);

					resourceAsStream.close();
				} else {
					PdfStream cmapStream = (PdfStream) PdfObject.resolve(encodingObj);

					fontFile.read(new ByteArrayInputStream(cmapStream.getDecodedData()));
				}

			} catch (Exception e) {
				throw new PDFException(new StringBuffer("Error loading CID font: ").append(e.getMessage()).toString()); //$NON-NLS-1$
			}

			fonts[i] = new CidFont(fontFile, size, names[i], gidMap);

			// The descriptor's MissingWidth takes precedence over the descendant's DW.
			if (descriptorDict.getIgnoreCase(MISSING_WIDTH) != null)
				fonts[i].setDefaultWidth(NumberUtil.toInt(descriptorDict.getIgnoreCase(MISSING_WIDTH)));
			else
				fonts[i].setDefaultWidth(defaultWidth);

			// The W table is attached for the range 0 to 255 and is null when the descendant has
			// no W entry.
			fonts[i].setWidths(0, 255, widths);
		}

		return new Type0Font(baseName, size, fonts);
	}

	/**
	 * W mixes two forms: c [w1 w2 ...] for consecutive CIDs, and cFirst cLast w for a range. For
	 * example, [1 [500 600] 10 12 300] sets 1 to 500, 2 to 600, and 10 through 12 to 300.
	 */
	private WidthTable parseCidWidths(PdfArray w, int defaultWidth, double size) {
		int i = 0;
		WidthTable table = new WidthTable(size, defaultWidth);
		while (i + 1 < w.size()) {
			int first = NumberUtil.toInt(w.get(i));
			if (w.get(i + 1) instanceof PdfArray) {
				PdfArray list = (PdfArray) w.get(i + 1);

				for (int j = 0; j < list.size(); j++) {
					table.put(first + j, NumberUtil.toInt(list.get(j)));
				}

				i += 2;
			} else {
				// An incomplete trailing range triple is ignored, and the table built so far is
				// returned.
				if (i + 2 >= w.size())
					break;
				int last = Math.min(NumberUtil.toInt(w.get(i + 1)), MAX_CID);
				int value = NumberUtil.toInt(w.get(i + 2));
				// A negative start is raised to 0, so the fill begins at CID 0.
				for (int j = Math.max(first, 0); j <= last; j++) {
					table.put(j, value);
				}

				i += 3;
			}
		}

		return table;
	}

	/**
	 * Returns null unless CIDToGIDMap is a stream; in the map, the char at index n is the glyph
	 * index for CID n.
	 */
	private StringBuffer parseCidToGidMap(PdfDictionary dict) throws PDFException {
		StringBuffer map = null;
		// the name /Identity stands for the identity map, like an absent entry
		if (PdfObject.resolve(dict.getIgnoreCase("CIDToGIDMap")) instanceof PdfStream) { //$NON-NLS-1$
			PdfStream mapStream = (PdfStream) PdfObject.resolve(dict.getIgnoreCase("CIDToGIDMap")); //$NON-NLS-1$

			map = new StringBuffer();

			// each big-endian two-byte entry becomes one char of the map
			byte[] bytes = mapStream.getDecodedData();
			// An odd trailing byte is dropped. For example, the bytes 00 03 01 02 give glyph 3 for
			// CID 0 and glyph 258 for CID 1.
			for (int i = 0; i + 1 < bytes.length; i += 2) {
				map.append((char) (((bytes[i] & 0xff) << 8) | (bytes[i + 1] & 0xff)));
			}
		}
		return map;
	}

	private Font2 createType3Font(PdfDictionary fontDict, double size, RenderContext context) throws PDFException {
		String fontName = new StringBuffer("Type3-").append(type3Counter).toString(); //$NON-NLS-1$

		if (fontDict.getIgnoreCase("name") != null) //$NON-NLS-1$
			fontName = ((PdfName) fontDict.getIgnoreCase("name")).getName(); //$NON-NLS-1$
		else
			type3Counter++;

		// The Type3 name stands in as the base font name, so the Symbol and ZapfDingbats fallbacks
		// in createEncoding apply only when the name matches.
		FontEncoding encoding = createEncoding(fontName, fontDict);

		Type3Font type3Font = new Type3Font(fontDict, fontName, encoding, size, context);

		// Type3 fonts have no descriptor, so StemV is never set for them.
		applyFontMetrics(type3Font, fontDict, null);

		return type3Font;
	}

	/**
	 * Every caller receives the same shared instance.
	 */
	public static final Font2 getDefaultFont() {
		return DEFAULT_FONT;
	}

	private FontDescriptor createFontDescriptor(PdfDictionary dict) throws PDFException {
		if (dict != null) {
			// load fills the descriptor from the dictionary; flags, StemV and the font file
			// entries read elsewhere come from it.
			FontDescriptor desc = new FontDescriptor();
			desc.load(dict);
			return desc;
		}
		return null;
	}

}
