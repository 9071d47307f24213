/*
 * Answers one HTTP request on a pooled worker thread with a plain-text body. Every reply carries
 * server, date and open CORS headers, and OPTIONS just returns OK. GET /scancard hands out the
 * next scanned card from the shared queue, /info returns a JSON summary of modes and host, and
 * /pollcard reports a print job held in Startup's shared job list and progress map. POST
 * /printcard parses a JSON print request and starts the CardJob that those polls track.
 */
package au.com.elriren.autoscore.server.gasWriter.httpWriter;

import au.com.elriren.CardJob;
import au.com.elriren.PrintJob;
import au.com.elriren.PropertiesService;
import au.com.elriren.Startup;
import au.com.elriren.autoscore.server.GASConstants;
import au.com.elriren.autoscore.server.gasCard.GASCard;
import au.com.elriren.print.applet.PrintAppletParameters;
import au.com.elriren.print.facilities.PrintService;
import au.com.elriren.print.providers.GASPrinterService;
import au.com.elriren.print.providers.PDFPrinterService;
import au.com.elriren.utilities.JSONUtils;

import java.io.IOException;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.simpleframework.http.Request;
import org.simpleframework.http.Response;
import org.simpleframework.http.Status;

public class HandleRequest implements Runnable
{
	private final Response response;
	private final Request request;
	/**
	 * Null when built with the two-argument constructor; only the /scancard branch reads it.
	 */
	private final BlockingQueue<GASCard> cardQueue; /*Queue of scanned score cards to be processed*/ 

	
	public HandleRequest(Request request, Response response, BlockingQueue<GASCard> queue )
	{
		this.response = response;
		this.request = request;
		this.cardQueue = queue;
		
	}
	
	public HandleRequest(Request request, Response response)
	{
		this.cardQueue = null; /*Queue of scanned score cards to be processed*/ 
		this.response = response;
		this.request = request;
	}
	
	@Override
	public void run()
	{
		PrintStream body = null;
		try
		{
			body = this.response.getPrintStream();
			long time = System.currentTimeMillis();
			
			this.response.setValue("Content-Type", contentType);
			this.response.setValue("Server", serverStr);
			this.response.setDate("Date", time);
			this.response.setDate("Last-Modified", time);
		
			LOGGER.info("Request method: " + request.getMethod());
		
   			this.response.setValue("Access-Control-Allow-Origin", "*");
   			this.response.setValue("Access-Control-Allow-Methods", "POST,GET");
   			this.response.setValue("Access-Control-Allow-Headers", "Accept, Origin, Content-type, X-Requested-With" );

			if("OPTIONS".equals(request.getMethod()))
			{
				this.response.setStatus(Status.OK);
			}
			else if("GET".equals(request.getMethod()))
			{
				
		
				// Prefix match on the lowercased target, so /ScanCard?id=1 also matches; with scan
				// mode off the request falls through to the not-found branch.
				if (request.getTarget().toLowerCase().startsWith("/scancard") && PropertiesService.getInstance().isScanMode())
				{
					
					 // Waits up to WAIT_FOR_DATA_TIMEOUT_MS, and poll removes the card, so each
					 // card reaches one client only; a timeout still returns 200 with an empty
					 // body.
					 GASCard card = cardQueue.poll(GASConstants.WAIT_FOR_DATA_TIMEOUT_MS, TimeUnit.MILLISECONDS);
					this.response.setStatus(Status.OK);
					if(card != null)
					{
						/*
						 * Send the scores to the page...
						 */
						body.println(card.asHttpFormat());
						LOGGER.info("Card data sent to: " + this.request.getClientAddress().toString());
					}
					else
					{
						LOGGER.info("No card ready when requested.");
					}
					
				}
				else if (this.request.getTarget().toLowerCase().startsWith("/info"))
				{
					// Built by hand; scanType is GAS in scan mode and empty otherwise, e.g. {
					// "printMode" : true, "scanMode" : false, "scanType" : "", ... }.
					String json = "{ \"printMode\" : " + PropertiesService.getInstance().isPrintMode() + ",";
					json += " \"scanMode\" : " + PropertiesService.getInstance().isScanMode() + ",";
					json += " \"scanType\" : \"" + (PropertiesService.getInstance().isScanMode() ? "GAS" : "") + "\",";
					json += " \"hostName\" : \"" + Startup.hostName + "\",";
					json += " \"ipAddress\" : \"" + Startup.ipAddress + "\",";
					json += " \"version\" : \"MK4_V3.2_RELEASE_2017-11-28T07:57:59Z\"";
					json += "}";
					body.print(json);
				}
				else if (request.getTarget().toLowerCase().startsWith("/pollcard") && PropertiesService.getInstance().isPrintMode())
				{
					
					CardJob currentJob = null;
					// A missing or non-numeric scorecardId makes Integer.valueOf throw inside the
					// loop, which ends in a 500; an empty job list skips the loop and replies
					// "Card job not found."
					String scorecardIdStr = this.request.getParameter("scorecardId");
					
					for (CardJob cardJob : Startup.printJobs) 
					{
						if (cardJob.getScorecardId().equals(Integer.valueOf(scorecardIdStr)))
						{
							currentJob = cardJob;
							break;
						}
					}
	        		
			    	if (currentJob != null)
			    	{
			    		// A finished job is removed from both the list and the progress map after
			    		// one report, so a later poll for the same id gets "Card job not found."
			    		if (currentJob.isComplete() && currentJob.getPrintException() == null)
			    		{
			    			body.print("Completed");
			    			Startup.printJobs.remove(currentJob);
			    			Startup.printProgress.remove(currentJob.getScorecardId());
			    		}
			    		else if (currentJob.isComplete())
			    		{
			    			body.print("Exception - " + currentJob.getPrintException().getMessage());
			    			currentJob.setPrintException(null);
			    			Startup.printJobs.remove(currentJob);
			    			Startup.printProgress.remove(currentJob.getScorecardId());
			    		}
			    		else
			    		{
			    			// While the job runs the reply wraps the progress map's text in
			    			// Printing [...]; with no entry yet it reports not found, like an
			    			// unknown id.
			    			String progress = Startup.printProgress.get(currentJob.getScorecardId());
			    			if (progress != null)
			    			{
			    				body.print("Printing [" + progress + "]");
			    			}
			    			else
			    			{
			    				body.print("Card job not found.");
			    			}
			    			
			    		}
			    	}
			    	else
			    	{
			    		body.print("Card job not found.");
			    	}
				}
				else
				{
					// Reached by unknown GET paths and by /scancard or /pollcard while their mode
					// is off.
					this.response.setStatus(Status.NOT_FOUND);
					body.println("Page Not Found!");
					LOGGER.warn("URL Not found!. URL Requested = " + request.getTarget());
				}
			}
			else if ("POST".equals(request.getMethod()))
			{
				// Other POST targets, or /printcard with print mode off, get no status set here
				// and an empty body.
				if (this.request.getTarget().toLowerCase().startsWith("/printcard") && PropertiesService.getInstance().isPrintMode())
				{
					// Data arrives HTML-escaped; after unescaping, leftover &#034; and &quot; are
					// deleted and &#39; becomes an apostrophe. If data is absent, unescapeHtml4
					// returns null and the first replace throws, giving a 500.
					String data = this.request.getParameter("data");
					data = StringEscapeUtils.unescapeHtml4(data);
					data = data.replace("&#034;", "");
					data = data.replace("&quot;", "");
					data = data.replace("&#39;", "'");
					PrintRequest printRequest = null;
					try
					{
						printRequest = JSONUtils.toPojo(data, PrintRequest.class);
					}
					catch (IOException e)
					{
						LOGGER.error("Error - Request Data Conversion Failed.", e);
						body.print("Exception - " + e.getMessage());
					}
					
					if (printRequest != null)
					{
						String jobIdStr = printRequest.getJob();
						PrintAppletParameters parameters = new PrintAppletParameters(printRequest.getData());
						PrintService printerService;
						// Only the exact type "PDF" selects PDF output; any other value, null
						// included, selects the GAS printer.
						if ("PDF".equals(printRequest.getCardType()))
						{
							printerService = new PDFPrinterService();
						}
						else
						{
							printerService = new GASPrinterService();
						}
						
						// A non-numeric job id throws here, before anything is added, and ends in
						// a 500.
						Integer jobId = Integer.valueOf(jobIdStr);
						PrintJob job = new PrintJob(parameters, printerService, jobId);
						CardJob cardJob = new CardJob(job, jobId);
						// Listed before its thread starts, so a /pollcard sent right after this
						// reply can find the job.
						Startup.printJobs.add(cardJob);
						cardJob.startThread();
						// First progress reply shows zero of the page count, e.g. Printing [0/3]
						// for a three-page request.
						body.print("Printing [0/" + parameters.getPageCount() + "]");
					}
				}
			}
			
			body.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any exception, such as a bad number or an interrupted queue wait, becomes a 500; the
			// body is closed only if it was obtained.
			this.response.setStatus(Status.INTERNAL_SERVER_ERROR);
			if (body != null) body.close();
			
		}
	}
	

	private static final String serverStr = "elriRenGAS/1.0 (Simple 4.0)";
	private static final String contentType = "text/plain";
	static final Logger LOGGER = Logger.getLogger(HandleRequest.class);
}
