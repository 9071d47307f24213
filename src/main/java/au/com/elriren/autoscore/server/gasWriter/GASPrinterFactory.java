package au.com.elriren.autoscore.server.gasWriter;

import au.com.elriren.autoscore.server.gasWriter.httpWriter.PrintHttpsWriter;

import org.apache.log4j.Logger;

public class GASPrinterFactory
{

	
	public static GASPrinter getGASPrinter(int portNumber)
	{
		GASPrinter gasWriter;
		
		LOGGER.info("Using HTTPD Print writer.");
		gasWriter = new PrintHttpsWriter(portNumber);
		
		return gasWriter;
	}
	
	private static final Logger LOGGER = Logger.getLogger(GASWriterFactory.class);
}
