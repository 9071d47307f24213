package au.com.elriren.print.providers;

import au.com.elriren.print.applet.PrintAppletParameters;
import au.com.elriren.print.facilities.PrintContext;
import au.com.elriren.print.facilities.PrintException;
import au.com.elriren.print.facilities.PrintService;
import au.com.elriren.print.gas.ScorecardData;
import au.com.elriren.print.gas.TemplateData;
import au.com.elriren.print.gas.TemplateDataRow;
import au.com.elriren.print.utilities.MapPageDataUtility;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Implementation class for GAS print service.
 *
 */
public class GASPrinterService implements PrintService {

	public GASPrinterService() {}

    /* (non-Javadoc)
     * @see au.com.elriren.print.facilities.PrintService#supportsPrinterConfiguration()
     */
    public boolean supportsPrinterConfiguration() {
    	return false;
    }

    /* (non-Javadoc)
     * @see au.com.elriren.print.facilities.PrintService#configurePrinter()
     */
    public boolean configurePrinter() {
        // Callers must check supportsPrinterConfiguration first. It always returns false here, so
        // this method always throws.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see au.com.elriren.print.facilities.PrintService#print(au.com.elriren.print.facilities.PrintContext, au.com.elriren.print.applet.PrintAppletParameters, int, int)
     */
	@SuppressWarnings("unchecked")
	public void print(PrintContext context, PrintAppletParameters data, int page, int pageCount) throws PrintException {
		// Each call converts one page of the parameters to a CSV string and sends it as its own
		// print job.
		String csv = MapPageDataUtility.getInstance().mapPageDataToCsv(data, page);
		printPage(context, csv);
	}

	private void printPage(PrintContext context, String csv) throws PrintException {
		System.out.println("Invoking script PrintScoreCard('" + csv + "')");

		/* Create a print job */
		PrinterJob job = PrinterJob.getPrinterJob();
		PageFormat pageFormat = job.defaultPage();
        Paper paper = pageFormat.getPaper();

        // Java2D paper units are 1/72 inch, so sizes in mm are scaled: 210 mm is about 595.3 units
        // and 349 mm is about 989.3 units.
        double width = A4_WIDTH * DOTS_PER_MILLIMETRE;
        double height = SCORECARD_HEIGHT * DOTS_PER_MILLIMETRE;

        paper.setSize(width, height);
        // The imageable area covers the whole sheet, so the paper has no margin.
        paper.setImageableArea(0, 0, width, height);

        pageFormat.setOrientation(PageFormat.LANDSCAPE);
        pageFormat.setPaper(paper);

	    /* Add the script page to the printbook */
        final Book pBook = new Book();
    	pBook.append(new Page(csv), pageFormat);

    	/* Add the book to the job */
    	job.setPageable(pBook);

    	try {
        	/* Initiate the printing job */
    	    job.print();
    	} catch (PrinterException ex) {
    		throw new PrintException(ex);
    	}
	}

	/**
	 * Prints a scorecard page
	 *
	 */
	public class Page implements Printable {

		private String csv;

		public Page( String csv ) {
			this.csv = csv;
		}

		/* (non-Javadoc)
		 * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
		 */
		public int print( Graphics g, PageFormat pf, int pageIndex ) throws PrinterException {

			// The book holds a single page, so only index 0 is rendered.
			if ( pageIndex >= 1 ) {
				return Printable.NO_SUCH_PAGE;
			}

			Graphics2D graphics = (Graphics2D) g;

			try {

				ScorecardData scorecardData = new ScorecardData( csv );

				// The origin moves by the card's own offsets plus 8 mm on each axis before the
				// template paints. With zero offsets the shift is about 22.7 units each way.
				graphics.translate( ( scorecardData.getHorizontalOffset() + 8 ) * DOTS_PER_MILLIMETRE, ( scorecardData.getVerticalOffset() + 8 ) * DOTS_PER_MILLIMETRE );

				// The template is fetched from its URL every time this method runs, and the print
				// system may call it more than once for the same page.
				TemplateData templateData = getTemplateData( scorecardData.getTemplate() );
				templateData.paint( scorecardData, graphics );

				return Printable.PAGE_EXISTS;
			} catch ( Exception e ) {
				e.printStackTrace();
				throw new PrinterException( e.toString() );
			}
		}
	}

	/**
	 * Resolves location of data and loads into memory
	 *
	 * @param urlString location of template data
	 * @return the parsed template data
	 * @throws Exception if the resource cannot be loaded
	 */
	private TemplateData getTemplateData( String urlString ) throws Exception {
		// The first line is treated as a header and dropped. Every later line is split on plain
		// commas, so a field cannot itself contain a comma.
		URL url = new URL( urlString );
		URLConnection connection = url.openConnection();
		try ( BufferedReader reader = new BufferedReader( new InputStreamReader( connection.getInputStream() ) ) ) {

			// Skip first header line
			reader.readLine();

			TemplateData templateData = new TemplateData();
			String nextLine;
			while ( ( nextLine = reader.readLine() ) != null ) {
				if ( nextLine != null ) {
					String[] elements = nextLine.split( "," );
					templateData.addTemplateDataRow( new TemplateDataRow( elements ) );
				}
			}

			return templateData;
		}
	}

	private static double DOTS_PER_MILLIMETRE = 72 / 25.4;

    /** height of the printed scorecard in mm */
    public static final int SCORECARD_HEIGHT = 349;

    /** A4 paper has this width in mm */
    public static final int A4_WIDTH = 210;					// 210 mm
}
