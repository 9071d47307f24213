/*
 * Bean the /printcard handler fills from JSON: job is a numeric id held as text, cardType PDF
 * selects PDF printing, and data goes to PrintAppletParameters.
 */
package au.com.elriren.autoscore.server.gasWriter.httpWriter;

public class PrintRequest
{
	private String job;
	private String cardType;
	private String data;
	
	public String getJob()
	{
		return job;
	}
	
	public void setJob(String job)
	{
		this.job = job;
	}
	
	public String getCardType()
	{
		return cardType;
	}
	
	public void setCardType(String cardType)
	{
		this.cardType = cardType;
	}
	
	public String getData()
	{
		return data;
	}
	
	public void setData(String data)
	{
		this.data = data;
	}
	
}
