/*
 * Serializable bean with the stored fields of a tee marker hole: its id, the marker and physical
 * hole ids, par, length, playing time and active flag. Each field has a getter, a setter and a
 * has-method that checks presence through the getter. getCourseTeeMarkerId and
 * getCoursePhysicalHoleId return null for a stored 0, so the has-methods and the subclass
 * comparisons treat 0 as unset. toString lists only the ids and reads the raw fields, so a 0 id
 * shows as 0.
 */
package au.com.elriren.golf.course.domain;

public class CourseTeeMarkerHoleGen implements java.io.Serializable {
    public boolean hasId() {
        return this.getId() != null;
    }

    private java.lang.Integer id = null;

    public java.lang.Integer getId() {
        return id;
    }

    public void setId(java.lang.Integer id) {
        this.id = id;
    }

    public boolean hasCourseTeeMarkerId() {
        return this.getCourseTeeMarkerId() != null;
    }

    private java.lang.Integer courseTeeMarkerId = null;

    // an id of 0 is treated as unset
    public java.lang.Integer getCourseTeeMarkerId() {
        if (courseTeeMarkerId != null && courseTeeMarkerId == 0)
            return null;
        return courseTeeMarkerId;
    }

    public void setCourseTeeMarkerId(java.lang.Integer courseTeeMarkerId) {
        this.courseTeeMarkerId = courseTeeMarkerId;
    }

    /**
     * False for a stored 0, because it goes through the getter.
     */
    public boolean hasCoursePhysicalHoleId() {
        return this.getCoursePhysicalHoleId() != null;
    }

    private java.lang.Integer coursePhysicalHoleId = null;

    /**
     * Follows the same zero-to-null rule as the marker id.
     */
    public java.lang.Integer getCoursePhysicalHoleId() {
        if (coursePhysicalHoleId != null && coursePhysicalHoleId == 0)
            return null;
        return coursePhysicalHoleId;
    }

    public void setCoursePhysicalHoleId(java.lang.Integer coursePhysicalHoleId) {
        this.coursePhysicalHoleId = coursePhysicalHoleId;
    }

    public boolean hasPar() {
        return this.getPar() != null;
    }

    /**
     * Must be non-null, together with length, for validateRequiredData in the subclass to pass.
     */
    private java.lang.Integer par = null;

    public java.lang.Integer getPar() {
        return par;
    }

    public void setPar(java.lang.Integer par) {
        this.par = par;
    }

    public boolean hasLength() {
        return this.getLength() != null;
    }

    private java.lang.Integer length = null;

    public java.lang.Integer getLength() {
        return length;
    }

    public void setLength(java.lang.Integer length) {
        this.length = length;
    }

    public boolean hasPlayingTime() {
        return this.getPlayingTime() != null;
    }

    /**
     * Compared by equals and hashCode but not by equalsScoreData.
     */
    private java.lang.Integer playingTime = null;

    public java.lang.Integer getPlayingTime() {
        return playingTime;
    }

    public void setPlayingTime(java.lang.Integer playingTime) {
        this.playingTime = playingTime;
    }

    /**
     * Tri-state flag: null means unset and hasActive is false; getActive can return null, so a
     * caller must check before unboxing.
     */
    private java.lang.Boolean _active = null;

    public java.lang.Boolean getActive() {
        return _active;
    }   
    
    public boolean hasActive(){
        return this.getActive() != null;
    }

    public void setActive(Boolean newActive) {
        this._active = newActive;
    }    

    public String toString() {
        StringBuffer value = new StringBuffer();
        value.append("CourseTeeMarkerHole{");
        value.append("id=").append(id)
            .append(",");
        value.append("courseTeeMarkerId=").append(courseTeeMarkerId)
            .append(",");
        value.append("coursePhysicalHoleId=").append(coursePhysicalHoleId);
        value.append("}");
        return value.toString();
    }
}
