/*
 * Opens one serial port and turns its event-driven input into blocking reads of messages that end
 * in a carriage return. The constructor opens and configures the port and attaches a
 * CommPortReader. That reader pushes each received byte into readQueue, and readSerialData drains
 * the queue on the caller's thread. The queue is the only state the two classes share, and it
 * stays null when opening fails, so callers should check isConnected before reading. Writes go
 * straight to the port, and flushInput discards input already received, both in the driver and in
 * the queue.
 */
package au.com.elriren.autoscore.server.serialPort;

import au.com.elriren.autoscore.server.GASConstants;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import jssc.SerialPort;
import jssc.SerialPortException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class CommPort {
	
	static Logger LOGGER = Logger.getLogger(CommPort.class);
	
	private SerialPort GASPort;
	protected BlockingQueue<Byte> readQueue;
	
	public CommPort(String portIdentifier) {
		init(portIdentifier);
	}
	
	public boolean isConnected() {
		return GASPort != null && GASPort.isOpened();
	}
	
	public void close() {
		if (GASPort != null && GASPort.isOpened()) {
			try {
				// Pending receive and transmit operations are aborted and the listener is removed
				// before closing, so CommPortReader does not read from a port that is going away.
				GASPort.purgePort(SerialPort.PURGE_RXABORT);
				GASPort.purgePort(SerialPort.PURGE_TXABORT);
				
				GASPort.removeEventListener();
				GASPort.closePort();
				LOGGER.debug("Serial port closed");
			} catch (SerialPortException e) {
				LOGGER.error(e.getMessage());
				e.printStackTrace();
			}				
		} else {
			LOGGER.warn("Cannot close port that is not open!");
		}
	}
	
	private void init(String portIdentifier) {
		GASPort = new SerialPort(portIdentifier);
							
		try {			
			if (GASPort.openPort()){				
				// The line is fixed at 9600 baud, 7 data bits, 1 stop bit and even parity with no
				// flow control, so the connected device must use the same framing.
				GASPort.setParams(	SerialPort.BAUDRATE_9600,
									SerialPort.DATABITS_7,
									SerialPort.STOPBITS_1,
									SerialPort.PARITY_EVEN);            	
				GASPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
				LOGGER.info("Port " + portIdentifier + " opened "); 
				LOGGER.debug("Serial port read buffer is: " + GASPort.getInputBufferBytesCount());
				// With a capacity of 1024 bytes, CommPortReader's put blocks once the queue is
				// full, until readSerialData takes bytes out.
				readQueue = new ArrayBlockingQueue <Byte>(1024); 
           	    // Only received-character events are delivered, which is the only kind
           	    // CommPortReader acts on.
           	    GASPort.setEventsMask(SerialPort.MASK_RXCHAR);
				GASPort.addEventListener(new CommPortReader(GASPort, readQueue));
				LOGGER.debug("Serial port event listener added");
			} else {
				LOGGER.error("Port " + portIdentifier + " could not be opened!!");
			}
		} catch (SerialPortException e) {
			LOGGER.error(e.getMessage());
			e.printStackTrace();
		}
	}
	
	public byte[] readSerialData() throws SerialPortException {
		return readSerialData(true, 0);
	}
	
	public byte[] readSerialData(int timeOut) throws SerialPortException {
		return readSerialData(true, timeOut);
    }

	/**
	 * Collects bytes until a carriage return (13) arrives when checkForEOL is set, until 256 bytes
	 * are held, or until a single poll waits timeOut ms with nothing. The timeout applies to each
	 * byte, and a timeOut of 0 or less waits forever. The terminator is dropped and whatever was
	 * gathered is returned, possibly an empty array; for example, input 65, 66, 13 gives {65, 66}.
	 */
	public byte[] readSerialData(boolean checkForEOL, int timeOut) throws SerialPortException {
        /* Read from the queue as a byte array until we find \r or timeout*/
    	 
		byte[] readData = null; 
		
		int bufferIdx = 0; 
		boolean EOI = false;
		boolean timedOut = false;
		byte[] buffer = new byte[256];
		
		while (bufferIdx < buffer.length && !EOI && !timedOut) {
			Byte tmpData = null;
			try {
				if (timeOut > 0) {
					tmpData = readQueue.poll(timeOut, TimeUnit.MILLISECONDS); 
				} else {
					tmpData = readQueue.take();
				}				
			} catch (InterruptedException e) {
				// An interrupt is rethrown as a SerialPortException so callers handle a single
				// exception type, and any bytes read so far are discarded.
				throw new SerialPortException(GASPort.getPortName(), "readSerialData", "Getting data from queue");
			}
			if (tmpData != null) {
				// 13 is the carriage return that ends a message
				if (checkForEOL && tmpData.byteValue() == 13) {
					LOGGER.debug("Got EOL");
					EOI = true;
				} else {
					buffer[bufferIdx] = tmpData;
					bufferIdx++;
				}
			} else {
				LOGGER.info("Timed out waiting for data from queue");
				timedOut = true;				
			}				
		}
		
        // Show the contents of the buffer as hex, 20 bytes per line
        if (GASConstants.LOG_LEVEL == Level.DEBUG) {
			// Example: 45 bytes give loops = 2, so three lines of 20, 20 and 5 bytes are logged.
			int loops = bufferIdx /20;
			for (int i = 0; i <= loops; i++) {
				String hexOutput = "";
				for (int j = i*20; j < bufferIdx && j < (i+1) * 20; j++) {
					hexOutput += String.format("%02X ", buffer[j]) + " ";
				}
				LOGGER.debug(hexOutput);
			}
		}
		LOGGER.debug("Got "+ bufferIdx +" bytes from the serial port");
		if (bufferIdx > 0) {
			readData = Arrays.copyOfRange(buffer, 0, bufferIdx);
			LOGGER.debug("Read data: '" + new String(readData)+ "'");
		} else {
			readData = new byte[0];
		}
		return readData;
    } 
	
	public void writeSerialData(String outputStr) {
		try {
			GASPort.writeString(outputStr);
		} catch (SerialPortException e) {
			LOGGER.error("Error writing string to Serial Port!");
			LOGGER.error(e.getMessage());
			e.printStackTrace();
		} 
	}

	public void writeSerialData(byte [] output) {
		try {
			GASPort.writeBytes(output);
		} catch (SerialPortException e) {
			LOGGER.error("Error writing byte[] to Serial Port!");
			LOGGER.error(e.getMessage());
			e.printStackTrace();
		} 
	}
	
	public String getPortName() {
		return GASPort.getPortName();
	}
	
	public void flushInput() throws SerialPortException {
		try {
			// The 100 ms pause lets bytes still in transit arrive so they are discarded too; an
			// interrupt only cuts the pause short.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		LOGGER.info(readQueue.size() + " bytes are being flushed from the read queue");
		// The driver's receive buffer is cleared before the queue because both can hold unread
		// bytes.
		GASPort.purgePort(  SerialPort.PURGE_RXCLEAR | SerialPort.PURGE_RXABORT );
		readQueue.clear();
	}

	public String getName() {
		// Returns a fixed label instead of asking a closed or unopened port for its name.
		if (isConnected()) {
			return GASPort.getPortName();
		} else {
			return "Not connected";
		}
	}
}
