package au.com.elriren.golf.course.domain;

import java.io.Serializable;

/**
 * <p>This class represents 1 hole on a course. It is the fixed details of the hole, such as its label, name etc. The par, length, etc depend on the tee position.</p>
 *
 */
public class CoursePhysicalHole
		extends au.com.elriren.golf.course.domain.CoursePhysicalHoleGen
		implements Serializable, Comparable {

    /**
     * Starts as an empty pin position, so day lookups give null rather than throwing until days
     * are filled in.
     */
    private CoursePhysicalHolePinPosition pinPosition = new CoursePhysicalHolePinPosition();
    
    /**
     * Day of week runs from 1 (Monday) to 7 (Sunday).
     */
    public String getPinPositionByDayOfWeek(Integer dayOfWeek) {
        // Any day outside 1 to 7 returns null. A null dayOfWeek throws when it is unboxed for the
        // comparison.
        if (pinPosition != null) {
            if (dayOfWeek == 1) {
                return pinPosition.getPositionMonday();
            } else if(dayOfWeek == 2) {
                return pinPosition.getPositionTuesday();
            } else if(dayOfWeek == 3) {
                return pinPosition.getPositionWednesday();
            } else if(dayOfWeek == 4) {
                return pinPosition.getPositionThursday();
            } else if(dayOfWeek == 5) {
                return pinPosition.getPositionFriday();
            } else if(dayOfWeek == 6) {
                return pinPosition.getPositionSaturday();
            } else if(dayOfWeek == 7){
                return pinPosition.getPositionSunday();
            }
        }
        return null;
    }

    /**
     * Get the label used for the hole. IE 5A, 6B, etc. This is a derived value
     * using the phsical number and suffix
     */
     public String getHoleNumberLabel() {
         // Example: number 9 with suffix B gives "9B". A null suffix gives just "9".
         return getHoleNumber() + (getHoleNumberSuffix() != null ? getHoleNumberSuffix() : "");
     }


	
	/**
	 * Compare based on hole number.
	 * @param o
	 * @return
	 */
	public int compareTo(Object o) {
		// A null argument sorts after this hole. Any non-hole object is rejected with an
		// exception.
		if (o == null) return -1;
		if (! (o instanceof CoursePhysicalHole)) throw new IllegalArgumentException("Can only compare CoursePhysicalHole");
		CoursePhysicalHole that = (CoursePhysicalHole)o;
		if (this.getHoleNumber() == null) return that.getHoleNumber() == null ? 0 : 1;
		if (that.getHoleNumber() == null) return -1;
		return this.getHoleNumber().compareTo(that.getHoleNumber());
		
	}
	

    
}
