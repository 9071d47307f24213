package au.com.elriren.golf.course.domain;

import au.com.elriren.utilities.EqualsUtil;

import java.io.Serializable;
import java.util.Objects;

/**
 * One hole as played from one tee block. Par, length and playing time come from the attached tee
 * marker hole, which must be set before they are read.
 */
public class CourseTeeBlockHole
         extends au.com.elriren.golf.course.domain.CourseTeeBlockHoleGen
         implements Serializable {

    private CoursePhysicalHole physicalHole;

    private CourseTeeMarker courseTeeBlock;

    private CourseTeeBlockLink courseTeeBlockLink;

    private CourseTeeMarkerHole courseTeeMarkerHole;

    /**
     * @return the par for the associated hole, delegated from the CourseTeeMarkerHole
     */
    public Integer getPar() {
        // Throws when no tee marker hole is attached. Otherwise it passes through whatever par
        // that hole holds, including null.
        return this.courseTeeMarkerHole.getPar();
    }

    /**
     * @return The length of the hole, delegated from the CourseTeeMarkerHole
     */
    public Integer getLength() {
        return this.courseTeeMarkerHole.getLength();
    }

    /**
     * @return the playing time for this hole, delegated from the CourseTeeMarkerHole
     */
    public Integer getPlayingTime() {
        return courseTeeMarkerHole.getPlayingTime();
    }

    /**
     * @return the courseTeeMarkerHole
     */
    public CourseTeeMarkerHole getCourseTeeMarkerHole() {
        return courseTeeMarkerHole;
    }

    /**
     * @param courseTeeMarkerHole the courseTeeMarkerHole to set
     */
    public void setCourseTeeMarkerHole(CourseTeeMarkerHole courseTeeMarkerHole) {
        this.courseTeeMarkerHole = courseTeeMarkerHole;
    }

    /**
     * @return the courseTeeBlockLink
     */
    public CourseTeeBlockLink getCourseTeeBlockLink() {
        return courseTeeBlockLink;
    }

    /**
     * @param courseTeeBlockLink the courseTeeBlockLink to set
     */
    public void setCourseTeeBlockLink(CourseTeeBlockLink courseTeeBlockLink) {
        this.courseTeeBlockLink = courseTeeBlockLink;
    }

    /**
     * @param courseTeeBlock the courseTeeBlock to set
     */
    public void setCourseTeeBlock(CourseTeeMarker courseTeeBlock) {
        this.courseTeeBlock = courseTeeBlock;
    }

    /**
     * @return the courseTeeBlock
     */
    public CourseTeeMarker getCourseTeeBlock() {
        return courseTeeBlock;
    }

    /**
     * @return the physicalHole
     */
    public CoursePhysicalHole getPhysicalHole() {
        return physicalHole;
    }

    /**
     * @param physicalHole the physicalHole to set
     */
    public void setPhysicalHole(CoursePhysicalHole physicalHole) {
        this.physicalHole = physicalHole;
    }

    public Integer getParForHole() {
        // Unlike getPar, a missing par comes back as 0. Example: a tee marker hole with no par
        // gives 0. It still throws when no tee marker hole is attached.
        return courseTeeMarkerHole.getPar() != null ? courseTeeMarkerHole.getPar() : 0;
    }
    
    /**
     * Compares the link ids and index values only. The own id and the attached objects are
     * ignored. Ids go through the getters, so a stored zero compares the same as null.
     */
    public boolean equals(Object aThat) {
	 if ( this == aThat ) return true;
	 if ( !(aThat instanceof CourseTeeBlockHole)) return false;
	 CourseTeeBlockHole that = (CourseTeeBlockHole)aThat;
	 return
	      EqualsUtil.areEqual( this.getCourseHoleOrderId(), that.getCourseHoleOrderId() ) &&
	      EqualsUtil.areEqual( this.getCourseTeeBlockLinkId(), that.getCourseTeeBlockLinkId() ) &&
	      EqualsUtil.areEqual( this.getCourseTeeMarkerHoleId(), that.getCourseTeeMarkerHoleId() ) &&
	      EqualsUtil.areEqual( this.getIndex1(), that.getIndex1() ) &&
	      EqualsUtil.areEqual( this.getIndex2(), that.getIndex2() ) &&
	      EqualsUtil.areEqual( this.getIndex3(), that.getIndex3() ) &&
	      EqualsUtil.areEqual( this.getMatchIndex(), that.getMatchIndex() ) &&
	      EqualsUtil.areEqual( this.getPlusIndex(), that.getPlusIndex() );
	 }

    public int hashCode() {
	 return Objects.hash( this.getCourseHoleOrderId(), this.getCourseTeeBlockLinkId(), this.getCourseTeeMarkerHoleId(),
	      this.getIndex1(), this.getIndex2(), this.getIndex3(), this.getMatchIndex(), this.getPlusIndex() );
	 }


}
