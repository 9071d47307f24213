/*
 * Wraps a PDF boolean; write2 emits the bare tokens true or false, and getValue boxes the value as
 * a Boolean.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.parser.ParseContext;

import java.io.IOException;

public class PdfBoolean extends PdfObject {
    private boolean value;

    public PdfBoolean(boolean value) {
        this.value = value;
    }

    public boolean getValue3() {
        return value;
    }

    public String toString() {
        return new Boolean(value).toString();
    }

    public Object getValue() {
        return new Boolean(value);
    }

    public void write2(ParseContext ctx) throws IOException {
        if (value)
            ctx.getReader().writeString("true");
        else
            ctx.getReader().writeString("false");
    }
}
