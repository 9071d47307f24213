/*
 * Holds an ordered list of PDF objects and writes it back out as an array. write2 emits the
 * bracketed element text. writeReferences walks the elements to write the objects they refer to.
 * resolveAll passes the reference table down to every element, so references nested at any depth
 * get bound before output.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.parser.ParseContext;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class PdfArray extends PdfObject {
    /**
     * Vector of PdfObject values in document order; getValue returns this same Vector, so changes
     * the caller makes to it change the array.
     */
    private Vector elements;

    public PdfArray() {
        elements = new Vector();
    }

    public void add(PdfObject pdfobj) {
        elements.addElement(pdfobj);
    }

    public void insert(PdfObject pdfobj, int i) {
        elements.insertElementAt(pdfobj, i);
    }

    public void set(PdfObject pdfobj, int i) {
        elements.set(i, pdfobj);
    }

    public int size() {
        return elements.size();
    }

    public PdfObject get(int n) {
        return (PdfObject) elements.elementAt(n);
    }

    public Object getValue() {
        return elements;
    }

    /**
     * Writes "[", each element's own text, then "]", with one separator before every element
     * except the first.
     */
    public void write2(ParseContext ctx) throws IOException, PDFException {
        ctx.getReader().write('[');

        for (int i = 0; i < elements.size(); i++) {
            PdfObject obj = (PdfObject) elements.get(i);

            if (i > 0) {
                // A newline replaces the space before every sixteenth element, which keeps long
                // arrays off a single line. For example, i = 15 gives (15+1)%16 == 0, so a newline
                // goes before the 16th element; i = 31 does the same before the 32nd.
                if ((i + 1) % 16 == 0) {
                    ctx.getReader().write('\n');
                } else {
                    ctx.getReader().write(' ');
                }
            }

            obj.write2(ctx);
        }

        ctx.getReader().write(']');
    }

    /**
     * Writes the objects this array points to, not the array itself. Direct elements are searched
     * recursively, so references inside nested arrays and dictionaries are reached too.
     */
    public void writeReferences(ParseContext ctx) throws IOException, PDFException {
        for (int i = 0; i < elements.size(); i++) {
            PdfObject obj = (PdfObject) elements.get(i);

            if (obj instanceof PdfReference) {
                PdfObject resolved = ctx.resolve(obj);

                // The resolved object is written only when its offset differs from the context's
                // created-time value; objects whose offset equals that value are skipped.
                if (resolved.getOffset() != ctx.getCreatedTime()) {
                    // recursively write references;
                    resolved.writeObject(ctx);
                }
            } else {
                obj.writeReferences(ctx);
            }
        }
    }

    /**
     * Delegates to each element; a PdfReference element looks itself up in referenceHash, and
     * container elements recurse further.
     */
    public void resolveAll(Hashtable referenceHash) throws PDFException {
        PdfObject pdfobj;

        for (int i = 0; i < elements.size(); i++) {
            pdfobj = (PdfObject) elements.get(i);
            pdfobj.resolveAll(referenceHash);
        }
    }
}
