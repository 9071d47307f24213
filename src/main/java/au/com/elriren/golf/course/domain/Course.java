package au.com.elriren.golf.course.domain;

import au.com.elriren.utilities.EqualsUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class Course extends CourseGen implements Serializable, Comparable {

    /**
     * Returns a new Date copy of the start, or null when unset, so edits to the result do not
     * reach the course.
     */
    public Date getAvailableFrom() {
        if (getAvailableStart() == null) {
            return null;
        }
        return new Date(getAvailableStart().getTime());
    }

    public void setAvailableFrom(Date availableFrom) {
        // Wraps the millisecond value in a new Timestamp, so later changes to the caller's Date
        // stay separate.
        setAvailableStart(availableFrom == null ? null : new java.sql.Timestamp(availableFrom.getTime()));
    }

    public Date getAvailableTo() {
        if (getAvailableEnd() == null) {
            return null;
        }
        return new Date(getAvailableEnd().getTime());
    }

    public void setAvailableTo(Date availableTo) {
        setAvailableEnd(availableTo == null ? null : new java.sql.Timestamp(availableTo.getTime()));
    }

    public boolean equals(Object o) {
        if ((o == null) || !(o instanceof Course)) {
            return false;
        }
        Course that = (Course) o;
        // Compare the ids of the two courses
        return EqualsUtil.areEqual(this.getId(), that.getId());
    }

    public int hashCode() {
        return Objects.hashCode(this.getId());
    }

    public int compareTo(Object o) {
        Course that = (Course) o;
        // Order by course name
        return this.getCourseName().compareTo(that.getCourseName());
    }


    /**
     * Determines if the Course is active on the given date.
     *
     * @param aDate the date to check
     * @return boolean
     */
    public boolean isActiveOn(Date aDate) {
        // Both bounds are exclusive: a date equal to the start or end counts as inactive. A
        // missing bound leaves that side open. A null date throws once either bound is set.
        return (!hasAvailableStart() || aDate.after(getAvailableStart())) && (!hasAvailableEnd() || aDate.before(getAvailableEnd()));
    }

    /**
     * Determines if the Course is active today.
     *
     * @return boolean
     */
    public boolean isActive() {
        return isActiveOn(new Date());
    }

}
