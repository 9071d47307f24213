package au.com.elriren.autoscore.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.com.elriren.AgentProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Scanned cards from the ACP-200 emulator through Startup's Reader to the HTTP and file writers.
 * Linking the emulator's pty under /dev needs root.
 */
public class ReaderTest {

	private static final String LINK = "/dev/ttyUSB8";
	private static final String SCORES = "4,5,3,P,10,12,N,4,4,5,4,3,4,4,5,3,4,19";
	private static final String FOUR_BALL = "2,3,4,5,6,7,8,1,2,3,4,5,6,7,8,1,2,3,1,2,1,2,1,2,1,2,1,2,1,2,1,2,1,2,1,2";
	private static final String INVALID = "P,P,P,P,P,P,P,P,P,P,P,P,P,P,P,P,P,P";

	private File dir;
	private Process emulator;

	@Before
	public void startEmulator() throws Exception {
		Assume.assumeTrue("linking " + LINK + " needs root", new File("/dev").canWrite());
		dir = Files.createTempDirectory("reader").toFile();
		File cards = new File(dir, "cards.txt");
		Files.write(cards.toPath(), Arrays.asList("12345," + SCORES.replace(",N,", ",,"), "777," + FOUR_BALL, "BAD"));
		emulator = AgentProcess.startEmulator(cards, LINK);
	}

	@Test
	public void scannedCardsServedOnScancard() throws Exception {
		Process agent = AgentProcess.startAgent(new File(dir, "agent.log"), new String[] { "mode", "Both", "gas_use_httpd", "true" });
		try {
			List<String> cards = new ArrayList<String>();
			long end = System.currentTimeMillis() + 60000;
			while (cards.size() < 3 && System.currentTimeMillis() < end) {
				String answer = AgentProcess.http("http://localhost:9090/scancard", null);
				if (answer != null && answer.length() > 4) {
					cards.add(answer);
				}
			}
			assertEquals(Arrays.asList("200 12345,true," + SCORES + "\n", "200 777,true," + FOUR_BALL + "\n",
					"200 -1,true," + INVALID + "\n"), cards);
			String info = AgentProcess.http("http://localhost:9091/info", null);
			assertTrue(info, info.startsWith("200 { \"printMode\" : true, \"scanMode\" : true, \"scanType\" : \"GAS\","));
			// The print-only server has no card queue.
			assertEquals("500 ", AgentProcess.http("http://localhost:9091/scancard", null));
		} finally {
			AgentProcess.stop(agent);
			AgentProcess.stop(emulator);
		}
	}

	@Test
	public void scannedCardsWrittenToFiles() throws Exception {
		File out = new File(dir, "cards");
		Process agent = AgentProcess.startAgent(new File(dir, "agent.log"), new String[0], "-Dgas_scorecard_directory=" + out);
		try {
			long end = System.currentTimeMillis() + 60000;
			while ((!out.isDirectory() || out.list().length < 3) && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			// Scan mode is the default; only the print mode serves 9091.
			assertNull(AgentProcess.http("http://localhost:9091/info", null));
		} finally {
			AgentProcess.stop(agent);
			AgentProcess.stop(emulator);
		}
		List<String> lines = new ArrayList<String>();
		for (File f : out.listFiles()) {
			String line = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			String[] fields = line.split(",");
			assertEquals(fields[2] + "_" + fields[0] + ".txt", f.getName());
			assertTrue(line, fields[2].matches("\\d{8}_\\d{6}"));
			lines.add(line.replace("," + fields[2] + ",", ",<time>,"));
		}
		lines.sort(null);
		assertEquals(Arrays.asList("-1,0,<time>," + INVALID + "\n", "12345,0,<time>," + SCORES + "\n",
				"777,0,<time>," + FOUR_BALL + "\n"), lines);
	}
}
