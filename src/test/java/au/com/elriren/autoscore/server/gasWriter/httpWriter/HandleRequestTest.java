/*
 * Starts one agent process in print mode for the whole class, fed by a temporary folder that holds
 * a PDF template with three form fields, a GAS CSV layout and the agent's log. Tests post jobs to
 * /printcard and follow them on /pollcard until they finish. A finished job must add exactly one
 * file to $HOME/PDF. For PDF jobs, the stroke values the agent logged for each field are checked
 * as well. The agent is stopped after the last test.
 */
package au.com.elriren.autoscore.server.gasWriter.httpWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.com.elriren.AgentProcess;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Print requests to an agent started in print mode; pages go to the default printer, which CI
 * sets up with stubs/cups_pdf_printer.sh, so each page arrives as a PDF in $HOME/PDF.
 */
public class HandleRequestTest {

	private static final String URL = "http://localhost:9091/";
	/**
	 * The first field takes the player's name, and the other two take the strokes for holes 1 and
	 * 2 that strokes() reads back from the log.
	 */
	private static final String[] FIELDS = { "player[1].name", "course[0].hole[1].strokes", "course[0].hole[2].strokes" };
	/**
	 * print() counts the entries of this folder to tell that a job's page has arrived.
	 */
	private static final File PDF_DIR = new File(System.getProperty("user.home"), "PDF");

	private static File dir;
	private static File log;
	private static Process agent;

	@BeforeClass
	public static void startAgent() throws Exception {
		dir = Files.createTempDirectory("print").toFile();
		Document doc = new Document(PageSize.A5);
		PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(new File(dir, "card.pdf")));
		doc.open();
		doc.add(new Paragraph("Score card"));
		for (int i = 0; i < FIELDS.length; i++) {
			// Each field is 20 units high, and they step 40 down from y 500: field 0 spans
			// 500..520 and field 1 spans 460..480.
			writer.addAnnotation(new TextField(writer, new Rectangle(36, 500 - 40 * i, 300, 520 - 40 * i), FIELDS[i]).getTextField());
		}
		doc.close();
		// This template can be read; gasCardPrints also names a none.csv beside it, which is never
		// created.
		Files.write(new File(dir, "gas.csv").toPath(), Arrays.asList("type,name,include,x,y,size,style,length,height,alignment,text",
				"0,101,Y,10,10,8,0,2,2,0", "0,102,Y,10,14,8,0,2,2,0", "0,103,Y,10,18,8,0,2,2,0", "0,104,Y,10,22,8,0,2,2,0",
				"0,1,Y,20,10,8,0,2,2,0", "1,name,Y,40,40,10,1,60,5,1,1", "2,label,Y,40,30,10,0,60,5,0,Hello"));
		log = new File(dir, "agent.log");
		// The log goes into the temporary folder, where strokes() searches it. No test posts until
		// the info URL has been waited on with a 20000 ms limit.
		agent = AgentProcess.startAgent(log, new String[] { "mode", "print" });
		AgentProcess.waitFor(URL + "info", 20000);
	}

	@AfterClass
	public static void stopAgent() throws Exception {
		AgentProcess.stop(agent);
	}

	private static String pdfRequest(int job, String player) {
		// The data is name=value pairs split by ;;. Handicap 20 over a maximum index of 18 meets
		// hole indexes 1 and 17. The player name is pasted in as it is, so it must hold no quote
		// and no ;;.
		return "{\"job\":\"" + job + "\",\"cardType\":\"PDF\",\"data\":\"page.count=1;;templateUrl=" + new File(dir, "card.pdf").toURI()
				+ ";;course.hole.count=18;;course[0].maxIndexMens=18;;course[0].maxIndexLadies=18"
				+ ";;course[0].hole[1].par=4;;course[0].hole[1].index=1;;course[0].hole[2].par=3;;course[0].hole[2].index=17"
				+ ";;page[1].player[1].handicap=20;;page[1].player[1].name=" + player + "\"}";
	}

	/** Sends the request, follows it on /pollcard to the end and waits for its page from the printer. */
	private static String print(int job, String request) throws Exception {
		// A missing folder counts as 0 files, so the first page can still be seen as one new file.
		int before = PDF_DIR.isDirectory() ? PDF_DIR.list().length : 0;
		// The reply only accepts the job, reporting zero of one pages printed.
		assertEquals("200 Printing [0/1]", AgentProcess.http(URL + "printcard", request));
		String status = null;
		// A single 30 s deadline covers both the status polling and the wait for the file.
		long end = System.currentTimeMillis() + 30000;
		while (!"200 Completed".equals(status) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			status = AgentProcess.http(URL + "pollcard?scorecardId=" + job, null);
			// Any status other than Printing or Completed, such as an exception, fails the test at
			// once instead of being polled until the deadline.
			assertTrue(status, status.startsWith("200 Printing [") || status.equals("200 Completed"));
		}
		// Completed can come before the printer has written the file, so the count is awaited
		// separately.
		while ((!PDF_DIR.isDirectory() || PDF_DIR.list().length == before) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		// Fails here if the deadline passed with no new file, or if more than one file appeared.
		assertEquals(before + 1, PDF_DIR.list().length);
		return status;
	}

	/** The stroke fields the PDF job filled for the named player, as printed in the agent's log. */
	private static String strokes(String player) throws Exception {
		// The whole log is read on each call and the first matching line wins, so each test uses
		// its own player name.
		for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
			if (line.contains("[player[1].name - " + player + "]")) {
				// Keeps only the two stroke fields of the line, for example
				// [course[0].hole[1].strokes - 2][course[0].hole[2].strokes - 1]. If either field
				// is missing, the regex does not match and the whole line comes back unchanged.
				return line.replaceAll(".*(\\[course\\[0\\]\\.hole\\[1\\]\\.strokes - \\d+\\]).*(\\[course\\[0\\]\\.hole\\[2\\]\\.strokes - \\d+\\]).*", "$1$2");
			}
		}
		return null;
	}

	@Test
	public void infoReportsPrintMode() throws Exception {
		String info = AgentProcess.http(URL + "info", null);
		assertTrue(info, info.startsWith("200 { \"printMode\" : true, \"scanMode\" : false, \"scanType\" : \"\","));
	}

	@Test
	public void pdfCardPrints() throws Exception {
		assertEquals("200 Completed", print(42, pdfRequest(42, "Men")));
		// Handicap 20 over 18 indexes: index 1 receives 2 strokes, index 17 one.
		assertEquals("[course[0].hole[1].strokes - 2][course[0].hole[2].strokes - 1]", strokes("Men"));
	}

	@Test
	public void ladiesCourseStrokes() throws Exception {
		// Replacing the closing "} appends more pairs inside the data string: a gender value and a
		// course[1] with id 5 whose holes have indexes 18 and 2.
		String request = pdfRequest(43, "Lady").replace("\"}", ";;page[1].player[1].gender=2101;;course[1].courseId=5"
				+ ";;course[1].maxIndexMens=18;;course[1].maxIndexLadies=18;;course[1].hole[1].par=5;;course[1].hole[1].index=18"
				+ ";;course[1].hole[2].par=4;;course[1].hole[2].index=2\"}");
		assertEquals("200 Completed", print(43, request));
		// The strokes follow course[1]'s indexes: handicap 20 over 18 gives every hole one stroke
		// and indexes 1 and 2 a second, so the index 2 hole gets 2 and the index 18 hole gets 1.
		assertEquals("[course[0].hole[1].strokes - 1][course[0].hole[2].strokes - 2]", strokes("Lady"));
	}

	@Test
	public void gasCardPrints() throws Exception {
		String request = "{\"job\":\"7\",\"cardType\":\"GAS\",\"data\":\";;page.count=1;;templateUrl=" + new File(dir, "gas.csv").toURI()
				+ ";;page[1].player[1].id=1234;;course.hole.count=18;;pageoffset.x=0;;pageoffset.y=0;;page[1].player[1].name=Jo;;\"}";
		assertEquals("200 Completed", print(7, request));
		// A template that cannot be read fails the job.
		assertEquals("200 Printing [0/1]", AgentProcess.http(URL + "printcard", request.replace("\"7\"", "\"8\"").replace("gas.csv", "none.csv")));
		String status = "200 Printing";
		long end = System.currentTimeMillis() + 30000;
		// Unlike print(), this loop stops at any status that is no longer Printing and waits for
		// no file.
		while (status.startsWith("200 Printing") && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			status = AgentProcess.http(URL + "pollcard?scorecardId=8", null);
		}
		// A failed job still answers with HTTP 200, carrying the exception text in its status.
		assertTrue(status, status.startsWith("200 Exception - java.awt.print.PrinterException: java.io.FileNotFoundException"));
	}

	@Test
	public void badJobAnswers500() throws Exception {
		// A job id that is not a number is rejected with 500 and an empty message.
		assertEquals("500 ", AgentProcess.http(URL + "printcard", "{\"job\":\"x\",\"cardType\":\"PDF\",\"data\":\"page.count=1\"}"));
	}
}
