/*
 * Computes a hole's par, raised or lowered by a golfer's playing handicap, for ParAdjuster
 * implementations. getAdjustedPar checks the input, then sends negative (plus) handicaps to a
 * single-stroke reduction and all others to a tiered loop. The tier width comes from the
 * subclass's getNumberOfHandicapTiers. Each tier up to the handicap's tier adds one stroke when
 * the handicap reaches that tier's stroke index. When index2 is absent, the stroke index for tiers
 * 2 and 3 is built from the primary index plus multiples of the width.
 */
package au.com.elriren.golf.competition.facilities;

import au.com.elriren.golf.competition.domain.GolfHandicap;
import au.com.elriren.golf.course.cache.ScoreCardHole;

public abstract class AbstractAdjustParForIndex implements ParAdjuster {

    @Override
    public Integer getAdjustedPar(final ScoreCardHole hole, final GolfHandicap handicap, final Integer courseHoleCount) {
        if (!validateInputParameters(hole, handicap)) {
        	// Invalid input leaves par unadjusted; a missing hole or par gives null instead of a
        	// number.
        	return hole != null && hole.getPar() != null ? new Integer(hole.getPar()) : null;
        }
        
        Integer par = new Integer(hole.getPar());
        int playingHandicap = handicap.getPlayingHandicap();
        
        // A negative playing handicap is a plus handicap, which can only lower par.
        if (playingHandicap < 0) {
            return calculatePlusMarkerPar(hole, par, playingHandicap);
        }
        
        return calculateAdjustedPar(hole, par, playingHandicap, courseHoleCount);
    }
    
    /**
     * Validates all input parameters required for par adjustment calculation.
     */
    private static boolean validateInputParameters(final ScoreCardHole hole, final GolfHandicap handicap) {
        return hole != null && handicap != null && handicap.getValid()
            && hole.getIndex() != null && hole.getPar() != null;
    }

    /**
     * Calculates adjusted par for golfers with plus handicaps (better than scratch).
     */
    private static int calculatePlusMarkerPar(final ScoreCardHole hole, Integer par, int playingHandicap) {
        int indexToUse = hole.getIndex();
        // A plus index replaces the primary index only when it is set and positive.
        if (hole.getPlusIndex() != null && hole.getPlusIndex() > 0) {
            indexToUse = hole.getPlusIndex();
        }
        
        // Example: index 17 with handicap -2 gives 19 > 18, so par drops by one; index 16 gives 18
        // and keeps par.
        if ((indexToUse - playingHandicap) > 18) {
            par = par - 1;
        }
        return par;
    }

    /**
     * Calculates adjusted par for scratch and other handicaps.
     */
    private int calculateAdjustedPar(final ScoreCardHole hole, Integer par, int playingHandicap, Integer courseHoleCount) {
        int tierIncrement = getNumberOfHandicapTiers(courseHoleCount);
        int indexNo;
        
        // The handicap selects how many tiers apply: with width 18, 0–18 gives one tier, 19–36
        // two, and above 36 three.
        if (playingHandicap <= tierIncrement) {
            indexNo = 1;
        } else if (playingHandicap <= 2 * tierIncrement) {
            indexNo = 2;
        } else {
            indexNo = 3;
        }
        
        // Apply handicap adjustments based on tier
        for (int indexTier = 1; indexTier <= indexNo; indexTier++) {
            Integer strokeIndex = getStrokeIndexForTier(hole, indexTier, tierIncrement);
            // Example with width 18 and no index2: handicap 20 on index 1 passes tier 1 (20 ≥ 1)
            // and tier 2 (20 ≥ 19), so par 4 becomes 6.
            if (strokeIndex != null && playingHandicap >= strokeIndex) {
                par = par + 1;
            }
        }
        return par;
    }

    /**
     * Determines the appropriate stroke index for a given handicap tier.
     * Falls back to lower tier indices when higher tier is not available.
     */
    private static Integer getStrokeIndexForTier(final ScoreCardHole hole, Integer indexTier, Integer tierIncrement) {
        if (indexTier == 2 && hole.getIndex2() == null) {
            return hole.getIndex() + tierIncrement;
        }
        if (indexTier == 2 && hole.getIndex2() != null) {
            return hole.getIndex2();
        }
        if (indexTier == 3 && hole.getIndex3() == null) {
            if (hole.getIndex2() == null) {
                return hole.getIndex() + 2 * tierIncrement;
            }
            // With index2 present but index3 absent, this returns null, so the caller adds no
            // third-tier stroke.
            return hole.getIndex3();
        }
        if (indexTier == 3 && hole.getIndex3() != null) {
            return hole.getIndex3();
        }
        // Tier 1 always uses the primary index.
        return hole.getIndex();
    }
}
