/*
 * Checked exception for print failures, built from either a message or a wrapped cause.
 */
package au.com.elriren.print.facilities;

public class PrintException extends Exception {
    public PrintException(String s) {
        super(s);
    }

    public PrintException(Throwable throwable) {
        super(throwable);
    }
}
