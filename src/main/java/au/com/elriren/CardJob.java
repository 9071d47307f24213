/*
 * Pairs a PrintJob with a scorecard id and runs it on a thread of its own, exposing the job's
 * stored PrintException and whether that thread has finished.
 */
package au.com.elriren;

import au.com.elriren.print.facilities.PrintException;

public class CardJob {
	
	PrintJob job;
	Integer scorecardId;
	Thread thread;
	
	public CardJob(PrintJob job, Integer scorecardId) {
		this.scorecardId = scorecardId;
		this.job = job;
	}
	
	public Integer getScorecardId() {
		return scorecardId;
	}
	
	public void startThread() {
		thread = new Thread(job);
		thread.start();
	}
	
	public PrintException getPrintException() {
		return job.getPrintException();
	}
	
	public void setPrintException(PrintException ex) {
		job.setPrintException(ex);
	}
	
	/**
	 * Call startThread first, because thread stays null until then. This returns true only once
	 * the job's run method has returned.
	 */
	public boolean isComplete() {
		return thread.getState() == Thread.State.TERMINATED;
	}

}
