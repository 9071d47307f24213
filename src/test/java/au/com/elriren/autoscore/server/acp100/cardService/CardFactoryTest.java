package au.com.elriren.autoscore.server.acp100.cardService;

import static org.junit.Assert.assertEquals;

import au.com.elriren.autoscore.server.CardBytes;

import org.junit.Test;

public class CardFactoryTest {

	/** ACP-100 hole channels, holes 1-9 (10-18 repeat them). */
	private static final int[] HOLE = { 6, 5, 4, 3, 2, 1, 0, 11, 12 };

	private static int ch(int hole) {
		return HOLE[(hole - 1) % 9];
	}

	@Test
	public void decodesDefaultCard() {
		CardBytes card = new CardBytes(CardBytes.ACP100, 1).id(54321, 8, 9);
		String[] scores = { "9", "1", "P", "", "11", "4", "5", "3", "4", "", "5", "4", "3", "4", "4", "5", "10", "2" };
		for (int h = 1; h <= 18; h++) {
			card.score(ch(h), h, scores[h - 1]);
		}
		card.mark(ch(10), 5).mark(ch(10), 6);   // two digits
		card.mark(ch(7), 16).mark(ch(7), 17);   // pickup and ten
		assertEquals("54321,true,9,1,P,N,11,4,M,3,4,M,5,4,3,4,4,5,10,2",
				cardFactory.getCard(card.data).asHttpFormat());
	}

	@Test
	public void decodesFourBallCard() {
		CardBytes card = new CardBytes(CardBytes.ACP100, 2).id(4242, 8, 9).mark(8, 16);
		for (int h = 1; h <= 17; h++) {
			card.fourBallScore(ch(h), h, 1 + h % 2, 9 - (h - 1) % 8 - 1);
		}
		card.mark(ch(18), 3);                   // a pickup and no player on hole 18
		card.mark(ch(2), 19);                   // a second score on hole 2
		assertEquals("4242,true,8,M,6,5,4,3,2,1,8,7,6,5,4,3,2,1,8,P,2,1,2,1,2,1,2,1,2,1,2,1,2,1,2,1,2,N",
				cardFactory.getCard(card.data).asHttpFormat());
	}
}
