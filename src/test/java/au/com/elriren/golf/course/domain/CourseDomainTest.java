/*
 * Checks that equals and hashCode agree for four course domain classes when two objects have the
 * same single field set, as hash-based collections require. A Course with id 5 must also differ
 * from one whose id was never set.
 */
package au.com.elriren.golf.course.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class CourseDomainTest {

	/**
	 * Equal objects must give equal hash codes; checking both catches an equals that is not
	 * matched by hashCode.
	 */
	private static void assertEqualWithHash(Object a, Object b) {
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
	}

	@Test
	public void equalObjectsHashAlike() {
		Course course = new Course();
		course.setId(5);
		Course same = new Course();
		same.setId(5);
		assertEqualWithHash(course, same);
		assertFalse(new Course().equals(course));
		CourseTeeMarker marker = new CourseTeeMarker();
		marker.setId(3);
		CourseTeeMarker sameMarker = new CourseTeeMarker();
		sameMarker.setId(3);
		assertEqualWithHash(marker, sameMarker);
		CourseTeeBlockHole hole = new CourseTeeBlockHole();
		hole.setIndex1(4);
		CourseTeeBlockHole sameHole = new CourseTeeBlockHole();
		sameHole.setIndex1(4);
		assertEqualWithHash(hole, sameHole);
		CourseTeeMarkerHole markerHole = new CourseTeeMarkerHole();
		markerHole.setPar(4);
		CourseTeeMarkerHole sameMarkerHole = new CourseTeeMarkerHole();
		sameMarkerHole.setPar(4);
		assertEqualWithHash(markerHole, sameMarkerHole);
	}
}
