/*
 * Holds one row that gives a physical hole an order number within a course: its own id, the course
 * id, the physical hole id and the order value. Both foreign-key getters turn a stored 0 into
 * null, and their has checks read through them, so 0 counts as unset.
 */
package au.com.elriren.golf.course.domain;

import java.io.Serializable;

public class CourseHoleOrderGen implements Serializable {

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

	public boolean hasCourseId() {
		return (getCourseId() != null);
	}

	private Integer courseId = null;

	public Integer getCourseId() {
		// a zero id counts as unset
		if (courseId != null && courseId == 0) {
			return null;
		} else {
			return courseId;
		}
	}

	public void setCourseId(Integer courseId) {
		this.courseId = courseId;
	}

	public boolean hasPhysicalHoleId() {
		return (getPhysicalHoleId() != null);
	}

	private Integer physicalHoleId = null;

	public Integer getPhysicalHoleId() {
		// a zero id counts as unset
		if (physicalHoleId != null && physicalHoleId == 0) {
			return null;
		} else {
			return physicalHoleId;
		}
	}

	public void setPhysicalHoleId(Integer physicalHoleId) {
		this.physicalHoleId = physicalHoleId;
	}

	public boolean hasHoleOrder() {
		return (getHoleOrder() != null);
	}

	/**
	 * Kept as stored; unlike the two link ids, 0 is returned as 0 and hasHoleOrder reports it as
	 * present.
	 */
	private Integer holeOrder = null;

	public Integer getHoleOrder() {
		return holeOrder;
	}

	public void setHoleOrder(Integer holeOrder) {
		this.holeOrder = holeOrder;
	}

	/**
	 * Built from the raw fields, so a stored 0 id prints as 0; holeOrder is not included.
	 */
	public String toString() {
		StringBuffer value = new StringBuffer("CourseHoleOrder{");
		value.append("id=").append(this.id).append(",");
		value.append("courseId=").append(this.courseId).append(",");
		value.append("physicalHoleId=").append(this.physicalHoleId);
		value.append("}");
		return value.toString();
	}

}
