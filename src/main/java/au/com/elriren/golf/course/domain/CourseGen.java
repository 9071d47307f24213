/*
 * Holds the stored fields of a course as nullable values, each with a getter, setter and has
 * check, and Course extends it to add date conversion, equality and ordering. The club and
 * modifier getters turn a stored 0 into null, and every has check reads through its getter, so a 0
 * id counts as absent. The text has checks also treat an empty string as absent.
 */
package au.com.elriren.golf.course.domain;

import java.io.Serializable;

public class CourseGen implements Serializable {

	public boolean hasId() {
		return (getId() != null);
	}

	private Integer id = null;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	private String courseName = null;

	public String getCourseName() {
		return courseName;
	}

	public boolean hasCourseName() {
		return (getCourseName() != null && getCourseName().length() > 0);
	}

	/**
	 * Fixed limit of 128 characters; setCourseName does not check it, so a longer name is stored
	 * as given.
	 */
	public static int getCourseNameMaximumLength() {
		return 128;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	private String courseDescription = null;

	public String getCourseDescription() {
		return courseDescription;
	}

	/**
	 * An empty description returns false here, the same as null.
	 */
	public boolean hasCourseDescription() {
		return (getCourseDescription() != null && getCourseDescription().length() > 0);
	}

	public static int getCourseDescriptionMaximumLength() {
		return 128;
	}

	public void setCourseDescription(String courseDescription) {
		this.courseDescription = courseDescription;
	}

	/**
	 * Nullable start of the availability window; Course.isActiveOn treats null as no lower bound.
	 */
	private java.sql.Timestamp availableStart = null;

	public java.sql.Timestamp getAvailableStart() {
		return availableStart;
	}

	public boolean hasAvailableStart() {
		return (getAvailableStart() != null);
	}

	public void setAvailableStart(java.sql.Timestamp availableStart) {
		this.availableStart = availableStart;
	}

	/**
	 * Nullable end of the window; null means no upper bound for Course.isActiveOn.
	 */
	private java.sql.Timestamp availableEnd = null;

	public java.sql.Timestamp getAvailableEnd() {
		return availableEnd;
	}

	public boolean hasAvailableEnd() {
		return (getAvailableEnd() != null);
	}

	public void setAvailableEnd(java.sql.Timestamp availableEnd) {
		this.availableEnd = availableEnd;
	}

	/**
	 * The user id for the user that last modified this row.
	 */
	public boolean hasModifiedBy() {
		return (getModifiedBy() != null);
	}

	private Integer modifiedBy = null;

	/**
	 * Only this read maps zero; the field itself keeps 0, so hasModifiedBy returns false while
	 * toString still prints modifiedBy=0.
	 */
	public Integer getModifiedBy() {
		// a zero id counts as unset
		if (modifiedBy != null && modifiedBy == 0) {
			return null;
		} else {
			return modifiedBy;
		}
	}

	public void setModifiedBy(Integer modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	private java.sql.Timestamp modifiedDate = null;

	public java.sql.Timestamp getModifiedDate() {
		return modifiedDate;
	}

	public boolean hasModifiedDate() {
		return (getModifiedDate() != null);
	}

	public void setModifiedDate(java.sql.Timestamp modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	/**
	 * Reads through getClubId, so after setClubId(0) this returns false.
	 */
	public boolean hasClubId() {
		return (getClubId() != null);
	}

	private Integer clubId = null;

	public Integer getClubId() {
		// a zero id counts as unset
		if (clubId != null && clubId == 0) {
			return null;
		} else {
			return clubId;
		}
	}

	public void setClubId(Integer clubId) {
		this.clubId = clubId;
	}

	public boolean hasISeekCourseId() {
		return (getISeekCourseId() != null);
	}

	/**
	 * The ID for this Course Export using the Mini-iSeek service.
	 */
	private Integer iSeekCourseId = null;

	public Integer getISeekCourseId() {
		return iSeekCourseId;
	}

	public void setISeekCourseId(Integer iSeekCourseId) {
		this.iSeekCourseId = iSeekCourseId;
	}

	/**
	 * Reads the raw fields rather than the getters, so a club id stored as 0 prints as clubId=0
	 * although getClubId returns null. Name, description, dates and the ISeek id are not printed.
	 */
	public String toString() {
		StringBuffer value = new StringBuffer("Course{");
		value.append("id=").append(this.id).append(",");
		value.append("modifiedBy=").append(this.modifiedBy).append(",");
		value.append("clubId=").append(this.clubId);
		value.append("}");
		return value.toString();
	}

}
