package au.com.elriren.autoscore.server.acp100.cardService;

import au.com.elriren.autoscore.server.acp100.ACP100Service;
import au.com.elriren.autoscore.server.gasCard.GASCard;

import org.apache.log4j.Logger;

/**
 * Factory Class to return the appropriate Parser object
 */
public class cardFactory {
    /**
     * Channel 8 is the channel the card services read as SCORE_CARD_ID_BOTTOM_CHANNEL; the 4Ball
     * test mark 16 (26 on version 2) lies just below the ID marks 19-31 (29-41).
     */
    private static final int GAS_CARD_TYPE_CHANNEL = 8;
    private static final int GAS_CARD_TYPE_TIMING = 16;
    /**
     * Version 2 cards place every mark 10 positions later than version 1, so the 4Ball test reads
     * mark 26 instead of 16.
     */
    private static final int V2_CARD_TIMING_OFFSET = 10;

    static final Logger LOGGER = Logger.getLogger(cardFactory.class);

	/**
	 * Checks byte array to determine what type of card has been read.
	 * If OK, then returns the appropriate GASCard object.
	 * @param readerData input from reader
	 * @return the appropriate GASCard object
	 */
	public static GASCard getCard(byte[] readerData){

        // If length if 82, we have a version 2 card
	    if (readerData.length == GASCard.NEW_GAS_DATA_LENGTH){
            // Check if 4Ball
            if (ACP100Service.testForMark(GAS_CARD_TYPE_CHANNEL, GAS_CARD_TYPE_TIMING + V2_CARD_TIMING_OFFSET, readerData)){
                LOGGER.info("Version 2 4BALL GAS card");	// 4BALL
                return new fourBallCardService(2).loadGASCard(readerData);
            } else { // Assume default
                // No other card type is detected; any card without the 4Ball mark falls back to
                // the default parser.
                LOGGER.info("Version 2 default GAS card");
                return new defaultCardService(2).loadGASCard(readerData);
            }
        } else {
	        // Check if 4Ball
	        if (ACP100Service.testForMark(GAS_CARD_TYPE_CHANNEL, GAS_CARD_TYPE_TIMING, readerData)){
                // Any length other than 82, including an empty array, is parsed with the version 1
                // mark positions.
                LOGGER.info("Version 1 4BALL GAS card");	// 4BALL
                return new fourBallCardService(1).loadGASCard(readerData);
            } else { // assume default
                LOGGER.info("Version 1 default GAS card");
                return new defaultCardService(1).loadGASCard(readerData);
            }
        }
    }
}
