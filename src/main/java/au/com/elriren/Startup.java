/*
 * Entry point that sets up logging, records the host name and address, reads the run mode, and
 * then starts the scanning reader, the print side, or both, according to that mode. The static
 * printJobs list and the synchronized printProgress map are shared across threads; PrintJob.run
 * writes page progress into printProgress, keyed by job id. main never returns: it sleeps in a
 * loop so the process stays up while the other threads work.
 */
package au.com.elriren;

import au.com.elriren.autoscore.server.GASConstants;
import au.com.elriren.autoscore.server.Reader;
import au.com.elriren.autoscore.server.gasWriter.GASPrinterFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class Startup {

    private static final Logger LOGGER = Logger.getLogger(Startup.class);

    public static List<CardJob> printJobs = new ArrayList<CardJob>();
    public static Map<Integer, String> printProgress = Collections.synchronizedMap(new HashMap<Integer, String>());
    public static String hostName = "";
    public static String ipAddress = "";

    public static void main(String[] args) {
        BasicConfigurator.configure();
        // Reading GASConstants here triggers its static initialiser. Its log level and log file
        // settings are therefore fixed before any appender is built.
        Logger.getRootLogger().setLevel(GASConstants.LOG_LEVEL);
        if (GASConstants.LOG_TO_FILE) {
            PatternLayout layout = new PatternLayout("%d{ISO8601} [%t] %-5p %c %x - %m%n");
            try {
                // Rolls the log file daily; each rolled file gets a dot and the year-month-day
                // appended to its name.
                DailyRollingFileAppender fa = new DailyRollingFileAppender(layout, GASConstants.LOG_FILE, "'.'yyyy-MM-dd");
                fa.setName("DailyRollingFileLogger");
                fa.setThreshold(GASConstants.LOG_LEVEL);
                fa.setAppend(true);
                fa.activateOptions();

                Logger.getRootLogger().addAppender(fa);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            InetAddress addr = InetAddress.getLocalHost();
            hostName = addr.getHostName();
            ipAddress = addr.getHostAddress();
        } catch (UnknownHostException ex) {
            System.out.println("Hostname can not be resolved");
            // Fallback values, so later code still gets non-empty strings when the local host
            // cannot be resolved.
            hostName = "unknown";
            ipAddress = "127.0.0.1";
        }

        try {
            // Must run before the mode checks below, which return false until the service is
            // initialised.
            PropertiesService.getInstance().initialise();
        } catch (IOException ioe) {
            LOGGER.error("Error:", ioe);
        }
        LOGGER.info("Version: MK4_V3.2_RELEASE");
        LOGGER.info("Built: 2017-11-28T07:57:59Z");
        LOGGER.info("JAVA Version: " + System.getProperty("java.version"));
        LOGGER.info("Starting...");
        LOGGER.info("Effective log level is: " + LOGGER.getEffectiveLevel());
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                LOGGER.info("Shutting down...");
            }
        });

        if (PropertiesService.getInstance().isScanMode()) {
            new Thread(new Reader()).start();
        }

        if (PropertiesService.getInstance().isPrintMode()) {
            new ElrirenTrayIcon();
            GASPrinterFactory.getGASPrinter(9091);
        }

        // Keep the main thread alive
        while (true) {
            try {
                // Interruptions are ignored, so this loop ends only when the process ends.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
    }
}
