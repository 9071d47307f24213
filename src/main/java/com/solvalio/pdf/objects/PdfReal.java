/*
 * Wraps a double and writes it with a fixed US-locale pattern, so the decimal separator is always
 * a dot whatever the default locale is.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.parser.ParseContext;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PdfReal extends PdfObject {
    private double value;
    /**
     * Always at least one and at most eight fractional digits: 2 becomes "2.0" and 0.123456789
     * becomes "0.12345679".
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.0#######", new DecimalFormatSymbols(Locale.US));

    public PdfReal(double value) {
        this.value = value;
    }

    public double getValue2() {
        return value;
    }

    public Object getValue() {
        return new Double(value);
    }

    public void write2(ParseContext ctx) throws IOException {
        ctx.getReader().writeString(decimalFormat.format(value));
    }
}
