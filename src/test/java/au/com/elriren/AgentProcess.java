package au.com.elriren;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Starts the agent (Startup) in its own JVM as the README does, the ACP-200 emulator from stubs/,
 * and talks HTTP to the agent.
 */
public class AgentProcess {

	/** Starts Startup with the environment pairs given (mode, gas_use_httpd) and -D properties. */
	public static Process startAgent(File log, String[] env, String... props) throws IOException {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("-Dlog_dest=console");
		cmd.addAll(Arrays.asList(props));
		cmd.add("au.com.elriren.Startup");
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log);
		Map<String, String> environment = pb.environment();
		environment.remove("mode");
		environment.remove("gas_use_httpd");
		environment.put("log_level", "info");
		for (int i = 0; i < env.length; i += 2) {
			environment.put(env[i], env[i + 1]);
		}
		return pb.start();
	}

	/** Starts the emulator on a pty linked as the given /dev path and waits for the link. */
	public static Process startEmulator(File cards, String link) throws Exception {
		Process p = new ProcessBuilder("python3", "stubs/acp200_emulator.py", "--link", link, cards.getPath())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		long end = System.currentTimeMillis() + 10000;
		while (!new File(link).exists() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		return p;
	}

	public static void stop(Process p) throws InterruptedException {
		if (p != null) {
			p.destroy();
			p.waitFor();
		}
	}

	/** GET, or POST of the form field data when given: "status body", or null if nothing listens. */
	public static String http(String url, String data) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(2000);
		c.setReadTimeout(5000);
		try {
			if (data != null) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = c.getResponseCode();
			InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				in.transferTo(body);
				in.close();
			}
			return status + " " + body.toString("UTF-8");
		} catch (java.net.ConnectException e) {
			return null;
		}
	}

	/** Polls the URL until it answers, up to the given time. */
	public static String waitFor(String url, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		String answer = http(url, null);
		while (answer == null && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			answer = http(url, null);
		}
		return answer;
	}
}
