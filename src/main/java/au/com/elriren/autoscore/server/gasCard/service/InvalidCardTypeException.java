/*
 * Checked exception carrying only the message it is given.
 */
package au.com.elriren.autoscore.server.gasCard.service;

public class InvalidCardTypeException extends Exception
{

	public InvalidCardTypeException(String msg)
	{
		super(msg);
	}

}
