/*
 * Supplies a fixed tier width of 18, ignoring the course hole count.
 */
package au.com.elriren.golf.competition.facilities;

public class DefaultAdjustParForIndex extends AbstractAdjustParForIndex {
    @Override
    public Integer getNumberOfHandicapTiers(final Integer courseHoleCount) {
        return 18;
    }
}
