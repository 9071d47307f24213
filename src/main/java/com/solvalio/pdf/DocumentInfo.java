package com.solvalio.pdf;

import com.solvalio.document2.PdfDocument;
import com.solvalio.pdf.parser.NumberUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;

/**
 * Class representing the information dictionary of a pdf document. The
 * entries of the dictionary, along with the page count of the document, are
 * returned in an instance of this class. <BR>
 * <BR>
 * <B>Example:</B>
 * 
 * <PRE>
 * <CODE>
 * &nbsp;&nbsp;try{
 * &nbsp;&nbsp;&nbsp;&nbsp;DocumentInfo docInfo = DocumentInfo.getDocumentInfo(&quot;Fonts.pdf&quot;, null);
 * &nbsp;&nbsp;&nbsp;&nbsp;System.out.println(&quot;Title: &quot; + docInfo.getTitle());
 * &nbsp;&nbsp;} catch (PDFException e) {
 * &nbsp;&nbsp;&nbsp;&nbsp;System.out.println(e.getMessage());
 * &nbsp;&nbsp;}
 * </CODE>
 * </PRE>
 * 
 * @see PDFException
 */
public class DocumentInfo {
	/**
	 * Values are Strings, except CreationDate and ModDate, which are stored as parsed Dates.
	 */
	private Hashtable entries;
	private int pageCount;

	/** Key value used to lookup document title from getEntry method. */
	public final static String KEY_TITLE = "Title";
	/**Key value used to lookup document author from getEntry method. */
	public final static String KEY_AUTHOR = "Author";
	/**Key value used to lookup document subject from getEntry method. */
	public final static String KEY_SUBJECT = "Subject";
	/**Key value used to lookup document keywords from getEntry method. */
	public final static String KEY_KEYWORDS = "Keywords";
	/**Key value used to lookup document creator from getEntry method. */
	public final static String KEY_CREATOR = "Creator";
	/**Key value used to lookup document producer from getEntry method. */
	public final static String KEY_PRODUCER = "Producer";
	/**Key value used to lookup document creation date from getEntry method. */
	public final static String KEY_CREATIONDATE = "CreationDate";
	/**Key value used to lookup document modification date from getEntry method. */
	public final static String KEY_MODDATE = "ModDate";

	/**
	 * FileNotFoundException is caught before IOException, which it extends, so a missing file gets
	 * its own message.
	 */
	public static DocumentInfo getDocumentInfo(String filename, IPasswordHandler passwordHandler) throws PDFException {
		try {
			BufferedInputStream is = new BufferedInputStream(new FileInputStream(filename));

			try {
				return PdfDocument.readInfo(is, passwordHandler);
			} finally {
				is.close();
			}
		} catch (FileNotFoundException ex) {
			throw new PDFException("File not found: " + filename);
		} catch (IOException ex) {
			throw new PDFException("Error reading PDF file: " + filename);
		}
	}
	
	public static DocumentInfo getDocumentInfo(InputStream is, IPasswordHandler passwordhandler) throws PDFException {
		return PdfDocument.readInfo(is, passwordhandler);
	}

	public static DocumentInfo getDocumentInfo(URL url, IPasswordHandler passwordHandler) throws PDFException {
		try {
			BufferedInputStream is = new BufferedInputStream(url.openStream());

			try {
				return PdfDocument.readInfo(is, passwordHandler);
			} finally {
				is.close();
			}
		} catch (IOException ex) {
			throw new PDFException("Error opening URL: " + url.toString());
		}
	}

	/**
	 * The page count stays 0 until setPageCount is called.
	 */
	public DocumentInfo() {
		entries = new Hashtable();
		pageCount = 0;
	}

	/**
	 * A null value removes the key. Date keys are matched case-insensitively but stored under the
	 * key as given. A date value not starting with "D:" is dropped, and any earlier value stays.
	 */
	public void setEntry(String key, String value) {
		if (value != null) {
			if (KEY_CREATIONDATE.equalsIgnoreCase(key) || KEY_MODDATE.equalsIgnoreCase(key)) {
				if (parseDate(value) != null) {
					entries.put(key, parseDate(value));
				}
			} else {
				entries.put(key, value);
			}
		} else {
			if (entries.containsKey(key)) {
				entries.remove(key);
			}
		}
	}

	/**
	 * Unlike the typed getters, this passes the stored object, String or Date, through
	 * NumberUtil.toText.
	 */
	public String getEntry(String key) {
		return NumberUtil.toText(entries.get(key));
	}

	/**
	 * Gets the value of the Title document information entry.
	 * 
	 * @return Title value
	 */
	public String getTitle() {
		return (String) entries.get(KEY_TITLE);
	}

	/**
	 * Gets the value of the Author document information entry.
	 * 
	 * @return Author value
	 */
	public String getAuthor() {
		return (String) entries.get(KEY_AUTHOR);
	}

	/**
	 * Gets the value of the Subject document information entry.
	 * 
	 * @return Subject value
	 */
	public String getSubject() {
		return (String) entries.get(KEY_SUBJECT);
	}
	
	/**
	 * Gets the value of the Keywords document information entry.
	 * 
	 * @return Keywords value
	 */
	public String getKeywords() {
		return (String) entries.get(KEY_KEYWORDS);
	}

	/**
	 * Gets the value of the Creator document information entry.
	 * 
	 * @return Creator value
	 */
	public String getCreator() {
		return (String) entries.get(KEY_CREATOR);
	}

	/**
	 * Gets the value of the Producer document information entry.
	 * 
	 * @return Producer value
	 */
	public String getProducer() {
		return (String) entries.get(KEY_PRODUCER);
	}

	/**
	 * Gets the value of the CreationDate document information entry.
	 * 
	 * @return CreationDate value
	 */
	public Date getCreationDate() {
		// Null when the entry is absent or its value did not start with "D:".
		return (Date) entries.get(KEY_CREATIONDATE);
	}

	/**
	 * Gets the value of the ModDate document information entry.
	 * 
	 * @return ModDate value
	 */
	public Date getModDate() {
		return (Date) entries.get(KEY_MODDATE);
	}

	/**
	 * Reads the PDF date form D:YYYYMMDDHHmmSS followed by an offset. Missing trailing fields
	 * default to January 1, 00:00:00, and no offset means GMT.
	 */
	private Date parseDate(String dateString) {
		// At least four year digits must follow. A length that ends inside a two-digit field makes
		// substring throw.
		if (!dateString.startsWith("D:")) {
			return null;
		}

		int year = NumberUtil.parseInt(dateString.substring(2, 6));
		int ithMonth = 1;
		int ithDay = 1;
		int ithHour = 0;
		int ithMinute = 0;
		int ithSecond = 0;

		if (dateString.length() > 6) {
			ithMonth = NumberUtil.parseInt(dateString.substring(6, 8));
		}
		if (dateString.length() > 8) {
			ithDay = NumberUtil.parseInt(dateString.substring(8, 10));
		}
		if (dateString.length() > 10) {
			ithHour = NumberUtil.parseInt(dateString.substring(10, 12));
		}
		if (dateString.length() > 12) {
			ithMinute = NumberUtil.parseInt(dateString.substring(12, 14));
		}
		if (dateString.length() > 14) {
			ithSecond = NumberUtil.parseInt(dateString.substring(14, 16));
		}

		TimeZone timezone = TimeZone.getTimeZone("GMT");
		if (dateString.length() > 16) {
			char offsetSign = dateString.charAt(16);
			// "Z", like an absent offset, keeps GMT.
			if (offsetSign != 'Z') {
				String timezoneName = "GMT" + offsetSign + dateString.substring(17, 19);
				// Index 19 holds the apostrophe, so "+05'30" becomes the zone ID "GMT+05:30".
				if (dateString.length() > 20) {
					timezoneName += ":" + dateString.substring(20, 22);
				}
				// An ID that TimeZone does not recognise falls back to GMT.
				timezone = TimeZone.getTimeZone(timezoneName);
			}
		}

		GregorianCalendar calendar = new GregorianCalendar(timezone);
		// Calendar months are zero-based, so PDF month 1 is passed as 0.
		calendar.set(year, ithMonth - 1, ithDay, ithHour, ithMinute, ithSecond);
		calendar.set(GregorianCalendar.MILLISECOND, 0);

		return new Date(calendar.getTime().getTime());
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
