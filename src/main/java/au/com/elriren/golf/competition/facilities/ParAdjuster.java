/*
 * Contract for computing handicap-adjusted par for each hole, with a tier width that each
 * implementation derives from the course hole count.
 */
package au.com.elriren.golf.competition.facilities;

import au.com.elriren.golf.competition.domain.GolfHandicap;
import au.com.elriren.golf.course.cache.ScoreCardHole;

public interface ParAdjuster {

	Integer getNumberOfHandicapTiers(final Integer courseHoleCount);
	
	Integer getAdjustedPar(final ScoreCardHole hole, final GolfHandicap handicap, final Integer courseHoleCount);

}
