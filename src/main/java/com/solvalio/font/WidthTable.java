package com.solvalio.font;

import java.util.Hashtable;

/**
 * CID widths from a CIDFont's /W array, in 1/1000 em.
 */
public class WidthTable {

	private Hashtable widths = new Hashtable();

	private int defaultWidth;

	public WidthTable(double size, int defaultWidth) {
		this.defaultWidth = defaultWidth;
	}

	public void put(int cid, int width) {
		widths.put(Integer.valueOf(cid), Integer.valueOf(width));
	}

	/**
	 * The default width for CIDs the table does not list.
	 */
	public int get(int cid) {
		Integer w = (Integer) widths.get(Integer.valueOf(cid));
		return w != null ? w.intValue() : defaultWidth;
	}
}
