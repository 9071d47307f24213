package au.com.elriren.print.providers;

import au.com.elriren.golf.competition.domain.GolfHandicap;
import au.com.elriren.golf.competition.facilities.AdjustParForIndex;
import au.com.elriren.golf.course.cache.ScoreCardHole;
import au.com.elriren.golf.course.domain.CourseHoleOrder;
import au.com.elriren.golf.course.domain.CourseTeeBlockHole;
import au.com.elriren.golf.course.domain.CourseTeeMarkerHole;
import au.com.elriren.golf.course.service.CourseConstants;
import au.com.elriren.print.applet.PrintAppletParameters;
import au.com.elriren.print.facilities.PrintContext;
import au.com.elriren.print.facilities.PrintException;
import au.com.elriren.print.facilities.PrintService;
import au.com.elriren.print.utilities.MapPageDataUtility;
import au.com.elriren.print.utilities.QRCodeService;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdfPrint.PDFPrint;

import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

/**
 * Implementation class for PDF print service.
 * 
 */
public class PDFPrinterService implements PrintService
{
    /**
     * One PrinterJob is shared by configurePrinter and every print call, so the printer chosen in
     * the dialog applies to all later pages.
     */
    private final PrinterJob printerJob;

    /**
     * Constructor
     */
    public PDFPrinterService() {
    	this.printerJob = PrinterJob.getPrinterJob();
    }
    
    /**
     * Return true as printer configuration is supported.
     */
    public boolean supportsPrinterConfiguration() {
        return true;
    }

    /**
     * Set the printer to use
     */
    public boolean configurePrinter() {
        // Returns true only when the dialog was confirmed and the job was not cancelled.
        return printerJob.printDialog() && !printerJob.isCancelled();
    }
    
    
    /**
     * Print data.
     *
     * @param context The print context
     * @param appletMap the values of the page to print
     * @param page the page to print
     * @param pageCount the total number of pages to print
     * @throws PrintException Thrown when the PDF cannot be loaded, filled or printed
     */
    public void print( PrintContext context, PrintAppletParameters appletMap, int page, int pageCount ) throws PrintException {
    	try {
        	// The template is loaded once per instance, and later calls reuse those bytes even if
        	// the template URL changes.
        	loadPdfTemplate(context, appletMap);
        	byte[] pdfDocument = createPdfDocument(appletMap, page);
        	printPdfDocument(printerJob, new ByteArrayInputStream(pdfDocument));
    	}
    	catch (Exception e) {
    	    throw new PrintException(e);
    	}
    }    
        
    /**
     * Load template PDF if necessary.
     *
     * @param context The print context
     * @param appletMap the values of the page to print
     * @throws IOException Thrown if it cannot be loaded
     */
    private void loadPdfTemplate(PrintContext context, PrintAppletParameters appletMap) throws IOException {
        if (sourcePdfBytes == null) {
	        URL url = new URL(appletMap.getTemplateUrl());
	        InputStream is = url.openStream();
	        // A ".gz" suffix, matched case-insensitively, makes the stream decompress as gzip.
	        if (url.toString().toLowerCase().endsWith(".gz")) {
	        	is = new GZIPInputStream(is);
	        }
	
	        BufferedInputStream bis = null;
	        ByteArrayOutputStream baos = null;
	        try {
	            bis = new BufferedInputStream(is, 10*1024);
	            baos = new ByteArrayOutputStream();
	
	            int nextByte = -1;
	            while ((nextByte = bis.read()) != -1) {
	            	baos.write(nextByte);
	            }
	            sourcePdfBytes = baos.toByteArray();
	        }
	        finally {
	            if (bis != null) bis.close();
	            if (baos != null) baos.close();
	        }
        }        
    }
    
    /**
     *
     * @param playerHC
     * @return GolfHandicap
     */
    private GolfHandicap buildGolfHandicapFromString(String playerHC){
    	GolfHandicap handicap = null;
        // A null or empty value gives a null handicap, and unparseable text gives 0.0. A leading
        // "+" is parsed and then negated, so "+2.4" becomes -2.4.
        if (playerHC != null && !"".equals(playerHC)) {
            try {
                float hc = Float.parseFloat(playerHC);
                if (playerHC.startsWith("+")) {
                    hc = 0 - hc; // plus handicaps are negated
                }
                handicap = new GolfHandicap(hc);
            }
            catch (NumberFormatException nfe) {
            	handicap = new GolfHandicap(0.0f);
            }
        }
        return handicap;
    }
    
    /**
     * Apply form fields to PDF.
     *
     * @param appletMap the values of the page to print
     * @param page The page to print
     * @return The filled and flattened PDF bytes
     * @throws IOException Thrown if the PDF cannot be read or written
     * @throws DocumentException Thrown if the PDF cannot be stamped
     */
    private byte[] createPdfDocument(PrintAppletParameters appletMap, int page) throws IOException, DocumentException {

        // Initialise PDF objects
        ByteArrayOutputStream baosMergedPdf = new ByteArrayOutputStream();
        // A new reader over the cached bytes gives every page an unfilled copy of the form.
        PdfReader reader = new PdfReader(sourcePdfBytes);
        PdfStamper stamp = new PdfStamper(reader, baosMergedPdf);
        AcroFields form = stamp.getAcroFields();

        // Set form fields
        Set keySet = appletMap.getKeySet();
        // For page 2 this gives "page[2]" and "page[2].player[1].".
        String keyPrefix = "page[" + page + "]";
        String player1Prefix = keyPrefix + ".player[1].";
        
        boolean useLadiesCourse = false; 
        boolean female = false;
        // The ladies course is considered only when the template URL lacks "scorecard_2course". A
        // missing or non-numeric gender throws inside the try, and both flags stay false.
        if (appletMap.getTemplateUrl().indexOf("scorecard_2course") < 0 ) {
            try {
            	// Only implemented for two template with a 1st player and course location
				Integer gender = new Integer(get(appletMap, player1Prefix + "gender"));
				if(gender.intValue() == PERSON_GENDER_FEMALE) female = true;
			            	 
	            if(gender.intValue() == PERSON_GENDER_FEMALE && 
			              get(appletMap, "course[1].courseId") != null && 
			              get(appletMap, "course[1].courseId").length() > 0) {	
							useLadiesCourse = true;
						}
	            
            } catch (Throwable t) {
            	//do nothing
            }
        }
        
        String debugString="";
        
        // courseId picks which course's max index and par keys drive the stroke calculation.
        String courseId = "0";
        if(useLadiesCourse){
            courseId = "1";
        }
        
        String playerHC = get(appletMap, player1Prefix + "handicap");
        String coursePlayerHC = get(appletMap, player1Prefix + "courseHandicap");
        GolfHandicap handicap = buildGolfHandicapFromString(playerHC);
        GolfHandicap courseHandicap = buildGolfHandicapFromString(coursePlayerHC);
        // The course handicap falls back to the player handicap and can still be null if both are
        // empty.
        if (courseHandicap == null) {
        	courseHandicap = handicap;
        }
        
        // A missing max index or hole count comes back as "" from get and throws
        // NumberFormatException. That exception leaves this method and is wrapped in
        // PrintException by print.
        Integer maxIndexMens = Integer.valueOf(get(appletMap, "course[" + courseId + "].maxIndexMens"));
        Integer maxIndexLadies = Integer.valueOf(get(appletMap, "course[" + courseId + "].maxIndexLadies"));
        AdjustParForIndex adjust = new AdjustParForIndex(maxIndexMens, maxIndexLadies, new Integer(get(appletMap, "course.hole.count")));
        // This single tee block hole is reused for every par key, and its par and indexes are
        // overwritten for each hole.
        CourseTeeBlockHole teeBlockHole = new CourseTeeBlockHole();
        CourseTeeMarkerHole courseTeeMarkerHole = new CourseTeeMarkerHole();
        courseTeeMarkerHole.setLength(new Integer(1));
        teeBlockHole.setCourseTeeMarkerHole(courseTeeMarkerHole);
        CourseHoleOrder courseHole = new CourseHoleOrder();

        // check config for using handicap system par adjuster
        boolean useHandicapSystemAdjuster = "true".equals(get(appletMap, "scorecard.use.handicap.system.par.adjuster"));
        
        // Sort the keys so that all non-page fields come before the page fields
        List<String> keys = new ArrayList<String>(keySet);
        // Non-page keys sort first. Page fields are set with their prefix removed, so they
        // override global fields of the same name. Collections.sort is stable, so the order is
        // otherwise unchanged.
        Collections.sort(keys, new Comparator<String>(){
            public int compare(String o1, String o2){
                if (o1.startsWith("page") && o2.startsWith("page") == false){
                	return 1;
                }
                if (o1.startsWith("page") == false && o2.startsWith("page")){
                	return -1;
                }
                return 0;
            }
        });        
        for (Iterator it = keys.iterator(); it.hasNext();) {
            String key = (String) it.next();
            if (key.startsWith("page")) {
                if (key.startsWith(keyPrefix)) {
                    String value = appletMap.get(key);
                    // The prefix and its dot are removed, so "page[2].player[1].name" becomes
                    // "player[1].name".
                    String pageKey = key.substring(keyPrefix.length() + 1, key.length());
                    form.setField(pageKey, value);
                    debugString = debugString + "[" + pageKey + " - " + value + "]";                    
                }
			}
            // Playing time fields are set separately below
            else if (key.startsWith("course[0]") && key.indexOf(".playingTime") >= 0
					|| key.startsWith("course[1]") && key.indexOf(".playingTime") >= 0) 
            {
				// do nothing
			}            
            // For index fields, use the plus index when the course handicap is negative
            else if ((key.startsWith("course[0]") && key.endsWith(".index")) 
            		|| (key.startsWith("course[1]") && key.endsWith(".index"))) {
            	// "course[0].hole[3].index" becomes "course[0].hole[3].plusIndex". The
            	// substring(9) below drops the 9-character "course[n]" prefix so the key can be
            	// re-based on course[1].
            	String plusIndexKey = new String(key.replaceAll("].index", "].plusIndex"));
            	String keyToUse = new String(key);
            	if (useLadiesCourse) {
            		plusIndexKey = "course[1]" + plusIndexKey.substring(9);
            		keyToUse = "course[1]" + key.substring(9);
            	}

            	Integer plusIndex = null;
            	// A plus index is read only for a negative playing handicap. A missing or
            	// non-numeric value leaves it null.
            	if (courseHandicap != null && courseHandicap.getPlayingHandicapValue().intValue() < 0) {
            		try {
            			plusIndex = Integer.valueOf(appletMap.get(plusIndexKey));
            		} catch (NumberFormatException nfe) {
            			plusIndex = null;
            		}
            	}

            	// The plus index is printed only when it is positive and
            	// "scorecard.print.plus.indexes" is "true".
            	if (plusIndex != null && plusIndex.intValue() > 0 
            			&& "true".equals(appletMap.get("scorecard.print.plus.indexes"))) {
            		form.setField(key, plusIndex.toString());
            	} else {
            		form.setField(key, appletMap.get(keyToUse));
            	}
            } else if (key.startsWith("course[0]")) {      
            	
            	// For the ladies course, the form's course[0] fields are filled with the matching
            	// course[1] values.
            	if(!useLadiesCourse) {           		

            		form.setField(key, appletMap.get(key));
            		debugString = debugString + "[" + key + " - " + appletMap.get(key) + "]";            		
            	} else {

            		String ladiesCourseKey = "course[1]" + key.substring(9);
            		
            		form.setField(key, appletMap.get(ladiesCourseKey));
            		debugString = debugString + "[" + key + " - " + appletMap.get(ladiesCourseKey) + "]";            		
            	}
                
                // Populate "received" if scorecard changes par to reflect handicap and course
            	// which handicap is used to determne how many strokes
            	if (key.startsWith("course[0].hole[") && key.endsWith("].par")) {
            		String valueKey = useLadiesCourse ? "course[1]" + key.substring(9) : key;
            		Integer par;
				try {
					// A non-numeric par counts as 0.
					par = Integer.valueOf(get(appletMap, valueKey));
				} catch (NumberFormatException nfe) {
					par = 0;
				}
            		String indexKey = new String(valueKey.replaceAll("].par", "].index"));
            		String plusIndexKey = new String(valueKey.replaceAll("].par", "].plusIndex"));
            		String strokesKey = new String(key.replaceAll("].par", "].strokes"));
            		// If negative courseHandicap, we want the plusIndex
            		Integer plusIndex = null;
            		if (courseHandicap != null && courseHandicap.getPlayingHandicapValue().intValue() < 0) {
					try {
						plusIndex = Integer.valueOf(get(appletMap, plusIndexKey));
					} catch (NumberFormatException nfe) {
						plusIndex = null;
					}
            		}
                			// If it's a plus index course and plusIndex then adjust - clear all the rest
            		if (plusIndex != null && plusIndex.intValue() > 0) {
            			teeBlockHole.setIndex1(plusIndex);
            			teeBlockHole.setIndex2(null);
            			teeBlockHole.setIndex3(null);
            		} else {
            			String indexStr = get(appletMap, indexKey);
					// Index text holds up to three slash-separated numbers: "5/23" sets index1=5,
					// index2=23 and index3=null. A single space skips the update. A non-numeric
					// token throws, and the exception is not caught here.
					if(!" ".equals(indexStr)){
						StringTokenizer indexSt = new StringTokenizer(indexStr, "/");
						if (indexSt.hasMoreTokens()) {
							String idx = indexSt.nextToken();
							teeBlockHole.setIndex1(Integer.valueOf(idx));
						} else {
							teeBlockHole.setIndex1(null);
						}			    
						if (indexSt.hasMoreTokens()) {
							String idx = indexSt.nextToken();
							teeBlockHole.setIndex2(Integer.valueOf(idx));
						} else {
							teeBlockHole.setIndex2(null);
						}
						if (indexSt.hasMoreTokens()) {
							String idx = indexSt.nextToken();
							teeBlockHole.setIndex3(Integer.valueOf(idx));
						} else {
							teeBlockHole.setIndex3(null);
						}
					}
            		}
            			// Set the adjusted par from a single position tee block
            		teeBlockHole.getCourseTeeMarkerHole().setPar(par);
            		// Strokes received is the adjusted par minus the printed par. For example, par
            		// 4 adjusted to 5 writes "1".
            		int nettPar = adjust.getAdjustedPar(new ScoreCardHole(teeBlockHole, Integer.valueOf(1), courseHole), 
					courseHandicap, female ? CourseConstants.GENDER_FEMALE : null, useHandicapSystemAdjuster);
            		int strokesReceived =  nettPar - par.intValue();
            		form.setField(strokesKey, ("" + strokesReceived));
            		debugString = debugString + "[" + strokesKey + " - " + strokesReceived + "]";            		
            	}
            }
			else
			{
				form.setField(key, appletMap.get(key));
				debugString = debugString + "[" + key + " - " + appletMap.get(key) + "]";
            }
        }

        // Set time of each hole fields
        String teeTime = get(appletMap, keyPrefix + ".event.time");
        if (teeTime != null && !"".equals(teeTime)) {
            SimpleDateFormat hourFormat = new SimpleDateFormat("h:mm aa");
            SimpleDateFormat cardFormat = new SimpleDateFormat("HH:mm");
            // Times are filled for both course[0] and course[1], holes 1 to 18.
            for (int ii=0;ii<=1;ii++) {
                String courseKey = "course[" + ii + "].";
                Map<Integer, String> playingTimes = new TreeMap<Integer, String>();
                try {
                    Date d = hourFormat.parse(teeTime);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(d);

                    // Add fields
                    form.setField(courseKey + "hole[1].playingTime", cardFormat.format(cal.getTime()));//hour set up as 24 hour format
                    debugString = debugString + "[" + courseKey + "hole[1].playingTime - " + cardFormat.format(cal.getTime()) + "]";
                    
                    // Determine the starting tee from the booking group name
                    int startTee = 1;
                    // Two-digit groups are tested first because indexOf("1") would also match "10"
                    // to "18". "Tee 12" therefore gives 12, not 1. With no match the start stays
                    // at 1.
                    String[] groups = new String[]{"10","11","12","13","14","15","16","17","18","1","2","3","4","5","6","7","8","9"};
                    int[] teeNumber = new int[]{10,11,12,13,14,15,16,17,18,1,2,3,4,5,6,7,8,9};
                    String bookingGroupName = get(appletMap, keyPrefix + ".event.tee");
                    for(int j=0;j<groups.length;j++){
            			if(bookingGroupName.indexOf(groups[j]) >= 0){
            				startTee = teeNumber[j];
            				break;
            			}
                    }
                    playingTimes.put(startTee,cardFormat.format(cal.getTime()));
                    
                    // startTee is incremented as it is passed, so the first call starts at the
                    // hole after the start tee. After the call startTee holds start+1, so a start
                    // on hole 1 (now 2) skips the wrap-around call from hole 1.
                    MapPageDataUtility.getInstance().calculateTeeStartTime(appletMap,ii,cal,++startTee,playingTimes,cardFormat, 18);
                    if(startTee > 2) 
                    	MapPageDataUtility.getInstance().calculateTeeStartTime(appletMap,ii,cal,1,playingTimes,cardFormat, startTee - 2);
                    
                } catch (ParseException e) {
                    // An unparseable tee time blanks every playing-time field for this course.
                    for (int h=1;h<=18;h++) {
                        form.setField(courseKey + "hole[" + h + "].playingTime", "");
                        debugString = debugString + "[" + courseKey + "hole[" + h + "].playingTime - ]";
                    }
                }
                
                if(playingTimes.isEmpty()){
                    for (int h=1;h<=18;h++) {
                        form.setField(courseKey + "hole[" + h + "].playingTime", "");
                        debugString = debugString + "[" + courseKey + "hole[" + h + "].playingTime - ]";
                    }
                }else{
                    
                    for (int h=1;h<=18;h++) {
                    	// Holes with no computed time get a null value.
                    	form.setField(courseKey + "hole[" + h + "].playingTime", playingTimes.get(h));
                    	debugString = debugString + "[" + courseKey + "hole[" + h + "].playingTime - " + playingTimes.get(h) + "]";
                    }
                }
            }            
        }
        
        // process the QR Code Field - add to PDF
        if (!"".equals(appletMap.get("insert.qr.code"))) {
        	try {
        		insertQRCodeToPDF(appletMap, stamp, keyPrefix);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }        
        
        System.out.println(debugString);
        
        // Flatten and close PDF
        stamp.setFormFlattening(true);
        stamp.close();
        
        // Return PDF form bytes after filled form field
        return baosMergedPdf.toByteArray();
    }
    
    /**
     * Insert the QR Code to the Stamper over content.
     * @param stamp
     * @throws Exception 
     */
    private void insertQRCodeToPDF(PrintAppletParameters appletMap, PdfStamper stamp, String keyPrefix) throws Exception {
    	// set up the content: scorecard id and scorecard type
    	String content = "";
    	String value = "";
    	// add scorecard id
    	value = appletMap.get(keyPrefix + ".scorecard.id");
    	// The QR content is "id,type", for example "1234,single". An empty id gives "BLANK_CARD,"
    	// and an empty type gives "single".
    	if("".equals(value)){
			content = content + "BLANK_CARD,";
		}else{
			content = content + appletMap.get(keyPrefix + ".scorecard.id") + ",";
		}
    	// add scorecard type
    	value = appletMap.get("scorecard.type");
    	if("".equals(value)){
    		content = content + "single";
    	}else{
    		content = content + appletMap.get("scorecard.type");
    	}
    	
    	// the QRCode display X:Y position
    	String absXStr = "";
    	value = appletMap.get("qr.absolute.x");
    	if("".equals(value)){
    		absXStr = "0";
    	}else{
    		absXStr = appletMap.get("qr.absolute.x");
    	}
    	String absYStr = "";
    	value = appletMap.get("qr.absolute.y");
    	if("".equals(value)){
    		absYStr = "0";
    	}else{
    		absYStr = appletMap.get("qr.absolute.y");
    	}
    	
    	// The code is drawn over page 1 only, at the given x/y in PDF user space, which has a
    	// bottom-left origin. It is scaled to fit a 75 x 75 box.
    	PdfContentByte overContent = stamp.getOverContent(1);
    	if(overContent == null){
    		System.out.println("ERROR - OVER CONTENT NULL");
    	}else{
    		BufferedImage bufferedImage = QRCodeService.getInstance().getQRCodeForString(content);
    		Image codeImg = Image.getInstance(bufferedImage, null);
    		codeImg.setAlignment(Image.LEFT);

    		// A non-numeric position throws, and insertQRCodeToPDF's caller catches the exception.
    		float x = Float.valueOf(absXStr);
    		float y = Float.valueOf(absYStr);
    		codeImg.setAbsolutePosition(x, y);
    		codeImg.scaleToFit(75, 75);

    		overContent.addImage(codeImg);
    	}
    }    
    
    /**
     * Print the PDF document to printer.
     *
     * @param printerJob The PrinterJob to print to
     * @param is The PDF File to print
     * @throws PDFException Thrown if the PDF cannot be read
     * @throws PrinterException Thrown if printing fails
     */
    private void printPdfDocument(PrinterJob printerJob, InputStream is) throws PDFException, PrinterException {
        // The library key and relaxed checking are applied before each document is printed.
        PDFPrint.setKey("YOUR_PDFPRINT_KEY");
        PDFPrint.setStrictChecking(false);
        PDFPrint pdfPrint = new PDFPrint(is, null);
        pdfPrint.print(printerJob, new PrintSettings(true, true, true, true));
    }
    
    /**
     * Given a value map and key return the String value of the key with commas and quotes removed
     *
     * @param data the value map
     * @param key the key to get
     * @return The value requested with any commas and quotes removed, or an empty string if missing
     */
    private String get(PrintAppletParameters data, String key) {
        String value = data.get(key);

        // Quotes and commas are removed, so "\"1,234\"" becomes "1234". A missing key returns "",
        // never null.
        return value != null ? value.replaceAll("[,\"]+", "") : "";
    }
        
    /** PDF template for printing. */
    private byte[] sourcePdfBytes = null;


    /** Constants referenced within methods **/
    private final int PERSON_GENDER_FEMALE = CourseConstants.GENDER_FEMALE;
    
}
