/*
 * Checked exception thrown when a scan finds no reader on any serial port.
 */
package au.com.elriren.autoscore.server.serialPort;

public class GASReaderNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public GASReaderNotFoundException(String msg) {
		super(msg);
	}
}
