/*
 * Runs KeyInfoDemo.main with command-line flags and checks its printed report, which must name the
 * version from PDFPrint.getVersion.
 */
package com.solvalio.keyinfo;

import static org.junit.Assert.assertTrue;

import com.solvalio.pdfPrint.PDFPrint;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The key-info example, run without a key. */
public class KeyInfoDemoTest {

	/** Runs the example and returns what it printed, standard output then standard error. */
	private static String run(String... args) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Output and error share one buffer, and autoflush pushes each println into it at once.
		PrintStream capture = new PrintStream(buf, true);
		System.setOut(capture);
		System.setErr(capture);
		try {
			KeyInfoDemo.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buf.toString();
	}

	@Test
	public void printsServerInfo() {
		String text = run("-SERVERINFO");
		assertTrue(text, text.contains("Product: " + PDFPrint.getVersion()));
		assertTrue(text, text.contains("CPU Cores: " + Runtime.getRuntime().availableProcessors()));
	}

	@Test
	public void madeUpKeyIsInvalid() {
		String text = run("-validatekey", "0123456789ABCDEF0123");
		assertTrue(text, text.contains("Product: " + PDFPrint.getVersion()));
		assertTrue(text, text.contains("Key Validation: Invalid Key"));
	}
}
