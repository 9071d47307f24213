/*
 * Base for score cards: holds a card ID and one string per hole, read and written through 1-based
 * hole numbers, and leaves validity, rendering and hole count to subclasses. The no-argument
 * constructor sizes the array at 18; the subclasses seen here run it implicitly and then assign
 * their own 18-slot array.
 */
package au.com.elriren.autoscore.server.gasCard;

public abstract class GASCard
{
	protected String scoreCardID;
	protected String[] scoreCardResults;
	
	public static final int OLD_GAS_DATA_LENGTH = 62;
	public static final int NEW_GAS_DATA_LENGTH = 82;
	
	public GASCard()
	{
		this.scoreCardResults = new String[MAX_HOLES_ON_CARD];
	}
	
	public GASCard(int holeCount)
	{
		this.scoreCardResults = new String[holeCount];
	}
	
	public GASCard(String scoreCardID, int holeCount)
	{
		this.scoreCardID = scoreCardID;
		this.scoreCardResults = new String[holeCount];
	}
	
	public String getScoreCardID()
	{
		return scoreCardID;
	}
	
	public String getHoleScore(int hole)
	{
		return scoreCardResults[hole - 1]; 
	}
	
	public void setScoreCardID(String scoreCardID)
	{
		this.scoreCardID = scoreCardID;
	}
	
	public void setHoleScore(int hole, String score)
	{
		 scoreCardResults[hole - 1] = score;
	}
	
	public abstract boolean isValid();
	public abstract String asString();
	public abstract String asTextFileFormat();
	public abstract String asHttpFormat();
	public abstract int getMaxHoles();
	
	private static final int MAX_HOLES_ON_CARD = 18;
	
}
