/*
 * Probes each serial port the system lists, in order, and returns a reader bound to the first one
 * that answers. Each port is opened, flushed of stale input, and tested as an ACP100 and then as
 * an ACP200. A port that answers stays open for the new reader, and one that does not is closed.
 * If no port answers, GASReaderNotFoundException is thrown instead of returning null.
 */
package au.com.elriren.autoscore.server.serialPort;

import au.com.elriren.autoscore.server.GASReader;
import au.com.elriren.autoscore.server.acp100.ACP100Reader;
import au.com.elriren.autoscore.server.acp100.ACP100Service;
import au.com.elriren.autoscore.server.acp200.ACP200Reader;
import au.com.elriren.autoscore.server.acp200.ACP200Service;

import jssc.SerialPortException;
import jssc.SerialPortList;

import org.apache.log4j.Logger;

public class CommPortService {
		
	static Logger LOGGER = Logger.getLogger(CommPortService.class);
	
	public static GASReader scanGASReader() throws GASReaderNotFoundException {
    	GASReader reader = null;

		// Try each available port in turn until a reader answers
		String[] portNames = SerialPortList.getPortNames();
		
		// The reader == null test ends the scan at the first match, so later ports are never
		// opened.
		for (int i=0; i < portNames.length && reader == null; i++) {
			String portIdentifier = portNames[i];
           
			try {
				
				CommPort port = new CommPort(portIdentifier);					
           
				if (port.isConnected()) {
								
					port.flushInput();
													
					if (ACP100Service.isACP100(port)) {												               	
		               	LOGGER.info("Found ACP100 reader");
		               	reader = new ACP100Reader(port);
	        		} else if (ACP200Service.isACP200(port)) {
		               	LOGGER.info("Found ACP200 reader");
		               	reader = new ACP200Reader(port);
	        		} else {
	        			LOGGER.info("Port " + port.getName() + " - No reader found");
	        			port.close();
	        		}				                	
				} else {
					 LOGGER.debug("Port " + portIdentifier + " not opened");
				}
			} catch (SerialPortException e) {
				LOGGER.error(e.getMessage());
				e.printStackTrace();
			}
		}
		
		if (reader == null) {
			throw new GASReaderNotFoundException("Port scan failed - GAS reader not found");
		}

		return reader;			
	}
}
