/*
 * Always builds a new PrintHttpsWriter whose HTTP port is the given number; its constructor starts
 * the server thread.
 */
package au.com.elriren.autoscore.server.gasWriter;

import au.com.elriren.autoscore.server.gasWriter.httpWriter.PrintHttpsWriter;

import org.apache.log4j.Logger;

public class GASPrinterFactory
{

	
	public static GASPrinter getGASPrinter(int portNumber)
	{
		LOGGER.info("Using HTTPD Print writer.");
		return new PrintHttpsWriter(portNumber);
	}
	
	private static final Logger LOGGER = Logger.getLogger(GASWriterFactory.class);
}
