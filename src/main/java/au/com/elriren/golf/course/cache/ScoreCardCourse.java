/*
 * Builds a serializable scorecard view of one tee block link of a course. The constructor walks
 * the supplied hole-order map and pairs each hole number with its tee block hole, or with a blank
 * one when none exists. It wires the physical hole, tee marker and link onto that tee block hole,
 * wraps it in a ScoreCardHole kept in a map ordered by hole number, and totals par overall and
 * split at hole 9. Ratings, slope, the availability window and other link values are copied into
 * fields at construction, and the list, text and maximum methods later read the hole map in
 * ascending hole number. Equality and hashing rest only on the tee block link id.
 */
package au.com.elriren.golf.course.cache;

import au.com.elriren.autoscore.server.GASConstants;
import au.com.elriren.golf.course.domain.CourseHoleOrder;
import au.com.elriren.golf.course.domain.CoursePhysicalHole;
import au.com.elriren.golf.course.domain.CourseTeeBlockHole;
import au.com.elriren.golf.course.domain.CourseTeeBlockLink;
import au.com.elriren.golf.course.domain.CourseTeeMarker;
import au.com.elriren.golf.course.domain.CourseTeeMarkerHole;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class ScoreCardCourse implements Serializable {

    /**
     * Shared by every instance; SimpleDateFormat is not thread-safe, so both text getters lock on
     * it while formatting.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    /**
     * The link must be non-null because its id and tee marker are read at once. The holes map
     * supplies the hole numbers, teeBlockHoles may lack entries, and any tee block hole objects
     * found there are modified in place.
     */
    public ScoreCardCourse(PopulatedCourse course, Map<Integer, CourseHoleOrder> holes, Map<Integer, CourseTeeBlockHole> teeBlockHoles, CourseTeeBlockLink courseTeeBlockLink) {

        this.courseTeeBlockLink = courseTeeBlockLink;
        this.courseTeeBlockLinkId = courseTeeBlockLink.getId();
        this.courseTeeMarker = courseTeeBlockLink.getCourseTeeMarker();
    	this.scorecardUsed = courseTeeBlockLink.isScorecardUsedForTeeBlock();
        this.name = courseTeeBlockLink.getName();
        this.course = course;
        // The slope source depends on which ratings exist. With both scratch and bogey ratings,
        // the link's slope and slopeUsingRatings are taken. Otherwise a slope rating alone becomes
        // the slope, e.g. a slope rating of 125 gives slope 125 with slopeUsingRatings null. With
        // neither, both stay null.
        if ( courseTeeBlockLink.getScratchRating() != null && 
             courseTeeBlockLink.getBogeyRating() != null ) {
            this.slope = courseTeeBlockLink.getSlope();
            this.slopeUsingRatings = courseTeeBlockLink.getSlopeUsingRatings();
        }
        else if ( courseTeeBlockLink.getSlopeRating() != null ) {
            this.slope = new Integer(courseTeeBlockLink.getSlopeRating().intValue());
        	this.slopeUsingRatings = null;
        }
        this.scratchRating = courseTeeBlockLink.getScratchRating();
        this.bogeyRating = courseTeeBlockLink.getBogeyRating();
        this.slopeRating = courseTeeBlockLink.getSlopeRating() != null ? 
        		new Integer(courseTeeBlockLink.getSlopeRating().intValue()) : null;
        // Hole numbers up to 9 add to outPar and higher ones to inPar. An 18-hole card with 36 on
        // holes 1-9 and 37 on 10-18 gives outPar 36, inPar 37 and par 73, while a 9-hole card puts
        // all of its par in outPar.
        Integer coursePar = 0;
        int outPar = 0;
        int inPar = 0;
        for (Integer holeNumber : holes.keySet()) {
            CoursePhysicalHole hole = holes.get(holeNumber).getPhysicalHole();
            CourseTeeBlockHole teeBlockHole = teeBlockHoles.get(holeNumber);
            // A hole with no tee block data still gets a card entry, backed by a blank tee block
            // hole holding an empty marker hole.
            if (teeBlockHole == null) {
                teeBlockHole = createEmptyTeeBlockHole();
            }
            // These three must be set before the ScoreCardHole is built, since its constructor
            // copies the physical hole, tee marker and link from the tee block hole.
            teeBlockHole.setPhysicalHole(hole);
            teeBlockHole.setCourseTeeBlock(this.courseTeeMarker);
            teeBlockHole.setCourseTeeBlockLink(this.courseTeeBlockLink);
            
            // The value from getParForHole is unboxed here and below, so it must not be null for
            // any hole, blank ones included.
            coursePar = new Integer(coursePar.intValue() + teeBlockHole.getParForHole().intValue());
            
            ScoreCardHole sch = new ScoreCardHole(teeBlockHole, holeNumber, holes.get(holeNumber));
            // Keyed by the ordering hole number from the holes map, which the ScoreCardHole also
            // stores as its sort position.
            holeMap.put(holeNumber, sch);
            if (holeNumber.compareTo(Integer.valueOf(9)) <= 0) {            
            	outPar += teeBlockHole.getParForHole().intValue();
            }
            else {
            	inPar += teeBlockHole.getParForHole().intValue();
            }
        }
        this.par = coursePar;
        this.outPar = outPar;
        this.inPar = inPar;
        this.golfLinkClubId = courseTeeBlockLink.getGolflinkClubId();
        this.golflinkCourseId = courseTeeBlockLink.getGolflinkCourseId();
        this.rating = courseTeeBlockLink.getRating();
        this.golflinkPar = courseTeeBlockLink.getGolflinkPar();
        this.maxHandicap = courseTeeBlockLink.getMaxHandicap();
        this.availableStart = courseTeeBlockLink.getAvailableStart();
        this.availableEnd = courseTeeBlockLink.getAvailableEnd();

    }

    public ScoreCardCourse() {
    }
    
    /**
     * Blank tee block hole with an empty marker hole attached, used for holes that have no stored
     * tee block data.
     */
    public CourseTeeBlockHole createEmptyTeeBlockHole() {
        CourseTeeBlockHole teeBlockHole = new CourseTeeBlockHole();
        CourseTeeMarkerHole markerHole = new CourseTeeMarkerHole();
        teeBlockHole.setCourseTeeMarkerHole(markerHole);
        return teeBlockHole;
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * @return Returns the golflinkCourseId.
     */
    public Integer getGolflinkCourseId() {
        return this.golflinkCourseId;
    }

    /**
     * @return Returns the par.
     */
    public Integer getPar() {
        return this.par;
    }

    /**
     * @return Returns the golflinkPar.
     */
    public Integer getGolflinkPar() {
        return this.golflinkPar;
    }

    /**
     * @return Returns the number of holes found in the hole map.
     */
    public int getHoleCount() {
        return holeMap.size();
    }

    /**
     * @return Returns the course hole count.
     */
    public Integer getCourseHoleCount() {
        // With no holes loaded, the count comes from the course itself, which then must be set.
        if (holeMap.isEmpty()) { 
            return getCourse().getHoleCount();
        }
        return Integer.valueOf(holeMap.size());
    }


    /**
     * @return Returns the holeMap, never returns null
     */
    public Map<Integer, ScoreCardHole> getHoleMap() {
        return this.holeMap;
    }

    public void addHole(Integer holeNumber, ScoreCardHole hole) {
        holeMap.put(holeNumber, hole);
    }

    /**
     * Returns a read-only snapshot in hole-number order; holes added afterwards do not appear in
     * it.
     */
    public List<ScoreCardHole> getScorecardHoles() {
        return Collections.unmodifiableList(new ArrayList<>(holeMap.values()));
    }

    /**
     * @return Returns the courseTeeBlockLinkId.
     */
    public Integer getCourseTeeBlockLinkId() {
        return this.courseTeeBlockLinkId;
    }

    /**
     * @param courseTeeBlockLinkId The courseTeeBlockLinkId to set.
     */
    public void setCourseTeeBlockLinkId(Integer courseTeeBlockLinkId) {
        this.courseTeeBlockLinkId = courseTeeBlockLinkId;
    }

    /**
     * True once a tee block link id is held, whether it came from the constructor or a setter.
     */
    public boolean isCreatedCourseTeeBlock() {
        return getCourseTeeBlockLinkId() != null;
    }

    public Integer getCourseTeeMarkerId() {
        return courseTeeMarker != null ? courseTeeMarker.getId() : null;
    }

    /**
     * @return Returns the rating.
     */
    public Integer getRating() { return this.rating; }

    /**
     * The int is boxed to match the map's Integer keys; an unknown hole number gives null.
     */
    public ScoreCardHole getHoleByHoleNumber(int holeNumber) { return this.holeMap.get(holeNumber); }

    /**
     * @return Comma separated list of the holes' pars, each in double quotes.
     */
    public String getPars() {
        // For pars 4, 3 and 5 this builds "4","3","5"; an empty hole map gives an empty string.
        StringBuffer retVal = new StringBuffer();
        for( Iterator<ScoreCardHole> it = this.holeMap.values().iterator(); it.hasNext(); ) {
            retVal.append('\"').append(it.next().getPar()).append('\"');
            if (it.hasNext()) {
                retVal.append(",");
            }
        }
        return retVal.toString();
    }

    /**
     * One entry per hole in hole-number order, nulls included, so position n matches the n-th
     * hole; the other index lists below follow the same rule.
     */
    public List<Integer> getIndex1List() {
        List<Integer> retVal = new ArrayList<>();
        for (Iterator<ScoreCardHole> it = this.holeMap.values().iterator(); it.hasNext(); ) {
            ScoreCardHole hole = it.next();
            retVal.add(hole.getIndex());
        }
        return retVal;
    }

    public List<Integer> getIndex2List() {
        List<Integer> retVal = new ArrayList<>();
        for (Iterator<ScoreCardHole> it = this.holeMap.values().iterator(); it.hasNext(); ) {
            ScoreCardHole hole = it.next();
            retVal.add(hole.getIndex2());
        }
        return retVal;
    }

    public List<Integer> getIndex3List() {
        List<Integer> retVal = new ArrayList<>();
        for (Iterator<ScoreCardHole> it = this.holeMap.values().iterator(); it.hasNext(); ) {
            ScoreCardHole hole = it.next();
            retVal.add(hole.getIndex3());
        }
        return retVal;
    }

    public List<Integer> getMatchIndexList() {
        List<Integer> retVal = new ArrayList<Integer>();
        for (Iterator<ScoreCardHole> it = this.holeMap.values().iterator(); it.hasNext(); ) {
            ScoreCardHole hole = it.next();
            retVal.add(hole.getMatchIndex());
        }
        return retVal;
    }

    public List<Integer> getPlusIndexList() {
        List<Integer> retVal = new ArrayList<>();
        for (Iterator<ScoreCardHole> it = this.holeMap.values().iterator(); it.hasNext(); ) {
            ScoreCardHole hole = it.next();
            retVal.add(hole.getPlusIndex());
        }
        return retVal;
    }

    public List<Integer> getEnteredIndex1List() {
        // Drops every null index, so holes indexed 7, null, 3 give [7, 3] and positions no longer
        // line up with holes; the other entered-index lists work the same way.
        List<Integer> enteredIndexes = getIndex1List();
        enteredIndexes.removeAll(Collections.singletonList((Integer)null));
        return enteredIndexes;
    }

    public List<Integer> getEnteredIndex2List() {
        List<Integer> enteredIndexes = getIndex2List();
        enteredIndexes.removeAll(Collections.singletonList((Integer)null));
        return enteredIndexes;
    }

    public List<Integer> getEnteredIndex3List() {
        List<Integer> enteredIndexes = getIndex3List();
        enteredIndexes.removeAll(Collections.singletonList((Integer)null));
        return enteredIndexes;
    }

    public List<Integer> getEnteredMatchIndexList() {
        List<Integer> enteredIndexes = getMatchIndexList();
        enteredIndexes.removeAll(Collections.singletonList((Integer)null));
        return enteredIndexes;
    }

    public List<Integer> getEnteredPlusIndexList() {
        List<Integer> enteredIndexes = getPlusIndexList();
        enteredIndexes.removeAll(Collections.singletonList((Integer)null));
        return enteredIndexes;
    }

    /**
     * Starts from 0, so an empty map, or holes with no first index, give 0. A second index counts
     * only when the first is set, and a third only when both earlier ones are; e.g. indexes 5, 23,
     * null give 23, while null, 30, null add nothing for that hole.
     */
    public Integer getMaxIndex() {
        int max = 0;
        for (Iterator<ScoreCardHole> it = this.holeMap.values().iterator(); it.hasNext(); ) {
            ScoreCardHole hole = it.next();
            if (hole.getIndex() != null) {
                max = Math.max(max, hole.getIndex().intValue());
                if (hole.getIndex2() != null) {
                    max = Math.max(max, hole.getIndex2().intValue());
                    if (hole.getIndex3() != null) {
                        max = Math.max(max, hole.getIndex3().intValue());
                    }
                }
            }
        }
        return new Integer(max);
    }
    /**
     * @return start date in display format.
     */
    public String getAvailableStartText() {
        // An unset start is shown as the earliest date and an unset end as the latest, so an
        // open range reads as always available.
        if (getAvailableStart() == null) { return "01/01/1970 00:00:00"; }
        // Formatting uses the shared formatter's JVM default time zone.
        synchronized (sdf) { return sdf.format(getAvailableStart()); }
    }
    
    /**
     * @return end date in display format.
     */
    public String getAvailableEndText() {
        if (getAvailableEnd() == null) { return "31/12/9999 23:59:59"; }
        synchronized (sdf) { return sdf.format(getAvailableEnd()); }
    }

    /**
     * @return the course name
     */
    public String getCourseName() {
    	return getCourse() != null ? getCourse().getCourseName() : "";
    }    
    
    /**
     * @return the course name in lower case
     */
    public String getCourseNameToLowerCase() {
    	// Lower-casing uses the default locale.
    	return getCourse() != null ? getCourse().getCourseName().toLowerCase() : "";
    }    
    /**
     * @return the course description
     */
    public String getCourseDescription() {
    	return getCourse() != null ? getCourse().getCourseDescription() : "";
    }
    
    /**
     * @return the out par
     */
    public int getOutPar() {
    	return outPar;
    }
    
    /**
     * @return the in par
     */
    public int getInPar() {
    	return inPar;
    }
    
    public String getColour() {
        return courseTeeMarker != null ? courseTeeMarker.getColour() : "";
    }
    public PopulatedCourse getCourse() {
        return course;
    }        
    public Integer getMaxHandicap() {
        return this.maxHandicap;
    }
    public Integer getGolfLinkClubId() {
        return this.golfLinkClubId;
    }
    public Timestamp getAvailableStart() {
        return this.availableStart;
    }
    public Timestamp getAvailableEnd() {
        return this.availableEnd;
    }
    public Integer getSlope() {
        return this.slope;
    }
    public boolean isSlopeRated() {
        // Needs both the global SLOPE switch and a slope value taken from the link at construction
        // or set later.
        return GASConstants.SLOPE && getSlope() != null;
    }
    public Float getScratchRating() {
        return this.scratchRating;
    }
    public Float getBogeyRating() {
        return this.bogeyRating;
    }
    public CourseTeeMarker getCourseTeeMarker() {
        return this.courseTeeMarker;
    }    
    public void setCourseTeeMarker(CourseTeeMarker courseTeeMarker) {
        this.courseTeeMarker = courseTeeMarker;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGolfLinkClubId(Integer golfLinkClubId) {
        this.golfLinkClubId = golfLinkClubId;
    }

    public void setGolflinkCourseId(Integer golflinkCourseId) {
        this.golflinkCourseId = golflinkCourseId;
    }

    public void setPar(Integer par) {
        this.par = par;
    }

    public void setGolflinkPar(Integer golflinkPar) {
        this.golflinkPar = golflinkPar;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public void setMaxHandicap(Integer maxHandicap) {
        this.maxHandicap = maxHandicap;
    }

    public void setScratchRating(Float scratchRating) {
        this.scratchRating = scratchRating;
    }

    public void setBogeyRating(Float bogeyRating) {
        this.bogeyRating = bogeyRating;
    }

    public void setCourse(PopulatedCourse course) {
        this.course = course;
    }

    // instance variables
    private final Map<Integer, ScoreCardHole> holeMap = new TreeMap<Integer, ScoreCardHole>(); // ordered by hole number
    private Integer par;
    private Integer courseTeeBlockLinkId;
    private String name;
    private Integer golflinkCourseId;
    private Integer golfLinkClubId;
    private Integer golflinkPar;
    private Integer rating;
    private Integer maxHandicap;
    private PopulatedCourse course;
    private Timestamp availableStart;
    private Timestamp availableEnd;
    private Integer slope;
    private Integer slopeUsingRatings;
    private Float scratchRating;
    private Float bogeyRating;    
    /**
     * Whole-number copy of the link's slope rating, kept even when slope itself came from the
     * scratch and bogey ratings.
     */
    private Integer slopeRating;
    private CourseTeeMarker courseTeeMarker;
    private int outPar;
    private int inPar;
	private boolean scorecardUsed;
	private boolean defaultCourse;
	private boolean selected;
	private CourseTeeBlockLink courseTeeBlockLink;

	public CourseTeeBlockLink getCourseTeeBlockLink() {
		return courseTeeBlockLink;
	}

	/**
	 * Keeps the stored id in step with the link; the link must not be null.
	 */
	public void setCourseTeeBlockLink(CourseTeeBlockLink courseTeeBlockLink) {
		this.courseTeeBlockLink = courseTeeBlockLink;
	    this.courseTeeBlockLinkId = courseTeeBlockLink.getId();
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public Integer getSlopeRating() { 
		return slopeRating;
	}

	public void setSlopeRating(Integer slopeRating) {
		this.slopeRating = slopeRating;
	}

	public Integer getSlopeUsingRatings() {
		return slopeUsingRatings;
	}

	public void setSlopeUsingRatings(Integer slopeUsingRatings) {
		this.slopeUsingRatings = slopeUsingRatings;
	}

	public boolean isDefaultCourse() {
		return defaultCourse;
	}

	public void setDefaultCourse(boolean defaultCourse) {
		this.defaultCourse = defaultCourse;
	}

	/**
	 * Reads the availability window from the link, not from the copied start and end fields. Both
	 * bounds are exclusive, so a link whose start equals the current instant is not yet active. A
	 * null start or end leaves that side open, and the link itself must be set.
	 */
	public boolean isActive() {

		Timestamp now = new Timestamp( java.util.Calendar.getInstance().getTimeInMillis());
		
		return (this.courseTeeBlockLink.getAvailableEnd() == null
				||  this.courseTeeBlockLink.getAvailableEnd().after(now))
			&& (this.courseTeeBlockLink.getAvailableStart() == null || this.courseTeeBlockLink.getAvailableStart().before(now));		
	}
	
	/**
	 * Scratch rating of this course minus the given one, e.g. 71.5 against 70.0 gives 1.5. If
	 * either rating is missing the result is 0, the same as for equal ratings.
	 */
	public float getScratchDifferential( ScoreCardCourse course ) {
		
		if ( this.getScratchRating() != null && course.getScratchRating() != null ) {
			return this.getScratchRating() - course.getScratchRating();
		}
		
		return 0;
	}

	/**
	 * Par of this course minus the given one, e.g. 72 against 70 gives 2, and 0 when either par is
	 * null.
	 */
	public int getParDifferential( ScoreCardCourse course ) {
		
		if ( this.getPar() != null && course.getPar() != null ) {
			return this.getPar() - course.getPar();
		}
		
		return 0;
	}
	
	public Integer getLocationNumber() {
		
		return this.courseTeeBlockLink != null ? this.courseTeeBlockLink.getLocationNumber() : null;
	}

	public String getLocationName() {
		
		return this.courseTeeBlockLink != null ? this.courseTeeBlockLink.getLocationName() : null;
	}

	/**
	 * Hashing and equality use only the tee block link id, so two cards for the same link are
	 * equal whatever their holes hold. The id must be set before either method is called, which
	 * the no-argument constructor alone does not do.
	 */
	@Override
	public int hashCode() {
	    return this.courseTeeBlockLinkId.hashCode();
	}

	@Override
	public boolean equals(Object o) {
	    return (o instanceof ScoreCardCourse) && this.courseTeeBlockLinkId.equals(((ScoreCardCourse)o).getCourseTeeBlockLinkId());
	}
}
