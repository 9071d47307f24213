package au.com.elriren.autoscore.server.acp200.cardService;

import au.com.elriren.autoscore.server.acp200.ACP200Service;
import au.com.elriren.autoscore.server.gasCard.FourBallGASCard;
import au.com.elriren.autoscore.server.gasCard.GASCard;
import au.com.elriren.autoscore.server.gasCard.service.CardService;

import org.apache.log4j.Logger;

/**
 * Reads a four-ball card. It is like the default card but has no ten timing; instead, the two
 * timings before each pickup timing mark which player the hole belongs to.
 */
public class fourBallCardService implements CardService {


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
    private static final String GAS_PLAYER_ONE = "1";
    private static final String GAS_PLAYER_TWO = "2";
    
    static Logger LOGGER = Logger.getLogger(fourBallCardService.class);
    
     private final int SCORE_CARD_ID_START_MARK;
     private final int SCORE_CARD_ID_END_MARK;
     
     private final int FRONT_9_FIRST_MARK;
     private final int FRONT_9_LAST_MARK;
     
     private final int BACK_9_FIRST_MARK;
     private final int BACK_9_LAST_MARK;
     
     private final int FRONT_9_PLAYER_ONE_MARK; // The Front 9 player # 1 timing mark.
     private final int FRONT_9_PLAYER_TWO_MARK; // The Front 9 player # 2 timing mark.
     
     private final int BACK_9_PLAYER_ONE_MARK;  // The Back 9 player #1 timing mark.
     private final int BACK_9_PLAYER_TWO_MARK;  // The Back 9 player #2 timing mark.

    /**
     * Any cardver other than 2 gets the version 1 timings, and version 2 adds 10 to each. The
     * version 1 front 9 has player two at 16, player one at 17, pickup at 18 and scores at 19..26.
     * The ID window matches defaultCardService.
     */
    fourBallCardService(int cardver) {
        if (cardver == 2) {
            SCORE_CARD_ID_START_MARK = 29;
            SCORE_CARD_ID_END_MARK = 41;
            FRONT_9_FIRST_MARK = 28;
            FRONT_9_LAST_MARK = 36;
            BACK_9_FIRST_MARK = 13;
            BACK_9_LAST_MARK = 21;
            FRONT_9_PLAYER_ONE_MARK = 27;
            FRONT_9_PLAYER_TWO_MARK = 26;
            BACK_9_PLAYER_ONE_MARK = 12;
            BACK_9_PLAYER_TWO_MARK = 11;
        } else {
            SCORE_CARD_ID_START_MARK = 19;
            SCORE_CARD_ID_END_MARK = 31;
            FRONT_9_FIRST_MARK = 18;
            FRONT_9_LAST_MARK = 26;
            BACK_9_FIRST_MARK = 3;
            BACK_9_LAST_MARK = 11;
            FRONT_9_PLAYER_ONE_MARK = 17;
            FRONT_9_PLAYER_TWO_MARK = 16;
            BACK_9_PLAYER_ONE_MARK = 2;
            BACK_9_PLAYER_TWO_MARK = 1;
        }
    }
    
    /**
     * Holes 1 and 10 share channel 9, and so on down to holes 9 and 18 on channel 1; only the
     * timing range separates front from back. Other holes read channel 13.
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
                return 13;
        }
    }
    
    /**
     * Read the data from the GAS Card.
     * @return GASCard Object
     */
    @Override
    public GASCard loadGASCard(byte readerData[]) {
        // Create FourBallGAS Card object.
        FourBallGASCard scorecard = new FourBallGASCard(loadScoreCardID(readerData));

        // Load the players score for each hole.
        for (int i = 1; i <= scorecard.getMaxHoles(); i++) {
            // Add the players score for each hole.
            scorecard.setHoleScore(i, getHoleScore(i, readerData));
            // Add the player number for each hole.
            scorecard.setHolePlayer(i, getHolePlayer(i, readerData));
        }
        // Score and player are stored separately for each hole, so a hole can hold a score with an
        // "N" or "M" player, or the reverse.
        return scorecard;
    }

    /**
     * Extract the Score ID from the raw data.
     * @return Scorecard ID read from card. 
     */
     @Override
     public String loadScoreCardID(byte[] readerData) {
        // Thirteen timings with two channels each fill exactly 26 chars from index 25 downward.
        // The first timing therefore gives the lowest bits, with the bottom channel worth 1 and
        // the top worth 2.
        char[] tmpCardID = new char[26];
        int markIdx = 25;
        // The Scorecard ID has 26 bits taken from
        // Alternative channel 11 & 12 (bottom & top).
        for (int i = SCORE_CARD_ID_START_MARK; i <= SCORE_CARD_ID_END_MARK; i++) {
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
         // The binary string parses to the decimal ID. 26 bits top out at 67,108,863, which is
         // within int range.
         return Integer.toString(Integer.parseInt(String.valueOf(tmpCardID), 2));
     }
     
    
    /**
     * Determine the score for a hole.
     * The score is determined by the position of the
     * mark on the hole's channel: the closer the mark
     * is to the last timing mark, the lower the score.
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
        int score = 0, marksFound = 0;
        boolean pickup = false;
        int firstMark;
        int lastMark;
        
        // Check which half of the scorecard the hole is on.
        if (hole < 10) {
            // Read the front 9
            firstMark = FRONT_9_FIRST_MARK;
            // Holes below 10 use the front range and all others use the back range.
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
        
        for (int i = firstMark; i <= lastMark; i++) {
            if (ACP200Service.testForMark(getChannelForHole(hole), i, readerData)) {
                // A mark at timing i scores lastMark - i + 1. On a version 1 front 9, timing 19
                // scores 8 and timing 26 scores 1, so the highest score is 8.
                score = score + (lastMark - (i - 1));
                marksFound++;
            }
        }
        // This is checked before the pickup test, so a pickup alongside a score reports "M", not
        // "P".
        if ((marksFound > 1) || ((marksFound == 1) && (pickup))) {
            LOGGER.warn("Too many marks for hole " + hole);
            return GAS_ERROR_MULTI_MARK;
        }
        if (pickup) {
            LOGGER.info("Pickup for hole " + hole);
            return GAS_PICKUP;
        } else if (marksFound == 0) {
            LOGGER.warn("No marks for hole " + hole);
            return GAS_ERROR_NO_MARK;
        } else {
            LOGGER.debug("Score for hole " + hole + " is " + score);
            return Integer.toString(score);
        }
    }
    
    /**
     * Determine the player# for a hole from the
     * player marks on the hole's channel.
     * 
     * If no player is marked "N" is returned.
     * 
     * If both players are marked "M" is returned.
     * 
     * @param hole the current hole number.
     * @param readerData is the raw data returned from the reader.
     * @return "1" or "2" for the marked player, or an error code.
     */
    public String getHolePlayer(int hole, byte[] readerData) {
        boolean playerOne = false;
        boolean playerTwo = false;
        // Player marks sit on the same hole channel, at the two timings just before the pickup
        // timing.
        int playerOneMark, playerTwoMark;
        
        // Check which half of the scorecard the hole is on.
        if (hole < 10) {
            // Read the front 9
            playerOneMark = FRONT_9_PLAYER_ONE_MARK;
            playerTwoMark = FRONT_9_PLAYER_TWO_MARK;
        } else {
            // Read the back 9
            playerOneMark = BACK_9_PLAYER_ONE_MARK;
            playerTwoMark = BACK_9_PLAYER_TWO_MARK;
        }

        // Detect a player# mark on the label.
        if (ACP200Service.testForMark(getChannelForHole(hole), playerOneMark, readerData)) {
            playerOne = true;
        }
        if (ACP200Service.testForMark(getChannelForHole(hole), playerTwoMark, readerData)) {
            playerTwo = true;
        }
        // Both marks are read before any decision, so neither player takes precedence; if both are
        // set, the result is "M".
        if (playerOne && playerTwo) {
            LOGGER.info("Too many players marked!");
            return GAS_ERROR_MULTI_MARK;
        }
        if (playerOne) {
            LOGGER.info("Player 1 marked");
            return GAS_PLAYER_ONE;
        }
        if (playerTwo) {
            LOGGER.info("Player 2 marked");
            return GAS_PLAYER_TWO;
        }
        LOGGER.info("No player marked");
        // This "N" uses the same code as the no-score error from getHoleScore.
        return GAS_ERROR_NO_MARK;
        
    }
    
}
