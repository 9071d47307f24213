/*
 * Builds raw ACP-200 card bytes with CardBytes, marking each hole's score on the channel that ch
 * picks, and checks the comma-separated line the card factory decodes from them. Because channels
 * repeat, holes 10 to 18 share the channels of holes 1 to 9.
 */
package au.com.elriren.autoscore.server.acp200.cardService;

import static org.junit.Assert.assertEquals;

import au.com.elriren.autoscore.server.CardBytes;

import org.junit.Test;

public class CardFactoryTest {

	/** ACP-200 hole channels, holes 1-9 (10-18 repeat them). */
	private static final int[] HOLE = { 9, 8, 7, 6, 5, 4, 3, 2, 1 };

	/**
	 * Hole 1 and hole 10 both give index 0, so channel 9; hole 9 and hole 18 give index 8, so
	 * channel 1.
	 */
	private static int ch(int hole) {
		return HOLE[(hole - 1) % 9];
	}

	@Test
	public void decodesDefaultCard() {
		CardBytes card = new CardBytes(CardBytes.ACP200, 2).id(12345, 11, 12);
		String[] scores = { "4", "5", "3", "P", "10", "12", "", "", "", "", "5", "4", "3", "4", "4", "5", "3", "19" };
		for (int h = 1; h <= 18; h++) {
			card.score(ch(h), h, scores[h - 1]);
		}
		card.mark(ch(8), 22).mark(ch(8), 23);   // two digits
		card.mark(ch(9), 16).mark(ch(9), 26);   // pickup and a digit
		card.mark(ch(10), 1).mark(ch(10), 2);   // pickup and ten
		// Hole 7 is blank with no other mark and decodes as N, while holes 8 to 10 carry the extra
		// marks above and decode as M.
		assertEquals("12345,true,4,5,3,P,10,12,N,M,M,M,5,4,3,4,4,5,3,19",
				cardFactory.getCard(card.data).asHttpFormat());
	}

	@Test
	public void decodesFourBallCard() {
		CardBytes card = new CardBytes(CardBytes.ACP200, 1).id(777, 11, 12).mark(11, 16);
		for (int h = 1; h <= 18; h++) {
			// Odd holes give player 1 and even holes player 2, and the score cycles 1 to 8: hole 9
			// gives player 1 with score 1.
			card.fourBallScore(ch(h), h, 2 - h % 2, (h - 1) % 8 + 1);
		}
		card.mark(ch(3), 16);                   // both players on hole 3
		card.mark(ch(12), 3);                   // pickup with a score on hole 12
		assertEquals("777,true,1,2,3,4,5,6,7,8,1,2,3,M,5,6,7,8,1,2,1,2,M,2,1,2,1,2,1,2,1,2,1,2,1,2,1,2",
				cardFactory.getCard(card.data).asHttpFormat());
	}
}
