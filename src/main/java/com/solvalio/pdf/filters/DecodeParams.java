/*
 * Values are looked up by PDF key, and a missing key or a value of the wrong type yields the
 * default.
 */
package com.solvalio.pdf.filters;

import java.util.HashMap;

/**
 * The CCITT fax decoding parameters, with the PDF defaults. Null values are ignored.
 */
public class DecodeParams extends HashMap {

	/**
	 * Null is dropped without removing an existing entry, so callers may pass absent parameters
	 * straight through.
	 */
	public Object put(Object key, Object value) {
		if (value == null) {
			return null;
		}
		return super.put(key, value);
	}

	private int getInt(String key, int def) {
		Object o = get(key);
		return o instanceof Number ? ((Number) o).intValue() : def;
	}

	private boolean getBoolean(String key, boolean def) {
		Object o = get(key);
		return o instanceof Boolean ? ((Boolean) o).booleanValue() : def;
	}

	public int getColumns() {
		// Cols wins over Width, which wins over 1728.
		return getInt("Cols", getInt("Width", 1728));
	}

	public int getRows() {
		return getInt("Rows", getInt("Height", 0));
	}

	public int getK() {
		return getInt("K", 0);
	}

	public boolean isByteAlign() {
		return getBoolean("ByteAlign", false);
	}

	public boolean isBlackIs1() {
		return getBoolean("BlackIs1", false);
	}
}
