/*
 * Loads configuration once, in a static initialiser that runs the first time the class is used,
 * from a mix of JVM system properties and environment variables. For each setting, the code reads
 * the source and then, in a finally block, applies a default when the value is missing. Every
 * public field therefore has a value once the class has loaded. The log level and the HTTPD switch
 * come from environment variables, while the site URL, log destination, log file and scorecard
 * directory come from system properties, so the two kinds must be set in different ways at launch.
 */
package au.com.elriren.autoscore.server;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The Class GASConstants.
 */
public class GASConstants {

    public static final int WAIT_FOR_DATA_TIMEOUT_MS = 90;

	/** Only send events to HTTPD if enabled */
    public static final String GAS_USE_HTTPD_PROP = "gas_use_httpd";
    public static final boolean GAS_USE_HTTPD;

    /** Directory holding the GAS scorecards */
    public static final String GAS_SCORECARD_DIRECTORY_PROP = "gas_scorecard_directory";
    public static String GAS_SCORECARD_DIRECTORY;

	public static final String KEYSTORE_FILE = "local.jks";

	public static final String ALT_KEYSTORE_FILE = "C:\\golfautoscore\\downloads\\local.jks";

	public static final String KEYSTORE_PASSWORD = "<keystore-password>";

	/** Path to the autoscore site **/
    public static final String SITE_URL_PROP = "site_url";
    public static final String SITE_URL;

    /** The Constant String log level option */
    public static final String LOG_LEVEL_PROP = "log_level";
    public static Level LOG_LEVEL;

    /** Set to false to write logs to console */
    public static final String LOG_DEST_PROP = "log_dest";
    public static boolean LOG_TO_FILE;

    /** Default file to log scan data to **/
    public static final String LOG_FILE_PROP = "log_file";
    public static final String LOG_FILE;

    private static final Logger LOGGER = Logger.getLogger(GASConstants.class);

    public static boolean SLOPE = true;
	
    static {
        LOGGER.info("----------------------------------");
        LOGGER.info("Loading system properties");

        String tmpStr = null;
        try {
            tmpStr = System.getProperty(SITE_URL_PROP);
        } catch (IllegalArgumentException e) {
            LOGGER.error("Exception getting URL");
        } finally {
            // Both null and empty fall back to a local default URL.
            if (tmpStr == null || tmpStr.equals("")) {
                tmpStr = "http://localhost:8080";
            }
        }
        SITE_URL = tmpStr;

        tmpStr = null;
        try {
            tmpStr = System.getenv(LOG_LEVEL_PROP);
        } catch (IllegalArgumentException e) {
            System.out.println("No log level specified! Using default: ERROR");
        } finally {
            // Matching ignores case. Unset or empty gives WARN, and info, debug, error and off map
            // to their own levels. Any other text, such as "trace", gives ERROR; for example,
            // "Debug" yields DEBUG.
            if (tmpStr == null || tmpStr.equals("")) {
                LOG_LEVEL = Level.WARN;
            }
            else {
                if ( "info".equals(tmpStr.toLowerCase())) {
                    LOG_LEVEL = Level.INFO;
                } else if ( "debug".equals(tmpStr.toLowerCase())) {
                    LOG_LEVEL = Level.DEBUG;
                } else if ( "error".equals(tmpStr.toLowerCase())) {
                    LOG_LEVEL = Level.ERROR;
                } else if ( "off".equals(tmpStr.toLowerCase())) {
                    LOG_LEVEL = Level.OFF;
                } else {
                    LOG_LEVEL = Level.ERROR;
                }
            }
        }

        tmpStr = null;
        try {
            tmpStr = System.getProperty(LOG_DEST_PROP);
        } catch (IllegalArgumentException e) {
            LOGGER.error("No log destination specified; defaulting to console!");
        } finally {
            // Logging goes to a file unless log_dest is set to something other than "file" (in any
            // case); for example, "console" turns file logging off.
            if (tmpStr == null || "".equals(tmpStr) || "file".equals(tmpStr.toLowerCase())) {
                LOG_TO_FILE = true;
            } else {
                LOG_TO_FILE = false;
            }
        }

        tmpStr = null;
        try {
            tmpStr = System.getProperty(LOG_FILE_PROP);
        } catch (IllegalArgumentException e) {
            LOGGER.error("No log destination file specified; defaulting to console!");
        } finally {
            // Only null gets the default path here, so an explicitly empty log_file value is kept
            // as it is.
            if (tmpStr == null) {
                tmpStr = "c:\\temp\\miclub-gas.log";
            }
        }
        LOG_FILE = tmpStr;

        tmpStr = null;
        try {
            tmpStr = System.getProperty(GAS_SCORECARD_DIRECTORY_PROP);
        } catch (IllegalArgumentException e) {
            LOGGER.error("No GAS directory specified");
        } finally {
            // Both null and empty fall back to the default scorecard directory.
            if (tmpStr == null || tmpStr.equals("")) {
                tmpStr = "C://golfautoscore//GasLite//";
            }
        }
        GAS_SCORECARD_DIRECTORY = tmpStr;

        tmpStr = null;
        try {
            tmpStr = System.getenv(GAS_USE_HTTPD_PROP);
        } catch (IllegalArgumentException e) {
            LOGGER.warn("No GAS data output destination specified");
        }
        finally {
            if (tmpStr == null || tmpStr.equals("")) {
                GAS_USE_HTTPD = false;
            } 
            else {
                // True only when the variable equals "true" in any case; values such as "yes" or
                // "1" leave it false.
                GAS_USE_HTTPD = "TRUE".equals(tmpStr.toUpperCase());
			}
        }
        LOGGER.info("----------------------------------");
        	
    }

}
