package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.parser.ParseContext;

import java.io.IOException;
import java.util.Hashtable;

public abstract class PdfObject {

	/** Object number */
	protected int objectNumber;

	/** Creation time of the context that last wrote this object. */
	private long writeContextTime;

	/** Returns the value of the object.
	 */
	public abstract Object getValue();

	/** Writes the value of the object.
	 */
	public abstract void write2 (ParseContext ctx) throws IOException, PDFException;

	/**
	 * Returns whether this object is the given name; false by default.
	 */
	public boolean isName (String name) {
		return false;
	}
	
	/**
	 * Returns whether this object matches the given text; false by default.
	 */
	public boolean matches (String name) {
		return false;
	}

	/** Resolve the object.
	 * @param obj Object to resolve to its endpoint.
	 */
	public static PdfObject resolve (PdfObject obj) throws PDFException {
		if (obj == null)
			return null;

		while (obj instanceof PdfReference) {
			obj = ((PdfReference) obj).getObject ();

			if (obj == null) {
				throw new PDFException ("Invalid object reference.");
			}
		}

		return obj;
	}

	/**
	 * Resolve the object from an object map.
	 * @param obj - object to resolve to its endpoint.
	 * @param oMap - objectMap that contains the objects, keyed by reference key.
	 * @throws PDFException
	 */
	public static PdfObject resolve (PdfObject obj, Hashtable oMap) throws PDFException {
		if (obj == null)
			return null;

		while (obj instanceof PdfReference) {
			obj = (PdfObject)oMap.get (((PdfReference) obj).getKey ());

			if (obj == null) {
				throw new PDFException ("Invalid object reference.");
			}
		}

		return obj;
	}

	/**
	 * Writes the objects referenced by this one; does nothing by default.
	 */
	public void writeReferences (ParseContext ctx) throws IOException, PDFException {
	}
	
	/**
	 * Resolves references held by this object; does nothing by default.
	 */
	public void resolveAll (Hashtable oMap) throws PDFException {
	}
	
	/**
	 * Write the objectNumber line and write2 (object value).
	 */
	public final void writeObject (ParseContext ctx) throws IOException, PDFException {
		
		objectNumber = ctx.nextId();
		writeContextTime = ctx.getCreatedTime();
		writeReferences (ctx);
		ctx.getObjectMap().set(objectNumber, ctx.getReader().getPosition ());
		
		ctx.getReader().writeString(objectNumber + " 0 obj\n");
		write2(ctx);
		
		ctx.getReader().writeString("\nendobj\n");
	}
	
	public long getOffset () {
		return writeContextTime;
	}
	
	public int getObjectNumber () {
		return objectNumber;
	}
}
