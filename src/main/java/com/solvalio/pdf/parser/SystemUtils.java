/*
 * Provides static helpers that report the running Java version and operating system, open a file
 * or URL in an external viewer, and print memory use. The version numbers are parsed once, in the
 * static initializer, from the java.version property. On Windows, openFile and openUrl hand the
 * target to rundll32. Elsewhere they write an HTML page whose script redirects to the target, then
 * launch a browser on that page with the open command. Both redirect paths use escapeForScript so
 * the target can sit inside a quoted script string.
 */
package com.solvalio.pdf.parser;

import com.solvalio.pdf.PDFException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

public class SystemUtils {
	private static int javaMajorVersion;
	private static int javaMinorVersion;
	private static int javaPatchVersion;
	private static final String REDIRECT_FILE_NAME = "redir.html";
	
	private static String redirectPrefix = "<html> <title>Example Corp</title>\n<p> You will be redirected to the requested page in a moment.\n<head>\n<script language=JavaScript>\nsetTimeout (\"top.location.href='";
	private static String redirectSuffix = "'\", 500);\n</script>\n</head>\n</html>";

	private static DecimalFormat decimalFormat = new DecimalFormat("0.00");

	static {
		// Tokens are split on dots, and any missing token leaves its field at 0. How a non-numeric
		// token is read depends on NumberUtil.parseInt.
		StringTokenizer st = new StringTokenizer(System.getProperty("java.version"), ".");
		if (st.hasMoreTokens()) {
			javaMajorVersion = NumberUtil.parseInt(st.nextToken());
		}
		if (st.hasMoreTokens()) {
			javaMinorVersion = NumberUtil.parseInt(st.nextToken());
		}
		if (st.hasMoreTokens()) {
			javaPatchVersion = NumberUtil.parseInt(st.nextToken());
		}
	}
	
	public static int getJavaMajorVersion() {
		return javaMajorVersion;
	}
	
	public static int getJavaMinorVersion() {
		return javaMinorVersion;
	}
	
	public static String getOsName() {
		return (System.getProperty("os.name"));
	}
	
	public static boolean isWindows() {
		// Case-insensitive substring match on os.name.
		if (System.getProperty("os.name").toLowerCase().indexOf("windows") == -1) {
			return false;
		} else {
			return true;
		}
	}
	
	public static String getJavaVersion() {
		return System.getProperty("java.version");
	}
	
	public static void openFile(File file) throws Exception {
		if (!file.exists()) {
			throw new PDFException("Could not find file: " + file.getPath());
		}
		
		if (isWindows()) {
			Process process = Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + file.getAbsolutePath());
			System.out.println(process);
		} else {
			try {
				// The redirect page goes to redir.html, relative to the working directory, and
				// replaces any earlier copy. The browser then opens that file.
				File dummy = new File(REDIRECT_FILE_NAME);
				PrintStream redirectOut = new PrintStream(new FileOutputStream(dummy));
				redirectOut.println(redirectPrefix + escapeForScript(file.getAbsolutePath()) + redirectSuffix);
				Runtime.getRuntime().exec(new String[]{"open", "-a", "Internet Explorer", dummy.getAbsolutePath()});

			} catch (Throwable t) {
				throw new Exception ("Unable to open browser: " + t.getMessage());
			}			
		}
	}
	
	public static void openUrl(String url) throws Exception{
		if (isWindows()) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < url.length(); ++i) {
				// Only spaces are percent-encoded before the URL is passed as a single array
				// argument. Other characters pass through unchanged.
				if (url.charAt(i) == ' ') {
					sb.append("%20");
				} else {
					sb.append(url.charAt(i));
				}
			}
			try {
				Runtime.getRuntime().exec(new String[]{"rundll32", "url.dll,FileProtocolHandler", sb.toString()});
			} catch (Throwable t) {
				throw new Exception ("Error launching browser");
			}
		} else {
			try {
				File dummy = new File(REDIRECT_FILE_NAME);
				PrintStream redirectOut = new PrintStream (new FileOutputStream(dummy));
				redirectOut.println(redirectPrefix + escapeForScript(url) + redirectSuffix);
				Runtime.getRuntime().exec(new String[]{"open", "-a", "Internet Explorer", dummy.getAbsolutePath()});
			} catch (Throwable t) {
				throw new Exception ("Unable to open browser: " + t.getMessage());
			}
		}
	}
	
	private static String escapeForScript(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			// ASCII letters and digits plus the listed URL punctuation are kept, and anything
			// else, such as a quote or a backslash, is escaped. For example, a space (hex 20) is
			// left-padded to 0020 and written as two backslashes, then u, then 0020.
			if ((c < 128 && Character.isLetterOrDigit(c)) || "/:.-_?=#%,~+;@!*$&".indexOf(c) != -1) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				// Two backslashes: the setTimeout string is itself script, so its escapes are read twice.
				sb.append("\\\\u");
				for (int j = hex.length(); j < 4; ++j) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}
	
	public static void printMemoryUsage() {
		// Used memory is total heap minus free heap, printed against the total currently allocated
		// rather than the maximum.
		long used = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		
		System.out.println(formatBytes(used)
				+ " of " 
				+ formatBytes(Runtime.getRuntime().totalMemory()));
	}
	
	private static String formatBytes(long bytes) {
		// The thresholds are binary: 1023 prints 1023b, 1536 prints 1.50kb, and 3145728 prints
		// 3.00mb.
		if (bytes < 1024) {
			return "" + bytes + "b";
		} else if (bytes < (1024 * 1024)) {
			return "" + decimalFormat.format(bytes / 1024.0) + "kb";
		} else {
			return "" + decimalFormat.format(bytes / (1024.0 * 1024.0)) + "mb";
		}
	}
}
