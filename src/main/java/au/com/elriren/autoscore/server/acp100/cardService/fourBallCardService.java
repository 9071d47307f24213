package au.com.elriren.autoscore.server.acp100.cardService;

import au.com.elriren.autoscore.server.acp100.ACP100Service;
import au.com.elriren.autoscore.server.gasCard.FourBallGASCard;
import au.com.elriren.autoscore.server.gasCard.GASCard;
import au.com.elriren.autoscore.server.gasCard.service.CardService;

import org.apache.log4j.Logger;

/**
 * The implementation to parse the Reader's input
 * Valid for 4Ball type cards
 * 4Ball cards feature:-
 * One score column
 * Player indication for each hole
 */

public class fourBallCardService implements CardService {
    // Score Card ID Digit Channels
    private static final int SCORE_CARD_ID_TOP_CHANNEL = 9;
    private static final int SCORE_CARD_ID_BOTTOM_CHANNEL = 8;

    static final Logger LOGGER = Logger.getLogger(fourBallCardService.class);

    // CHANNELS for each Hole
    private static final int HOLE_1_CHANNEL = 6;
    private static final int HOLE_2_CHANNEL = 5;
    private static final int HOLE_3_CHANNEL = 4;
    private static final int HOLE_4_CHANNEL = 3;
    private static final int HOLE_5_CHANNEL = 2;
    private static final int HOLE_6_CHANNEL = 1;
    private static final int HOLE_7_CHANNEL = 0;
    private static final int HOLE_8_CHANNEL = 11;
    private static final int HOLE_9_CHANNEL = 12;

    /**
     * The back nine reuses the front nine's channels, so hole 1 and hole 10 both read channel 6.
     * Only the mark ranges separate them.
     */
    private static final int HOLE_10_CHANNEL = 6;
    private static final int HOLE_11_CHANNEL = 5;
    private static final int HOLE_12_CHANNEL = 4;
    private static final int HOLE_13_CHANNEL = 3;
    private static final int HOLE_14_CHANNEL = 2;
    private static final int HOLE_15_CHANNEL = 1;
    private static final int HOLE_16_CHANNEL = 0;
    private static final int HOLE_17_CHANNEL = 11;
    private static final int HOLE_18_CHANNEL = 12;

    // Error Codes from the GAS Card
    private static final String GAS_ERROR_MULTI_MARK = "M";
    /**
     * getHolePlayer also returns this code when neither player mark is set.
     */
    private static final String GAS_ERROR_NO_MARK = "N";

    // Pickup score code from the GAS Card
    private static final String GAS_PICKUP = "P";

    // Codes used for Player Marks on card
    private static final String GAS_PLAYER_ONE = "1";
    private static final String GAS_PLAYER_TWO = "2";

    // Marks when parsing Score Card ID Digits
    private final int SCORE_CARD_ID_START_MARK;
    private final int SCORE_CARD_ID_END_MARK;

    // Marks when parsing Front 9 scores
    private final int FRONT_9_FIRST_MARK;
    private final int FRONT_9_LAST_MARK;

    // Marks when parsing Back 9 scores
    private final int BACK_9_FIRST_MARK;
    private final int BACK_9_LAST_MARK;

    // Marks for Player identification
    private final int FRONT_9_PLAYER_ONE_MARK;
    private final int FRONT_9_PLAYER_TWO_MARK;

    private final int BACK_9_PLAYER_ONE_MARK;
    private final int BACK_9_PLAYER_TWO_MARK;

    /**
     * Constructor sets up private fields used to identify different information in stream
     * @param cardVersion type of card being read
     */
    fourBallCardService(int cardVersion){
        // Version 2 positions are version 1 plus 10. Any version other than 2, including 1, takes
        // the default layout.
        switch (cardVersion) {
            case 2:
                // 13 ID positions times 2 channels give 26 bits, which must match the array size
                // in loadScoreCardID.
                SCORE_CARD_ID_START_MARK = 29;
                SCORE_CARD_ID_END_MARK = 41;

                FRONT_9_FIRST_MARK = 28;
                FRONT_9_LAST_MARK = 36;

                BACK_9_FIRST_MARK = 13;
                BACK_9_LAST_MARK = 21;

                // From the lowest mark, each nine holds player two, player one, pickup, then eight
                // digit marks. On the version 1 front nine these are 16, 17, 18 and 19-26.
                FRONT_9_PLAYER_ONE_MARK = 27;
                FRONT_9_PLAYER_TWO_MARK = 26;

                BACK_9_PLAYER_ONE_MARK = 12;
                BACK_9_PLAYER_TWO_MARK = 11;
                break;
            default:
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

                break;
        }
    }

    /**
     * Returns the channel on the flash card which contains marks for a particular hole
     * @param hole hole for which channel is returned
     * @return 0-12: channel for hole; 13: channel not identified (or ERROR)
     */
    private static int getChannelForHole(int hole) {
        int channel;

        switch (hole){
            case 1:
                channel = HOLE_1_CHANNEL;
                break;
            case 2:
                channel = HOLE_2_CHANNEL;
                break;
            case 3:
                channel = HOLE_3_CHANNEL;
                break;
            case 4:
                channel = HOLE_4_CHANNEL;
                break;
            case 5:
                channel = HOLE_5_CHANNEL;
                break;
            case 6:
                channel = HOLE_6_CHANNEL;
                break;
            case 7:
                channel = HOLE_7_CHANNEL;
                break;
            case 8:
                channel = HOLE_8_CHANNEL;
                break;
            case 9:
                channel = HOLE_9_CHANNEL;
                break;

            case 10:
                channel = HOLE_10_CHANNEL;
                break;
            case 11:
                channel = HOLE_11_CHANNEL;
                break;
            case 12:
                channel = HOLE_12_CHANNEL;
                break;
            case 13:
                channel = HOLE_13_CHANNEL;
                break;
            case 14:
                channel = HOLE_14_CHANNEL;
                break;
            case 15:
                channel = HOLE_15_CHANNEL;
                break;
            case 16:
                channel = HOLE_16_CHANNEL;
                break;
            case 17:
                channel = HOLE_17_CHANNEL;
                break;
            case 18:
                channel = HOLE_18_CHANNEL;
                break;

            default:
                // Holes outside 1-18 map to channel 13, and callers still pass that value to
                // testForMark.
                channel = 13;       // Error Condition
                break;
        }

        return channel;    }

    /**
     * Loads a complete scorecard from the input
     * Retrieves the scorecard ID and scores for each hole
     * @param readerData input from reader
     * @return scorecard object
     */
    @Override
    public GASCard loadGASCard(byte[] readerData) {

        FourBallGASCard scorecard = new FourBallGASCard(loadScoreCardID(readerData));

        // Retrieve data for each hole
        for (int i = 1; i <= scorecard.getMaxHoles(); i++) {
            scorecard.setHoleScore(i, getHoleScore(i, readerData));
            // The player is read independently of the score. A hole can have score M with player
            // 1, or a valid score with player M or N.
            scorecard.setHolePlayer(i, getHolePlayer(i, readerData));
        }

        return scorecard;
    }

    /**
     * Loads the card ID from the input
     * @param readerData input from reader
     * @return Card ID
     */
    @Override
    public String loadScoreCardID(byte[] readerData) {
        // 26 characters hold 13 marks times 2 channels. Any other ID range length overruns the
        // array or leaves unset characters that parseInt rejects.
        char tmpCardID[] = new char[26];
        // Filling from the right makes the bottom channel at the first ID mark the least
        // significant bit.
        int cardIDIndex = 25;

        for (int i = SCORE_CARD_ID_START_MARK; i <= SCORE_CARD_ID_END_MARK; i++) {
            if (ACP100Service.testForMark(SCORE_CARD_ID_BOTTOM_CHANNEL, i, readerData)) {
                tmpCardID[cardIDIndex] = '1';
            } else {
                tmpCardID[cardIDIndex] = '0';
            }
            --cardIDIndex;

            if (ACP100Service.testForMark(SCORE_CARD_ID_TOP_CHANNEL, i, readerData)) {
                tmpCardID[cardIDIndex] = '1';
            } else {
                tmpCardID[cardIDIndex] = '0';
            }
            --cardIDIndex;
        }

        LOGGER.info("Scorecard ID: " + String.valueOf(tmpCardID));

        // parse the binary digits as an integer
        int scoreCardID_int = Integer.parseInt(String.valueOf(tmpCardID), 2);

        // 26 bits are at most 67108863, so the value fits an int. Leading zeros do not survive the
        // round trip.
        return Integer.toString(scoreCardID_int);
    }

    /**
     * Retrieves the score for a specific hole
     * @param hole hole to retrieve score for
     * @param readerData input from reader
     * @return Score, N for no marks,
     * P for Pickup, M for more than 1 mark set
     */
    @Override
    public String getHoleScore(int hole, byte[] readerData) {
        int score = 0;
        int markCount = 0;
        int currentMark;
        int finalMark;
        boolean pickupSet = false;

        // get the first & last mark for this card type and hole
        if (hole < 10) {
            // Holes below 10, including 0 or negative values, use the front-nine range.
            currentMark = FRONT_9_FIRST_MARK;
            finalMark = FRONT_9_LAST_MARK;
        } else {
            currentMark = BACK_9_FIRST_MARK;
            finalMark = BACK_9_LAST_MARK;
        }

        // check if a the first mark of a hole is set (pickup/retire)
        if (ACP100Service.testForMark(getChannelForHole(hole), currentMark, readerData)) {
            pickupSet = true;
        }

        // now iterate through the marks and count how many are set
        currentMark++;
        // This layout has no ten mark, so the mark after pickup is already a digit. Scores run 8
        // down to 1: version 1 front mark 19 gives 26-18 = 8, and mark 26 gives 1.
        while (currentMark <= finalMark) {
            if (ACP100Service.testForMark(getChannelForHole(hole), currentMark, readerData)) {
                markCount++;
                score += (finalMark - (currentMark - 1));        // add score for hole
            }
            currentMark++;
        }

        // check result and perform action
        // method returns value for score error "N" = no mark, "M" = multiple marks,
        // "P" = pickup
        String scoreResult;
        // The multiple-mark test runs before the pickup test, so a pickup plus any digit reports M
        // rather than P.
        if ((markCount > 1) || ((markCount == 1) && (pickupSet))) {
            LOGGER.warn("Too many marks for hole " + hole);
            scoreResult = GAS_ERROR_MULTI_MARK;
        } else if (pickupSet) {
            LOGGER.info("Pickup for hole " + hole);
            scoreResult = GAS_PICKUP;
        } else
        if (markCount == 0) {
            LOGGER.warn("No marks for hole " + hole);
            scoreResult = GAS_ERROR_NO_MARK;
        } else {
            // Reached only with exactly one digit mark and no pickup, so the score is 1 to 8.
            LOGGER.debug("Score for hole " + hole + " is " + score);
            scoreResult = Integer.toString(score);
        }

        return scoreResult;
    }

    /**
     * Returns the player for the current hole.
     * Returns a one or a two depending on which player is marked
     * @param hole hole to determine player for
     * @param readerData input from reader
     * @return String: 1 for player one, 2 for player two
     * M for both marked, N for none marked
     */
    public String getHolePlayer(int hole, byte[] readerData){
        boolean foundPlayerOne = false;
        boolean foundPlayerTwo = false;
        int playerOneMark;
        int playerTwoMark;

        // get the Player marks are for this hole
        if (hole < 10) {
            // Both player marks are tested on the hole's own channel from getChannelForHole.
            playerOneMark = FRONT_9_PLAYER_ONE_MARK;
            playerTwoMark = FRONT_9_PLAYER_TWO_MARK;
        } else {
            playerOneMark = BACK_9_PLAYER_ONE_MARK;
            playerTwoMark = BACK_9_PLAYER_TWO_MARK;
        }

        if (ACP100Service.testForMark(getChannelForHole(hole), playerOneMark, readerData)){
            foundPlayerOne = true;
        }

        if (ACP100Service.testForMark(getChannelForHole(hole), playerTwoMark, readerData)){
            foundPlayerTwo = true;
        }

        // Both marks set returns the same M code used for multiple score marks, and neither set
        // returns N. Callers cannot tell a player error from a score error by the code alone.
        if ( (foundPlayerOne && foundPlayerTwo) ){
            LOGGER.info("Too many players marked!");
            return GAS_ERROR_MULTI_MARK;
        } else
            if (foundPlayerOne) {
                LOGGER.info("Player 1 marked");
                return GAS_PLAYER_ONE;
            } else if (foundPlayerTwo) {
                LOGGER.info("Player 2 marked");
                return GAS_PLAYER_TWO;
            } else {
                LOGGER.info("No player marked");
                return GAS_ERROR_NO_MARK;
            }

    }
}
