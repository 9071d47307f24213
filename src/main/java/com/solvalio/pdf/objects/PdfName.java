/*
 * Represents a PDF name object whose text is kept without the leading slash. equals and hashCode
 * compare only that text, so two instances built from the same string are interchangeable as
 * Hashtable keys. writeName adds the slash and escapes the characters that would break tokenizing.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.parser.DocumentReader;
import com.solvalio.pdf.parser.NumberUtil;
import com.solvalio.pdf.parser.ParseContext;

import java.io.IOException;

public class PdfName extends PdfObject {
    private String name;

    /**
     * Constructs a PdfName using a String.
     */
    public PdfName(String name) {
        this.name = name;
    }

    /**
     * Returns the underlying String.
     */
    public String getName() {
        return name;
    }

    /**
     * Names are equal exactly when their strings are equal, and hashCode uses the same string,
     * which keeps the equals/hashCode contract for hashed lookups.
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof PdfName)) {
            return false;
        }
        return name.equals(((PdfName) obj).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }

    public Object getValue() {
        return name;
    }

    public void write2(ParseContext ctx) throws IOException {
        writeName(ctx.getReader(), name);
    }

    /**
     * Only space and percent are escaped, as #20 and #25; all other characters are copied
     * unchanged. A name with neither character is written in a single call.
     */
    public static void writeName(DocumentReader reader, String name) throws IOException {
        // if the name contains a space or a percent sign, encode it
        if (name.indexOf(' ') != -1 || name.indexOf('%') != -1) {
            reader.write('/');

            // Example: the name "A B%" is written as /A#20B#25.
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                switch (c) {
                case ' ':
                    reader.writeString("#20");
                    break;

                case '%':
                    reader.writeString("#25");
                    break;

                default:
                    reader.write(c);
                    break;
                }
            }
        } else {
            reader.writeString("/" + name);
        }
    }

    /**
     * Matching is done by NumberUtil.isSameName, unlike equals, which needs an exact string match.
     */
    public boolean isName(String name) {
        return NumberUtil.isSameName(this.name, name);
    }
}
