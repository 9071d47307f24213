package com.solvalio.pdf.parser;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DebugSettingsTest {

	/** The placeholder key the agent passes keeps the library in demo mode. */
	@Test
	public void placeholderKeyLeavesDemoMode() {
		DebugSettings.applyKey("YOUR_PDFPRINT_KEY");
		assertTrue(DebugSettings.isSuppressed());
		DebugSettings.applyKey(null);
		assertTrue(DebugSettings.isSuppressed());
	}
}
