package com.solvalio.render.font.support;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * A 256-entry table from character code to glyph name and Unicode value. The glyph list and the
 * encoding tables are the data shipped in the pdfbox jar.
 */
public class FontEncoding implements Cloneable {

	/** Glyph name to Unicode Integer, from the Adobe Glyph List and the ZapfDingbats list. */
	public static Map glyphCodes = new Hashtable();

	private static final Hashtable encodings = new Hashtable();

	static {
		readGlyphList("zapfdingbats.txt"); //$NON-NLS-1$
		readGlyphList("glyphlist.txt"); //$NON-NLS-1$
		encodings.put("StandardEncoding", fromTable("StandardEncoding", org.apache.pdfbox.pdmodel.font.encoding.StandardEncoding.INSTANCE.getCodeToNameMap())); //$NON-NLS-1$ //$NON-NLS-2$
		encodings.put("WinAnsiEncoding", fromTable("WinAnsiEncoding", org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding.INSTANCE.getCodeToNameMap())); //$NON-NLS-1$ //$NON-NLS-2$
		encodings.put("MacRomanEncoding", fromTable("MacRomanEncoding", org.apache.pdfbox.pdmodel.font.encoding.MacRomanEncoding.INSTANCE.getCodeToNameMap())); //$NON-NLS-1$ //$NON-NLS-2$
		encodings.put("MacExpertEncoding", fromTable("MacExpertEncoding", org.apache.pdfbox.pdmodel.font.encoding.MacExpertEncoding.INSTANCE.getCodeToNameMap())); //$NON-NLS-1$ //$NON-NLS-2$
		encodings.put("Symbol", fromTable("Symbol", org.apache.pdfbox.pdmodel.font.encoding.SymbolEncoding.INSTANCE.getCodeToNameMap())); //$NON-NLS-1$ //$NON-NLS-2$
		encodings.put("ZapfDingbats", fromTable("ZapfDingbats", org.apache.pdfbox.pdmodel.font.encoding.ZapfDingbatsEncoding.INSTANCE.getCodeToNameMap())); //$NON-NLS-1$ //$NON-NLS-2$
		FontEncoding identity = new FontEncoding("identity"); //$NON-NLS-1$
		for (int i = 0; i < 256; i++)
			identity.codes[i] = (char) i;
		encodings.put("identity", identity); //$NON-NLS-1$
	}

	private String name;

	private char[] codes = new char[256];

	/** Null where the font's built-in encoding decides. */
	private String[] glyphNames = new String[256];

	private FontEncoding(String name) {
		this.name = name;
	}

	private static void readGlyphList(String file) {
		try {
			InputStream in = FontEncoding.class.getResourceAsStream("/org/apache/pdfbox/resources/glyphlist/" + file); //$NON-NLS-1$
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1")); //$NON-NLS-1$
			String line;
			while ((line = reader.readLine()) != null) {
				int semi = line.indexOf(';');
				if (line.startsWith("#") || semi < 0) //$NON-NLS-1$
					continue;
				String hex = line.substring(semi + 1).trim();
				if (hex.indexOf(' ') > 0)
					hex = hex.substring(0, hex.indexOf(' '));
				glyphCodes.put(line.substring(0, semi), Integer.valueOf(hex, 16));
			}
			reader.close();
		} catch (Exception e) {
			// without the list only uniXXXX style names are understood
		}
	}

	private static FontEncoding fromTable(String name, Map table) {
		FontEncoding enc = new FontEncoding(name);
		for (Iterator it = table.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			int code = ((Integer) e.getKey()).intValue();
			String glyph = (String) e.getValue();
			// the WinAnsi table repeats "bullet" on its unused codes; keep the real one
			if (code < 256 && !(glyph.equals("bullet") && name.equals("WinAnsiEncoding") && code != 0x95)) //$NON-NLS-1$ //$NON-NLS-2$
				enc.define(code, (char) unicodeFor(glyph), glyph);
		}
		return enc;
	}

	private static int unicodeFor(String glyphName) {
		Integer code = (Integer) glyphCodes.get(glyphName);
		return code != null ? code.intValue() : codeForName(glyphName);
	}

	/**
	 * Shared instances; an unknown name gives the identity encoding.
	 */
	public static FontEncoding forName(String name) {
		FontEncoding enc = (FontEncoding) encodings.get(name);
		return enc != null ? enc : (FontEncoding) encodings.get("identity"); //$NON-NLS-1$
	}

	public static FontEncoding getEncoding(String name) {
		return forName(name);
	}

	/**
	 * Unicode value of a glyph name outside the glyph list: uniXXXX, uXXXX[XX], gNN; 0 otherwise.
	 */
	public static int codeForName(String glyphName) {
		try {
			if (glyphName.startsWith("uni") && glyphName.length() >= 7) //$NON-NLS-1$
				return Integer.parseInt(glyphName.substring(3, 7), 16);
			if (glyphName.startsWith("u") && glyphName.length() >= 5 && glyphName.length() <= 7) //$NON-NLS-1$
				return Integer.parseInt(glyphName.substring(1), 16);
			if (glyphName.startsWith("g") && glyphName.length() > 1) //$NON-NLS-1$
				return Integer.parseInt(glyphName.substring(1));
		} catch (NumberFormatException e) {
			// not one of these forms
		}
		return 0;
	}

	public Object clone() {
		FontEncoding copy = new FontEncoding(name);
		copy.codes = codes.clone();
		copy.glyphNames = glyphNames.clone();
		return copy;
	}

	public void define(int code, char unicode, String glyphName) {
		if (code < 0 || code > 255)
			return;
		codes[code] = unicode;
		glyphNames[code] = glyphName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The Unicode character of each of the 256 codes; 0 where undefined.
	 */
	public char[] getCodes() {
		return codes;
	}

	public String getGlyphName(int code) {
		return code >= 0 && code < 256 ? glyphNames[code] : null;
	}
}
