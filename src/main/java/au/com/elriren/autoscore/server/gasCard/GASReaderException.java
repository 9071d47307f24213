/*
 * Checked exception holding just the message passed in; no cause is chained.
 */
package au.com.elriren.autoscore.server.gasCard;

public class GASReaderException extends Exception
{

	public GASReaderException(String msg)
	{
		super(msg);
	}
	
}
