/*
 * Runs on the serial library's event thread and moves every received byte, in arrival order, into
 * the queue that CommPort reads from; events other than received characters are ignored.
 */
package au.com.elriren.autoscore.server.serialPort;

import java.util.concurrent.BlockingQueue;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;

import org.apache.log4j.Logger;

public class CommPortReader implements SerialPortEventListener {
	
	static Logger LOGGER = Logger.getLogger(CommPortService.class);
	
	private SerialPort serialPort;
	private BlockingQueue<Byte> readQueue;
	
	CommPortReader(SerialPort serialPort, BlockingQueue<Byte> queue) {
		this.serialPort = serialPort;
		this.readQueue = queue;
	}

	public void serialEvent(SerialPortEvent event) {
		if(event.isRXCHAR()){
			// For a received-character event the value is the number of bytes waiting, so exactly
			// that many are read.
			int waitingData = event.getEventValue();
			LOGGER.debug(waitingData + " bytes waiting to be read!");
			try {
				byte buffer[] = serialPort.readBytes(waitingData);
				for (byte b : buffer) {
					// put blocks while the queue is full, which holds up later events until a
					// reader drains it.
					readQueue.put(b);					
				}
			}
			catch (SerialPortException e) {
				LOGGER.error(e.getMessage());
				e.printStackTrace();
			} catch (InterruptedException e) {
				LOGGER.error(e.getMessage());
				e.printStackTrace();
			}
        }
	}

}
