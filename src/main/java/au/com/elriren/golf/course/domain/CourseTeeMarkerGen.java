/*
 * Serializable bean with the stored fields of a tee marker: id, name, description, colour and club
 * id, each with a getter, a setter and a has-method. The string has-methods also treat an empty
 * string as absent. getClubId turns a stored 0 into null, so hasClubId is false for it. Maximum
 * lengths are reported by static methods and are not enforced by the setters.
 */
package au.com.elriren.golf.course.domain;

public class CourseTeeMarkerGen implements java.io.Serializable {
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

    private String name = null;

    public String getName() {
        return name;
    }

    public boolean hasName(){
        return this.getName() != null
            && this.getName().length() > 0;
    }

    public static int getNameMaximumLength(){
        return 128;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String description = null;

    public String getDescription() {
        return description;
    }

    public boolean hasDescription(){
        return this.getDescription() != null
            && this.getDescription().length() > 0;
    }

    public static int getDescriptionMaximumLength(){
        return 128;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Read by CourseTeeBlockLink.getCourseTeeMarkerColour; unlike name and description, it has no
     * maximum-length method.
     */
    private String colour = null;

    public String getColour() {
        return colour;
    }

    public boolean hasColour(){
        return this.getColour() != null
            && this.getColour().length() > 0;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public boolean hasClubId() {
        return this.getClubId() != null;
    }

    private java.lang.Integer clubId = null;

    // an id of 0 is treated as unset
    public java.lang.Integer getClubId() {
        if (clubId != null && clubId == 0)
            return null;
        return clubId;
    }

    public void setClubId(java.lang.Integer clubId) {
        this.clubId = clubId;
    }

    /**
     * Reads the raw fields, so a clubId of 0 prints as 0.
     */
    public String toString() {
        StringBuffer value = new StringBuffer();
        value.append("CourseTeeMarker{");
        value.append("id=").append(id)
            .append(",");
        value.append("clubId=").append(clubId);
        value.append("}");
        return value.toString();
    }
}
