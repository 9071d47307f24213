/*
 * Tee marker that carries its list of per-hole entries and an in-use flag on top of the stored
 * fields of CourseTeeMarkerGen. Equality and the hash code depend only on the id, so two markers
 * with the same id match even when their holes or names differ.
 */
package au.com.elriren.golf.course.domain;

import au.com.elriren.utilities.EqualsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CourseTeeMarker extends CourseTeeMarkerGen implements Serializable {
    /**
     * Starts empty, so the getter returns null only after the setter is given null; the setter
     * stores the given list reference itself.
     */
    private List<CourseTeeMarkerHole> teeMarkerHoles = new ArrayList<CourseTeeMarkerHole>();
    private boolean teeBlockInUse;

    public boolean isTeeBlockInUse() {
        return teeBlockInUse;
    }

    public void setTeeBlockInUse(boolean teeBlockInUse) {
        this.teeBlockInUse = teeBlockInUse;
    }

    public List<CourseTeeMarkerHole> getTeeMarkerHoles() {
        return teeMarkerHoles;
    }

    public void setTeeMarkerHoles(List<CourseTeeMarkerHole> teeMarkerHoles) {
        this.teeMarkerHoles = teeMarkerHoles;
    }

    public boolean equals(Object aThat) {
        if (this == aThat) return true;
        if ( !(aThat instanceof CourseTeeMarker) ) return false;

        CourseTeeMarker that = (CourseTeeMarker) aThat;
        return EqualsUtil.areEqual(this.getId(), that.getId());
    }

    /**
     * Objects.hashCode gives 0 for a null id, in line with equals comparing ids only.
     */
    public int hashCode() {
        return Objects.hashCode(this.getId());
    }
}
