/*
 * Runs the card-reading server loop forever. It sets up a one-slot queue and hands it to the
 * writer from GASWriterFactory. It then repeatedly scans serial ports for a reader, reads cards
 * from it and offers each card to the queue. A read error closes the port, shows the error tray
 * icon and drops back to scanning, with a one-second pause before each rescan.
 */
package au.com.elriren.autoscore.server;

import au.com.elriren.autoscore.server.gasCard.GASCard;
import au.com.elriren.autoscore.server.gasCard.GASReaderException;
import au.com.elriren.autoscore.server.gasWriter.GASWriterFactory;
import au.com.elriren.autoscore.server.serialPort.CommPortService;
import au.com.elriren.autoscore.server.serialPort.GASReaderNotFoundException;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class Reader implements Runnable {
    

    private static final Logger LOGGER = Logger.getLogger( au.com.elriren.autoscore.server.Reader.class );

    @Override
    public void run() {
        // Establish the card transfer queue
        BlockingQueue<GASCard> cardQueue = new ArrayBlockingQueue<GASCard>( 1 );
        GASReader reader = null;
        // The returned writer is not kept, so cardQueue is the only link between this loop and
        // that writer.
        GASWriterFactory.getGASWriter( GASConstants.GAS_USE_HTTPD, cardQueue );

        // Start system tray control
        GASTrayIcon systemTrayIcon = new GASTrayIcon();

        // Main loop
        while ( true ) {
            try {
                // On failure, reader keeps its old value, which is either null or no longer valid,
                // so the inner loop is skipped.
                reader = CommPortService.scanGASReader();
            } catch ( GASReaderNotFoundException e ) {
                LOGGER.error( e.getMessage() );
            }

            // Reading continues until a read error nulls the reader or its port reports it is no
            // longer connected.
            while ( reader != null && reader.isValid() ) {
                LOGGER.info( "Got valid reader - R E A D Y!" );
                systemTrayIcon.setNormalIcon();
                try {
                    GASCard scorecard = reader.readGASCard();
                    // With capacity one, a card is dropped if the queue is still full after 90 ms,
                    // so a slow writer never stalls reading.
                    if ( !cardQueue.offer( scorecard, 90, TimeUnit.MILLISECONDS ) ) {
                        LOGGER.error( "Data writer queue full. Timeout waiting for queue. Dropping Card!" );
                    }
                } catch ( GASReaderException e ) {
                    LOGGER.error( "Error reading from GAS scanner - Close port and try again" );
                    reader.shutdown();
                    reader = null;
                    systemTrayIcon.setErrorIcon();
                } catch ( Throwable e ) {
                    LOGGER.error( "Problem reading score card!" );
                    LOGGER.error( e.getMessage() );
                    e.printStackTrace();
                }
            }

            // An interrupt during the pause is only printed, so the outer loop never ends.
            try {
                // Wait before scanning for a reader again
                Thread.sleep( 1000 );
            } catch ( InterruptedException e ) {
                e.printStackTrace();
            }
        }
    }

}
