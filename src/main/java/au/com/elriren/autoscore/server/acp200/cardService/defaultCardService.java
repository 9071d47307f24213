package au.com.elriren.autoscore.server.acp200.cardService;

import au.com.elriren.autoscore.server.acp200.ACP200Service;
import au.com.elriren.autoscore.server.gasCard.DefaultGASCard;
import au.com.elriren.autoscore.server.gasCard.GASCard;
import au.com.elriren.autoscore.server.gasCard.service.CardService;

import org.apache.log4j.Logger;

/**
 * defaultCardService understands the characteristics of a default
 * GAS scorecard and is hiding implementation details from the 
 * GASCard object.
 */
public class defaultCardService implements CardService {

    static final Logger LOGGER = Logger.getLogger(defaultCardService.class);

    // Scorecard ID Constants
    private static final int SCORE_CARD_ID_TOP_CHANNEL = 12;
    private static final int SCORE_CARD_ID_BOTTOM_CHANNEL = 11;
    
    /**
     * Define Channels for each Hole
     * Each channel relates directly to the corresponding hole
     * on the scorecard.
     */
     // Front 9
    private static final int HOLE_1_CHANNEL = 9;
    private static final int HOLE_2_CHANNEL = 8;
    private static final int HOLE_3_CHANNEL = 7;
    private static final int HOLE_4_CHANNEL = 6;
    private static final int HOLE_5_CHANNEL = 5;
    private static final int HOLE_6_CHANNEL = 4;
    private static final int HOLE_7_CHANNEL = 3;
    private static final int HOLE_8_CHANNEL = 2;
    private static final int HOLE_9_CHANNEL = 1;
    // Back 9
    private static final int HOLE_10_CHANNEL = 9;
    private static final int HOLE_11_CHANNEL = 8;
    private static final int HOLE_12_CHANNEL = 7;
    private static final int HOLE_13_CHANNEL = 6;
    private static final int HOLE_14_CHANNEL = 5;
    private static final int HOLE_15_CHANNEL = 4;
    private static final int HOLE_16_CHANNEL = 3;
    private static final int HOLE_17_CHANNEL = 2;
    private static final int HOLE_18_CHANNEL = 1;
    
    // Error Constants
    private static final String GAS_ERROR_MULTI_MARK = "M";   // Multiple marks found.
    private static final String GAS_ERROR_NO_MARK = "N";      // No marks found.
    
    // Default Constants
    private static final String GAS_PICKUP = "P";
    
    /**
     * Version 2 cards have all timings 10 higher
     * than version 1 cards.
     */
     private final int SCORE_CARD_ID_START_MARK;
     private final int SCORE_CARD_ID_END_MARK;
     
     private final int FRONT_9_FIRST_MARK;
     private final int FRONT_9_LAST_MARK;
     
     private final int BACK_9_FIRST_MARK;
     private final int BACK_9_LAST_MARK;
     
    /**
     * Any cardver other than 2 gets the version 1 timings. Version 2 values are the version 1
     * values plus 10, e.g. the front 9 runs 26..36 instead of 16..26.
     */
    defaultCardService(int cardver) {
        if (cardver == 2) {
            SCORE_CARD_ID_START_MARK = 29;
            SCORE_CARD_ID_END_MARK = 41;
            FRONT_9_FIRST_MARK = 26;
            FRONT_9_LAST_MARK = 36;
            BACK_9_FIRST_MARK = 11;
            BACK_9_LAST_MARK = 21;
        } else {
            SCORE_CARD_ID_START_MARK = 19;
            SCORE_CARD_ID_END_MARK = 31;
            FRONT_9_FIRST_MARK = 16;
            FRONT_9_LAST_MARK = 26;
            BACK_9_FIRST_MARK = 1;
            BACK_9_LAST_MARK = 11;
        }
    }
    

    /**
     * Front and back 9 share channels 9 down to 1, so holes 1 and 10 both use channel 9. Only the
     * timing range chosen in getHoleScore tells them apart.
     */
    private static int getChannelForHole(int hole) {
        switch (hole) {
            case 1:
                return HOLE_1_CHANNEL;
            case 2:
                return HOLE_2_CHANNEL;
            case 3:
                return HOLE_3_CHANNEL;
            case 4:
                return HOLE_4_CHANNEL;
            case 5:
                return HOLE_5_CHANNEL;
            case 6:
                return HOLE_6_CHANNEL;
            case 7:
                return HOLE_7_CHANNEL;
            case 8:
                return HOLE_8_CHANNEL;
            case 9:
                return HOLE_9_CHANNEL;
            case 10:
                return HOLE_10_CHANNEL;
            case 11:
                return HOLE_11_CHANNEL;
            case 12:
                return HOLE_12_CHANNEL;
            case 13:
                return HOLE_13_CHANNEL;
            case 14:
                return HOLE_14_CHANNEL;
            case 15:
                return HOLE_15_CHANNEL;
            case 16:
                return HOLE_16_CHANNEL;
            case 17:
                return HOLE_17_CHANNEL;
            case 18:
                return HOLE_18_CHANNEL;
            default:
                // Any hole outside 1..18 reads channel 13.
                return 13;
        }
    }

    /**
     * Read the data from the GAS Card.
     * @return GASCard Object
     */
    @Override
    public GASCard loadGASCard(byte readerData[]) {
        // Create GAS Card object.
        GASCard scorecard = new DefaultGASCard(loadScoreCardID(readerData));

        // Load the players score for each hole.
        for (int i = 1; i <= scorecard.getMaxHoles(); i++) {
            scorecard.setHoleScore(i, getHoleScore(i, readerData));
        }
        return scorecard;
    }

    /**
     * Extract the Score ID from the raw data.
     * @return Scorecard ID read from card. 
     */
     @Override
     public String loadScoreCardID(byte[] readerData) {
        // The ID window is 13 timings (19..31 or 29..41) with two channels each, which is exactly
        // 26 bits. A wider window overruns the array; a narrower one leaves unset chars that
        // parseInt rejects.
        char[] tmpCardID = new char[26];
        int markIdx = 25;
        // The Scorecard ID has 26 bits taken from
        // Alternative channel 11 & 12 (bottom & top).
        for (int i = SCORE_CARD_ID_START_MARK; i <= SCORE_CARD_ID_END_MARK; i++) {
            // Filling runs from index 25 downward, so the first timing holds the lowest bits: its
            // bottom channel mark is worth 1 and its top channel mark 2.
            if (ACP200Service.testForMark(SCORE_CARD_ID_BOTTOM_CHANNEL, i, readerData)) {
                tmpCardID[markIdx] = '1';
            } else {
                tmpCardID[markIdx] = '0';
            }
            markIdx--;
            
            if (ACP200Service.testForMark(SCORE_CARD_ID_TOP_CHANNEL, i, readerData)) {
                tmpCardID[markIdx] = '1';
            } else {
                tmpCardID[markIdx] = '0';
            }
            markIdx--;
         }
         // This ID is a binary number, convert  to an Integer.
         LOGGER.info("Scorecard ID: " + String.valueOf(tmpCardID));
         // 26 bits peak at 67,108,863, which fits an int. If only the first bottom mark is set,
         // the result is "1".
         return Integer.toString(Integer.parseInt(String.valueOf(tmpCardID), 2));
     }
     
    
    /**
     * Determine the score for a hole.
     * The score is determined by the position of the
     * mark on the hole's channel: the closer the mark
     * is to the last timing mark, the lower the score.
     * A mark on the second timing mark adds 10.
     * 
     * If no marks are present on the channel "N" is returned.
     * 
     * If more than one mark is present on the channel "M"
     * is returned.
     * 
     * If the first timing mark is marked, the hole is
     * a pickup and "P" is returned.
     * 
     * @param hole the current hole number.
     * @param readerData is the raw data returned from the reader.
     * @return the score, or an error or pickup code.
     */
    @Override
    public String getHoleScore(int hole, byte[] readerData) {
        // Each half is laid out as a pickup timing, then a ten timing, then score timings up to
        // lastMark. Holes below 10 use the front range and all others use the back range.
        int score = 0, marksFound = 0;
        boolean pickup = false;
        boolean tenMark = false;
        int firstMark;
        int lastMark;
        
        // Check which half of the scorecard the hole is on.
        if (hole < 10) {
            // Read the front 9
            firstMark = FRONT_9_FIRST_MARK;
            lastMark = FRONT_9_LAST_MARK;
        } else {
            // Read the back 9
            firstMark = BACK_9_FIRST_MARK;
            lastMark = BACK_9_LAST_MARK;
        }

        // Detect a timing mark - 'before the score' - on the label.
        if (ACP200Service.testForMark(getChannelForHole(hole), firstMark, readerData)) {
            pickup = true;
        }
        firstMark++;
        
        // Check if the 10 is marked correctly
        if (ACP200Service.testForMark(getChannelForHole(hole), firstMark, readerData)) {
            tenMark = true;
            score += 10;
        }
        firstMark++;
        
        // The two increments move the loop past the pickup and ten timings; starting earlier would
        // count those marks as scores.
        for (int i = firstMark; i <= lastMark; i++) {
            if (ACP200Service.testForMark(getChannelForHole(hole), i, readerData)) {
                // A mark at timing i scores lastMark - i + 1. On a version 1 front 9, timing 18
                // scores 9 and timing 26 scores 1; with the ten mark, timing 23 gives 14.
                score = score + (lastMark - (i - 1));
                marksFound++;
            }
        }
        // Conflicts are checked before the pickup test, so a pickup with a score or ten mark
        // reports "M", not "P".
        if ((marksFound > 1) || ((marksFound == 1) && (pickup)) || ((pickup) && (tenMark))) {
            LOGGER.warn("Too many marks for hole " + hole);
            return GAS_ERROR_MULTI_MARK;
        }
        if (pickup) {
            LOGGER.info("Pickup for hole " + hole);
            return GAS_PICKUP;
        } else if ((marksFound == 0) && (!tenMark)) {
            // A ten mark alone is a valid score of 10, so "N" needs both the score timings and the
            // ten timing empty.
            LOGGER.warn("No marks for hole " + hole);
            return GAS_ERROR_NO_MARK;
        } else {
            LOGGER.debug("Score for hole " + hole + " is " + score);
            return Integer.toString(score);
        }
    }
}
