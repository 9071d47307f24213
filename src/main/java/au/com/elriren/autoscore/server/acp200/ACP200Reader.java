package au.com.elriren.autoscore.server.acp200;

import au.com.elriren.autoscore.server.GASConstants;
import au.com.elriren.autoscore.server.GASReader;
import au.com.elriren.autoscore.server.acp200.cardService.cardFactory;
import au.com.elriren.autoscore.server.gasCard.BadDataFormatException;
import au.com.elriren.autoscore.server.gasCard.GASCard;
import au.com.elriren.autoscore.server.gasCard.GASReaderException;
import au.com.elriren.autoscore.server.gasCard.InvalidGASCard;
import au.com.elriren.autoscore.server.serialPort.CommPort;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.CRC32;

import jssc.SerialPortException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Mark reader class for scicon_ACP_200 reader.
 */
public class ACP200Reader implements GASReader {

	/**
	 * Every payload byte must have this bit set; parseData rejects the whole card at the first
	 * byte without it.
	 */
	private static final int GAS_DATA_MARKER = 0x20;

	// reader command bytes
	private static final byte[] ACP200_GET_CONFIG = { 0x47, 0x43 };

	private static final byte[] ACP200_GET_STATUS = { 0x53 };

	private static final byte[] ACP200_SET_OFFSET_TIMING = { 0x54, 0x4D, 0x4F };

	private static final byte[] ACP200_EJECT_FRONT = { 0x45, 0x46 };

	private static final byte[] ACP200_RECIPROCATE_ENABLE = { 0x52, 0x45 };

	private static final byte[] ACP200_DISABLE_REORIENT_MEDIA = { 0x1b, 0x52, 0x4f, 0x44, 0x0d };

	private static final byte[] ACP200_RESET = { 0x5A };

	private static final byte[] ACP200_SAVE_CONFIG = { 0x53, 0x43 };

	private static final byte[] ACP200_RESET_RESPONSE = { 0x2A };

	/**
	 * Compared with the high nibble of config byte 1; any other value makes loadConfig send
	 * ACP200_SET_DECAY.
	 */
	private static final int ACP200_DECAY_TARGET_VALUE = 0x00;

	/**
	 * Compared with the low nibble of config byte 1; any other value makes loadConfig send
	 * ACP200_SET_THRESHOLD.
	 */
	private static final int ACP200_THRESHOLD_TARGET_VALUE = 0x08;

	private static final byte[] ACP200_SET_DECAY = { 0x53, 0x64, 0x30 };

	private static final byte[] ACP200_SET_THRESHOLD = { 0x53, 0x54, 0x38 };

	// config bitmasks
	private static final int ACP200_CONFIG_RCPRO_MASK = 0x02;

	private static final int ACP200_CONFIG_CRC_MASK = 0x04;

	private static final int ACP200_CONFIG_OFFSET_TM_MASK = 0x08;

	private static final int ACP200_CONFIG_START_CHAR_MASK = 0x10;

	private static final int ACP200_CONFIG_STAT_BYTE_MASK = 0x20;

	/**
	 * Tested against config byte 2, not byte 0, so sharing the CRC mask value causes no clash.
	 */
	private static final int ACP200_CONFIG_LENGTH_BYTE_MASK = 0x04;

	/**
	 * Tested against config byte 0, while the equal RCPRO mask is tested against byte 2.
	 */
	private static final int ACP200_CONFIG_EXIT_CTRL_MASK = 0x02;

	private static final int ACP200_CONFIG_REORIENT_MEDIA_MASK = 0x01;

	// status bitmasks

	private static final byte ACP200_STATUS_JAM_MASK = 0x02;

	private static final byte ACP200_STATUS_XPORT_CLR_MASK = 0x08;

	// frame start/end
	private static final byte[] ACP200_CMD_START = { 0x1b };

	private static final byte[] ACP200_CMD_END = { 0x0d };

	/**
	 * When start_char_enable is set, loadPayload requires the first raw byte to equal this.
	 */
	private static final byte ACP200_FRAME_START = 0xA;

	/**
	 * Expiry of this wait is what triggers the status probe in readGASCard.
	 */
	private static final int ACP200_RECEIVE_TIMEOUT_MS = 3000; // 3 seconds

	private final CommPort port;

	/**
	 * The framing flags are set only by a startup config read of exactly 4 bytes; otherwise they
	 * stay false and every reply is taken as bare payload.
	 */
	private boolean crc_enable;

	private boolean start_char_enable;

	private boolean stat_byte_enable;

	private boolean length_byte;

	static Logger LOGGER = Logger.getLogger(ACP200Reader.class);

	/**
	 * Create the reader class and load the reader config.
	 * 
	 * @param comPort
	 */
	public ACP200Reader(CommPort comPort) {
		port = comPort;
		// Must run before any read, because the framing flags it sets decide how loadPayload
		// splits every reply.
		loadConfig(true);
	}

	@Override
	public GASCard readGASCard() throws GASReaderException {
		byte[] readerData;
		GASCard scoreCard = null;
		LOGGER.debug("Starting serial read");
		try {
			// clear port buffer
			port.flushInput();

			// With false, no config is read and only the status is polled.
			loadConfig(false);

			LOGGER.debug("Starting read loop");
			// parseData returns an InvalidGASCard for bad data, so a bad card also ends the loop.
			while (scoreCard == null) {
				LOGGER.debug("Reading Card Data");
				readerData = port.readSerialData(ACP200_RECEIVE_TIMEOUT_MS);
				byte[] testResult = null;
				// An empty read means the timeout expired, so the reader is probed with a status
				// command.
				if (readerData == null || readerData.length <= 0) {
					LOGGER.debug("Timeout waiting for card data! Testing reader.");
					readerData = sendCommand(ACP200_GET_STATUS);
					try {
						testResult = loadPayload(readerData);

					} catch (BadDataFormatException e) {
						LOGGER.error(e.getMessage());
					}

					// No status payload at all: a reset that also fails ends the read with
					// GASReaderException.
					if (testResult == null || testResult.length == 0) {
						/*
						 * no status reply, reset the reader
						 */

						if (!resetReader()) {
							LOGGER.error("No response from reader on port: " + port.getPortName());
							throw new GASReaderException("No response from reader on port: " + port.getPortName());
						}
					} else if (testResult.length > 1) {
						// status check returned card data, pass to parser
						scoreCard = parseData(readerData);
					} else {
						// A one-byte payload is a normal status reply, so keep waiting for a card.
						LOGGER.info("Reader tested OK");
					}
				} else {
					// card received, process data read
					scoreCard = parseData(readerData);
				}

			}

			// Ejects after every loop exit, including after an invalid card.
			sendCommand(ACP200_EJECT_FRONT);

		} catch (SerialPortException e) {
			e.printStackTrace();
			throw new GASReaderException(e.getMessage());
		}
		return scoreCard;
	}

	/**
	 * Reset the reader and check its status.
	 * 
	 * @return true if the reader acknowledged the reset and returned a status.
	 * @throws SerialPortException
	 */
	private boolean resetReader() throws SerialPortException {
		boolean resetSuccess = false;
		byte[] buffer;

		LOGGER.warn("No status received. Issuing reset!");
		buffer = sendCommand(ACP200_RESET);

		// The reset counts only if the reply is exactly ACP200_RESET_RESPONSE and a one-byte
		// status then follows.
		if (buffer != null && Arrays.equals(buffer, ACP200_RESET_RESPONSE)) {
			resetSuccess = getStatus();
		}
		return resetSuccess;

	}

	/**
	 * Calls the correct card read function from the factory to process the data
	 * read from the reader.
	 * 
	 * @param readerData
	 *            raw card data from reader interface
	 * @return a card object instance
	 */
	private GASCard parseData(byte[] readerData) {
		GASCard scoreCard;
		try {

			byte[] payload = loadPayload(readerData);

			// check all bytes loaded are GAS (0x20) datamarkers
			for (int i = 0; i < payload.length; i++) {
				// Status is polled before returning so the transport state is logged with the
				// error.
				if (GAS_DATA_MARKER != (GAS_DATA_MARKER & payload[i])) {
					LOGGER.error("Invalid card data at pos [" + i + "]");
					getStatus();
					return new InvalidGASCard();

				}
			}

			// if not CA60 (31*2) or NT60(41*2) return invalid card
			if (payload.length != GASCard.NEW_GAS_DATA_LENGTH && payload.length != GASCard.OLD_GAS_DATA_LENGTH) {
				LOGGER.error("Invalid number of timing marks read!");
				getStatus();
				return new InvalidGASCard();
			}

			// Only 62- or 82-byte payloads reach the factory, that is 31 or 41 timing marks of two
			// bytes each.
			scoreCard = cardFactory.getCard(payload);

			// The mark map is built only when the global log level is DEBUG.
			if (GASConstants.LOG_LEVEL == Level.DEBUG) {
				ACP200Service.printMarkMap(payload);
			}

		} catch (BadDataFormatException e) {
			LOGGER.error(e.getMessage());
			getStatus();
			scoreCard = new InvalidGASCard();
		}
		return scoreCard;
	}

	/**
	 * validates data received from the reader,
	 * 
	 * @param rawData
	 *            byte array as received from the reader
	 * @return byte array of score/golf data
	 * @throws BadDataFormatException
	 */
	private byte[] loadPayload(byte[] rawData) throws BadDataFormatException {

		byte[] payload;
		// Header bytes before the length field, versus before the data; with start char, length
		// byte and status byte all on, data starts at offset 3.
		int frameLengthOffset = 0;
		int frameDataOffset = 0;
		// rawData must not be null; an empty array yields a null payload, which callers treat as
		// no reply.
		LOGGER.info("Raw data length: " + rawData.length + " bytes");

		// process raw data
		if (rawData.length > 0) {
			// check for start of frame byte
			if (start_char_enable) {
				LOGGER.info("Frame start char: " + String.format("%02X ", rawData[0]) + " Frame end char: "
						+ String.format("%02X ", rawData[rawData.length - 1]));

				if (rawData[0] != ACP200_FRAME_START) {
					throw new BadDataFormatException("Frame start marker not found!");
				}

				frameLengthOffset++;
				frameDataOffset++;
			}

			// check if the length byte is included
			// and check that the length specified equals the number of bytes
			// received
			int frameLength;
			if (length_byte) {
				// The length byte counts the bytes after it; the frame ends after them.
				frameLength = rawData[frameLengthOffset];
				frameLengthOffset++;
				frameDataOffset++;
				if (rawData.length != frameLength + frameLengthOffset) {
					throw new BadDataFormatException("Card data length marker does not match length of data received!");
				}
				frameLength += frameLengthOffset;
			} else {
				// Without a length byte the frame runs to the end of the buffer.
				frameLength = rawData.length;
				LOGGER.info("Frame length is: " + frameLength);
			}

			// check if status byte is included
			if (stat_byte_enable) {
				frameDataOffset++;
				LOGGER.debug("Status byte enables, incrementing frame offset");
			}

			// check if CRC is enabled
			if (crc_enable) {
				// get CRC bytes and test checksum
				int CRC = ByteBuffer.wrap(Arrays.copyOfRange(rawData, frameLength - 4, frameLength))
						.getInt();
				payload = Arrays.copyOfRange(rawData, frameDataOffset, frameLength - 4);

				if (Integer.toUnsignedLong(CRC) != getCRC(payload)) {
					LOGGER.debug("CRC sum failure!");
					throw new BadDataFormatException("CRC error reading card!");
				}
				LOGGER.debug("CRC OK");

			} else {
				payload = Arrays.copyOfRange(rawData, frameDataOffset, frameLength);
			}
			LOGGER.info("Processed payload length: " + payload.length + " bytes");

		} else {
			// Null rather than an empty array.
			payload = null;
		}
		return payload;
	}

	/**
	 * Calculate the CRC for the card data read.
	 * 
	 * @param payload
	 *            byte array
	 * @return long crc value
	 */
	private long getCRC(byte[] payload) {

		CRC32 calcCRC = new CRC32();
		calcCRC.reset();
		calcCRC.update(payload);

		// CRC32 gives the 32-bit value as a non-negative long, from 0 to 0xFFFFFFFF.
		return calcCRC.getValue();
	}

	/**
	 * Get the reader config.
	 * 
	 * @param startup
	 */
	private void loadConfig(boolean startup) {

		byte[] buffer;
		boolean offset_timing = false;
		boolean reciprocate = false;
		boolean reorient_media = false;
		boolean exit_control = false;
		boolean configChanged = false;
		int decayValue;
		int thresholdValue;
		// Only at startup is the config read and corrected; later calls only poll the status.
		if (startup) {
			try {
				buffer = sendCommand(ACP200_GET_CONFIG);
				// The result of this second read is discarded; only the sendCommand reply is
				// parsed.
				port.readSerialData(ACP200_RECEIVE_TIMEOUT_MS);
				byte[] config = loadPayload(buffer);
				// No reply or any other length leaves the framing flags at their current values and
				// sends no corrections.
				if (config != null && config.length == 4) {
					int cfgIdx = 0;
					// Byte 0 carries exit control, offset timing, CRC, start char and status byte
					// flags.
					exit_control = ACP200_CONFIG_EXIT_CTRL_MASK == (config[cfgIdx] & ACP200_CONFIG_EXIT_CTRL_MASK);
					offset_timing = ACP200_CONFIG_OFFSET_TM_MASK == (config[cfgIdx] & ACP200_CONFIG_OFFSET_TM_MASK);
					crc_enable = ACP200_CONFIG_CRC_MASK == (config[cfgIdx] & ACP200_CONFIG_CRC_MASK);
					start_char_enable = ACP200_CONFIG_START_CHAR_MASK == (config[cfgIdx] & ACP200_CONFIG_START_CHAR_MASK);
					stat_byte_enable = ACP200_CONFIG_STAT_BYTE_MASK == (config[cfgIdx] & ACP200_CONFIG_STAT_BYTE_MASK);
					cfgIdx++;
					// Byte 1 packs decay in the high nibble and threshold in the low one, e.g.
					// 0x38 gives decay 3 and threshold 8.
					decayValue = config[cfgIdx] >> 4;
					thresholdValue = config[cfgIdx] & 0x0F;
					// The pre-increment moves to byte 2 for reciprocate, reorient and length byte;
					// byte 3 is not read.
					reciprocate = ACP200_CONFIG_RCPRO_MASK == (config[++cfgIdx] & ACP200_CONFIG_RCPRO_MASK);
					reorient_media = ACP200_CONFIG_REORIENT_MEDIA_MASK == (config[cfgIdx] & ACP200_CONFIG_REORIENT_MEDIA_MASK);
					length_byte = ACP200_CONFIG_LENGTH_BYTE_MASK == (config[cfgIdx] & ACP200_CONFIG_LENGTH_BYTE_MASK);

					LOGGER.info("ACP-200 CONFIG");
					LOGGER.info("--------------");
					LOGGER.info("Exit Control      : " + exit_control);
					LOGGER.info("CRC Enabled       : " + crc_enable);
					LOGGER.info("Offset Timing     : " + offset_timing);
					LOGGER.info("Start character   : " + start_char_enable);
					LOGGER.info("Status byte       : " + stat_byte_enable);
					LOGGER.info("Reciprocate enable: " + reciprocate);
					LOGGER.info("Reorient Media    : " + reorient_media);
					LOGGER.info("Length byte       : " + length_byte);
					LOGGER.info("Decay             : " + decayValue);
					LOGGER.info("Threshold         : " + thresholdValue);
					LOGGER.info("");

					// Each setting that differs from the wanted value sends one correction and
					// marks the config for saving.
					if (offset_timing == false) {
						LOGGER.info("Enabling Offset timing.");
						sendCommand(ACP200_SET_OFFSET_TIMING);
						configChanged = true;
					}
					if (reorient_media == true) {
						LOGGER.info("Disabling Reorient media.");
						sendCommand(ACP200_DISABLE_REORIENT_MEDIA);
						configChanged = true;
					}
					if (decayValue != ACP200_DECAY_TARGET_VALUE) {
						LOGGER.info("Setting decay value.");
						sendCommand(ACP200_SET_DECAY);
						configChanged = true;
					}
					if (thresholdValue != ACP200_THRESHOLD_TARGET_VALUE) {
						LOGGER.info("Setting threshold value.");
						sendCommand(ACP200_SET_THRESHOLD);
						configChanged = true;
					}

					// Save comes before reset. None of these settings changes the framing flags
					// read above, so those flags stay valid afterwards. The reset reply is not
					// checked.
					if (configChanged) {
						LOGGER.info("Saving reader config.");
						sendCommand(ACP200_SAVE_CONFIG);
						sendCommand(ACP200_RESET);
					}

				} else {
					LOGGER.error("Invalid reader config returned");
				}

			} catch (SerialPortException e) {
				LOGGER.error("Error reading from comport!");
				e.printStackTrace();
			} catch (BadDataFormatException e) {
				e.printStackTrace();
			}
		}
		// Runs on every call, startup or not; the result is ignored.
		getStatus();
	}

	/**
	 * Get the reader status.
	 * 
	 * @return true if the reader returns no status error conditions.
	 */
	private boolean getStatus() {
		byte[] status = null;
		byte[] buffer;
		boolean readerOk = false;

		try {
			buffer = sendCommand(ACP200_GET_STATUS);
			status = loadPayload(buffer);

		} catch (SerialPortException e) {
			e.printStackTrace();
		} catch (BadDataFormatException e) {

			e.printStackTrace();
		}

		// readerOk only means a one-byte status arrived; jam and transport bits are logged, not
		// acted on.
		if (status != null && status.length == 1) {

			boolean xportClear = ACP200_STATUS_XPORT_CLR_MASK == (status[0] & ACP200_STATUS_XPORT_CLR_MASK);
			boolean JAM = ACP200_STATUS_JAM_MASK == (status[0] & ACP200_STATUS_JAM_MASK);

			LOGGER.info("ACP-200 STATUS");
			LOGGER.info("--------------");
			LOGGER.info("Transport Clear   : " + xportClear);
			LOGGER.info("Transport Jam     : " + JAM);
			readerOk = true;
		} else {
			LOGGER.error("Invalid reader status returned");
		}
		return readerOk;
	}

	/**
	 * Send a command to the reader.
	 * 
	 * @param command
	 * @return the response read from the reader.
	 * @throws SerialPortException
	 */
	private byte[] sendCommand(byte[] command) throws SerialPortException {
		// Callers pass only the command body; framing is added here for every command.
		port.writeSerialData(ACP200_CMD_START);
		port.writeSerialData(command);
		port.writeSerialData(ACP200_CMD_END);

		// The reply is returned as read; loadPayload checks and drops the frame start char.
		return port.readSerialData(ACP200_RECEIVE_TIMEOUT_MS);
	}

	@Override
	public void shutdown() {
		port.close();

	}

	@Override
	public boolean isValid() {
		return this.port.isConnected();
	}

}
