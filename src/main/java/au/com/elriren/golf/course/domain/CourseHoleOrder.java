/*
 * Extends the hole-order row with object links to its course, physical hole and tee-block hole,
 * and builds display labels from them. Setting the physical hole also copies its id into
 * physicalHoleId, but setting the course leaves courseId unchanged. The label getters return an
 * empty string when a link they need is missing.
 */
package au.com.elriren.golf.course.domain;

import java.io.Serializable;

public class CourseHoleOrder extends CourseHoleOrderGen implements
		Serializable {

	private Course course;
	private CoursePhysicalHole physicalHole;
	private CourseTeeBlockHole courseTeeBlockHole;

	/**
	 * @return the courseTeeBlockHole
	 */
	public CourseTeeBlockHole getCourseTeeBlockHole() {
		return courseTeeBlockHole;
	}

	/**
	 * @param courseTeeBlockHole
	 *            the courseTeeBlockHole to set
	 */
	public void setCourseTeeBlockHole(CourseTeeBlockHole courseTeeBlockHole) {
		this.courseTeeBlockHole = courseTeeBlockHole;
	}

	public CoursePhysicalHole getPhysicalHole() {
		return physicalHole;
	}

	/**
	 * physicalHole must be non-null, because its id is read straight away; copying the id keeps
	 * the row's key in step with the linked object.
	 */
	public void setPhysicalHole(CoursePhysicalHole physicalHole) {
		this.physicalHole = physicalHole;
		this.setPhysicalHoleId(physicalHole.getId());
	}
	
	public String getHoleLabel() {
		if(getPhysicalHole() != null) {
			return getPhysicalHole().getHoleNumberLabel();
		}
		return "";
	}
	
	public String getHoleName() {
		if(getPhysicalHole() != null) {
			return getPhysicalHole().getHoleName();
		}
		return "";
	}

	public String getCourseAndHoleLabel() {
		if (this.course != null && this.physicalHole != null) {
			// For course "North" and hole 5 with suffix "A" this gives "North - 5A".
			return new StringBuilder(course.getCourseName()).append(" - ").append(physicalHole.getHoleNumberLabel()).toString();
		} else {
			return "";
		}
	}

	/**
	 * @return the course
	 */
	public Course getCourse() {
		return course;
	}

	/**
	 * @param course
	 *            the course to set
	 */
	public void setCourse(Course course) {
		this.course = course;
	}
}
