/*
 * Runnable base whose constructor starts a new thread running run().
 */
package au.com.elriren.autoscore.server.gasWriter;

public abstract class GASPrinter implements Runnable
{
	
 
    
	public GASPrinter()
	{
		new Thread(this).start();
	}
	
}
