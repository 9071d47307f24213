package com.solvalio.pdf.parser;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;

public class NameTree {
	public static final String NAMES = "Names";

	private static final String KIDS = "Kids";
	private static final String LIMITS = "Limits";

	/**
	 * Locate the 'name' in NameTree 'dict', and return the corresponding object.
	 */
	public static PdfObject lookup(PdfDictionary dict, String name) throws PDFException {
		// Check for a valid limit on this node.
		PdfArray limits = (PdfArray)PdfObject.resolve(dict.get(LIMITS));

		if (limits != null) {
			String low = new String(((PdfString)limits.get(0)).getChars());
			String high = new String(((PdfString)limits.get(1)).getChars());
			if (name.compareTo(low) < 0 || name.compareTo(high) > 0)
				return null;
		}

		// Is it a leaf node?
		PdfArray names = (PdfArray) PdfObject.resolve(dict.get(NAMES));
		if (names != null) {
			// Loop through the array looking for the name.
			for (int i = 0; i < names.size(); i += 2) {
				PdfString key = (PdfString)names.get(i);
				if (name.equals(new String(key.getChars())))
					return PdfObject.resolve(names.get(i + 1));
			}
		} else {
			// Look in all kids.
			PdfArray kids = (PdfArray)PdfObject.resolve(dict.get(KIDS));
			if (kids != null) {
				for (int i = 0; i < kids.size(); i++) {
					PdfObject ret = lookup((PdfDictionary)PdfObject.resolve(kids.get(i)), name);
					if (ret != null)
						return ret;
				}
			}
		}

		return null;
	}
}
