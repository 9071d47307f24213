/*
 * Builds, once when the class loads, a reverse map from each character in the WinAnsiEncoding
 * table to its code index, which getEncodingIndex then looks up.
 */
package com.solvalio.annot;

import com.solvalio.render.font.support.FontEncoding;

import java.util.Hashtable;

public class WinAnsiCodes {
    /**
     * Maps each character to its index in the WinAnsiEncoding table.
     */
    private static Hashtable codeIndexByChar = new Hashtable();

    static {
        // Initialize the hashtable

        char[] codes = FontEncoding.getEncoding("WinAnsiEncoding").getCodes();
        for (int i = 0; i < codes.length; i++) {
            // A character listed at several indexes keeps the last, highest one, since later puts
            // overwrite earlier ones.
            codeIndexByChar.put(new Integer(codes[i]), new Integer(i));
        }
    }

    public static int getEncodingIndex(char c) {
        Integer i = (Integer) codeIndexByChar.get(new Integer(c));
        if (i != null) {
            return i.intValue();
        } else {
            // -1 marks a character the encoding table does not contain.
            return -1;
        }
    }
}
