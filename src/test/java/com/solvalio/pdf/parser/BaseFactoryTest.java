/*
 * Feeds content-stream text to BaseFactory.parse with a callback that snapshots each operator and
 * its operand stack, then checks operator order, operand types and decoded values. Object syntax
 * is read by calling BaseFactory.nextObject on one Tokenizer until it returns null. PostScript
 * tokens are read by calling ObjectParser.next until it returns an EndMarker.
 */
package com.solvalio.pdf.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfReal;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Content-stream and object syntax through BaseFactory, and PostScript tokens through ObjectParser.next. */
public class BaseFactoryTest {

	/**
	 * ISO-8859-1 turns each char into one byte of the same value, so escapes and binary-looking
	 * data reach the parser unchanged.
	 */
	private static ByteArrayInputStream in(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Records each operator with a copy of its operands. */
	private static List<Object[]> parse(String content) throws PDFException {
		List<Object[]> ops = new ArrayList<Object[]>();
		// Each entry holds the operator at index 0 and a list snapshot of its operands at index 1,
		// which is the layout operands reads back.
		new BaseFactory().parse((op, stack) -> ops.add(new Object[] { op.getOperator(), new ArrayList<Object>(stack) }), in(content));
		return ops;
	}

	private static List<?> operands(Object[] op) {
		return (List<?>) op[1];
	}

	@Test
	public void parsesContentStream() throws PDFException {
		// Worked values: in the literal string, \( and \) are escaped parentheses, \101 is octal
		// 65 or A, and backslash-newline is dropped, giving a(b)Ac. The hex string has an odd
		// digit count, so its last 7 is padded to 70, a p, giving Hellop.
		List<Object[]> ops = parse("q /F1 12 Tf (a\\(b\\)\\101\\\nc) Tj <48656C6C6F7> Tj [(x) -5 (y)] TJ % comment %%EOF\n"
				+ "BI /W 4 /H 1 /CS /G /BPC 8 ID \nEI  EI Q");
		String[] names = { "q", "Tf", "Tj", "Tj", "TJ", "EI", "Q", "%%EOF" };
		assertEquals(names.length, ops.size());
		for (int i = 0; i < names.length; i++) {
			// == requires the very same String instances as the literals in names, not just equal
			// text.
			assertTrue(names[i] == ops.get(i)[0]);
		}
		assertEquals("F1", ((PdfName) operands(ops.get(1)).get(0)).getName());
		assertEquals(12, ((PdfNumber) operands(ops.get(1)).get(1)).intValue());
		assertEquals("a(b)Ac", ((PdfString) operands(ops.get(2)).get(0)).getString());
		assertEquals("Hellop", ((PdfString) operands(ops.get(3)).get(0)).getString());
		assertEquals(3, ((PdfArray) operands(ops.get(4)).get(0)).size());
		// the image length comes from W, H, BPC and CS, so data that looks like EI is kept
		PdfStream image = (PdfStream) operands(ops.get(5)).get(0);
		assertArrayEquals("\nEI ".getBytes(StandardCharsets.ISO_8859_1), image.getDecodedData());
		assertEquals(4, NumberUtil.toInt(image.get("W")));
	}

	@Test
	public void skipsUnknownOperatorsOnlyInsideCompatibilitySection() throws PDFException {
		assertEquals(4, parse("BX 1 2 foo EX q").size());
		try {
			parse("1 2 foo");
			fail();
		} catch (PDFException e) {
			assertTrue(e.getMessage().contains("foo"));
		}
	}

	@Test
	public void buildsObjects() throws PDFException {
		// 4294967292 is 2^32 − 4, so keeping its low 32 bits gives −4. #20 in the name is byte
		// 0x20, a space, so that key reads back as N x.
		Tokenizer t = new Tokenizer(in("<< /A 12 0 R /B null /C [1 2.5 -.5 4.] /N#20x true >> 4294967292"));
		BaseFactory factory = new BaseFactory();
		PdfDictionary dict = (PdfDictionary) factory.nextObject(t);
		assertEquals("12:0:R", ((PdfReference) dict.get("A")).getKey());
		assertNull(dict.get("B"));
		PdfArray c = (PdfArray) dict.get("C");
		assertTrue(c.get(0) instanceof PdfNumber);
		assertEquals(-0.5, ((PdfReal) c.get(2)).getValue2(), 0);
		assertEquals(4.0, ((PdfReal) c.get(3)).getValue2(), 0);
		assertTrue(NumberUtil.isTrue(dict.get("N x")));
		// an unsigned /P value wraps into an int
		assertEquals(-4, NumberUtil.toInt(factory.nextObject(t)));
		assertNull(factory.nextObject(t));
	}

	@Test
	public void readsPostScriptTokens() throws PDFException {
		// Plain Java values come back: braces and operator names as String, integers as Integer,
		// reals as Double and true as Boolean.
		Tokenizer t = new Tokenizer(in("{ 2 exch 0.5 true }"));
		ObjectParser p = new ObjectParser();
		Object[] expected = { "{", Integer.valueOf(2), "exch", Double.valueOf(0.5), Boolean.TRUE, "}" };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], p.next(t));
		}
		assertTrue(p.next(t) instanceof ObjectParser.EndMarker);
	}
}
