/*
 * Picks how scanned cards are delivered: an HTTP and HTTPS server when useHttpd is true, otherwise
 * the package's file writer. Both receive the same queue, and GASWriter's constructor starts each
 * on its own thread as it is built.
 */
package au.com.elriren.autoscore.server.gasWriter;

import au.com.elriren.autoscore.server.gasCard.GASCard;
import au.com.elriren.autoscore.server.gasWriter.httpWriter.HttpsWriter;

import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;

public class GASWriterFactory
{

	
	public static GASWriter getGASWriter(boolean useHttpd, BlockingQueue<GASCard> queue)
	{
		GASWriter gasWriter;
		
		if(useHttpd)
		{
			LOGGER.info("Using HTTPD writer.");
			gasWriter = new HttpsWriter(queue) ;
		}
		else
		{
			LOGGER.info("Using file writer.");
			gasWriter = new FileWriter(queue);
		}
		
		
		return gasWriter;
	}
	
	private static final Logger LOGGER = Logger.getLogger(GASWriterFactory.class);
}
