/*
 * Per-hole entry of a tee marker, linking the marker to a CoursePhysicalHole with its par, length,
 * playing time and active flag. The hole label comes from the linked physical hole when one is
 * set, and is otherwise an empty string. equalsScoreData checks the marker, hole, par and length.
 * equals adds playing time and the active flag, and hashCode hashes the same six values so that it
 * agrees with equals.
 */
package au.com.elriren.golf.course.domain;

import au.com.elriren.utilities.EqualsUtil;

import java.io.Serializable;
import java.util.Objects;

public class CourseTeeMarkerHole extends CourseTeeMarkerHoleGen implements Serializable {
    private CoursePhysicalHole coursePhysicalHole;

    public String getHoleNumberLabel() {
        if (coursePhysicalHole != null) {
            return coursePhysicalHole.getHoleNumberLabel();
        } else {
            return "";
        }
    }

    /**
     * Only par and length are required; playing time and the active flag may be null.
     */
    public boolean validateRequiredData() {
        return this.getPar() != null && this.getLength() != null;
    }

    /**
     * Ignores playing time and the active flag, so entries that differ only in those still count
     * as the same score data.
     */
    public boolean equalsScoreData(Object aThat) {
        if (this == aThat) return true;
        if ( !(aThat instanceof CourseTeeMarkerHole) ) return false;

        CourseTeeMarkerHole that = (CourseTeeMarkerHole) aThat;
        return EqualsUtil.areEqual(this.getCourseTeeMarkerId(), that.getCourseTeeMarkerId()) &&
                EqualsUtil.areEqual(this.getCoursePhysicalHoleId(), that.getCoursePhysicalHoleId()) &&
                EqualsUtil.areEqual(this.getPar(), that.getPar()) &&
                EqualsUtil.areEqual(this.getLength(), that.getLength());
    }

    public boolean equals(Object aThat) {
        if (this == aThat) return true;
        if ( !(aThat instanceof CourseTeeMarkerHole) ) return false;

        CourseTeeMarkerHole that = (CourseTeeMarkerHole) aThat;
        return EqualsUtil.areEqual(this.getCourseTeeMarkerId(), that.getCourseTeeMarkerId()) &&
                EqualsUtil.areEqual(this.getCoursePhysicalHoleId(), that.getCoursePhysicalHoleId()) &&
                EqualsUtil.areEqual(this.getPar(), that.getPar()) &&
                EqualsUtil.areEqual(this.getLength(), that.getLength()) &&
                EqualsUtil.areEqual(this.getPlayingTime(), that.getPlayingTime()) &&
                EqualsUtil.areEqual(this.getActive(), that.getActive());

    }

    /**
     * Uses the getters, as equals does, so a stored id of 0 hashes the same as null.
     */
    public int hashCode() {
        return Objects.hash(this.getCourseTeeMarkerId(), this.getCoursePhysicalHoleId(), this.getPar(), this.getLength(),
                this.getPlayingTime(), this.getActive());
    }

    public CoursePhysicalHole getCoursePhysicalHole() {
        return coursePhysicalHole;
    }

    public void setCoursePhysicalHole(CoursePhysicalHole coursePhysicalHole) {
        this.coursePhysicalHole = coursePhysicalHole;
    }
}
