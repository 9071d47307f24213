package au.com.elriren.golf.course.cache;

import au.com.elriren.golf.course.domain.Course;
import au.com.elriren.golf.course.domain.CourseHoleOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/*
 * This is an extended version of Course holding its holes and score card courses.
 */

public class PopulatedCourse extends Course implements Serializable {
	// Member variables to hold the other entities.
	private final List<ScoreCardCourse> courseTeeBlocks = new ArrayList<ScoreCardCourse>();
	/**
	 * The TreeMap keeps holes ordered by their integer key.
	 */
	private Map<Integer,CourseHoleOrder> holes = new TreeMap<Integer,CourseHoleOrder>();
	private boolean scorecardUsedForCourse = false;
	private boolean courseTeeMarkerCreatedForCourse;
	private ScoreCardCourse mensDefaultCourse;
	private ScoreCardCourse ladiesDefaultCourse;

	/*
	 * Copies only the basic details of the given course.
	 */
	private void setBasicCourseDetails(final Course course) {
		this.setCourseName(course.getCourseName());
		this.setCourseDescription(course.getCourseDescription());
		this.setId(course.getId());
		this.setAvailableStart(course.getAvailableStart());
		this.setAvailableEnd(course.getAvailableEnd());
		this.setModifiedBy(course.getModifiedBy());
		this.setModifiedDate(course.getModifiedDate());
	}

	/**
	 * The count is the number of entries in holes, not the size of any tee block's scorecard.
	 */
	public int getHoleCount() {
		return holes.size();
	}

	/**
	 * This is null until a default is assigned; the same holds for the ladies default.
	 */
	public ScoreCardCourse getMensDefaultCourse() {
		return mensDefaultCourse;
	}
	public ScoreCardCourse getLadiesDefaultCourse() {
		return ladiesDefaultCourse;
	}

}
