/*
 * Holds the stored fields of a physical hole: id, number, optional suffix, name, club id and an
 * enabled flag, each nullable with a getter, setter and has check. CoursePhysicalHole builds its
 * label from the number and suffix and sorts on the number. The club id getter maps 0 to null, and
 * the text has checks treat an empty string as absent.
 */
package au.com.elriren.golf.course.domain;

public class CoursePhysicalHoleGen
		implements java.io.Serializable {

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

	public boolean hasHoleNumber() {
		return (getHoleNumber() != null);
	}

	/**
	 * Nullable; CoursePhysicalHole.compareTo places holes with a null number after numbered ones.
	 */
	private Integer holeNumber = null;

	public Integer getHoleNumber() {
		return holeNumber;
	}

	public void setHoleNumber(Integer holeNumber) {
		this.holeNumber = holeNumber;
	}

	/**
	 * This is used when we have two holes with the same number. IE 9A and 9B.
	 */
	private String holeNumberSuffix = null;

	public String getHoleNumberSuffix() {
		return holeNumberSuffix;
	}

	public boolean hasHoleNumberSuffix() {
		return (getHoleNumberSuffix() != null && getHoleNumberSuffix().length() > 0);
	}

	/**
	 * Two characters at most; setHoleNumberSuffix does not enforce it.
	 */
	public static int getHoleNumberSuffixMaximumLength() {
		return 2;
	}

	public void setHoleNumberSuffix(String holeNumberSuffix) {
		this.holeNumberSuffix = holeNumberSuffix;
	}

	/**
	 * eg- The fabulous 9th
	 */
	private String holeName = null;

	public String getHoleName() {
		return holeName;
	}

	public boolean hasHoleName() {
		return (getHoleName() != null && getHoleName().length() > 0);
	}

	public static int getHoleNameMaximumLength() {
		return 128;
	}

	public void setHoleName(String holeName) {
		this.holeName = holeName;
	}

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

	/**
	 * Three states: null means never set, so hasEnabled reports whether true or false was given at
	 * all, and unboxing a null getEnabled result throws NullPointerException.
	 */
	private Boolean _enabled = null;

	public Boolean getEnabled() {
		return _enabled;
	}

	public boolean hasEnabled() {
		return (getEnabled() != null);
	}

	public void setEnabled(Boolean newEnabled) {
		_enabled = newEnabled;
	}

	/**
	 * Only id and clubId appear, read from the raw fields, so a club id stored as 0 prints as 0.
	 */
	public String toString() {
		StringBuffer value = new StringBuffer("CoursePhysicalHole{");
		value.append("id=").append(this.id).append(",");
		value.append("clubId=").append(this.clubId);
		value.append("}");
		return value.toString();
	}

}
