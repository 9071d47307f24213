/*
 * Represents an indirect reference. It is built either from an object number and generation, or
 * directly around the object it names. resolveAll binds a numeric reference to its target through
 * a table keyed by "number:generation:R". write2 lets the context resolve the target and prints
 * that object's number with generation 0.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.parser.DebugSettings;
import com.solvalio.pdf.parser.ParseContext;

import java.io.IOException;
import java.util.Hashtable;

public class PdfReference extends PdfObject
{
    private int referencedObjectNumber;
    private int generation;
    private String referenceString; // stores the reference, for quick lookup.
    /**
     * The target object; it is set directly by the wrapping constructor, or by resolveAll for
     * numeric references.
     */
    private PdfObject referenceObj;

    /**
     * For example, object 12 generation 0 gives the lookup key "12:0:R".
     */
    public PdfReference(int objectNumber, int generation) {
        this.referencedObjectNumber = objectNumber;
        this.generation = generation;
        this.referenceString = this.referencedObjectNumber + ":" + this.generation + ":R";
    }

    /**
     * Number, generation and referenceString stay unset here; the object is already bound, so
     * resolveAll never needs a lookup.
     */
    public PdfReference(PdfObject referenceObj) {
        this.referenceObj = referenceObj;
    }

    // return the key, which is in the form of
    // "objectNumber:generation:R".
    public String getKey() {
        return referencedObjectNumber + ":" + generation + ":R";
    }

    public int getObjectNumber3() {
        return referencedObjectNumber;
    }

    public int getGeneration() {
        return generation;
    }

    public PdfObject getObject() {
        return referenceObj;
    }

    /**
     * The lookup happens only while unbound, so repeated calls are cheap and never replace an
     * existing target.
     */
    public void resolveAll(Hashtable referenceHash) throws PDFException {
        if (referenceObj == null) {
            // resolve the reference itself
            referenceObj = (PdfObject) referenceHash.get(referenceString);

            // A missing target throws only when DebugSettings is active; otherwise referenceObj
            // stays null.
            if (referenceObj == null && DebugSettings.isActive()) {
                throw new PDFException("Invalid object reference: " + referenceString);
            }
        }
    }

    public Object getValue() {
        return null;
    }

    public void write2(ParseContext ctx) throws IOException, PDFException {
        PdfObject obj = ctx.resolve(this);
        // The generation written is always 0 and the number comes from the resolved object, not
        // from referencedObjectNumber; an object numbered 7 is written as "7 0 R".
        ctx.getReader().writeString(obj.getObjectNumber() + " " + "0 R");
    }
}
