/*
 * Checks that compareTo ranks the two invalid handicaps as equal to each other and to themselves,
 * and ranks them below a valid handicap of 12 from either side.
 */
package au.com.elriren.golf.competition.domain;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GolfHandicapTest {

	@Test
	public void invalidHandicapsTie() {
		assertEquals(0, GolfHandicap.INVALID_NORMAL.compareTo(GolfHandicap.INVALID_NORMAL));
		assertEquals(0, GolfHandicap.INVALID_NORMAL.compareTo(GolfHandicap.INVALID_UNALLOCATED));
		assertEquals(-1, GolfHandicap.INVALID_NORMAL.compareTo(new GolfHandicap(12)));
		assertEquals(1, new GolfHandicap(12).compareTo(GolfHandicap.INVALID_NORMAL));
	}
}
