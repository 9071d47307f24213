/*
 * Copies the font program references, flags, StemV and MissingWidth out of a descriptor dictionary
 * when load runs. Until load is called, the getters return only the field defaults.
 */
package com.solvalio.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.parser.NumberUtil;

/**
 * The entries of a /FontDescriptor dictionary that the fonts use.
 */
public class FontDescriptor {

	private PdfObject fontFile1, fontFile2, fontFile3;

	private int flags;

	private int stemV = -1;

	private int missingWidth;

	public FontDescriptor() {
	}

	public void load(PdfDictionary dict) throws PDFException {
		fontFile1 = dict.getIgnoreCase("FontFile"); //$NON-NLS-1$
		fontFile2 = dict.getIgnoreCase("FontFile2"); //$NON-NLS-1$
		fontFile3 = dict.getIgnoreCase("FontFile3"); //$NON-NLS-1$
		flags = NumberUtil.toInt(PdfObject.resolve(dict.getIgnoreCase("Flags"))); //$NON-NLS-1$
		// StemV is read only when the entry exists, so the -1 default marks its absence.
		if (dict.getIgnoreCase("StemV") != null) //$NON-NLS-1$
			stemV = NumberUtil.toInt(PdfObject.resolve(dict.getIgnoreCase("StemV"))); //$NON-NLS-1$
		// Font2.getWidth treats 0 here as no MissingWidth and falls back to the font's own width.
		missingWidth = NumberUtil.toInt(PdfObject.resolve(dict.getIgnoreCase("MissingWidth"))); //$NON-NLS-1$
	}

	public PdfObject getFontFile1() {
		return fontFile1;
	}

	public PdfObject getFontFile2() {
		return fontFile2;
	}

	public PdfObject getFontFile3() {
		return fontFile3;
	}

	public int getFlags() {
		return flags;
	}

	/**
	 * -1 when the descriptor has no /StemV.
	 */
	public int getStemV() {
		return stemV;
	}

	public int getMissingWidth() {
		return missingWidth;
	}
}
