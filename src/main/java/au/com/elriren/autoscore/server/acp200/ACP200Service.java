package au.com.elriren.autoscore.server.acp200;

import au.com.elriren.autoscore.server.serialPort.CommPort;

import java.nio.charset.Charset;

import jssc.SerialPortException;

import org.apache.log4j.Logger;

/**
 * Utility class for scicon_ACP_200 mark reader.
 */
public class ACP200Service {

	// Commands and responses for reader detection
	private static final byte[] ACP200_GET_VERSION = { 0x1b, 0x56, 0x0D };

	/**
	 * Detection is a substring match on the version reply decoded as UTF-8.
	 */
	private static final String GAS_READER_SEARCH_STRING = "ACP-200";

	private static final int GAS_RECEIVE_TIMEOUT_MS = 1000;

	private static final int GAS_CHANNEL_1_MASK = 0x01;

	private static final int GAS_CHANNEL_2_MASK = 0x02;

	private static final int GAS_CHANNEL_3_MASK = 0x04;

	private static final int GAS_CHANNEL_4_MASK = 0x08;

	private static final int GAS_CHANNEL_5_MASK = 0x10;

	/**
	 * Channels 6 and 12 skip 0x20, the bit every payload byte carries as the data marker.
	 */
	private static final int GAS_CHANNEL_6_MASK = 0x40;

	/**
	 * Channels 7 to 12 reuse the masks of 1 to 6 but are tested against the second byte of each
	 * pair.
	 */
	private static final int GAS_CHANNEL_7_MASK = 0x01;

	private static final int GAS_CHANNEL_8_MASK = 0x02;

	private static final int GAS_CHANNEL_9_MASK = 0x04;

	private static final int GAS_CHANNEL_10_MASK = 0x08;

	private static final int GAS_CHANNEL_11_MASK = 0x10;

	private static final int GAS_CHANNEL_12_MASK = 0x40;

	static Logger LOGGER = Logger.getLogger(ACP200Service.class);

	/**
	 * Test if the comPort has a scicon_ACP_200 reader attached.
	 * 
	 * @param port
	 * @return true/false
	 */
	public static boolean isACP200(CommPort port) {

		byte[] buffer;

		LOGGER.debug("Test for ACP200 reader");

		// send detect reader command
		LOGGER.info("Send reader get version command");
		// This command already holds its own start and end bytes, unlike the commands in
		// ACP200Reader.
		port.writeSerialData(ACP200_GET_VERSION);

		try {
			buffer = port.readSerialData(false, GAS_RECEIVE_TIMEOUT_MS);
			String versionText = new String(buffer, Charset.forName("UTF-8"));

			if (versionText.contains(GAS_READER_SEARCH_STRING)) {
				LOGGER.debug("Found GAS reader on : " + port.getName());
				return true;
			} else {
				LOGGER.info("Reader not found on port");
				// clean the port as there is probably some garbage in the
				// buffer
				port.flushInput();
			}
		} catch (SerialPortException e) {
			LOGGER.error("Error reading from com port!");
			e.printStackTrace();

		}
		return false;
	}

	/**
	 * Dump the reader ASCII map to the log.
	 * 
	 * @param readerData
	 *            the raw byte data read from the serial port of the reader.
	 */
	public static void printMarkMap(byte[] readerData) {

		boolean markExists;
		String rowStr;
		// Two bytes per timing mark, so 82 bytes give 41 columns.
		int timingMarkCnt = readerData.length / 2;

		LOGGER.info("Card mark map:");
		// one row per channel, 12 down to 1
		for (int i = 12; i >= 1; i--) {
			rowStr = "";
			// Columns run from the last timing mark to the first.
			for (int j = timingMarkCnt; j > 0; j--) {
				markExists = testForMark(i, j, readerData);
				if (markExists) {
					rowStr += " 1";
				} else {
					rowStr += "  ";
				}
			}
			LOGGER.info(rowStr);
		}

	}

	/**
	 * Test if a mark exists on the channel at a distance.
	 * 
	 * @param channel
	 * @param timingMark
	 * @param readerData
	 * @return true if a mark exists.
	 */
	public static boolean testForMark(int channel, int timingMark, byte[] readerData) {
		byte testByte;
		// A channel outside 1 to 12 keeps 0xFF and matches only a byte with all bits set.
		int channelMask = 0xFF;

		// timingMark is 1-based and must be within 1 to readerData.length / 2; e.g. channel 8 at
		// mark 3 reads byte 5 with mask 0x02.
		if (channel >= 7 && channel <= 12) {
			testByte = readerData[(((timingMark - 1) * 2) + 1)];
		} else {
			testByte = readerData[((timingMark - 1) * 2)];
		}

		switch (channel) {
		case 1:
			channelMask = GAS_CHANNEL_1_MASK;
			break;
		case 2:
			channelMask = GAS_CHANNEL_2_MASK;
			break;
		case 3:
			channelMask = GAS_CHANNEL_3_MASK;
			break;
		case 4:
			channelMask = GAS_CHANNEL_4_MASK;
			break;
		case 5:
			channelMask = GAS_CHANNEL_5_MASK;
			break;
		case 6:
			channelMask = GAS_CHANNEL_6_MASK;
			break;
		case 7:
			channelMask = GAS_CHANNEL_7_MASK;
			break;
		case 8:
			channelMask = GAS_CHANNEL_8_MASK;
			break;
		case 9:
			channelMask = GAS_CHANNEL_9_MASK;
			break;
		case 10:
			channelMask = GAS_CHANNEL_10_MASK;
			break;
		case 11:
			channelMask = GAS_CHANNEL_11_MASK;
			break;
		case 12:
			channelMask = GAS_CHANNEL_12_MASK;
			break;
		default:
			break;
		}

		return (channelMask == (channelMask & testByte));
	}

}
