package com.solvalio.pdf.objects;

import com.solvalio.pdf.IPasswordHandler;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.MD5;
import com.solvalio.pdf.crypto.RC4;
import com.solvalio.pdf.parser.NumberUtil;

import java.util.Arrays;
import java.util.Enumeration;

public class StandardSecurityHandler extends PdfDictionary {

	/** Gets the key for this encrypted PDF. */
	private byte [] encryptionKey;
	private char[] documentID;	// appended to every key hash
	
	private static final String KEY_FILTER = "Filter";
	private static final PdfName FILTER_STANDARD = new PdfName ("Standard");

	private static final String KEY_V = "V";
	private static final PdfNumber VERSION_1 = new PdfNumber (1);

	private static final String KEY_R = "R";
	private static final PdfNumber REVISION_2 = new PdfNumber (2);

	private static final String KEY_O = "O";
	private static final String KEY_U = "U";
	private static final String KEY_P = "P";

	private static final String KEY_LENGTH = "Length";
	private static final PdfNumber LENGTH_40 = new PdfNumber (40);

	public static final int PERM_BIT_3 = 1 << 2;
	public static final int PERM_BIT_4 = 1 << 3;
	public static final int PERM_BIT_5 = 1 << 4;
	public static final int PERM_BIT_6 = 1 << 5;

	/** Standard padding hex bytes. */
	private final byte[] padding = { 0x28, (byte)0xBF, 0x4E, 0x5E,
	                     0x4E, 0x75, (byte)0x8A, 0x41, 0x64,
	                     0x00, 0x4E, 0x56, (byte)0xFF, (byte)0xFA,
	                     0x01, 0x08, 0x2E, 0x2E, 0x00, (byte)0xB6, (byte)0xD0, 0x68, 0x3E,
	                     (byte)0x80, 0x2F, 0x0C, (byte)0xA9, (byte)0xFE, 0x64, 0x53, 0x69, 0x7A
	                    };

	/** Constructor.
	 * @param enc Encryption object.
	 * @param documentID The first string of the trailer's ID, appended to the key hashes; authentication runs only when not null.
	 */
	public StandardSecurityHandler (PdfDictionary enc, IPasswordHandler passwordHandler, char[] documentID) throws PDFException {
		this.documentID = documentID;
		
		PdfObject filter = enc.getIgnoreCase (KEY_FILTER);
		if (filter.isName(FILTER_STANDARD.getName())) {
			for (Enumeration e = enc.keys (); e.hasMoreElements (); ) {
				String key = (String)e.nextElement ();
				put (key, enc.get (key));
			}
		} else {
			throw new PDFException ("Unsupported encryption filter: " + filter.toString ());
		}

		if (this.documentID != null)
			authenticate (passwordHandler);
	}


	/** Constructor.
	 *
	 * @param userPassword Password that will enable the user to open the document
	 * @param ownerPassword Password that will enable the owner to overwirte the document, as
	 * 			well as changing security settings and passwords
	 * @param permissions security settings that are enforced when document is opened with user
	 *		password.
	 * @param documentID The ID of the document to be encrypted
	 */
	public StandardSecurityHandler (String ownerPassword, String userPassword, int permissions, char [] documentID) {
		if ((userPassword != null) || (ownerPassword != null)) {
			int p = permissions;
			p |= 0xFFFFFFC0;	// set the high bits
			p &= ~3;	// clear the two lowest bits
			put (KEY_FILTER, FILTER_STANDARD);
			put (KEY_V, VERSION_1);
			put (KEY_R, REVISION_2);
			put (KEY_P, new PdfNumber (p));
			put (KEY_LENGTH, LENGTH_40);

			generateOwnerAndUserKeys (ownerPassword, userPassword, p, documentID);
		}
	}


	/**
	 * Generate the two entries for the security dictionary, one for user password and one for
	 * the owner password
	 * @param permissions - The permissions, as an integer, for the document.
	 * @param documentID - The ID for the document
	 * @param ownerPassword - The password for the owner of the document.
	 * @param userPassword - The password for the user of the document.
	 */
	private void generateOwnerAndUserKeys (String ownerPassword, String userPassword, int permissions, char[] documentID) {
		// A missing user password is the empty one, and a missing owner password is the user password.
		if (userPassword == null)
			userPassword = "";
		if (ownerPassword == null)
			ownerPassword = userPassword;

		//Pad the user and owner passwords
		byte[] oPaddedBytes = pad (ownerPassword.getBytes (), padding);
		byte[] uPaddedBytes = pad (userPassword.getBytes (), padding);

		byte[] oBytes = new byte[32];
		byte[] uBytes = new byte[32];

		MD5 md5 = new MD5 ();

		//Create an MD5 hash of the owner password.
		md5.update (oPaddedBytes);
		byte[] ownerkey = md5.digest();
		RC4 ownerRC4 = new RC4 (ownerkey, 0, 5);

		//Encrypt the raw user password with the owner RC4 and put it in O
		ownerRC4.process (uPaddedBytes, oBytes);
		put (KEY_O, new PdfString (NumberUtil.toChars (oBytes), PdfString.MODE_LITERAL));

		//                              md5 = MD5 (userPassword + ownerKey + permissions + documentID)
		md5 = new MD5 ();
		md5.update (uPaddedBytes);
		md5.update (oBytes);
		md5.updateByte ((byte)(permissions&0xFF));
		md5.updateByte ((byte)((permissions>>8)&0xFF));
		md5.updateByte ((byte)((permissions>>16)&0xFF));
		md5.updateByte ((byte)(permissions >> 24));

		md5.update (NumberUtil.toBytes (documentID));
		encryptionKey = md5.digest();

		//encrypt the padding with the encryption key and store it in U
		RC4 userRC4 = new RC4 (encryptionKey, 0, 5);
		userRC4.process (padding, uBytes);
		put (KEY_U, new PdfString (NumberUtil.toChars (uBytes), PdfString.MODE_LITERAL));

	}

	/** Cuts or pads the given bytes to 32 bytes.
	 * @param password User password for encryption or decryption.
	 * @param padding Padding to append password with.
	 */
	private byte[] pad (byte[] password, byte[] padding) {
		byte[] bytes = new byte[32];
		int slen = password.length;
		if (slen >= 32)
			System.arraycopy (password, 0, bytes, 0, 32);
		else {
			System.arraycopy (password, 0, bytes, 0, slen);
			System.arraycopy (padding, 0, bytes, slen, 32-slen);
		}

		return bytes;
	}

	/**
	 * Decrypt object bytes.
	 * @param objectNumber Object Number.
	 * @param generation Object generation.
	 * @param data Data to decrypt.
	 */
	public byte[] decryptBytes (int objectNumber, int generation, byte[] data) {
		int len = NumberUtil.intValue (get (KEY_LENGTH)) / 8;
		if (len == 0)
			len = 5;

		int objectKeyLength = Math.min(16, len + 5);

		MD5 md5 = new MD5 ();

		//  Extend the existing key to 10 or 16 bytes:
		//
		//     a. Obtain the object number and generation number from the object identifier of the
		//        string to be encrypted. Do not use the values contained in any enclosing
		//        cross-reference stream (for strings in encrypted streams).
		//
		//     b. Treating the object number and generation number as binary integers, extend
		//        the original n-byte encryption key (5 or 16 bytes) with the following steps:
		//         1) Append the low-order 3 bytes of the object number and the low-order 2 bytes
		//             of the generation number in that order, low-order byte first. (n is 5
		//             unless the value of Length [if present] in the encryption dictionary is
		//             greater than 40, in which case n is Length /8.
		//         2) Initialize the MD5 hash function and pass the result of step 1 as input to
		//             this function.
		//         3) Use the first n+5 or 16 bytes, up to a maximum of 16, of the output from
		//             the MD5 hash for the following operations. (When using the AES
		//             algorithm, padding calculation will append 4 bytes to this MD5 input.)
		//
		//  c. Use the value computed in the previous step for the key when decrypting the
		//     string.

		md5.update (encryptionKey, 0, len);
		md5.updateLowBytes (objectNumber, 3);
		md5.updateLowBytes (generation, 2);

		byte [] hashBytes = md5.digest ();

		byte [] clear = new byte [data.length];

		RC4 rc4 = new RC4 (hashBytes, 0, objectKeyLength);
		rc4.process (data, clear);

		return clear;
	}

	/** Authenticates given password.
	 */
	private void authenticate (IPasswordHandler passwordHandler) throws PDFException {
		//Try for an empty user password
		encryptionKey = authenticatePassword (padding);

		if (encryptionKey == null) {

			if (passwordHandler != null) {
				byte[] password = passwordHandler.getPassword ();

				if (password != null && password.length != 0) {
					encryptionKey = authenticatePassword (password);

					if (encryptionKey == null) {
						//Still not found, try for owner password
						encryptionKey = authenticateOwner (password);

						if (encryptionKey == null) {
							throw new PDFException ("Invalid password.");
						}
					}
				}
				else {
					throw new PDFException ("Document is protected.");
				}

			}
			else {
				throw new PDFException ("Document is protected.");
			}
		}
	}

	/**
	 * Authenticate using password bytes
	 * /R will be used to choose revision 2 or 3 authentication
	 * @throws PDFException
	 */
	private byte [] authenticatePassword (byte [] bytes) throws PDFException {
		if (NumberUtil.intValue (getIgnoreCase (KEY_R)) >= 3) {
			return authenticateRevision3 (bytes);
		} else {
			return authenticateRevision2 (bytes);
		}
	}
	
	/**
	 * Authenticate user bytes - /U
	 * @throws PDFException
	 */
	private byte [] authenticateRevision2 (byte [] bytes) throws PDFException {
		MD5 md5 = new MD5 ();

		//          md5 = MD5 (userPassword + O + P bytes + documentID)
		md5.update (pad (bytes, padding), 0, 32);
		md5.update (pad (NumberUtil.toBytes (((PdfString)getIgnoreCase (KEY_O)).getChars ()), padding));
		int p = NumberUtil.intValue (getIgnoreCase (KEY_P));
		for (int loop = 0; loop < 4; loop ++) {
			md5.updateByte ((byte)p);
			p >>>= 8;
		}

		md5.update (NumberUtil.toBytes (documentID));
		byte [] md5key = md5.digest();
		char [] uBytes = ((PdfString)getIgnoreCase (KEY_U)).getChars ();
		byte [] test = new byte [uBytes.length];

		RC4 rc4 = new RC4 (md5key, 0, 5);
		rc4.process (NumberUtil.toBytes (uBytes), test);
		
		if (Arrays.equals (test, padding)) {
			return md5key;
		}
		
		return null;
	}
	
	/**
	 * Authenticate user bytes - /U, revision 3 and later
	 * @throws PDFException
	 */
	private byte [] authenticateRevision3 (byte [] bytes) throws PDFException {
		byte [] paddedPW = pad (bytes, padding);
		MD5 md5 = new MD5 ();
		md5.update (paddedPW, 0, 32);
		md5.update (pad (NumberUtil.toBytes (((PdfString)getIgnoreCase (KEY_O)).getChars ()), padding));
		int p = NumberUtil.intValue (getIgnoreCase (KEY_P));
		for (int loop = 0; loop < 4; loop ++) {
			md5.updateByte ((byte)p);
			p >>>= 8;
		}

		md5.update (NumberUtil.toBytes (documentID));
		byte [] md5key = md5.digest();

		//      3. Do the following 50 times: Take the output from the previous
		//      MD5 hash and pass it as input into a new MD5 hash.
		//      4. Create an RC4 encryption key using the first n bytes of the
		//      output from the final MD5 hash.
		
		int len = NumberUtil.intValue (get (KEY_LENGTH)) / 8;
		if (len == 0)
			len = 5;

		byte [] hash = md5key;
		
		for (int loop = 0; loop < 50; loop ++) {
			md5 = new MD5 ();
			md5.update (hash, 0, len);
			hash = md5.digest ();
		}
		
		byte [] currentKey = new byte [len];
		System.arraycopy (hash, 0, currentKey, 0, len);
	

		// 7. Do the following 20 times: Take the output from the previous
		//  invocation of the RC4 function and pass it as input to a new
		//  invocation of the function; use an encryption key generated by
		//  taking each byte of the encryption key obtained in step 4 and
		//  performing an XOR operation between that byte and the single-byte
		//  value of the iteration counter (from 1 to 19).
		//  8. Append 16 bytes of arbitrary padding to the output from the
		//  final invocation of the RC4 function and store the 32-byte
		//  result as the U (User password) value.
		
		
		md5 = new MD5 ();
		md5.update (padding);
		md5.update (NumberUtil.toBytes (documentID));
		
		//Encrypt it 20 times total
		RC4 crypt = new RC4 (currentKey, 0, len);
		byte [] result = new byte [16];
		crypt.process (md5.digest (), result);
		
		//get a new key for each subsequent iteration
		
		for (int loop = 1; loop < 20; loop ++) {
			byte [] tempKey = new byte [currentKey.length];
			
			for (int loop2 = 0; loop2 < currentKey.length; loop2 ++) {
				tempKey[loop2] = (byte)((currentKey[loop2]&0xFF)^loop); 
			}
			
			crypt = new RC4 (tempKey, 0, len);
			crypt.process (result, result);
		}
		//Compare the first 16 bytes of the result with the U Value
		char [] uBytes = ((PdfString)getIgnoreCase (KEY_U)).getChars ();
		byte [] test = new byte [16];

		System.arraycopy (NumberUtil.toBytes (uBytes), 0, test, 0, 16);
		
		//Return accordingly
		if (Arrays.equals (result, test)) {
			return currentKey;
		}
		
		return null;
	}
	
	/**
	 * Attempt to authenticate via /O
	 * Detect revision based on /R
	 * @throws PDFException
	 */
	private byte [] authenticateOwner (byte [] bytes) throws PDFException {
		byte [] paddedPW = pad (bytes, padding);
		MD5 md5 = new MD5 ();
		md5.update (paddedPW, 0, 32);
		byte [] passwordKey = md5.digest ();
		
		int len = NumberUtil.intValue (get (KEY_LENGTH)) / 8;
		if (len == 0)
			len = 5;

		int r = NumberUtil.intValue (getIgnoreCase (KEY_R));
		
		byte [] tempKey;
		
		if (r >= 3) {
			//if r is 3 or greater, we have to do the following 50 times:
			//Take the output from the previous MD5 hash and pass it as input into a new MD5 hash
			byte [] tempArray = passwordKey;
			for (int loop = 0; loop < 50; loop ++) {
				MD5 md5_2 = new MD5 ();
				md5_2.update (tempArray, 0, len);
				tempArray = md5_2.digest ();
			}
			
			//take the first n bytes of the output as the key
			tempKey = tempArray;
		}
		else {
			//Otherwise, just use the first input as the key
			tempKey = passwordKey;
		}
		
		//If R is 2 then its easy:
		char[] oBytes = ((PdfString)getIgnoreCase (KEY_O)).getChars();
		
		byte[] result;
		byte[] oRaw;
		
		if (r == 2) {
			//Decrypt the OValue to get the user password
			RC4 initialRC4 = new RC4 (tempKey, 0, len);
			result = new byte[oBytes.length];
			oRaw = NumberUtil.toBytes (oBytes);
			initialRC4.process (oRaw, result);
			
			//For compatibility check against the user password
			return authenticateRevision2(result);
		}
		else {
			//Otherwise it is harder...
			// 7. Do the following 20 times: Take the output from the previous
			//  invocation of the RC4 function and pass it as input to a new
			//  invocation of the function; use an encryption key generated by
			//  taking each byte of the encryption key obtained in step 2 and
			//  performing an XOR operation between that byte and the single-byte
			//  value of the iteration counter (from 19 to 0).
			
			result = NumberUtil.toBytes (oBytes);
			
			for (int loop = 19; loop >= 0; loop --) {
				byte [] tempKey2 = new byte [tempKey.length];
			
				for (int loop2 = 0; loop2 < tempKey.length; loop2 ++) {
					tempKey2[loop2] = (byte)((tempKey[loop2]&0xFF)^loop); 
				}
			
				RC4 crypt = new RC4 (tempKey2, 0, len);
				crypt.process (result, result);
			}

			//Now authenticate as if we had just inputted the user pw
			return authenticateRevision3(result);
		}
	}

	
	public byte[] getEncryptionKey () {
		return encryptionKey;
	}
	
}
