/*
 * Serializable bean holding the stored fields of a tee block link, each with a getter, a setter
 * and a has-method that reports presence through the getter. The getters for courseId,
 * courseTeeMarkerId and modifiedBy turn a stored 0 into null, so the matching has-methods treat 0
 * as absent. The string has-methods also treat an empty string as absent. The static
 * maximum-length methods only report limits, and the setters accept any length.
 */
package au.com.elriren.golf.course.domain;

public class CourseTeeBlockLinkGen implements java.io.Serializable {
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

    /**
     * Goes through getCourseId, so a stored 0 makes this false.
     */
    public boolean hasCourseId() {
        return this.getCourseId() != null;
    }

    private java.lang.Integer courseId = null;

    // an id of 0 is treated as unset
    public java.lang.Integer getCourseId() {
        if (courseId != null && courseId == 0)
            return null;
        return courseId;
    }

    public void setCourseId(java.lang.Integer courseId) {
        this.courseId = courseId;
    }

    public boolean hasCourseTeeMarkerId() {
        return this.getCourseTeeMarkerId() != null;
    }

    private java.lang.Integer courseTeeMarkerId = null;

    /**
     * Follows the same zero-to-null rule as getCourseId. CourseTeeBlockLink.setCourseTeeMarker
     * writes this value and equalsByScoringData compares it.
     */
    public java.lang.Integer getCourseTeeMarkerId() {
        if (courseTeeMarkerId != null && courseTeeMarkerId == 0)
            return null;
        return courseTeeMarkerId;
    }

    public void setCourseTeeMarkerId(java.lang.Integer courseTeeMarkerId) {
        this.courseTeeMarkerId = courseTeeMarkerId;
    }

    private String name = null;

    public String getName() {
        return name;
    }

    /**
     * An empty name counts as absent, unlike the null-only checks on the numeric fields.
     */
    public boolean hasName(){
        return this.getName() != null
            && this.getName().length() > 0;
    }

    /**
     * Reports the limit only; setName stores longer values unchanged.
     */
    public static int getNameMaximumLength(){
        return 128;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Start of the availability window; null means it is open at the start, and the subclass shows
     * it as "Beginning".
     */
    private java.sql.Timestamp availableStart = null;

    public java.sql.Timestamp getAvailableStart() {
        return availableStart;
    }

    public boolean hasAvailableStart() {
        return this.getAvailableStart() != null;
    }

    public void setAvailableStart(java.sql.Timestamp availableStart) {
        this.availableStart = availableStart;
    }

    /**
     * End of the availability window; the subclass shows null as "Now".
     */
    private java.sql.Timestamp availableEnd = null;

    public java.sql.Timestamp getAvailableEnd() {
        return availableEnd;
    }

    public boolean hasAvailableEnd() {
        return this.getAvailableEnd() != null;
    }

    public void setAvailableEnd(java.sql.Timestamp availableEnd) {
        this.availableEnd = availableEnd;
    }

    public boolean hasGolflinkClubId() {
        return this.getGolflinkClubId() != null;
    }

    private Integer golflinkClubId = null;

    public Integer getGolflinkClubId() {
        return golflinkClubId;
    }

    public void setGolflinkClubId(Integer golflinkClubId) {
        this.golflinkClubId = golflinkClubId;
    }

    public boolean hasGolflinkPar() {
        return this.getGolflinkPar() != null;
    }

    /**
     * Compared by equalsByScoringData.
     */
    private Integer golflinkPar = null;

    public Integer getGolflinkPar() {
        return golflinkPar;
    }

    public void setGolflinkPar(Integer golflinkPar) {
        this.golflinkPar = golflinkPar;
    }

    public boolean hasGolflinkCourseId() {
        return this.getGolflinkCourseId() != null;
    }

    private Integer golflinkCourseId = null;

    public Integer getGolflinkCourseId() {
        return golflinkCourseId;
    }

    public void setGolflinkCourseId(Integer golflinkCourseId) {
        this.golflinkCourseId = golflinkCourseId;
    }

    public boolean hasRating() {
        return this.getRating() != null;
    }

    /**
     * Compared by equalsByScoringData whether or not slope data exists.
     */
    private java.lang.Integer rating = null;

    public java.lang.Integer getRating() {
        return rating;
    }

    public void setRating(java.lang.Integer rating) {
        this.rating = rating;
    }

    public boolean hasMaxHandicap() {
        return this.getMaxHandicap() != null;
    }

    private java.lang.Integer maxHandicap = null;

    public java.lang.Integer getMaxHandicap() {
        return maxHandicap;
    }

    public void setMaxHandicap(java.lang.Integer maxHandicap) {
        this.maxHandicap = maxHandicap;
    }

    public boolean hasModifiedBy() {
        return this.getModifiedBy() != null;
    }

    private java.lang.Integer modifiedBy = null;

    /**
     * Follows the same zero-to-null rule, so hasModifiedBy is false for a stored 0.
     */
    public java.lang.Integer getModifiedBy() {
        if (modifiedBy != null && modifiedBy == 0)
            return null;
        return modifiedBy;
    }

    public void setModifiedBy(java.lang.Integer modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    private java.sql.Timestamp modifiedDate = null;

    public java.sql.Timestamp getModifiedDate() {
        return modifiedDate;
    }

    public boolean hasModifiedDate() {
        return this.getModifiedDate() != null;
    }

    public void setModifiedDate(java.sql.Timestamp modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public boolean hasCourseType() {
        return this.getCourseType() != null;
    }

    /**
     * Matched against the mens and ladies constants in CourseConstants. A value matching neither
     * makes both isMensTee and isLadiesTee false, and the slope derivation then uses the men's
     * factor.
     */
    private java.lang.Integer courseType = null;

    public java.lang.Integer getCourseType() {
        return courseType;
    }

    public void setCourseType(java.lang.Integer courseType) {
        this.courseType = courseType;
    }

    /**
     * With bogeyRating this lets the slope be derived when slopeRating is null; isSlopeRated needs
     * both to be non-null for that path.
     */
    private Float scratchRating = null;

    public boolean hasScratchRating(){
        return this.getScratchRating() != null;
    }

    public Float getScratchRating() {
        return scratchRating;
    }

    public void setScratchRating(Float scratchRating) {
        this.scratchRating = scratchRating;
    }

    private Float bogeyRating = null;

    public boolean hasBogeyRating(){
        return this.getBogeyRating() != null;
    }

    public Float getBogeyRating() {
        return bogeyRating;
    }

    public void setBogeyRating(Float bogeyRating) {
        this.bogeyRating = bogeyRating;
    }

    public boolean hasSlopeRating(){
        return this.getSlopeRating() != null;
    }

    /**
     * When set, getSlope returns it directly and the ratings are not used.
     */
    private java.lang.Integer slopeRating = null;

    public java.lang.Integer getSlopeRating() {
        return slopeRating;
    }

    public void setSlopeRating(java.lang.Integer slopeRating) {
        this.slopeRating = slopeRating;
    }

    /**
     * Tri-state flag: null means unset, and hasLegacy then reports false; getLegacy can return
     * null, so a caller must check before unboxing.
     */
    private java.lang.Boolean _legacy = null;

    public java.lang.Boolean getLegacy() {
        return _legacy;
    }   
    
    public boolean hasLegacy(){
        return this.getLegacy() != null;
    }

    public void setLegacy(Boolean newLegacy) {
        this._legacy = newLegacy;
    }    

    private String locationName = null;

    public String getLocationName() {
        return locationName;
    }

    public boolean hasLocationName(){
        return this.getLocationName() != null
            && this.getLocationName().length() > 0;
    }

    /**
     * Reports the limit only, as with the name.
     */
    public static int getLocationNameMaximumLength(){
        return 256;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public boolean hasLocationNumber() {
        return this.getLocationNumber() != null;
    }

    private java.lang.Integer locationNumber = null;

    public java.lang.Integer getLocationNumber() {
        return locationNumber;
    }

    public void setLocationNumber(java.lang.Integer locationNumber) {
        this.locationNumber = locationNumber;
    }

    /**
     * Lists only the ids and modifiedBy and reads the raw fields, so an id of 0 appears as 0
     * rather than null.
     */
    public String toString() {
        StringBuffer value = new StringBuffer();
        value.append("CourseTeeBlockLink{");
        value.append("id=").append(id)
            .append(",");
        value.append("courseId=").append(courseId)
            .append(",");
        value.append("courseTeeMarkerId=").append(courseTeeMarkerId)
            .append(",");
        value.append("modifiedBy=").append(modifiedBy);
        value.append("}");
        return value.toString();
    }
}
