/*
 * Serves scanned cards over HTTPS and HTTP: run, on the thread GASWriter's constructor starts,
 * binds a TLS listener and a plain one to a single Simple container. Each request becomes a
 * HandleRequest carrying the shared card queue and runs on a one-thread executor. With one worker,
 * requests are handled in turn, so a /scancard wait delays any request behind it.
 */
package au.com.elriren.autoscore.server.gasWriter.httpWriter;

import au.com.elriren.autoscore.server.gasCard.GASCard;
import au.com.elriren.autoscore.server.gasWriter.GASWriter;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.BlockingQueue;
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

public class HttpsWriter extends GASWriter
{
	private final Executor executor ; /*Thread Pool*/

    /**
     * Defaults of 9443 for HTTPS and 9090 for HTTP; the int constructor replaces only the HTTPS
     * port.
     */
    private int httpsPortNumber = 9443;/*Port number for the HTTPS Server*/
    private int httpPortNumber = 9090;/*Port number for the HTTP Server*/
	
	public HttpsWriter(BlockingQueue<GASCard> queue )
	{
		super(queue);
		executor = Executors.newFixedThreadPool(1);
	}
	
	public HttpsWriter(int portNumber)
	{
		super(null);
		executor = Executors.newFixedThreadPool(1);
		this.httpsPortNumber = portNumber;
	}
	
	
	@Override
	public void run()
	{
		try
		{
			Container container = new httpdResponse();
			Server server = new ContainerServer(container);

			// Returns null when no keystore is found; that is only logged, and the null still goes
			// to connect.
			SSLContext sslContext = SecureContext.createContext();
			
			if (sslContext ==null) LOGGER.error("No SSL Context");
			
			Connection secureConnection = new SocketConnection(server);
			SocketAddress secureSocket = new InetSocketAddress(httpsPortNumber);
			secureConnection.connect(secureSocket, sslContext);
			
			Connection connection = new SocketConnection(server);
			SocketAddress socket = new InetSocketAddress(httpPortNumber);
			connection.connect(socket);
		}
		catch(Exception e)
		{
			// If the HTTPS bind throws, the HTTP listener is never opened; the error is only
			// printed.
			e.printStackTrace();	
		}
	}
	
	
	   public class httpdResponse implements Container
	   {

	      @Override
	      public void handle(Request request, Response response)
	      {
	    	  HandleRequest task = new HandleRequest(request, response, cardQueue);
	    	  executor.execute(task);
	    	 
	      }
	   }
	
	
	
	
	private static final Logger LOGGER = Logger.getLogger(HttpsWriter.class);
}
