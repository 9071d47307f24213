/*
 * Print-side counterpart of HttpsWriter: run, on the thread GASPrinter's constructor starts, binds
 * HTTPS and HTTP listeners to one Simple container. Each request runs as a HandleRequest with no
 * card queue on a one-thread executor, so requests are handled one at a time.
 */
package au.com.elriren.autoscore.server.gasWriter.httpWriter;

import au.com.elriren.autoscore.server.gasWriter.GASPrinter;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

import org.apache.log4j.Logger;
import org.simpleframework.http.Request;
import org.simpleframework.http.Response;
import org.simpleframework.http.core.Container;
import org.simpleframework.http.core.ContainerServer;
import org.simpleframework.transport.Server;
import org.simpleframework.transport.connect.Connection;
import org.simpleframework.transport.connect.SocketConnection;

public class PrintHttpsWriter extends GASPrinter
{
	private final Executor executor ; /*Thread Pool*/

    /**
     * Defaults of 9091 for HTTP and 9444 for HTTPS; the constructor's port replaces only the HTTP
     * one, the reverse of HttpsWriter.
     */
    private int httpPortNumber = 9091;/*Port number for the HTTP Server*/
    private int httpsPortNumber = 9444; /*HTTPS PortNumber */
	
	public PrintHttpsWriter(int portNumber)
	{
		executor = Executors.newFixedThreadPool(1);
		this.httpPortNumber = portNumber;
	}
	
	
	@Override
	public void run()
	{
		try
		{
			Container container = new httpdResponse();
			Server server = new ContainerServer(container);
			SSLContext sslContext = SecureContext.createContext();

			
			if (sslContext ==null) LOGGER.error("No SSL Context");
			
			Connection secureConnection = new SocketConnection(server);
			SocketAddress secureSocket = new InetSocketAddress(httpsPortNumber);
			// Same order as HttpsWriter: a failed HTTPS bind leaves the HTTP listener unopened.
			secureConnection.connect(secureSocket, sslContext);
			
			Connection connection = new SocketConnection(server);
			SocketAddress socket = new InetSocketAddress(httpPortNumber);
			connection.connect(socket);
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}
	}
	
	
	   public class httpdResponse implements Container
	   {

	      @Override
	      public void handle(Request request, Response response)
	      {
	    	  // The two-argument form leaves cardQueue null in the handler.
	    	  HandleRequest task = new HandleRequest(request, response);
	    	  executor.execute(task);
	    	 
	      }
	   }
	
	
	
	
	private static final Logger LOGGER = Logger.getLogger(PrintHttpsWriter.class);
}
