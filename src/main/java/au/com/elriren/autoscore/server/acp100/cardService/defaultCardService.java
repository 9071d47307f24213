package au.com.elriren.autoscore.server.acp100.cardService;

import au.com.elriren.autoscore.server.acp100.ACP100Service;
import au.com.elriren.autoscore.server.gasCard.DefaultGASCard;
import au.com.elriren.autoscore.server.gasCard.GASCard;
import au.com.elriren.autoscore.server.gasCard.service.CardService;

import org.apache.log4j.Logger;

/**
 * The default implementation to parse the Reader's input
 * Valid for cards with more than 1 score column, these cards can contain:-
 * One score column
 * Two score columns (vertical, the second oriented at 180 degrees)
 */
public class defaultCardService implements CardService {
    static final Logger LOGGER = Logger.getLogger(defaultCardService.class);

    // Score Card Type
    private static final int SCORE_CARD_ID_TOP_CHANNEL = 9;
    private static final int SCORE_CARD_ID_BOTTOM_CHANNEL = 8;

    // CHANNELS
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
     * Holes are told apart only by the FRONT_9 or BACK_9 mark range.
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
    private static final String GAS_ERROR_NO_MARK = "N";

    // Pickup score code from the GAS Card
    private static final String GAS_PICKUP = "P";

    // Marks when parsing Score Card ID Digits
    private final int SCORE_CARD_ID_START_MARK;
    private final int SCORE_CARD_ID_END_MARK;

    // Marks when parsing Front 9 scores
    private final int FRONT_9_FIRST_MARK;
    private final int FRONT_9_LAST_MARK;

    // Marks when parsing Back 9 scores
    private final int BACK_9_FIRST_MARK;
    private final int BACK_9_LAST_MARK;

    /**
     * Initializes class with appropriate marks for the different card versions
     * @param cardVersion card version
     */
    defaultCardService(int cardVersion){
        // Version 2 positions are the version 1 positions plus 10. Any version other than 2 gets
        // the version 1 layout.
        switch (cardVersion){
            case 2:         // VERSION 2 Cards (82 bytes)
                // Marks 29 to 41 inclusive are 13 positions. With two ID channels this gives the
                // 26 bits that loadScoreCardID sizes its array for.
                SCORE_CARD_ID_START_MARK = 29;
                SCORE_CARD_ID_END_MARK = 41;

                // Each range spans 11 marks: pickup, then ten, then nine digit marks worth 9 down
                // to 1.
                FRONT_9_FIRST_MARK = 26;
                FRONT_9_LAST_MARK = 36;

                BACK_9_FIRST_MARK = 11;
                BACK_9_LAST_MARK= 21;
                break;
            case 1:         // VERSION 1 Cards
            default:
                SCORE_CARD_ID_START_MARK = 19;
                SCORE_CARD_ID_END_MARK = 31;

                FRONT_9_FIRST_MARK = 16;
                FRONT_9_LAST_MARK = 26;

                BACK_9_FIRST_MARK = 1;
                BACK_9_LAST_MARK= 11;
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

        return channel;
    }

    /**
     * Loads a complete scorecard from the input
     * Retrieves the scorecard ID and scores for each hole
     * @param readerData input from reader
     * @return scorecard object
     */
    @Override
    public GASCard loadGASCard(byte[] readerData) {

        GASCard scorecard = new DefaultGASCard(loadScoreCardID(readerData));

        // Retrieve data for each hole
        for (int i = 1; i <= scorecard.getMaxHoles(); i++) {
            scorecard.setHoleScore(i, getHoleScore(i, readerData));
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
        // 26 characters hold 13 marks times 2 channels. An ID range other than 13 positions either
        // overruns this array or leaves unset characters, which parseInt rejects.
        char tmpCardID[] = new char[26];
        // Bits fill from the right, so the bottom channel at the first ID mark is the least
        // significant bit. Only that mark set gives ID 1; only the top channel at that mark gives
        // 2.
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

        // 26 bits are at most 67108863, so the value always fits an int. Leading zeros do not
        // survive into the decimal string.
        return Integer.toString(scoreCardID_int);
    }

    /**
     * Retrieves the score for a specific hole
     * @param hole hole to retrieve score for
     * @param readerData input from reader
     * @return Score (10 is added if the ten mark is set), N for no marks,
     * P for Pickup, M for more than 1 mark set
     */
    @Override
    public String getHoleScore(int hole, byte[] readerData) {
        int score = 0;
        int markCount = 0;
        int currentMark;
        int finalMark;
        boolean pickupSet = false;
        boolean fakeTenSet = false;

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
        // The second mark adds 10 and is not counted in markCount, so a ten plus one digit is
        // still a single valid score.
        if (ACP100Service.testForMark(getChannelForHole(hole), currentMark, readerData)) {
            fakeTenSet = true;
            score += 10;
        }
        currentMark++;
        while (currentMark <= finalMark) {
            if (ACP100Service.testForMark(getChannelForHole(hole), currentMark, readerData)) {
                markCount++;
                // Digit marks are worth 9 down to 1. On the version 1 front nine, mark 18 gives
                // 26-17 = 9 and mark 26 gives 1; a ten plus mark 25 gives 12.
                score += (finalMark - (currentMark - 1));        // add score for hole
            }
            currentMark++;
        }

        // check result and perform action
        // metiod returns value for score error "N" = no mark, "M" = multiple marks,
        // "P" = pickup
        String scoreResult;
        // The multiple-mark test runs first, so a pickup combined with a ten or a digit reports M
        // rather than P.
        if ( (markCount > 1) || ((markCount == 1) && (pickupSet)) || (pickupSet && fakeTenSet) ) {
            LOGGER.warn("Too many marks for hole " + hole);
            scoreResult = GAS_ERROR_MULTI_MARK;
        } else if (pickupSet) {
            LOGGER.info("Pickup for hole " + hole);
            scoreResult = GAS_PICKUP;
        } else
        if ((markCount == 0) && !fakeTenSet ) {
            LOGGER.warn("No marks for hole " + hole);
            scoreResult = GAS_ERROR_NO_MARK;
        } else {
            // Reached with a ten alone (10), one digit alone (1-9), or a ten plus one digit
            // (11-19).
            LOGGER.debug("Score for hole " + hole + " is " + score);
            scoreResult = Integer.toString(score);
        }

        return scoreResult;
    }
}
