/*
 * Holds one shared set of runtime properties, at present only the run mode, which initialise reads
 * once from the environment. Until initialise finishes, isInitialised is false and every query
 * returns false or the caller's default. Callers must therefore initialise before asking for the
 * mode.
 */
package au.com.elriren;

import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PropertiesService {

	private static final Logger LOGGER = Logger.getLogger(PropertiesService.class);
	
	private static final PropertiesService instance = new PropertiesService();
    /**
     * Read and written only while holding the class lock, so other threads see the update made by
     * initialise.
     */
    private static boolean initialised = false;
    
    private final Properties props = new Properties();
	
	public static PropertiesService getInstance() {
		return instance;
	}
	
	public static boolean isInitialised() {
		boolean returnVar;
		synchronized (PropertiesService.class) {
			returnVar = PropertiesService.initialised;
		}
		return returnVar;
	}
	
	public void initialise() throws IOException {
        String mode;
    	String tmpStr = null;
    	try {
			tmpStr = System.getenv("mode");
		} catch(IllegalArgumentException e) {
			LOGGER.warn("No GAS MODE env variable.");
		}
    	finally {
    		// An unset or empty mode variable means SCAN. Any other value is upper-cased, so
    		// "both" becomes BOTH and turns on both scan and print modes, while an unknown value
    		// such as "foo" turns on neither.
    		if (tmpStr == null || tmpStr.equals("")) {
    			mode = "SCAN";
    		} 
    		else {
    			mode = tmpStr.toUpperCase();
			}
    	}
        props.put("mode", mode);
        synchronized (PropertiesService.class) {
            initialised = true;
        }
	}

	public boolean isScanMode() {
		if (isInitialised() && props.containsKey("mode")) {
			return "SCAN".equals(props.getProperty("mode")) || "BOTH".equals(props.getProperty("mode"));
		}
		else {
			return false;
		}
	}

	public boolean isPrintMode() {
		if (isInitialised() && props.containsKey("mode")) {
			return "PRINT".equals(props.getProperty("mode")) || "BOTH".equals(props.getProperty("mode"));
			
		}
		else {
			return false;
		}
	}
	
	public String getProperty(String propStr, String defaultStr) {
		if (isInitialised() && props.containsKey(propStr)) {
			return (String)props.get(propStr);
		}
		else {
			return defaultStr;
		}
	}
}
