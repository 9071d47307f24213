/*
 * A Runnable that prints a job page by page through a PrintService. It publishes progress for its
 * job id and stores any PrintException rather than letting it escape the thread.
 */
package au.com.elriren;

import au.com.elriren.print.applet.PrintAppletParameters;
import au.com.elriren.print.facilities.PrintContext;
import au.com.elriren.print.facilities.PrintException;
import au.com.elriren.print.facilities.PrintService;

public class PrintJob implements Runnable {

	private PrintAppletParameters parameters;
	private int pageCount;
	private PrintService printService;
	private PrintException printException = null;
	private Integer jobId;

	public PrintJob(PrintAppletParameters parameters, PrintService printService, Integer jobId) {
		this.parameters = parameters;
		this.printService = printService;
		pageCount = parameters.getPageCount();
		this.jobId = jobId;
	}

	@Override
	public void run() {
		int i = 1;
		printException = null;
		try {
			// Pages are numbered from 1. Before each page, the shared progress map gets a string
			// such as "2/5" for page 2 of 5. The first PrintException ends the loop, so later
			// pages are skipped.
			for (; i <= parameters.getPageCount(); i++) {
				Startup.printProgress.put(jobId, i + "/" + parameters.getPageCount());
				printService.print(new PrintContext(), parameters, i, pageCount);
			}
		} catch (PrintException pe) {
			printException = pe;
		}
	}

	public void setPrintException(PrintException printException) {
		this.printException = printException;
	}

	public PrintException getPrintException() {
		return printException;
	}

}
