/*
 * Checked exception that carries only a caller-supplied message, with no cause.
 */
package au.com.elriren.autoscore.server.gasCard;

public class BadDataFormatException extends Exception
{

	public BadDataFormatException(String msg)
	{
		super(msg);
	}

}
