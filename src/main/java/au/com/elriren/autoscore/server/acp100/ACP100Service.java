/*
 * Identifies an ACP-100 reader on a serial port and decodes its mark payloads. isACP100 writes a
 * version request and looks for a search string in the reply. printMarkMap logs a grid of marks by
 * calling testForMark for every channel and timing mark. Payloads hold two bytes per timing mark,
 * and each channel is one bit in one of them.
 */
package au.com.elriren.autoscore.server.acp100;

import au.com.elriren.autoscore.server.serialPort.CommPort;

import jssc.SerialPortException;

import org.apache.log4j.Logger;

public class ACP100Service {
    /**
     * Channels 0–3, 11 and 12 are bits of the first byte of a pair and channels 4–9 are bits of
     * the second, so a mask value repeats, such as 0x04 for both channel 0 and channel 6. Channel
     * 10 has no mask.
     */
    private static final int GAS_CHANNEL_0_MASK = 0x04;
    private static final int GAS_CHANNEL_1_MASK = 0x08;
    private static final int GAS_CHANNEL_2_MASK = 0x10;
    private static final int GAS_CHANNEL_3_MASK = 0x40;
    private static final int GAS_CHANNEL_4_MASK = 0x01;
    private static final int GAS_CHANNEL_5_MASK = 0x02;
    private static final int GAS_CHANNEL_6_MASK = 0x04;
    private static final int GAS_CHANNEL_7_MASK = 0x08;
    private static final int GAS_CHANNEL_8_MASK = 0x10;
    private static final int GAS_CHANNEL_9_MASK = 0x40;
    private static final int GAS_CHANNEL_11_MASK = 0x02;
    private static final int GAS_CHANNEL_12_MASK = 0x01;

    private static final String GAS_GET_VERSION_INFO = ""; 
    private static final String GAS_READER_SEARCH_STRING = "";
    
    private static final int GAS_RECEIVE_TIMEOUT_MS = 1000;
    
    static Logger logger = Logger.getLogger( ACP100Service.class );

    /**
     * Test whether an ACP-100 card reader is attached to the given port.
     * 
     * @param port
     * @return true if reader found on port, false otherwise
     */
    public static boolean isACP100( CommPort port ) {
        logger.debug("Test for ACP100 card reader");
        boolean portFound = false;

        logger.info("Send reader get version command");

        // Request version info string to determine if reader is on this port
        port.writeSerialData( GAS_GET_VERSION_INFO );
        try {
            byte[] buffer = port.readSerialData( GAS_RECEIVE_TIMEOUT_MS );
            // An empty reply counts as no reader and leaves the input unflushed.
            if ( buffer.length >= 1 ) {
                String testStr = new String( buffer );
                logger.debug( "Received : '" + testStr + "'" );
                // Detection rests only on the search string appearing somewhere in the reply.
                if ( testStr.contains( GAS_READER_SEARCH_STRING ) ) portFound = true;
                // Flush out any junk
                port.flushInput();
            }
        } catch ( SerialPortException e ) {
            // Read errors are logged and treated as no reader, so the caller sees false rather
            // than an exception.
            logger.error( "Error reading from comport!" );
            e.printStackTrace();
        }
        
        if ( portFound ) {
        	logger.debug( "Found GAS reader on : " + port.getName() );
        } else {
        	logger.info( "Reader not found on port" );
        }
        return portFound;

    }

    public static void printMarkMap( byte[] readerData ) {
        // Each timing mark uses two bytes, so a 20-byte payload gives 10 columns, and an odd last
        // byte is ignored.
        int timingMarkCnt = readerData.length / 2;
        logger.info( "Card mark map:" );
        // Print channels 9 down to 0
        for ( int i = 9 ; i >= 0 ; i-- ) {
            String rowStr = "";
            // Columns run from the last timing mark down to the first, each two characters wide so
            // marks line up.
            for ( int j = timingMarkCnt ; j > 0 ; j-- ) {

                if ( testForMark( i, j, readerData ) ) {
                    rowStr += " 1";
                } else {
                    rowStr += "  ";
                }
            }
            logger.info( rowStr );
        }

        // Add in special channels 11 and 12
        for ( int i = 11 ; i <= 12 ; i++ ) {
            // Channels 11 and 12 get their own rows below channel 0, built the same way.
            String rowStr = "";
            for ( int j = timingMarkCnt ; j > 0 ; j-- ) {

                if ( testForMark( i, j, readerData ) ) {
                    rowStr += " 1";
                } else {
                    rowStr += "  ";
                }
            }
            logger.info( rowStr );
        }

    }

    /**
     * 
     * @param channel
     * @param timingMark
     * @param readerData
     * @return true if mark present on channel, false otherwise
     */
    public static boolean testForMark( int channel, int timingMark, byte[] readerData ) {

        // An unlisted channel such as 10 keeps 0xff, so it reports a mark only when the whole byte
        // is 0xFF.
        int channelMask = 0xff;
        byte testByte;
        // timingMark is 1-based: mark 3 reads index 5 for channel 5 and index 4 for channel 2.
        // Values below 1 or above length/2 index outside the array and throw.
        if ( ( channel >= 4 ) && ( channel <= 9 ) ) {
            // Channel in second data group
            testByte = readerData[( timingMark - 1 ) * 2 + 1];
        } else {
            // Channel in first data group
            testByte = readerData[( timingMark - 1 ) * 2];
        }
 
        switch ( channel ) {
            case 0 :
                channelMask = GAS_CHANNEL_0_MASK;
                break;
            case 1 :
                channelMask = GAS_CHANNEL_1_MASK;
                break;
            case 2 :
                channelMask = GAS_CHANNEL_2_MASK;
                break;
            case 3 :
                channelMask = GAS_CHANNEL_3_MASK;
                break;
            case 4 :
                channelMask = GAS_CHANNEL_4_MASK;
                break;
            case 5 :
                channelMask = GAS_CHANNEL_5_MASK;
                break;
            case 6 :
                channelMask = GAS_CHANNEL_6_MASK;
                break;
            case 7 :
                channelMask = GAS_CHANNEL_7_MASK;
                break;
            case 8 :
                channelMask = GAS_CHANNEL_8_MASK;
                break;
            case 9 :
                channelMask = GAS_CHANNEL_9_MASK;
                break;
            case 11 :
                channelMask = GAS_CHANNEL_11_MASK;
                break;
            case 12 :
                channelMask = GAS_CHANNEL_12_MASK;
                break;

        }

        // The byte widens with sign extension, which leaves these masks unaffected; 0x24 tested on
        // channel 0 gives 0x04 == 0x04, which is true.
        return channelMask == ( channelMask & testByte );
    }

}
