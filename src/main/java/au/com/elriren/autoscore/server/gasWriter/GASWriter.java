package au.com.elriren.autoscore.server.gasWriter;

import au.com.elriren.autoscore.server.gasCard.GASCard;

import java.util.concurrent.BlockingQueue;

public abstract class GASWriter implements Runnable
{

	protected BlockingQueue<GASCard> cardQueue ; /*Queue of scanned score cards to be processed*/ 
	
	public GASWriter(BlockingQueue<GASCard> queue )
	{
		cardQueue = queue;
		new Thread(this).start();
	}
	
}
