/*
 * Holds the pin position text for one physical hole on each weekday, with one nullable string
 * field per day plus its own id and the hole's id. CoursePhysicalHole keeps one of these and picks
 * a field by day number, 1 for Monday through 7 for Sunday. Every day has the same getter, setter,
 * has check and 20-character limit; the has check treats an empty string as unset, while the
 * getter returns it unchanged.
 */
package au.com.elriren.golf.course.domain;

public class CoursePhysicalHolePinPosition {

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

	public boolean hasCoursePhysicalHoleId() {
		return (getCoursePhysicalHoleId() != null);
	}

	private Integer coursePhysicalHoleId = null;

	/**
	 * Only this getter maps 0 to null; toString prints the raw field, so a stored 0 appears as
	 * coursePhysicalHoleId=0.
	 */
	public Integer getCoursePhysicalHoleId() {
		// a zero id counts as unset
		if (coursePhysicalHoleId != null && coursePhysicalHoleId == 0) {
			return null;
		} else {
			return coursePhysicalHoleId;
		}
	}

	public void setCoursePhysicalHoleId(Integer coursePhysicalHoleId) {
		this.coursePhysicalHoleId = coursePhysicalHoleId;
	}

	/**
	 * Null until set; CoursePhysicalHole.getPinPositionByDayOfWeek(1) returns this value as is,
	 * including null or empty text.
	 */
	private String positionMonday = null;

	public String getPositionMonday() {
		return positionMonday;
	}

	public boolean hasPositionMonday() {
		return (getPositionMonday() != null && getPositionMonday().length() > 0);
	}

	/**
	 * The same 20-character limit is repeated for every day; no setter checks it, so a longer
	 * string is kept whole.
	 */
	public static int getPositionMondayMaximumLength() {
		return 20;
	}

	public void setPositionMonday(String positionMonday) {
		this.positionMonday = positionMonday;
	}

	private String positionTuesday = null;

	public String getPositionTuesday() {
		return positionTuesday;
	}

	public boolean hasPositionTuesday() {
		return (getPositionTuesday() != null && getPositionTuesday().length() > 0);
	}

	public static int getPositionTuesdayMaximumLength() {
		return 20;
	}

	public void setPositionTuesday(String positionTuesday) {
		this.positionTuesday = positionTuesday;
	}

	private String positionWednesday = null;

	public String getPositionWednesday() {
		return positionWednesday;
	}

	public boolean hasPositionWednesday() {
		return (getPositionWednesday() != null && getPositionWednesday().length() > 0);
	}

	public static int getPositionWednesdayMaximumLength() {
		return 20;
	}

	public void setPositionWednesday(String positionWednesday) {
		this.positionWednesday = positionWednesday;
	}

	private String positionThursday = null;

	public String getPositionThursday() {
		return positionThursday;
	}

	public boolean hasPositionThursday() {
		return (getPositionThursday() != null && getPositionThursday().length() > 0);
	}

	public static int getPositionThursdayMaximumLength() {
		return 20;
	}

	public void setPositionThursday(String positionThursday) {
		this.positionThursday = positionThursday;
	}

	private String positionFriday = null;

	public String getPositionFriday() {
		return positionFriday;
	}

	public boolean hasPositionFriday() {
		return (getPositionFriday() != null && getPositionFriday().length() > 0);
	}

	public static int getPositionFridayMaximumLength() {
		return 20;
	}

	public void setPositionFriday(String positionFriday) {
		this.positionFriday = positionFriday;
	}

	private String positionSaturday = null;

	public String getPositionSaturday() {
		return positionSaturday;
	}

	public boolean hasPositionSaturday() {
		return (getPositionSaturday() != null && getPositionSaturday().length() > 0);
	}

	public static int getPositionSaturdayMaximumLength() {
		return 20;
	}

	public void setPositionSaturday(String positionSaturday) {
		this.positionSaturday = positionSaturday;
	}

	/**
	 * Day 7 in CoursePhysicalHole's numbering; a day number outside 1 to 7 there returns null
	 * without reading any field.
	 */
	private String positionSunday = null;

	public String getPositionSunday() {
		return positionSunday;
	}

	public boolean hasPositionSunday() {
		return (getPositionSunday() != null && getPositionSunday().length() > 0);
	}

	public static int getPositionSundayMaximumLength() {
		return 20;
	}

	public void setPositionSunday(String positionSunday) {
		this.positionSunday = positionSunday;
	}

	/**
	 * Lists only the two ids; none of the day positions are printed.
	 */
	public String toString() {
		StringBuffer value = new StringBuffer("CoursePhysicalHolePinPosition{");
		value.append("id=").append(this.id).append(",");
		value.append("coursePhysicalHoleId=").append(this.coursePhysicalHoleId);
		value.append("}");
		return value.toString();
	}

}
