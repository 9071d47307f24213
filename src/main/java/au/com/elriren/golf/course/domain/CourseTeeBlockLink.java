/*
 * Domain object for one tee block on a course, adding display and slope logic on top of the plain
 * fields of CourseTeeBlockLinkGen. It holds the linked CourseTeeMarker and copies that marker's id
 * into courseTeeMarkerId when the marker is set. It formats the availability window for display,
 * showing a null start as "Beginning" and a null end as "Now". getSlope returns the stored slope
 * rating when present and otherwise derives one from the scratch and bogey ratings, and
 * isSlopeRated tells callers whether either path has data. equalsByScoringData compares only the
 * fields that affect scoring.
 */
package au.com.elriren.golf.course.domain;

import au.com.elriren.golf.course.service.CourseConstants;
import au.com.elriren.utilities.EqualsUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

public class CourseTeeBlockLink extends CourseTeeBlockLinkGen {
    private CourseTeeMarker courseTeeMarker;
    private boolean scorecardUsedForTeeBlock;

    /**
     * Used by both formatted getters; output is day/month/year with 24-hour time to the second.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    // slope factors to calculate slope when slope rating not available
    private BigDecimal MENS_SLOPE_FACTOR = new BigDecimal(5.3810000419616699d);
    private BigDecimal LADIES_SLOPE_FACTOR = new BigDecimal(4.2399997711181641d);

    public boolean isScorecardUsedForTeeBlock() {
        return scorecardUsedForTeeBlock;
    }

    public void setScorecardUsedForTeeBlock(boolean scorecardUsedForTeeBlock) {
        this.scorecardUsedForTeeBlock = scorecardUsedForTeeBlock;
    }

    public CourseTeeMarker getCourseTeeMarker() {
        return courseTeeMarker;
    }

    /**
     * The marker must be non-null, since its id is read to keep courseTeeMarkerId in step with the
     * linked object.
     */
    public void setCourseTeeMarker(CourseTeeMarker courseTeeMarker) {
        this.courseTeeMarker = courseTeeMarker;
        this.setCourseTeeMarkerId(courseTeeMarker.getId());
    }

    public String getCourseTeeMarkerColour() {
        return courseTeeMarker != null ? courseTeeMarker.getColour() : "";
    }

    public String getAvailableStartFormatted() {
        if (getAvailableStart() != null) {
            return sdf.format(getAvailableStart());
        } else {
            return "Beginning";
        }
    }

    public String getAvailableEndFormatted() {
        if (getAvailableEnd() != null) {
            return sdf.format(getAvailableEnd());
        } else {
            return "Now";
        }
    }

    /**
     * A stored slope rating takes precedence; the slope is computed from the ratings only when it
     * is null.
     */
    public Integer getSlope() {
        if (getSlopeRating() != null) {
            return getSlopeRating();
        } else {
            return getSlopeUsingRatings();
        }
    }

    /**
     * Both ratings must be set, because unboxing a null Float throws NullPointerException;
     * isSlopeRated checks for this. Any course type other than the ladies constant uses the men's
     * factor. Example for a men's tee with scratch 70.0 and bogey 92.0: the difference of 22.0
     * times the factor gives about 118.38, which rounds half up to 118 and lies inside the clamp.
     */
    public Integer getSlopeUsingRatings() {
        final BigDecimal slopeFactor = CourseConstants.COURSE_TYPE_LADIES.equals(this.getCourseType()) ? LADIES_SLOPE_FACTOR : MENS_SLOPE_FACTOR;
        // A Float widens to a double with binary noise, so 70.3f becomes 70.30000305...; rounding
        // to one decimal gives back 70.3.
        BigDecimal scratchRating = new BigDecimal(this.getScratchRating());
        scratchRating = scratchRating.setScale(1, RoundingMode.HALF_UP);
        BigDecimal bogeyRating = new BigDecimal(this.getBogeyRating());
        bogeyRating = bogeyRating.setScale(1, RoundingMode.HALF_UP);
        // The bogey value goes through float again and is rescaled to one decimal, so both
        // operands of the subtraction have one decimal place.
        BigDecimal roundedBogeyRating = new BigDecimal(bogeyRating.floatValue());
        roundedBogeyRating = roundedBogeyRating.setScale(1, RoundingMode.HALF_UP);
        int slopeRating = roundedBogeyRating.subtract(scratchRating).multiply(slopeFactor).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        // clamp to the allowed slope range
        return Math.min(155, Math.max(55, slopeRating));
    }

    public boolean isSlopeRated() {
        return getSlopeRating() != null || (getScratchRating() != null && getBogeyRating() != null);
    }

    public boolean isMensTee() {
        return CourseConstants.COURSE_TYPE_MENS.equals(this.getCourseType());
    }

    public boolean isLadiesTee() {
        return CourseConstants.COURSE_TYPE_LADIES.equals(this.getCourseType());
    }

    public boolean equalsByScoringData(Object aThat) {
        if (this == aThat) return true;
        if (!(aThat instanceof CourseTeeBlockLink)) return false;

        CourseTeeBlockLink that = (CourseTeeBlockLink) aThat;
        boolean equal = EqualsUtil.areEqual(this.getCourseTeeMarkerId(), that.getCourseTeeMarkerId()) &&
                EqualsUtil.areEqual(this.getCourseType(), that.getCourseType()) &&
                EqualsUtil.areEqual(this.getGolflinkPar(), that.getGolflinkPar()) &&
                EqualsUtil.areEqual(this.getRating(), that.getRating());
        // The extra slope fields are compared only when this object is slope rated; whether the
        // other object is slope rated is not checked.
        if (equal && this.isSlopeRated()) {
            equal = EqualsUtil.areEqual(this.getScratchRating(), that.getScratchRating()) &&
                    EqualsUtil.areEqual(this.getBogeyRating(), that.getBogeyRating()) &&
                    EqualsUtil.areEqual(this.getSlopeRating(), that.getSlopeRating());
        }
        return equal;
    }

}
