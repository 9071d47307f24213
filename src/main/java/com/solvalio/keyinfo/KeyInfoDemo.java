package com.solvalio.keyinfo;

import com.solvalio.pdfPrint.PDFPrint;

/** Example front end for KeyInfoTool: -genkeyreq | -validatekey <key> | -serverinfo. */
public final class KeyInfoDemo extends KeyInfoTool {
	/** This example's own product id. */
	private static final byte PRODUCT_ID = 0x01;
	private static final String REQUEST_FILE = "keyrequest.dat";
	private static final String JAR_NAME = "keyinfo.jar";

	public static void main(String[] args) {
		new KeyInfoDemo().dispatch(args, PDFPrint.getVersion(), PRODUCT_ID, REQUEST_FILE, JAR_NAME);
	}
}
