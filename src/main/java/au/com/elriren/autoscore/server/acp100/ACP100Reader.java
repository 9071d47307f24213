package au.com.elriren.autoscore.server.acp100;

import au.com.elriren.autoscore.server.GASConstants;
import au.com.elriren.autoscore.server.GASReader;
import au.com.elriren.autoscore.server.acp100.cardService.cardFactory;
import au.com.elriren.autoscore.server.gasCard.BadDataFormatException;
import au.com.elriren.autoscore.server.gasCard.GASCard;
import au.com.elriren.autoscore.server.gasCard.GASReaderException;
import au.com.elriren.autoscore.server.gasCard.InvalidGASCard;
import au.com.elriren.autoscore.server.serialPort.CommPort;

import java.util.Arrays;

import jssc.SerialPortException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ACP100Reader implements GASReader {
    private static final int GAS_DATA_MARKER = 0x20;
    
    private static final String GAS_GET_STATUS_INFO = "";
    private static final String GAS_GET_CONFIG = "";
    private static final String GAS_SET_ENABLE = "";
    private static final String GAS_EJECT_FRONT = ""; 
    private static final String GAS_RESET = "";
    private static final String GAS_SET_RCPRO = "";
    private static final String GAS_SET_OFFSET_TIMING = "";
    private static final String GAS_SET_BOTTOM_TIMING = "";
    private static final String GAS_CHECKSUM = "";
    
    private static final byte[] ACP100_RESPONSE_NO_MARKS = { };
    private static final byte GAS_STATUS_MAE_MASK = 0x01;
    private static final byte GAS_STATUS_XPORT_CLR_MASK = 0x10;
    private static final byte GAS_STATUS_ENA_MASK = 0x20;
    private static final byte GAS_RCPRO_MASK = 0x40;
    
    private static final int GAS_RECEIVE_TIMEOUT_MS = 1000;  // 1 second in ms
    private static final int GAS_COMMAND_TIMEOUT_MS = 1000;

    static Logger logger = Logger.getLogger( ACP100Reader.class );

    private final CommPort port;
    private boolean xportClear;

    public ACP100Reader( CommPort comPort ) {
        port = comPort;
        xportClear = true;
        try {
            updateGASStatus( true );
            checkTransport();
        } catch ( SerialPortException e ) {
            logger.error( "Error reading from comport!" );
            e.printStackTrace();
        }
    }

    /**
     * Send command to reader to eject a score card and validate success
     */
    private void ejectCard( ) {
        byte[] buffer = sendCommand( GAS_EJECT_FRONT );
        if ( !isCmdSuccess( buffer ) ) logger.error( "Card eject failed!" );
    }

    /*
     * Read from the comport looking for optical marks
     */
    @Override
    public GASCard readGASCard() throws GASReaderException {
        GASCard scoreCard = null;

        logger.debug( "Starting serial read" );
        
        try {
            
            port.flushInput();
            logger.debug( "Starting read loop" );
            // Perform read/polling loop
            while ( scoreCard == null ) {
                // Fetch data from reader
                byte[] readerData = port.readSerialData( GAS_RECEIVE_TIMEOUT_MS );

                if ( isCardData( readerData ) ) {
                    logger.info( "Got data from reader. Length: " + readerData.length );
                    scoreCard = parseGASCard( readerData );
                } else {
                    logger.debug( "Timed out waiting for card data. Testing if reader OK." );
                    // No card data, attempt to communicate with reader to test if it is still valid
                    boolean validReader = false;
                    // Allow one failure before giving up, prompting a reset
                    boolean firstTest = true;
                    do {
                        readerData = sendCommand( GAS_GET_STATUS_INFO );
                        logger.debug( "Received " + readerData.length + " bytes. Contents is: " + new String( readerData ) );
                        if ( isCmdSuccess( readerData ) ) {
                            // We got good status so was just a timeout, do nothing
                            validReader = true;
                        } else if ( isCardData( readerData ) ) {
                            // We've received a score sheet in response to the status command
                            scoreCard = parseGASCard( readerData );
                            validReader = true;
                        } else {
                            if ( !firstTest ) {
                                // Reader has failed to respond after a reset
                            		logger.error( "No response from reader on port: " + port.getPortName() );
                                    throw new GASReaderException( "No response from reader on port: " + port.getPortName() );
                            } else {
                                firstTest = false;
                                logger.warn( "No status received. Issuing reset!" );
                                // Reset the reader
                                readerData = sendCommand( GAS_RESET );
                                if ( isCardData( readerData ) ) {
                                    // We've received a score sheet on the next read. 
                                    scoreCard = parseGASCard( readerData );
                                    validReader = true;
                                }
                            }
                        }
                    } while ( !validReader );
                }
            }
            // Cleanup
            ejectCard();

        } catch ( SerialPortException e ) {
            logger.info( e.getMessage() );
            e.printStackTrace();
            throw new GASReaderException( e.getMessage() ); // Invalidate reader and rescan for other serial ports
        }
        return scoreCard;

    }

    /**
     * Evaluate a result buffer from a card reader command. Check if command was successful.
     * 
     * @param resultData
     * @return true if command result index as 'GOOD', false otherwise
     */
    private boolean isCmdSuccess( byte[] resultData ) {
        return ( ( resultData.length > 0 ) && ( resultData[resultData.length - 1] == 'G' ) );
    }

    /**
     * Evaluate a result buffer from a card reader to identify if payload received was from a
     * scorecard or not
     * 
     * @param readerData
     * @return true if data is payload from a score card, false otherwise
     */
    private boolean isCardData( byte[] readerData ) {
        return ( ( readerData.length > 6 ) // Any sheet has more than 6 timing marks
            || ( ( readerData.length == ACP100_RESPONSE_NO_MARKS.length ) // Blank score sheet
            && ( Arrays.equals( readerData, ACP100_RESPONSE_NO_MARKS ) ) ) );
    }

    /*
     * Given payload data from card reader, parse data and create appropriate Score card class
     */
    private GASCard parseGASCard( byte[] readerData ) {
        GASCard scoreCard;
        
        if ( ( readerData.length == GASCard.NEW_GAS_DATA_LENGTH ) || ( readerData.length == GASCard.OLD_GAS_DATA_LENGTH )  ) {    
            logger.info( "Processing card payload length: " + readerData.length + " bytes" );
            // Reset the card reader so any subsequent errors that couldn't be cleared to last card 
            // are now cleared
            sendCommand( GAS_RESET );
            // Only print map if logging detail specified
            if ( GASConstants.LOG_LEVEL == Level.DEBUG ) ACP100Service.printMarkMap( readerData );
            // Validate mark encodings
            for ( int i = 0 ; i < readerData.length ; i++ ) {
                if ( ( GAS_DATA_MARKER != ( GAS_DATA_MARKER & readerData[i] ) ) ) {
                	logger.error( "Invalid card data at pos [" + i + "]" );
                    // Re-check reader status
                    updateGASStatus( false );
                    // Return invalid card so we don't bother trying to parse bad data
                    return new InvalidGASCard();
                }
            }
            // Return proper score card
            scoreCard = cardFactory.getCard( readerData );
        } else {
        	logger.error( "Invalid number of timing marks read: " + readerData.length + " bytes" );
            // Re-check reader status
            updateGASStatus( false );
            // Return invalid card so we don't bother trying to parse bad data
            scoreCard = new InvalidGASCard();
        }

        return scoreCard;
    }

    @Override
    public void shutdown() {
        port.close();
    }

    @Override
    public boolean isValid() {
        return port.isConnected();
    }

    private void updateGASStatus( boolean startup ) {

        checkStatus();
        if ( checkConfig( startup ) ) {
            // We changed something so send reset
            sendCommand( GAS_RESET );
        }

    }

    /**
     * 
     * @return true if status of reader changed, false otherwise
     */
    private boolean checkStatus() {
        boolean changedStatus = false;
        
        logger.debug( "Getting reader status byte" );
        byte[] buffer = sendCommand( GAS_GET_STATUS_INFO );
        if ( isCmdSuccess( buffer ) && ( buffer.length > 1 ) ) {
            byte statusByte = buffer[0];
            xportClear = GAS_STATUS_XPORT_CLR_MASK == ( statusByte & GAS_STATUS_XPORT_CLR_MASK );
            boolean readerEnabled = GAS_STATUS_ENA_MASK == ( statusByte & GAS_STATUS_ENA_MASK );
            boolean reciprocate = GAS_RCPRO_MASK == ( statusByte & GAS_RCPRO_MASK );
            boolean mediaAtExit = GAS_STATUS_MAE_MASK == ( statusByte & GAS_STATUS_MAE_MASK );

            // Info on reader status
            logger.info( "ACP-100 Status" );
            logger.info( "--------------" );
            logger.info( "Transport clear   : " + xportClear );
            logger.info( "Media at exit     : " + mediaAtExit );
            logger.info( "Reader enabled    : " + readerEnabled );     
            logger.info( "Reciprocate enable: " + reciprocate );
            
            // Make sure reader is enabled
            if ( !readerEnabled ) {
                 logger.debug( "Sending enable command to reader." );
                sendCommand( GAS_SET_ENABLE );
                changedStatus = true;
            }

        }
        return changedStatus;
    }

    /**
     * 
     * @param startup true if first time initialisation, false otherwise
     * @return  true if configuration of reader changed, false otherwise
     */
    private boolean checkConfig( boolean startup ) {
        boolean changedConfig = false;
        boolean bottomTiming = false;
        boolean offsetTiming = false;
        
        byte[] buffer = sendCommand( GAS_GET_CONFIG );
        if ( buffer.length > 18 ) {
            String configStr = new String( buffer );
            if ( "80".equals( configStr.substring( 6, 8 ) ) ) bottomTiming = true;
            if ( "OFF".equals( configStr.substring( 12, 15 ) ) ) offsetTiming = true;
            String threshold = configStr.substring( 15, 17 );
            String decay = configStr.substring( 18 );
            logger.info( "Reader config string : " + configStr );
            logger.info( "ACP-100 Config" );
            logger.info( "--------------" );
            logger.info( "Bottom Timing     : " + bottomTiming );
            logger.info( "Offset Timing     : " + offsetTiming );
            logger.info( "Sensor Threshold  : " + threshold );
            logger.info( "Sensor Decay      : " + decay + "%" );

            if ( startup ) {
                // First time initialisation, enable non default settings 
                if ( !offsetTiming ) {
                    logger.debug( "Sending offset timing enable command to reader." );
                    sendCommand( GAS_SET_OFFSET_TIMING );
                    sendCommand( GAS_CHECKSUM );
                    changedConfig = true;
                }
                if ( !bottomTiming ) {
                    logger.debug( "Sending bottom timing enable command to reader." );
                    sendCommand( GAS_SET_BOTTOM_TIMING );
                    sendCommand( GAS_CHECKSUM );
                    changedConfig = true;
                }
            }
        }

        return changedConfig;
    }

    /**
     * Convenience method for sending a command to the reader, and retrieving response buffer, 
     * ignoring any exceptions
     * 
     * @param command Command to send to reader
     * @return result buffer to command
     */
    private byte[] sendCommand( String command ) {
        byte[] result;
        port.writeSerialData( command );
        try {
            result = port.readSerialData( true, GAS_COMMAND_TIMEOUT_MS );
        } catch ( SerialPortException e ) {
            logger.error( "Interrupted while reading from serial port!" );
            result = new byte[ 0 ];
        }
        return result;
    }
    
    /**
     * Check that transport is clear.
     * 
     * @throws SerialPortException 
     */
    public void checkTransport() throws SerialPortException {
        if ( !xportClear ) {
            logger.debug( "Sending eject command to reader." );
            sendCommand( GAS_EJECT_FRONT );
            xportClear = true;
        } else {
        	logger.debug( "Transport clear" );
        }
    }

    private void validatePayload( byte[] payload ) throws BadDataFormatException {
        for ( int i = 0 ; i < payload.length ; i++ ) {
            if ( ( GAS_DATA_MARKER != ( GAS_DATA_MARKER & payload[i] ) ) ) {
                throw new BadDataFormatException( "Invalid card data at pos [" + i + "]" );
            }
        }

        logger.info( "Processed payload length: " + payload.length + " bytes" );
    }
}
