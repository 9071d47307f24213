/*
 * Finishes loading a parsed PDF object table. readTrailer reads the trailer and sets up decryption
 * when the trailer names an Encrypt dictionary. It then decrypts every stream, unpacks the objects
 * stored inside object streams and resolves references across the table. While an object stream is
 * parsed, the loader acts as a StackHandler: handle receives each finished object and files it, in
 * a scratch table merged into the main one afterwards, under the object number set just before the
 * parse.
 */
package com.solvalio.pdf.parser;

import com.solvalio.pdf.IPasswordHandler;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfOperator;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.StandardSecurityHandler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public class DocumentLoader implements StackHandler {
	/**
	 * Number of the object now being parsed out of an object stream; set before each fac.parse
	 * call so that handle can build its key.
	 */
	private int objectNumber;
	/**
	 * Scratch table for objects taken out of object streams, created anew on each
	 * expandObjectStreams call.
	 */
	private Hashtable objects;

	private static final String OBJ_STM_TYPE = "ObjStm";
	private static final String COUNT_KEY = "N";
	private static final String FIRST_KEY = "First";

	private DocumentLoader() {
		// prevent creation
	}
	
    /**
     * Read the trailer, from which we can obtain the encryption dictionary, and 
     * use that to decrypt all stream objects.
     * 
     * We also process the stream objects, expand any object streams, and
     * resolve all references at the end, since they'll all exist now.
     */
    public static PdfDictionary readTrailer(Hashtable objectTable, IPasswordHandler pwHandler) throws PDFException {
        // The table must hold the trailer under the key Trailer; without it loading stops with a
        // PDFException.
        PdfDictionary trailer = (PdfDictionary)objectTable.get("Trailer");
        if (trailer == null)
        	throw new PDFException("Missing trailer in PDF file.");

        char[] id = null;
        // Only the first string of the ID array is passed on, as chars, to the security handler.
        if (trailer.getIgnoreCase("ID") != null)
            id = (((PdfString)((PdfArray)PdfObject.resolve(trailer.getIgnoreCase("ID"), objectTable)).get(0)).getChars());
        
        StandardSecurityHandler handler = null;
        if (trailer.getIgnoreCase("Encrypt") != null) {
            PdfDictionary encrypt = (PdfDictionary)PdfObject.resolve(trailer.getIgnoreCase("Encrypt"), objectTable);
            handler = new StandardSecurityHandler(encrypt, pwHandler, id);
            // The Encrypt entry is replaced by the handler, so later readers of the trailer get
            // the handler rather than the dictionary.
            trailer.put("Encrypt", handler);
        }

        DocumentLoader loader = new DocumentLoader();

        // Order matters: streams are decrypted before object streams are decoded and split, and
        // references are resolved last, once the objects from object streams are in the table.
        loader.decryptAll(objectTable, handler);
        loader.expandObjectStreams(objectTable);
        loader.resolveAll(objectTable);
        return trailer;
    }

    /**
     * Decrypts all streams in the given table.
     *
     */
    public void decryptAll(Hashtable objectTable, StandardSecurityHandler handler) {
        // A null handler means no Encrypt entry was found, so streams are left as they are.
        if (handler == null)
            return;

        Enumeration e = objectTable.elements();
        while (e.hasMoreElements()) {
            PdfObject obj = (PdfObject)e.nextElement();
            if (obj instanceof PdfStream)
                ((PdfStream)obj).decrypt(handler);
        }
    }

    /**
     * Parses every object stream in the table and adds the objects it contains.
     */
    public void expandObjectStreams(Hashtable objectTable) throws PDFException {
        Enumeration e = objectTable.elements();
        int totalCount = 0;
        objects = new Hashtable();

        while (e.hasMoreElements()) {
            PdfObject obj = (PdfObject)e.nextElement();
            totalCount++;
            if (obj instanceof PdfStream) {
                PdfStream s = (PdfStream)obj;
                PdfObject type = s.getIgnoreCase("Type");
                if (type != null && type.isName(OBJ_STM_TYPE)) {
                    int count = NumberUtil.toInt(s.getIgnoreCase(COUNT_KEY));
                    int first = NumberUtil.toInt(s.getIgnoreCase(FIRST_KEY));

                    byte[] decoded = s.getDecodedData();
                    // Count and first come from the file, so they are checked against the decoded
                    // length before arrays are sized or ranges set.
                    if (count < 0 || count > decoded.length)
                        throw new PDFException("Invalid object count in object stream.");
                    if (first < 0 || first > decoded.length)
                        throw new PDFException("Invalid first offset in object stream.");
                    SubrangeBuffer range = new SubrangeBuffer(decoded);
                    Tokenizer tok = new Tokenizer(range);
                    BaseFactory fac = new BaseFactory();

                    int[] objNums = new int[count];
                    int[] objOffsets = new int[count];

                    // The stream starts with count pairs of object number and offset, each offset
                    // relative to first.
                    for (int i = 0; i < count; i++) {
                        objNums[i] = NumberUtil.toInt(fac.nextObject(tok));
                        objOffsets[i] = NumberUtil.toInt(fac.nextObject(tok));
                        if (objOffsets[i] < 0 || objOffsets[i] > decoded.length - first)
                            throw new PDFException("Invalid object offset in object stream.");
                    }

                    // Each object runs from its offset to the next object's offset, and the last
                    // one to the end of the data; e.g. first 20, offsets 0 and 15 and length 50
                    // give ranges 20..35 and 35..50. A next offset below the current one falls
                    // back to the end of the data.
                    for (int i = 0; i < count; i++) {
                        int end = decoded.length;
                        if (i < (count - 1))
                            end = first + objOffsets[i + 1];
                        int start = first + objOffsets[i];
                        if (end < start)
                            end = decoded.length;
                        range.setRange(start, end);

                        // Set the object number so that handle() can store the
                        // parsed object under it.
                        objectNumber = objNums[i];
                        fac.parse(this, range);
                    }
                }
            }
        }

        // Extracted objects are merged only after the loop, so the table is not changed while it
        // is enumerated; an extracted key already present replaces the earlier entry.
        objectTable.putAll(objects);
    }

    // Stores the object just parsed under the current object number.
    public void handle(PdfOperator op, Stack stack) throws PDFException {
        // Keys take the form number:0:R with generation 0; the top of the stack is the object just
        // parsed from the current range.
        String key = String.valueOf(objectNumber) + ":0:R";
        objects.put(key, stack.pop());
    }

    /**
     * Resolves all references in the given table. This should always be 
     * called after references can be guaranteed to exist.
     * 
     */
    private void resolveAll(Hashtable objectTable) throws PDFException {
        // Each object resolves its own references against the full table, which by now includes
        // the extracted objects.
        Enumeration e = objectTable.elements();
        while (e.hasMoreElements())
            ((PdfObject)e.nextElement()).resolveAll(objectTable);
    }
}
