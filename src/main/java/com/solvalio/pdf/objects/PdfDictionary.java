package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.parser.NumberUtil;
import com.solvalio.pdf.parser.ParseContext;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class PdfDictionary extends PdfObject {
 
	protected Hashtable entries = new Hashtable ();
	
	/** Entries keyed by the lowercase keyword, for getIgnoreCase */
	protected Hashtable lowerCaseEntries = new Hashtable ();

	public void put (String key, PdfObject obj) {
		lowerCaseEntries.put (key.toLowerCase (), obj);
		entries.put (key, obj);
	}
	
	/**
	 * Works as get, but the keyword is lowercased first.
	 */
	public PdfObject getIgnoreCase (String key) {
		return (PdfObject)lowerCaseEntries.get (key.toLowerCase());
	}
 
	public PdfObject get (String key) {
		return (PdfObject)entries.get (key);
	}
 
	public Enumeration keys () {
		return entries.keys ();
	}
 
	/** Returns entries hashtable of this object.
	 */
	public Object getValue () {
		return entries;
	}
	
	/**
	 * <pre>
	 * Remove a key/value pair in the hashtable entries.
	 * first remove the lowercased key used by getIgnoreCase, 
	 * then remove the first matching key in the hashtable entries.
	 * </pre>
	 * @param key - Key/value pair to be deleted
	 */
	public void remove (String key) {
		lowerCaseEntries.remove (key.toLowerCase ());
		Enumeration keys = entries.keys ();
		String entryKey = null;
		while (keys.hasMoreElements ()) {
			entryKey = (String)keys.nextElement ();
			if (NumberUtil.namesEqual (entryKey, key)) {
				entries.remove(entryKey);
				break;
			}
		}
	}
	
	/** Writes references ahead of this object.
	 */
	public void writeReferences (ParseContext ctx) throws IOException, PDFException {
		Enumeration e = entries.elements ();

		while (e.hasMoreElements ()) {
			PdfObject obj = (PdfObject)e.nextElement ();
			if (obj instanceof PdfReference) {
				PdfObject resolved = ctx.resolve (obj);

				if (resolved.getOffset() != ctx.getCreatedTime ())
					resolved.writeObject (ctx);
			}
			else
				obj.writeReferences (ctx);
		}
	}

	/** Writes this object's entries as a dictionary. 
	 * @throws PDFException 
	 **/
	public void write2 (ParseContext ctx) throws IOException, PDFException {
		ctx.getReader().writeString ("<<\n");

		for (Enumeration e = entries.keys (); e.hasMoreElements ();) {
			String key = (String)e.nextElement ();
			PdfObject obj = (PdfObject)entries.get (key);

			PdfName.writeName (ctx.getReader(), key);
			ctx.getReader().write (' ');
			obj.write2(ctx);
			ctx.getReader().writeString ("\n");
		}

		ctx.getReader().writeString (">>");
	}
	
	/**
	 * load all objects and resolve reference to PdfObjects
	 */
	public void resolveAll (Hashtable oMap) throws PDFException {
		Enumeration e = entries.elements ();

		while (e.hasMoreElements ()) {
			PdfObject obj = (PdfObject)e.nextElement ();
			obj.resolveAll(oMap);
		}
	}
}
