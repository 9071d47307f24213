/*
 * Holds four public flags that printing code reads directly; the copy constructor gives a separate
 * instance with the same four values.
 */
package com.solvalio.pdf;

/**
 * How pages are fitted to the paper when printed.
 */
public class PrintSettings {
	public boolean m_AutoRotate;
	public boolean m_ShrinkToPage;
	public boolean m_ExpandToPage;
	public boolean m_CenterInPage;

	public PrintSettings() {
		// By default pages are auto-rotated, shrunk to fit and centred, but not enlarged.
		this(true, true, false, true);
	}

	public PrintSettings(boolean autoRotate, boolean shrinkToPage, boolean expandToPage, boolean centerInPage) {
		m_AutoRotate = autoRotate;
		m_ShrinkToPage = shrinkToPage;
		m_ExpandToPage = expandToPage;
		m_CenterInPage = centerInPage;
	}

	public PrintSettings(PrintSettings other) {
		this(other.m_AutoRotate, other.m_ShrinkToPage, other.m_ExpandToPage, other.m_CenterInPage);
	}
}
