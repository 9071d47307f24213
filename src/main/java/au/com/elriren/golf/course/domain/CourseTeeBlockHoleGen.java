/*
 * Holds one row tying a course hole order, a tee marker hole and a tee block link together, with
 * five integer index values. The three link-id getters turn a stored 0 into null, and their has
 * checks read through them; the index fields are returned as stored. CourseTeeBlockHole builds its
 * equals and hashCode from these getters but not from id, so two rows with different ids and the
 * same links and indexes compare equal.
 */
package au.com.elriren.golf.course.domain;

public class CourseTeeBlockHoleGen
         implements java.io.Serializable  {

    public boolean hasId() {
        return (getId() != null);
    }

    private Integer id = null;

    public Integer getId() {
        return id;
    }

    public void setId( Integer id) {
        this.id = id;
    }

    public boolean hasCourseHoleOrderId() {
        return (getCourseHoleOrderId() != null);
    }

    private Integer courseHoleOrderId = null;

    /**
     * Because CourseTeeBlockHole.equals reads this getter, a row holding 0 and one holding null
     * are equal on this field.
     */
    public Integer getCourseHoleOrderId() {
        // a zero id counts as unset
        if ( courseHoleOrderId != null && courseHoleOrderId == 0) {
            return null;
        } else {
            return courseHoleOrderId;
        }
    }

    public void setCourseHoleOrderId( Integer courseHoleOrderId) {
        this.courseHoleOrderId = courseHoleOrderId;
    }

    public boolean hasCourseTeeMarkerHoleId() {
        return (getCourseTeeMarkerHoleId() != null);
    }

    private Integer courseTeeMarkerHoleId = null;

    public Integer getCourseTeeMarkerHoleId() {
        // a zero id counts as unset
        if ( courseTeeMarkerHoleId != null && courseTeeMarkerHoleId == 0) {
            return null;
        } else {
            return courseTeeMarkerHoleId;
        }
    }

    public void setCourseTeeMarkerHoleId( Integer courseTeeMarkerHoleId) {
        this.courseTeeMarkerHoleId = courseTeeMarkerHoleId;
    }

    public boolean hasCourseTeeBlockLinkId() {
        return (getCourseTeeBlockLinkId() != null);
    }

    private Integer courseTeeBlockLinkId = null;

    public Integer getCourseTeeBlockLinkId() {
        // a zero id counts as unset
        if ( courseTeeBlockLinkId != null && courseTeeBlockLinkId == 0) {
            return null;
        } else {
            return courseTeeBlockLinkId;
        }
    }

    public void setCourseTeeBlockLinkId( Integer courseTeeBlockLinkId) {
        this.courseTeeBlockLinkId = courseTeeBlockLinkId;
    }

    public boolean hasMatchIndex() {
        return (getMatchIndex() != null);
    }

    /**
     * Returned as stored, so 0 is a real value here; it is one of the eight values used in
     * CourseTeeBlockHole's equality and hash.
     */
    private Integer matchIndex = null;

    public Integer getMatchIndex() {
        return matchIndex;
    }

    public void setMatchIndex( Integer matchIndex) {
        this.matchIndex = matchIndex;
    }

    public boolean hasIndex1() {
        return (getIndex1() != null);
    }

    /**
     * index1 to index3 have no zero mapping; a stored 0 is reported by hasIndex1 as present.
     */
    private Integer index1 = null;

    public Integer getIndex1() {
        return index1;
    }

    public void setIndex1( Integer index1) {
        this.index1 = index1;
    }

    public boolean hasIndex2() {
        return (getIndex2() != null);
    }

    private Integer index2 = null;

    public Integer getIndex2() {
        return index2;
    }

    public void setIndex2( Integer index2) {
        this.index2 = index2;
    }

    public boolean hasIndex3() {
        return (getIndex3() != null);
    }

    private Integer index3 = null;

    public Integer getIndex3() {
        return index3;
    }

    public void setIndex3( Integer index3) {
        this.index3 = index3;
    }

    public boolean hasPlusIndex() {
        return (getPlusIndex() != null);
    }

    /**
     * Also kept as stored, so null and 0 differ when CourseTeeBlockHole compares rows.
     */
    private Integer plusIndex = null;

    public Integer getPlusIndex() {
        return plusIndex;
    }

    public void setPlusIndex( Integer plusIndex) {
        this.plusIndex = plusIndex;
    }

    /**
     * Prints the id and three link ids from the raw fields, so a link stored as 0 prints as 0; the
     * five index values are left out.
     */
    public String toString() {
        StringBuffer value = new StringBuffer("CourseTeeBlockHole{");
                value.append("id=").append(this.id).append(",");
                value.append("courseHoleOrderId=").append(this.courseHoleOrderId).append(",");
                value.append("courseTeeMarkerHoleId=").append(this.courseTeeMarkerHoleId).append(",");
                value.append("courseTeeBlockLinkId=").append(this.courseTeeBlockLinkId);
                value.append("}");
        return value.toString();
    }
}
