/*
 * Turns raw card bytes into a card, its ID alone, or one hole's score.
 */
package au.com.elriren.autoscore.server.gasCard.service;

import au.com.elriren.autoscore.server.gasCard.GASCard;

public interface CardService
{

	GASCard loadGASCard(byte[] gasData);

	String loadScoreCardID(byte[] gasData);

	String getHoleScore(int hole, byte[] marker);

}
