package au.com.elriren.golf.competition.facilities;

import au.com.elriren.golf.competition.domain.GolfHandicap;
import au.com.elriren.golf.course.cache.ScoreCardCourse;
import au.com.elriren.golf.course.cache.ScoreCardHole;
import au.com.elriren.golf.course.domain.CourseTeeBlockHole;
import au.com.elriren.golf.course.service.CourseConstants;

/**
 * Adjusts par for individual holes based on player handicap using stroke index.
 * 
 * Stroke index determines where handicap strokes are allocated around the course.
 * For example, if a player receives 9 strokes, they get one extra stroke on the 9 hardest holes
 * (strokes 1-9 as indicated by their stroke index).
 * 
 * A hole may have up to 3 indices, used for strokes received up to 18, up to 36
 * and beyond 36.
 */
public class AdjustParForIndex {

    private static final Integer N_18 = 18;
    private static final Integer N_36 = 36;
    private static final Integer N_0 = 0;
    private final Integer courseHoleCount;
    private final Integer maxIndexMen;
    private final Integer maxIndexLadies;
    private final boolean multipleOf18Men;
    private final boolean multipleOf18Ladies;

    /**
     * Both maxima are unboxed for the modulo, so neither may be null.
     */
    public AdjustParForIndex(final Integer maxIndexMen, final Integer maxIndexLadies, final Integer courseHoleCount) {
        this.courseHoleCount = courseHoleCount;
        multipleOf18Men = maxIndexMen % 18 == 0;
        multipleOf18Ladies = maxIndexLadies % 18 == 0;
        this.maxIndexMen = maxIndexMen;
        this.maxIndexLadies = maxIndexLadies;
    }

    /**
     * Calculates par adjusted for handicap strokes on a specific hole.
     */
    public int getAdjustedPar(final ScoreCardHole hole, final GolfHandicap handicap, final Integer genderTypeId,
            final boolean useHandicapSystemAdjuster) {
        // Select appropriate handicap max based on player gender
        Integer maxIndex = maxIndexMen;
        boolean multipleOf18 = multipleOf18Men;
        // A ladies maximum of 0 means none is defined, so women use the men's maximum and its
        // multiple-of-18 flag.
        if (CourseConstants.GENDER_FEMALE.equals(genderTypeId) && !N_0.equals(maxIndexLadies)) {
            maxIndex = maxIndexLadies;
            multipleOf18 = multipleOf18Ladies;
        }
        // Par is unboxed before the handicap checks, so the hole and its par must be non-null even
        // when no adjustment applies.
        int par = hole.getPar();

        if (handicap == null || !handicap.getValid() || hole.getIndex() == null) {
            return par;
        }
        
        Integer playerHandicap = handicap.getPlayingHandicap();
        
        // Handle plus handicaps
        if (playerHandicap < 0) {

            int indexToUse = hole.getIndex();
            if (hole.getPlusIndex() != null && hole.getPlusIndex() > 0) {
                indexToUse = hole.getPlusIndex();
            }
            // This is the same rule as 18 + handicap < index. With a handicap of -2, par drops
            // only on indexes 17 and 18.
            if (indexToUse - playerHandicap > 18) {
                par = par - 1;
            }

            return par;
        }

        // Handle a maximum index that is a multiple of 18
        if (multipleOf18) {
        	// With a maximum of 18, index is always used. With 36, index2 is used above 18. Only a
        	// larger maximum reaches index3 above 36.
        	if (!N_18.equals(maxIndex) && N_18.compareTo(playerHandicap) < 0) {
                if (!N_36.equals(maxIndex) && N_36.compareTo(playerHandicap) < 0) {
                    return getMaxDiv18(par, playerHandicap, hole.getIndex3());
                }
                return getMaxDiv18(par, playerHandicap, hole.getIndex2());
            }
            return getMaxDiv18(par, playerHandicap, hole.getIndex());
        }

        // When the maximum is not a multiple of 18, the tier comes from the handicap alone: up to
        // 18, up to 36, then beyond.
        if (N_18.compareTo(playerHandicap) >= 0) {
            return getByMax(par, playerHandicap, hole.getIndex());
        }
        if (N_36.compareTo(playerHandicap) >= 0) {
            return getByMax(par, playerHandicap, hole.getIndex2());
        }
        return getByMax(par, playerHandicap, hole.getIndex3());
    }

    /**
     * Calculates adjusted par by adding a stroke for each full set of 18, then one more
     * if the remaining strokes reach the hole's index; a missing index falls back to index 1.
     */
    int getMaxDiv18(int par, Integer playingHC, Integer index) {
        // Each full 18 strokes adds one. For example, par 4 with handicap 22 becomes 5, leaving 4
        // to place by index.
        par += playingHC / 18;
        int remainingStrokes = playingHC % 18;
        if (index == null) {
            index = 1;
        }
        int actualIndex = index % 18;
        // Index 18, 36 or 54 gives actualIndex 0, so that hole gains only from full sets of 18. A
        // handicap of 17 adds nothing on index 18.
        if (actualIndex != 0 && Math.abs(remainingStrokes) >= actualIndex) {
            // The remainder is non-zero whenever this runs, so the step is +1 for a positive
            // handicap.
            par += remainingStrokes / Math.abs(remainingStrokes);
        }
        return par;
    }

    /**
     * Calculates adjusted par by adding a stroke for each full set of 18, then one more
     * if the remaining strokes reach the hole's index.
     */
    int getByMax(int par, Integer playingHC, Integer index) {
        par = par + (playingHC / 18);
        // A missing index keeps only the full-18 strokes. For example, a handicap of 30 with no
        // index2 adds just one.
        if (index == null) {
            return par;
        }
        int remainingStrokes = playingHC % 18;
        int actualIndex = index % 18;
        // With handicap 22 and index2 22, the remainder 4 reaches 22 % 18 = 4, so par gains a
        // second stroke.
        if (actualIndex != 0 && Math.abs(remainingStrokes) >= actualIndex) {
            par += remainingStrokes / Math.abs(remainingStrokes);
        }
        return par;
    }

    /**
     * This returns 0 for a missing course or hole list. It stops at the end of the list if
     * holeCount exceeds it. index2 counts only when index is set, and index3 only when index2 is
     * set.
     */
    private int getMaxIndex(final int holeCount, final ScoreCardCourse course) {
        int max = 0;
        if (course == null || course.getScorecardHoles() == null) {
            return max;
        }
        try {
            for (int i = 0; i < holeCount; i++) {
                ScoreCardHole hole = course.getScorecardHoles().get(i);
                if (hole.getIndex() != null) {
                    max = Math.max(max, hole.getIndex());
                    if (hole.getIndex2() != null) {
                        max = Math.max(max, hole.getIndex2());
                        if (hole.getIndex3() != null) {
                            max = Math.max(max, hole.getIndex3());
                        }
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // Return max found so far
        }
        return max;
    }

    public Integer getMaxIndexMen() {
        return maxIndexMen;
    }

    public Integer getMaxIndexLadies() {
        return maxIndexLadies;
    }

    /**
     * Calculates adjusted par directly from a CourseTeeBlockHole.
     * 
     * Follows the tier logic of AbstractAdjustParForIndex with tiers of 18.
     */
    public int calculateAdjustedParFromTeeBlock(final CourseTeeBlockHole hole, final Integer par,
            final int playingHandicap) {
        int tierIncrement = 18;
        int indexNo;
        
        // Determine which stroke index tier applies based on playing handicap
        if (playingHandicap <= tierIncrement) {
            indexNo = 1;
        } else if (playingHandicap <= 2 * tierIncrement) {
            indexNo = 2;
        } else {
            indexNo = 3;
        }
        
        // Each qualifying stroke index tier adds one to par
        int parAdjustment = 0;
        for (int indexTier = 1; indexTier <= indexNo; indexTier++) {
            Integer strokeIndex = getStrokeIndexForTier(hole, indexTier, tierIncrement);
            // Take a handicap of 40 and index1 5 with no index2 or index3. The tiers are 5, 23 and
            // 41, so the first two qualify and par gains 2.
            if (strokeIndex != null && playingHandicap >= strokeIndex) {
                parAdjustment = parAdjustment + 1;
            }
        }
        
        // par is unboxed here and must not be null.
        return par + parAdjustment;
    }
    
    /**
     * Calculates adjusted par for plus handicap players using plusIndex.
     * 
     * Par is reduced by one when 18 plus the playing handicap is below the stroke index.
     */
    public int calculateAdjustedParFromTeeBlockForPlusMarkers(final CourseTeeBlockHole hole, final Integer par,
            final int playingHandicap) {
        int tierIncrement = 18;
        
        // Only handle plusIndex logic for plus handicap players
        Integer strokeIndex = getPlusStrokeIndexForTier(hole, 1, tierIncrement);
        // Take plusIndex 17 and handicap -2: 16 < 17, so par drops by one. This matches the plus
        // rule in getAdjustedPar.
        if (strokeIndex != null && tierIncrement + playingHandicap < strokeIndex) {
            return par - 1;
        }
        return par;
    }
    
    /**
     * Gets plusIndex for plus handicap calculations, falling back to regular stroke index
     * if plusIndex is not available.
     */
    private static Integer getPlusStrokeIndexForTier(final CourseTeeBlockHole hole, Integer indexTier, Integer tierIncrement) {
        // A plusIndex of 0 is returned as is here, unlike getAdjustedPar, which falls back to
        // index when plusIndex is not above 0.
        if (hole.getPlusIndex() != null) {
            return hole.getPlusIndex();
        }
        // Tier 1 always resolves to index1.
        return getStrokeIndexForTier(hole, indexTier, tierIncrement);
    }
    
    /**
     * Determines the appropriate stroke index for a given handicap tier of a CourseTeeBlockHole.
     * 
     * Follows the logic of AbstractAdjustParForIndex.getStrokeIndexForTier() but uses
     * getIndex1() instead of ScoreCardHole's getIndex().
     * 
     * Stroke index fallback hierarchy:
     * - Tier 1: Always uses index1 (the primary stroke index)
     * - Tier 2: Uses index2 if available, otherwise index1 + 18
     * - Tier 3: Uses index3 if available; if index2 is also missing, index1 + 36
     * 
     * This fallback gives golfers who earn strokes beyond the first 18 an allocation
     * even when the course only defines a single stroke index sequence.
     */
    private static Integer getStrokeIndexForTier(final CourseTeeBlockHole hole, Integer indexTier, Integer tierIncrement) {
        if (indexTier == 2) {
            if (hole.getIndex2() == null) {
                // Theoretical second tier for courses with single index sequence
                return hole.getIndex1() + tierIncrement;
            }
            return hole.getIndex2();
        }
        if (indexTier == 3) {
            if (hole.getIndex3() == null) {
                if (hole.getIndex2() == null) {
                    // Theoretical third tier for single-sequence courses
                    return hole.getIndex1() + (tierIncrement * 2);
                }
                // index3 is null on this path, so the caller's null check skips tier 3.
                return hole.getIndex3();
            }
            return hole.getIndex3();
        }

        // Primary stroke index (most difficult holes allocated strokes first)
        return hole.getIndex1();
    }
}
