/*
 * Holds an 18-hole card with a score and a player entry per hole, both strings in 1-based hole
 * order. The file and HTTP lines match the default card's, then append all 18 player entries after
 * all 18 scores rather than interleaving them, e.g. ID,true,s1,...,s18,p1,...,p18. The debug
 * string shows only the ID and scores.
 */
package au.com.elriren.autoscore.server.gasCard;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class FourBallGASCard extends GASCard
{
	/**
	 * Parallel to scoreCardResults: index hole-1 holds that hole's player entry, and an unset
	 * entry prints as null.
	 */
	private String[] scoreCardHolePlayer;

	public FourBallGASCard(String cardID)
	{
		 this.setScoreCardID(cardID);
		 this.scoreCardResults = new String[MAX_HOLES_ON_CARD];
		 this.scoreCardHolePlayer = new String[MAX_HOLES_ON_CARD];
	}
	
	
	/**
	 * Hole runs 1 to 18; 0 or 19 indexes outside the array and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getHolePlayer(int hole)
	{
			return scoreCardHolePlayer[hole - 1];  
	}
	
	public void setHolePlayer(int hole, String player)
	{
		 scoreCardHolePlayer[hole - 1] = player;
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
		GASString += "," + getHolePlayerCSV();
		
		return GASString;
	}
	
	@Override
	public String asHttpFormat()
	{
		String GASString = this.scoreCardID + ",true,";
		
		GASString += getHoleScoresCSV();
		GASString += "," + getHolePlayerCSV();
		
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

	/*
	 * Produces the list of players for each hole,
	 * with commas separating each players number
	 */
	private String getHolePlayerCSV()
	{
		String tmpStr = "";
		// Same 1-based walk as the score list, so player n lines up with score n in the output.
		for( int i = 1; i<= MAX_HOLES_ON_CARD; i++)
		{
			tmpStr += getHolePlayer(i);
			if (i < MAX_HOLES_ON_CARD) tmpStr += ",";
		}
		return tmpStr;
	}
	
	@Override
	public boolean isValid()
	{
		return( this.scoreCardID != null && this.scoreCardResults != null);
	}

	@Override
	public int getMaxHoles()
	{
		return MAX_HOLES_ON_CARD;
	}
	
	private static final int MAX_HOLES_ON_CARD = 18;
	private static final String GAS_ERROR_MULTI_MARK = "M";
	private static final String GAS_ERROR_NO_MARK = "N";
	@SuppressWarnings("unused")
	private static final String GAS_PICKUP = "P";
	
}
