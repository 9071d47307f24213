/*
 * Fallback card with ID -1 and every hole set to P, logging a warning each time one is built. Its
 * renderings share the default card's layout, so the HTTP form is -1,true followed by 18 P
 * entries, and isValid returns true regardless of content.
 */
package au.com.elriren.autoscore.server.gasCard;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.log4j.Logger;

public class InvalidGASCard extends GASCard
{

	
	public InvalidGASCard()
	{
		LOGGER.warn("Creating invalid card, so lookup will fail");
		this.setScoreCardID("-1");
		this.scoreCardResults = new String[MAX_HOLES_ON_CARD];
		// Uses the 1-based setter, so i from 1 to 18 fills indices 0 to 17.
		for (int i = 1; i<= MAX_HOLES_ON_CARD; i++)
		{
			setHoleScore(i, GAS_PICKUP);
		}
	}
	
	@Override
	public String asString()
	{
		return this.scoreCardID + "," + Arrays.toString(this.scoreCardResults);
	}
	
	@Override
	public String asTextFileFormat()
	{
		String GASString = this.scoreCardID + ",0,";
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy_HHmmss");
		Date now = new Date();
		
		GASString += dateFormat.format(now);
		GASString += "," + getHoleScoresCSV();
		
		return GASString;
	}
	
	@Override
	public String asHttpFormat()
	{
		String GASString = this.scoreCardID + ",true,";
		
		GASString += getHoleScoresCSV();
		
		return GASString;
	}
	
	
	/*
	 * Produces the Hole score list,
	 * with commas separating all scores
	 */
	private String getHoleScoresCSV()
	{
		String tmpStr = "";
		for( int i = 1; i<= MAX_HOLES_ON_CARD; i++)
		{
			tmpStr += getHoleScore(i);
			if (i < MAX_HOLES_ON_CARD) tmpStr += ",";
		}
		return tmpStr;
	}
	
	@Override
	public boolean isValid()
	{
		// Unlike the other cards there is no null check; the constructor sets both the ID and the
		// scores.
		return( true);
	}

	@Override
	public int getMaxHoles()
	{
		return MAX_HOLES_ON_CARD;
	}
	
	private static final String GAS_PICKUP = "P";
	private static final int MAX_HOLES_ON_CARD = 18;
	static Logger LOGGER = Logger.getLogger(InvalidGASCard.class);
}
