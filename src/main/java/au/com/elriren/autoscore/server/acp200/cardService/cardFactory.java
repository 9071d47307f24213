/*
 * Chooses and runs the parser for one raw scorecard read. The data length picks the card version,
 * then a mark on the card-type channel picks the four-ball or default layout. The chosen service,
 * built with that version, turns the bytes into a GASCard.
 */
package au.com.elriren.autoscore.server.acp200.cardService;

import au.com.elriren.autoscore.server.acp200.ACP200Service;
import au.com.elriren.autoscore.server.gasCard.GASCard;

import org.apache.log4j.Logger;

public class cardFactory {

    static final Logger LOGGER = Logger.getLogger(cardFactory.class);

    // Channel holding the card type mark
    private static final int GAS_CARD_TYPE_CHANNEL = 11;
    
    // Version 1 Constants
    private static final int GAS_CARD_TYPE_TIMING = 16;
    // Version 2 Constants
    private static final int V2_CARD_TIMING_OFFSET = 10;

    
    /**
     * Read the data from the GAS Card.
     * @return GASCard Object
     */
    static public GASCard getCard(byte[] readerData) {
        // A version 2 GAS card reports 82 bytes of marking data.
        if (readerData.length == GASCard.NEW_GAS_DATA_LENGTH) {
            // Version 2 timings sit 10 higher, so the type mark is tested at timing 16 + 10 = 26
            // on channel 11.
            if (ACP200Service.testForMark(GAS_CARD_TYPE_CHANNEL, GAS_CARD_TYPE_TIMING + V2_CARD_TIMING_OFFSET, readerData)) {
                LOGGER.info("Version 2 4BALL GAS card");
                return (new fourBallCardService(2).loadGASCard(readerData));
            } else {
                LOGGER.info("Version 2 default GAS card");
                return (new defaultCardService(2).loadGASCard(readerData));
            }
        } else {
            // Any length other than the version 2 length is read as version 1, with the type mark
            // at timing 16.
            if (ACP200Service.testForMark(GAS_CARD_TYPE_CHANNEL, GAS_CARD_TYPE_TIMING, readerData)) {
                LOGGER.info("Version 1 4BALL GAS card");
                return (new fourBallCardService(1).loadGASCard(readerData));
            } else {
                LOGGER.info("Version 1 default GAS card");
                return (new defaultCardService(1).loadGASCard(readerData));
            }
        }
        
    }
}
