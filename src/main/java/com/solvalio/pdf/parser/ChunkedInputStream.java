/*
 * Presents a list of PdfStream parts as one continuous byte stream. Each part is decoded only when
 * the previous one is used up, and a single space is inserted between parts.
 */
package com.solvalio.pdf.parser;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ChunkedInputStream extends InputStream {
	private Vector parts;
	private int partIndex;
	private byte[] currentBytes;
	private int byteIndex;
	
	public ChunkedInputStream(Vector parts) throws PDFException {
		this.parts = parts;
		partIndex = 0;
		byteIndex = 0;
		// The first part is decoded at once, so the list must hold at least one element.
		currentBytes = ((PdfStream) this.parts.get(0)).getDecodedData();
        if (DebugSettings.isDebugAndEcho()) {
        	System.out.println(new String(currentBytes));        	
        }
	}
	
	public int read() throws IOException {
		PdfStream part;

		// currentBytes becomes null after the last part is used up, so every later call returns
		// -1.
		if (currentBytes == null) {
			return -1;
		}
		
		if (byteIndex < currentBytes.length) {
			// Masking keeps bytes in 0..255, so a negative byte is never mistaken for the -1
			// end-of-stream value.
			return 0xff & currentBytes[byteIndex++];
		} else {
			byteIndex = 0;
			currentBytes = null;
			
			partIndex++;
			if (partIndex < parts.size()) {
				part = (PdfStream) parts.get(partIndex);
				try {
					currentBytes = part.getDecodedData();
					if (DebugSettings.isDebugAndEcho()) {
						System.out.println(new String(currentBytes));						
					}
					
					// parts are separated by a space
					return ' ';
				} catch (PDFException pdfe) {
					pdfe.printStackTrace();
					throw new IOException(pdfe.getMessage());
				}
			}

		}

		return -1;

	}
}
