/*
 * Contract for printer back ends: report whether printer setup is supported, run that setup, and
 * print one page of a job.
 */
package au.com.elriren.print.facilities;

import au.com.elriren.print.applet.PrintAppletParameters;

public interface PrintService {
    boolean supportsPrinterConfiguration();
    boolean configurePrinter();
    void print(PrintContext context, PrintAppletParameters printParameters, int page, int pageCount) throws PrintException;
}
