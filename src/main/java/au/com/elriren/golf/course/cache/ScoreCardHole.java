/*
 * Holds one hole's scorecard values for a single tee block: par, length, the stroke and match
 * indexes, playing time, and links to the physical hole, hole order, tee marker and tee block
 * link, all copied from a tee block hole when built. The stored hole number orders holes through
 * compareTo, while hole labels, names and pin positions are read through the physical hole.
 * isScoreDataEqual compares only the editable values, and getIndexText joins the index values for
 * display.
 */
package au.com.elriren.golf.course.cache;

import au.com.elriren.golf.course.domain.CourseHoleOrder;
import au.com.elriren.golf.course.domain.CoursePhysicalHole;
import au.com.elriren.golf.course.domain.CourseTeeBlockHole;
import au.com.elriren.golf.course.domain.CourseTeeBlockLink;
import au.com.elriren.golf.course.domain.CourseTeeMarker;
import au.com.elriren.utilities.EqualsUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;

public final class ScoreCardHole implements Comparable, Serializable {

    /**
     * The holeNumber argument is the card position key and is stored apart from the physical
     * hole's own number; medicAlert always starts false here.
     */
    public ScoreCardHole(CourseTeeBlockHole teeBlockHole, Integer holeNumber, CourseHoleOrder courseHole) {
        this.courseTeeBlockHoleId = teeBlockHole.getId();
        this.courseTeeMarkerHoleId = teeBlockHole.getCourseTeeMarkerHoleId();
        this.courseTeeBlock = teeBlockHole.getCourseTeeBlock();
        this.courseTeeBlockLink = teeBlockHole.getCourseTeeBlockLink();
        this.par = teeBlockHole.getPar();
        this.length = teeBlockHole.getLength();
        this.holeNumber = holeNumber.intValue();
        this.matchIndex = teeBlockHole.getMatchIndex();
        this.index1 = teeBlockHole.getIndex1();
        this.index2 = teeBlockHole.getIndex2();
        this.index3 = teeBlockHole.getIndex3();
        this.plusIndex = teeBlockHole.getPlusIndex();
        this.medicAlert = Boolean.FALSE;
        this.courseHoleOrder = courseHole;
        this.physicalHole = teeBlockHole.getPhysicalHole();
        this.playingTime = teeBlockHole.getPlayingTime();
    }

    public ScoreCardHole() {
    }

    /**
     * @return Returns the par.
     */
    public Integer getPar() {
        return this.par;
    }

    /**
     * @return Returns the length.
     */
    public Integer getLength() {
        return this.length;
    }

    /**
     * @return Returns the index1.
     */
    public Integer getIndex1() {
        return this.index1;
    }

    /**
     * @param index1
     */
    public void setIndex(Integer index1) {
        this.index1 = index1;
    }
    /**
     * @param par
     */
    public void setPar(Integer par) {
        this.par = par;
    }

    /**
     * @param length
     */
    public void setLength(Integer length) {
        this.length = length;
    }

    /**
     * @param matchIndex
     */
    public void setMatchIndex(Integer matchIndex) {
        this.matchIndex = matchIndex;
    }

    /**
     * @param index2
     */
    public void setIndex2(Integer index2) {
        this.index2 = index2;
    }

    /**
     * @param index3
     */
    public void setIndex3(Integer index3) {
        this.index3 = index3;
    }

    /**
     * @param plusIndex
     */
    public void setPlusIndex(Integer plusIndex) {
        this.plusIndex = plusIndex;
    }

    /**
     * @param playingTime
     */
    public void setPlayingTime(Integer playingTime) {
        this.playingTime = playingTime;
    }

    public CourseTeeBlockLink getCourseTeeBlockLink() {
		return courseTeeBlockLink;
	}

    public void setCourseTeeBlockLink(CourseTeeBlockLink courseTeeBlockLink) {
		this.courseTeeBlockLink = courseTeeBlockLink;
	}

	/**
     * Returns the pin position for the day of the week of the given date.
     */
    public String getPinPositionForDate(Timestamp pinPositionTimestamp) {
        // Returns null when there is no physical hole or no date.
        String retVal = null;
        if (physicalHole != null && pinPositionTimestamp != null) {
            // The weekday is taken in the JVM default time zone.
            Calendar pinPositionDate = Calendar.getInstance();
            pinPositionDate.setTimeInMillis(pinPositionTimestamp.getTime());
            int dayOfWeek = pinPositionDate.get(Calendar.DAY_OF_WEEK);
            // Monday is day 1 and Sunday is day 7
            Integer pinPositionDay = new Integer(7);
            // Calendar numbers Sunday 1 to Saturday 7, so Monday (2) becomes 1 and Saturday (7)
            // becomes 6, while Sunday (1) fails the test and keeps 7.
            if (dayOfWeek >= Calendar.MONDAY) {
                pinPositionDay = new Integer(dayOfWeek - 1);
            }
            retVal = physicalHole.getPinPositionByDayOfWeek(pinPositionDay);
        }
        return retVal;
    }

    public CourseTeeMarker getCourseTeeBlock() {
        return this.courseTeeBlock;
    }

    /**
     * @return Returns the varianceFromPar.
     */
    public BigDecimal getVarianceFromPar() {
        return varianceFromPar;
    }

    /**
     * @param varianceFromPar
     *            The varianceFromPar to set.
     */
    public void setVarianceFromPar(BigDecimal varianceFromPar) {
        this.varianceFromPar = varianceFromPar;
    }

    /**
     * @return Returns the courseTeeBlockHoleId.
     */
    public Integer getCourseTeeBlockHoleId() {
        return courseTeeBlockHoleId;
    }

    public void setCourseTeeBlockHoleId(Integer courseTeeBlockHoleId) {
        this.courseTeeBlockHoleId = courseTeeBlockHoleId;
    }

    public Integer getCourseTeeMarkerHoleId() {
        return this.courseTeeMarkerHoleId;
    }

    public void setCourseTeeMarkerHoleId(Integer courseTeeMarkerHoleId) {
        this.courseTeeMarkerHoleId = courseTeeMarkerHoleId;
    }

    /**
     * Unlike the label, number and name readers, this has no null check, so a physical hole must
     * be set.
     */
    public Integer getPhysicalHoleId() {
        return this.physicalHole.getId();
    }

    public CoursePhysicalHole getCoursePhysicalHole() {
    	return this.physicalHole;
    }

    /**
     * @return Returns the hole label.
     */
    public String getHoleLabel() {
        if (this.physicalHole != null) {
            return this.physicalHole.getHoleNumberLabel();
        }
        return "";
    }

    /**
     * @return Returns the hole number.
     */
    public Integer getHoleNumber() {
        // This is the physical hole's number, which can differ from getHole, the position used for
        // ordering; it is null without a physical hole.
        if (this.physicalHole != null) {
            return this.physicalHole.getHoleNumber();
        }
        return null;
    }

    /**
     * @return Returns the hole name.
     */
    public String getHoleName() {
        if (this.physicalHole != null) {
            return this.physicalHole.getHoleName();
        }
        return "";
    }

    /**
     * @return Returns the courseHoleOrderId.
     */
    public Integer getCourseHoleOrderId() {
        return courseHoleOrder != null ? courseHoleOrder.getId() : null;
    }

    /**
     * @return Returns the courseHoleOrder.
     */
    public CourseHoleOrder getCourseHoleOrder() {
        return courseHoleOrder;
    }

    /**
     * @param courseHoleOrder
     *            The courseHoleOrder to set.
     */
    public void setCourseHoleOrder(CourseHoleOrder courseHoleOrder) {
        this.courseHoleOrder = courseHoleOrder;
    }

    /**
     *
     * @return Returns the courseTeeBlockId.
     */
    public Integer getCourseTeeBlockId() {
        return this.courseTeeBlock != null ? this.courseTeeBlock.getId() : null;
    }

    /**
     * @param courseTeeBlock
     */
    public void setCourseTeeBlock(CourseTeeMarker courseTeeBlock) {
        this.courseTeeBlock = courseTeeBlock;
    }

    /**
     * @return Returns the courseTeeBlockLinkId.
     */
    public Integer getCourseTeeBlockLinkId() {
        return this.courseTeeBlockLink != null ? this.courseTeeBlockLink.getId() : null;
    }

    /**
     * @return Returns the holeNumber.
     */
    public int getHole() {
        // Position key given at construction; compareTo sorts on it.
        return this.holeNumber;
    }

    /**
     * @return Returns the matchIndex.
     */
    public Integer getMatchIndex() {
        return this.matchIndex;
    }

    /**
     * @return Returns the index.
     */
    public Integer getIndex() {
        return this.index1;
    }

    /**
     * @return Returns the index2.
     */
    public Integer getIndex2() {
        return this.index2;
    }

    /**
     * @return Returns the index3.
     */
    public Integer getIndex3() {
        return this.index3;
    }

    /**
     * @return Returns the plusIndex.
     */
    public Integer getPlusIndex() {
        return this.plusIndex;
    }

    /**
     * @return Returns the medicAlert flag.
     */
    public Boolean getMedicAlert() {
        return medicAlert;
    }

    public String getMatchIndexText() {
        // A null match index gives an empty string instead of the text null.
        return getMatchIndex() != null ? "" + getMatchIndex() : "";
    }

    /**
     * Index 1 defaults to 0, and later indexes are added only when set and non-zero. For example
     * 5, 23, null gives 5/23; null, null, null gives 0; and 7, 0, 25 gives 7/25.
     */
    public String getIndexText() {
        StringBuffer indexText = new StringBuffer("");
        if (getIndex() != null) {
            indexText.append(getIndex().intValue());
        }
        else {
            indexText.append("0");
        }
        if (getIndex2() != null && getIndex2().intValue() != 0) {
            indexText.append("/").append(getIndex2().intValue());
        }
        if (getIndex3() != null && getIndex3().intValue() != 0) {
            indexText.append("/").append(getIndex3().intValue());
        }
        return indexText.toString();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Object o) {
        // Null or non-card arguments raise IllegalArgumentException rather than returning a
        // result.
        if (o == null) {
            throw new IllegalArgumentException("ScoreCardHole cannot be null");
        }
        if (!(o instanceof ScoreCardHole)) {
            throw new IllegalArgumentException(
                    "Can oonly compare instances of ScoreCardHole");
        }
        ScoreCardHole that = (ScoreCardHole) o;
        // Ascending by stored hole number, e.g. hole 3 against hole 10 gives -7.
        return this.getHole() - that.getHole();
    }

    public Integer getPlayingTime() {
        return this.playingTime;
    }

    /**
     * This method compares the ScoreCardHole properties that can be edited
     * (hole order, tee block, par and index values).
     */
    public boolean isScoreDataEqual(Object aThat) {
        // Length, playing time, the physical hole and the tee block link are left out. Hole order
        // and tee marker are compared by id, so two cards with the same ids and values match even
        // when they hold different objects.
        if (this == aThat) {
            return true;
        }
        if (!(aThat instanceof ScoreCardHole)) {
            return false;
        }
        ScoreCardHole that = (ScoreCardHole) aThat;
        return EqualsUtil.areEqual(this.getCourseHoleOrderId(), that.getCourseHoleOrderId())
                && EqualsUtil.areEqual(this.getCourseTeeBlockId(), that.getCourseTeeBlockId())
                && EqualsUtil.areEqual(this.getIndex1(), that.getIndex1())
                && EqualsUtil.areEqual(this.getIndex2(), that.getIndex2())
                && EqualsUtil.areEqual(this.getIndex3(), that.getIndex3())
                && EqualsUtil.areEqual(this.getMatchIndex(), that.getMatchIndex())
                && EqualsUtil.areEqual(this.getPar(), that.getPar())
                && EqualsUtil.areEqual(this.getPlusIndex(), that.getPlusIndex());
    }

    public void setPhysicalHole(CoursePhysicalHole physicalHole) {
    	this.physicalHole = physicalHole;
	}

	// instance variables
    private Integer par;
    private Integer length;
    private int holeNumber;
    private Integer matchIndex;
    /**
     * Stroke index 1; setIndex, getIndex and getIndex1 all use this field.
     */
    private Integer index1;
    private Integer index2;
    private Integer index3;
    private Integer plusIndex;
    /**
     * Set false by the full constructor, and no setter changes it.
     */
    private Boolean medicAlert;

    private Integer courseTeeBlockHoleId;
    private Integer courseTeeMarkerHoleId;

    /**
     * The label, number, name and pin position readers guard against this being null.
     */
    private CoursePhysicalHole physicalHole;
    private CourseHoleOrder courseHoleOrder;
    /**
     * Only set through its setter; no constructor fills it.
     */
    private BigDecimal varianceFromPar;
    private Integer playingTime;
    private CourseTeeMarker courseTeeBlock;
	private CourseTeeBlockLink courseTeeBlockLink;
}
