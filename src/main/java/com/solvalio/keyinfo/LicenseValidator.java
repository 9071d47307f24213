/*
 * Checks product license keys and keeps the outcome in static fields that isLicensed and
 * getLicenseFlags read. validateKey and validateAndReport try four key kinds in a fixed order:
 * open, IP address, host name and MAC address. Each try decodes the key with decodeKey and derives
 * four bytes with deriveKeyBytes, seeded from a value taken from the key or from the machine; if
 * they equal the key's first four bytes, the try sets LICENSE_FLAGS, MAX_CORES and EXTRA_LIMIT.
 * The try methods return nothing, so callers zero LICENSE_FLAGS first and test it after each try.
 * Failed validateKey, acceptKey and checkApplet calls raise FAILED_ATTEMPTS, which adds growing
 * sleeps and, past five, makes those calls return false at once.
 */
package com.solvalio.keyinfo;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.zip.GZIPInputStream;

/**
 * Validates product license keys against the local host, its network
 * interfaces or an applet's document host.
 */
public final class LicenseValidator
{
	/**
	 * Number of nextLong results thrown away in deriveCipherKey and decodeShortKey before the
	 * cipher key is taken; changing it changes the decoding of every key.
	 */
	private static final int WARMUP_ROUNDS = 10;
	
	/**
	 * Lowest byte of the generator seed built in deriveCipherKey.
	 */
	private static final byte SEED_BYTE = 0x35;
	
	/**
	 * XORed into decoded bytes 0 to 3 in decodeKey; its length of 4 also sets the cycle by which
	 * every later byte is XORed with one of those four.
	 */
	private static final byte[] XOR_MASK = { 0x01, 0x02, 0x03, 0x04 };
	
	/**
	 * Passed by acceptKey to decodeShortKey, where it is the low byte of the generator seed and
	 * the value decoded byte 4 must equal.
	 */
	private static final byte CHECK_SEED = 50;

	/**
	 * Used as the high bits of both cipher seeds, XORed into IP and MAC values, and as the
	 * short-key multiplier.
	 */
	private static final int KEY_MULTIPLIER = 0xA6D9F;

	/**
	 * Same value, used to multiply host name hash codes and the open key's 16-bit value.
	 */
	private static final int HASH_MULTIPLIER = KEY_MULTIPLIER;
	
	/**
	 * Core limit from decoded byte 9 of the last accepted key, 0 to 255; checkCpuCores and
	 * isLicensed read 0 as no limit.
	 */
	private static int MAX_CORES = 0;
	
	/**
	 * Set from decoded byte 10 on a match, set back to 10 when a key allows too few cores, and set
	 * to Integer.MAX_VALUE by acceptKey for OPENKEY.
	 */
	private static int EXTRA_LIMIT = 10;
	
	/**
	 * Flags of the last accepted key; zero means no key has been accepted, and it is the only
	 * success signal the try methods give.
	 */
	private static int LICENSE_FLAGS = 0;

    public static final int FLAG_SECONDARY = 0x02;

	/**
	 * ORed into LICENSE_FLAGS by acceptKey when only the short-key check passes.
	 */
	public static final int FLAG_SHORT_KEY = 0x04;
    
    /**
     * Set at the start of checkSystemProperties, so isLicensed probes the system properties at
     * most once.
     */
    private static boolean PROBE_DONE = false;
    
    /**
     * Consecutive failures; reset to 0 whenever a key is accepted.
     */
    private static int FAILED_ATTEMPTS = 0;

	/**
	 * System property: set Debug to true to enable debug logging
	 */
	private static final String DEBUG_PROPERTY = "Debug";
	/**
	 * Read once when the class loads, so setting the property later has no effect.
	 */
	private static final boolean DEBUG_ENABLED = isPropertyTrue(DEBUG_PROPERTY);
	
	/**
	 * System property: set EchoContent to true (together with Debug) to enable verbose output
	 */
	private static final String ECHO_PROPERTY = "EchoContent";
	/**
	 * Public and not final, unlike DEBUG_ENABLED, so it can be changed at run time.
	 */
	public static boolean ECHO_ENABLED = isPropertyTrue(ECHO_PROPERTY);
	
	public final static boolean isVerbose() {
		return DEBUG_ENABLED && ECHO_ENABLED;
	}
	
	public final static int getLicenseFlags() {
		return LICENSE_FLAGS;
	}
	
	/**
	 * Returns the flag to indicate unlimited cores.
	 */
	public final static int getUnlimitedCores() {
		return Integer.MAX_VALUE;
	}
	
    /**
     * Returns true when no valid license is in effect, including a license
     * that allows fewer CPU cores than are present.
     */
    public static boolean isLicensed() {
        // With a key in effect, the result is true only for a nonzero core limit below the
        // processor count: MAX_CORES 4 on 8 processors gives true, while MAX_CORES 0 gives false.
        // With no key, the first call probes the system properties and returns the negation of
        // that result, and later calls return true without probing.
        if (LICENSE_FLAGS != 0) {
            if (MAX_CORES != 0 && MAX_CORES < Runtime.getRuntime().availableProcessors())
                return true;
            else
                return false;
        } else if (PROBE_DONE)
            return true;
        else
            return !checkSystemProperties();
    }
   
    /**
     * Goes through checkList with the seed at the same index in seedsList and returns the result
     * for the first property that is set; properties after it are not read.
     */
    private static boolean checkSystemProperties() {
        // Set before any work, so a probe that fails or throws still counts as done.
        PROBE_DONE = true;
        try {
            String[] checkList = {"jPDFAssembleKey", "jPDFieldsKey",
                                  "jPDFImagesKey", "jPDFNotesKey",
                                  "jPDFPrintKey",  "jPDFProcessKey",
                                  "jPDFSecureKey", "jPDFTextKey",
                                  "jPDFViewerKey", "jWordConvertKey"};
            byte[] seedsList = {0x19, 0x15, 0x18, 0x17,
                                0x13, 0x12, 0x14, 0x16, 0x11, 0x30};
            for (int i = 0; i < checkList.length; i++) {
                String sysProperty = System.getProperty(checkList[i]);
                if (sysProperty != null && sysProperty.trim().length() > 0) {
                    // The property value is either a key or the path of a properties file; an
                    // existing file wins.
                    final File keyFile = new File(sysProperty.trim());

                    if (!keyFile.exists()) {
                        return validateKey(sysProperty.trim(), seedsList[i]);
                    } else if (keyFile.exists()) {
                        final InputStream keyStream = new FileInputStream(keyFile);
                        final Properties keyInfo = new Properties ();
                        keyInfo.load(keyStream);
                        keyStream.close();
                        // Keys are lowercased here, so "OpenKey" matches "openkey", but host names
                        // from getHostName are looked up as returned and match only when they are
                        // lowercase.
                        final Hashtable propsTable = toLowerCaseTable(keyInfo);
                        
                        String curKey = (String) propsTable.get("openkey");
                        
                        if (curKey != null && curKey.trim().length() > 0) {
                            return validateKey(curKey.trim(), seedsList[i]);
                        } else {
                        	// With no openkey entry, each local address is checked for an entry,
                        	// first by host name and then by IP text, and the first address that
                        	// has one decides.
                        	Enumeration ife = NetworkInterface.getNetworkInterfaces();
                        	while (ife.hasMoreElements()) {
	                        	Enumeration addressEnum = ((NetworkInterface) ife.nextElement()).getInetAddresses();
	                            while (addressEnum.hasMoreElements()) {
	                                final InetAddress inetAddr = (InetAddress) addressEnum.nextElement();
	                                
	                                curKey = (String) propsTable.get(inetAddr.getHostName());
	                                if (curKey != null && curKey.trim().length() > 0) {
	                                    return validateKey(curKey.trim(), seedsList[i]);
	                                } else {
	                                    curKey = (String) propsTable.get(inetAddr.getHostAddress());
	                                    if (curKey != null && curKey.trim().length() > 0) {
	                                        return validateKey(curKey.trim(), seedsList[i]);
	                                    }
	                                }
	                            }
                        	}
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // A file that cannot be read or parsed, or a network error, ends here and gives false.
            t.printStackTrace();
        }
        return false;
    }
    
    private static Hashtable toLowerCaseTable(Properties props) {
    	final Hashtable hashtable = new Hashtable();
    	for (Enumeration e = props.keys(); e.hasMoreElements();) {
    		final String key = (String) e.nextElement();
    		hashtable.put(key.toLowerCase(), props.getProperty(key));
    	}
    	return hashtable;
	}

	public static final boolean isDebugEnabled() {
		return DEBUG_ENABLED;
	}
	
	public final static void logStackTrace(Throwable t) {
		if (DEBUG_ENABLED)
			t.printStackTrace();
	}
	
	public final static void logMessage(String message) {
		if (DEBUG_ENABLED)
			System.out.println(message);
	}
	
	
	/**
	 * Open key: the machine value comes from the key itself, not from this host, so the check
	 * passes on any machine.
	 */
	private static final void tryOpenKey(String key, byte seed)
	{
		try
		{
			byte[] decodedKey = decodeKey(key, seed);
			
			byte licenseFlags = decodedKey[6];
			
			// Bytes 7 and 8 read big-endian, for example 0x01 and 0x02 give 258.
			int encodedValue = (toUnsigned(decodedKey[7]) << 8) + toUnsigned(decodedKey[8]);
			
			// The multiplication is done in int and then widened, so values above about 3142 wrap
			// before they reach the long; any key generator must give the same wrapped seed.
			long addr = encodedValue * HASH_MULTIPLIER;

			byte[] keyBytes = deriveKeyBytes(addr, licenseFlags);
			
			// Check if the first four bytes match the randomly generated ones
			if (keyBytes[0] != decodedKey[0])
				return;
			if (keyBytes[1] != decodedKey[1])
				return;
			if (keyBytes[2] != decodedKey[2])
				return;
			if (keyBytes[3] != decodedKey[3])
				return;

			// toUnsigned keeps byte values in 0 to 255, so 0xFF gives 255 rather than -1.
			LICENSE_FLAGS = toUnsigned(licenseFlags);
			MAX_CORES = toUnsigned(decodedKey[9]);
			EXTRA_LIMIT = toUnsigned(decodedKey[10]);
		}
		catch (Throwable t)
		{
		}
	}
	
	
	/**
	 * Accepts the key if any local address, checked in enumeration order, gives the key's check
	 * bytes.
	 */
	private static final void tryIpAddressKey(String key, byte seed)
	{
		try
		{
			byte[] decodedKey = decodeKey(key, seed);
			
			byte licenseFlags = decodedKey[6];
			
			// Check all IP interfaces seeing if one ip address is valid
			Enumeration ife = NetworkInterface.getNetworkInterfaces();
			while (ife.hasMoreElements())
			{
				NetworkInterface iface = (NetworkInterface) ife.nextElement();
				
				Enumeration ipe = iface.getInetAddresses();
				while (ipe.hasMoreElements())
				{
					InetAddress addr = (InetAddress) ipe.nextElement();
					// Get the IP address bytes
					byte[] ipaddrbytes = addr.getAddress();
					
					long addr32 = (toUnsigned(ipaddrbytes[0]) << 24)
							| (toUnsigned(ipaddrbytes[1]) << 16) | (toUnsigned(ipaddrbytes[2]) << 8)
							| (toUnsigned(ipaddrbytes[3]));
					// For example 0xC0A80102 XOR 0xA6D9F gives 0xC0AE6D9D as the generator seed.
					addr32 ^= KEY_MULTIPLIER;
					
					byte[] keyBytes = deriveKeyBytes(addr32,licenseFlags);
					
					// Check if the first 4 bytes match the randomly generated ones
					if (keyBytes[0] != decodedKey[0])
						continue;
					if (keyBytes[1] != decodedKey[1])
						continue;
					if (keyBytes[2] != decodedKey[2])
						continue;
					if (keyBytes[3] != decodedKey[3])
						continue;
					LICENSE_FLAGS = toUnsigned(licenseFlags);
					MAX_CORES = toUnsigned(decodedKey[9]);
					EXTRA_LIMIT = toUnsigned(decodedKey[10]);
					return;
				}
			}
		}
		catch (Throwable t)
		{
		}
	}
	
	/**
	 * Checks the lowercased local host name first, then the name of every local address.
	 */
	private static final void tryHostNameKey(String key, byte seed)
	{
		try
		{
			byte[] decodedKey = decodeKey(key, seed);
			
			byte licenseFlags = decodedKey[6];
			
			// If the local host cannot be resolved, the exception skips the interface scan as
			// well.
			String localHost = InetAddress.getLocalHost().getHostName();
			
			// As in tryOpenKey, the product is computed in int and may wrap before widening.
			long hash = localHost.toLowerCase().hashCode() * HASH_MULTIPLIER;
			
			byte[] keyBytes = deriveKeyBytes(hash, licenseFlags);
			
			// Check if the first four bytes match the randomly generated ones
			if (keyBytes[0] == decodedKey[0] && keyBytes[1] == decodedKey[1] &&
				keyBytes[2] == decodedKey[2] && keyBytes[3] == decodedKey[3])
			{
				LICENSE_FLAGS = toUnsigned(licenseFlags);
				MAX_CORES = toUnsigned(decodedKey[9]);
				EXTRA_LIMIT = toUnsigned(decodedKey[10]);
				return;
			}
			else
			{
				// Check all IP interfaces
				Enumeration ife = NetworkInterface.getNetworkInterfaces();
				while (ife.hasMoreElements())
				{
					NetworkInterface iface = (NetworkInterface) ife.nextElement();
					Enumeration ipe = iface.getInetAddresses();
					while (ipe.hasMoreElements())
					{
						InetAddress addr = (InetAddress) ipe.nextElement();

						// getHostName may do a reverse name lookup for each address, so this loop
						// can be slow.
						localHost = addr.getHostName();
						hash = localHost.toLowerCase().hashCode() * HASH_MULTIPLIER;
						
						keyBytes = deriveKeyBytes(hash, licenseFlags);
						
						// Check if the first four bytes match the randomly generated ones
						if (keyBytes[0] == decodedKey[0] && keyBytes[1] == decodedKey[1] &&
								keyBytes[2] == decodedKey[2] && keyBytes[3] == decodedKey[3])
						{
							LICENSE_FLAGS = toUnsigned(licenseFlags);
							MAX_CORES = toUnsigned(decodedKey[9]);
							EXTRA_LIMIT = toUnsigned(decodedKey[10]);
							return;
						}
					}
				}
			}
		}
		catch (Throwable t)
		{
		}
	}

	/**
	 * Cached after the first lookup and shared with getSystemInfo.
	 */
	static Class networkInterfaceClass;
	private static final void tryMacAddressKey(String key, byte seed)
	{
		try
		{
			if (networkInterfaceClass == null) {
				try {
	                networkInterfaceClass = Class.forName("java.net.NetworkInterface");
	            } catch (ClassNotFoundException e) {
	                throw new NoClassDefFoundError(e.getMessage());
	            }
			}
			
			// Looked up by reflection; if the method is missing, getMethod throws and the outer
			// catch ends the try with no match.
			Method getHardwareAddress = networkInterfaceClass.getMethod("getHardwareAddress", null);
			if (getHardwareAddress == null)
				return;
			
			byte[] decodedKey = decodeKey(key, seed);
			
			byte licenseFlags = decodedKey[6];
			
			// Check all interfaces seeing if one MAC address is valid
			Enumeration ife = NetworkInterface.getNetworkInterfaces();
			while (ife.hasMoreElements())
			{
				NetworkInterface iface = (NetworkInterface) ife.nextElement();
				
				
				// The inner catch lets one failing interface be skipped without ending the scan.
				try {
				    byte[] curMac = (byte[]) getHardwareAddress.invoke(iface, null);
					if (curMac != null) {
						// Folds the MAC big-endian into a long, for example 00:11:22:33:44:55
						// gives 0x001122334455.
						long addr64 = 0;
						for (int i = 0; i < curMac.length; i++)
							addr64 = (addr64 << 8) + (curMac[i] & 0xFF);
						
						addr64 ^= KEY_MULTIPLIER;
						
						byte[] keyBytes = deriveKeyBytes(addr64, licenseFlags);
						
						// Check if the first 4 bytes match the randomly generated ones
						if (keyBytes[0] != decodedKey[0])
							continue;
						if (keyBytes[1] != decodedKey[1])
							continue;
						if (keyBytes[2] != decodedKey[2])
							continue;
						if (keyBytes[3] != decodedKey[3])
							continue;
						LICENSE_FLAGS = toUnsigned(licenseFlags);
						MAX_CORES = toUnsigned(decodedKey[9]);
						EXTRA_LIMIT = toUnsigned(decodedKey[10]);
						return;
					}
				} catch (Throwable t) {
				}				
				
			}
		}
		catch (Throwable t)
		{
		}
	}
	
	/**
	 * Decode a key. In the decoded bytes, bytes 0-3 are the check bytes,
	 * byte 6 holds the license flags, bytes 7-8 an encoded value,
	 * byte 9 the max cores and byte 10 the extra limit.
	 */
	private static byte[] decodeKey(String key, byte seed) throws Exception
	{
		if (key == null)
			throw new Exception("Invalid Key");

		// Decode a base32 bit stream
		BigInteger bi = new BigInteger(key, 32);
		
		// Get the byte stream in big endian order; while we are at it reverse it
		byte[] decodedKey = reverseBytes(bi.toByteArray());
		
		// Derive the RC4 key from the seed
		byte[] dateKey = deriveCipherKey(seed);

		// RC4 decode the key bytes
		RC4Cipher cipher = new RC4Cipher(dateKey, 0, 8);
		cipher.transform(decodedKey, decodedKey);
		
		decodedKey[0] = (byte) (decodedKey[0] ^ XOR_MASK[0]);
		decodedKey[1] = (byte) (decodedKey[1] ^ XOR_MASK[1]);
		decodedKey[2] = (byte) (decodedKey[2] ^ XOR_MASK[2]);
		decodedKey[3] = (byte) (decodedKey[3] ^ XOR_MASK[3]);
		
		// Each byte from index 4 on is XORed with byte j mod 4 after that byte's mask is removed,
		// so byte 6 is XORed with byte 2.
		for (int i = 0, j = 4; j < decodedKey.length; j++)
		{
			decodedKey[j] ^= decodedKey[i];
			i = (i + 1) % XOR_MASK.length;
		}
		return decodedKey;
	}
	
	/**
	 * java.util.Random's sequence is fixed for a given seed, so the same seed and flags always
	 * give the same four bytes. Skipping one nextLong per flag value (0 to 255) ties the flags to
	 * the check bytes: a key whose flag byte is changed fails the check.
	 */
	private static byte[] deriveKeyBytes(long addr, byte licenseFlags) {
		Random rand = new Random(addr);
		for (int i = 0; i < toUnsigned(licenseFlags); i++)
			rand.nextLong();
		byte[] keyBytes = new byte[4];
		rand.nextBytes(keyBytes);
		return keyBytes;
	}
	
	/**
	 * Validate a key for an applet against its document host and the host's parent domains.
	 */
	public final static boolean checkApplet(String key, byte seed, Applet applet) {
		// Tries the full host and then each suffix after a dot: for "a.b.c" it tries "a.b.c",
		// "b.c" and "c", and the first match wins.
		if (key == null || FAILED_ATTEMPTS > 5)
			return false;
		
		try {
			byte[] decodedKey = decodeKey(key, seed);

			String host = applet.getDocumentBase().getHost().toLowerCase();

			int idx = 0;
			while (true) {
				if (matchesHost(decodedKey, host.substring(idx)))
					return true;
				// indexOf returns -1 when no dot is left, so idx becomes 0 and the loop ends.
				idx = host.indexOf('.', idx) + 1;
				if (idx == 0)
					break;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Reached both when no suffix matches and after an exception, so both count as a failed
		// attempt.
		backOff();
		return false;
	}
	
	/**
	 * Check if the host matches the expected host name hash
	 */
	private static boolean matchesHost(byte[] decodedKey, String host) {
		byte licenseFlags = decodedKey[6];
		// The host is hashed without lowercasing here; checkApplet lowercases it before the call.
		long hash = host.hashCode() * HASH_MULTIPLIER;
		byte[] keyBytes = deriveKeyBytes(hash, licenseFlags);
		
		// See if they match
		if (keyBytes[0] == decodedKey[0] && keyBytes[1] == decodedKey[1]
				&& keyBytes[2] == decodedKey[2] && keyBytes[3] == decodedKey[3]) {
			LICENSE_FLAGS = toUnsigned(licenseFlags);
			MAX_CORES = toUnsigned(decodedKey[9]);
			EXTRA_LIMIT = toUnsigned(decodedKey[10]);
			return true;
		}
		return false;
	}

	/**
	 * Sleeps before counting the failure, so the first failure waits 0 s, the second 3 s and the
	 * third 6 s.
	 */
	private static void backOff() {
		if (FAILED_ATTEMPTS > 0) {
			try {
				Thread.sleep(3000 * FAILED_ATTEMPTS);
			} catch (Throwable t) {
			}
		}
		FAILED_ATTEMPTS++;
	}

	/**
	 * Prints which key kind matched; unlike validateKey it neither blocks after repeated failures
	 * nor changes FAILED_ATTEMPTS. A null key is reported but still passed on, and each try then
	 * fails inside decodeKey.
	 */
	public final static void validateAndReport(String key, byte seed, String productName)
	{
		LICENSE_FLAGS = 0;
		if (key == null) {
			System.err.println("License key is null");
		}
		System.out.println("Product: " + productName);

		tryOpenKey(key, seed);
		if (LICENSE_FLAGS != 0)
		{
			System.out.println("Key Validation: Valid");
			System.out.println("Key Type: Open Key");
			// Only prints the core check; the result is not used, so the key is still reported as
			// valid.
			checkCpuCores(true);
			return;
		}

		tryIpAddressKey(key, seed);
		if (LICENSE_FLAGS != 0)
		{
			System.out.println("Key Validation: Valid");
			System.out.println("Key Type: IP Address Key");
			checkCpuCores(true);
			return;
		}

		tryHostNameKey(key, seed);
		if (LICENSE_FLAGS != 0)
		{
			System.out.println("Key Validation: Valid");
			System.out.println("Key Type: Host Name Key");
			checkCpuCores(true);
			return;
		}

		tryMacAddressKey(key, seed);
		if (LICENSE_FLAGS != 0)
		{
			System.out.println("Key Validation: Valid");
			System.out.println("Key Type: MAC Address Key");
			checkCpuCores(true);
			return;
		}
		System.err.println("Key Validation: Invalid Key");
	}
	
	/**
	 * MAX_CORES 0 passes. MAX_CORES 2 on 4 processors returns false and resets EXTRA_LIMIT to 10,
	 * while LICENSE_FLAGS stays set.
	 */
	private static boolean checkCpuCores(boolean print) {
		if (MAX_CORES == 0) {
			if (print)
				System.out.println("CPU Cores: Unlimited");
		} else {
			int numcpus = Runtime.getRuntime().availableProcessors();
			if (print) {
				System.out.println("Licensed CPU Cores: " + MAX_CORES);
				System.out.println("Actual CPU Cores: " + numcpus);
			}
			if (MAX_CORES < numcpus) {
				if (print)
					System.out.println("Invalid Key: Too many CPU Cores.");
				EXTRA_LIMIT = 10;
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The first kind that matches decides. FAILED_ATTEMPTS is reset as soon as a key matches, even
	 * if the core check then returns false.
	 */
	public final static boolean validateKey(String key, byte seed)
	{
		LICENSE_FLAGS = 0;
		if (key == null || FAILED_ATTEMPTS > 5)
			return false;

		tryOpenKey(key, seed);
		if (LICENSE_FLAGS != 0)
		{
			FAILED_ATTEMPTS = 0;
			return checkCpuCores(false);
		}

		tryIpAddressKey(key, seed);
		if (LICENSE_FLAGS != 0)
		{
			FAILED_ATTEMPTS = 0;
			return checkCpuCores(false);
		}

		tryHostNameKey(key, seed);
		if (LICENSE_FLAGS != 0)
		{
			FAILED_ATTEMPTS = 0;
			return checkCpuCores(false);
		}

		tryMacAddressKey(key, seed);
		if (LICENSE_FLAGS != 0)
		{
			FAILED_ATTEMPTS = 0;
			return checkCpuCores(false);
		}
		backOff();
		return false;
	}
	
	static private int toUnsigned(byte b)
	{
		return b & 0xff;
	}

	/**
	 * Builds a text report of the host name, Java version, OS, core count, and for each interface,
	 * numbered from 1, its name, addresses and MAC if available. Any exception replaces the whole
	 * report with one error line.
	 */
	public static String getSystemInfo() {
		try {
			StringBuffer info = new StringBuffer();
			String primaryHostName = InetAddress.getLocalHost().getHostName();
			
			info.append("Primary Host Name: " + primaryHostName + '\n');
			info.append("Java Version: " + System.getProperty("java.version") + '\n');
			info.append("OS: " + System.getProperty("os.name") + ' ' +
					System.getProperty("os.version") + '\n');
			info.append("CPU Cores: " + Runtime.getRuntime().availableProcessors() + '\n');
			
			info.append("\n");
			
			Method getHardwareAddress = null;
			try {
				if (networkInterfaceClass == null) {
					try {
						networkInterfaceClass = Class.forName("java.net.NetworkInterface");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
				}
				// If the lookup fails, getHardwareAddress stays null and MAC lines are left out.
				getHardwareAddress = networkInterfaceClass.getMethod("getHardwareAddress", null);
			} catch (Throwable t) {				
			}
			
			int ifCount = 1;
			Enumeration ife = NetworkInterface.getNetworkInterfaces();
			while (ife.hasMoreElements()) {
				NetworkInterface iface = (NetworkInterface) ife.nextElement();
				info.append("Interface " + ifCount + '\n');
				info.append("   Name: " + iface.getName() + '\n');
				
				Enumeration ipe = iface.getInetAddresses();
				while (ipe.hasMoreElements()) {
					InetAddress addr = (InetAddress) ipe.nextElement();
					info.append("   Host Name: " + addr.getHostName() + '\n');
					info.append("   IP: " + addr.getHostAddress() + '\n');
				}

				// Get the MAC address - but only if the runtime supports it
				if (getHardwareAddress != null) {
					try {
					    byte[] curMac = (byte[]) getHardwareAddress.invoke(iface, null);
					    if (curMac != null) {
					    	info.append("   MAC Address: ");
					    	for (int i = 0; i < curMac.length; i++) {
					    		info.append(toHexByte(curMac[i] & 0xff));
					    		if (i < curMac.length - 1)
					    			info.append(":");
					    	}
					    	info.append("\n");
					    }
					} catch (Throwable t) {
					}
				}
				info.append("\n");
				ifCount++;
			}
						
			return info.toString();
		} catch (Throwable t) {
			return "Error getting host information: " + t.toString();
		}
	}

	/**
	 * Expects a value from 0 to 255, as given by curMac[i] & 0xff; for example 10 gives "0a" and
	 * 171 gives "ab".
	 */
	public static String toHexByte(int i) {
		// Returns the hex value of the given int, zero-padded to
		// 2 digits.
		return (i < 16) ? "0" + Integer.toHexString(i) : Integer.toHexString(i);
	}
	
	/**
	 * The leading slash makes the resource name absolute, so "/" + licenseName + ".props" is
	 * looked up at the classpath root. Only the IP address and host name kinds are tried, and any
	 * error ends the call with no change.
	 */
	public static void loadKeyFromResource (Class classInPackage, String licenseName, byte seed) {
		try {
			InputStream keyStream = classInPackage.getResourceAsStream("/" + licenseName + ".props");
			if (keyStream == null)
				return;
			
			Properties keyInfo = new Properties ();
			keyInfo.load(keyStream);
			
			String curKey = keyInfo.getProperty("key");
			if (curKey == null)
				return;

            tryIpAddressKey(curKey, seed);
            if (LICENSE_FLAGS != 0)
                return;
			
			tryHostNameKey(curKey, seed);
			if (LICENSE_FLAGS != 0)
				return;
			
		} catch (Throwable t) {
		}
		
	}
	
	/**
	 * Compared verbatim with the key in acceptKey.
	 */
	private final static String OPENKEY = "[2o]+FmW<@<P-gQY25W;H{2X";
	
	/**
	 * Only the exact lowercase "true" counts; an exception from getProperty gives false.
	 */
	private static boolean isPropertyTrue(String name) {
		try {
			return "true".equals(System.getProperty(name));
		} catch (Throwable t) {
			return false;
		}
	}
	
	/**
	 * The generator seed puts KEY_MULTIPLIER in bits 16 and up, the seed byte in bits 8 to 15 and
	 * SEED_BYTE in bits 0 to 7. Each seed value therefore maps to one fixed 8-byte RC4 key.
	 */
	private static byte[] deriveCipherKey(byte seed) {
		final long dateAsLong = ((long) KEY_MULTIPLIER << 16) | 
			((long) (seed & 0xFF) << 8) | SEED_BYTE;
		final Random keyGenerator = new Random(dateAsLong);
		
		for (int i = 0; i < WARMUP_ROUNDS; i++)
			keyGenerator.nextLong();
		
		byte[] keyData = new byte[8];
		keyGenerator.nextBytes(keyData);
		
		return keyData;
	}

	/**
	 * Returns a new array and leaves the input unchanged.
	 */
	private static byte[] reverseBytes(byte[] data)
	{
		byte[] output = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			output[i] = data[data.length - 1 - i];
		return output;
	}

	/**
	 * Tries the long key form through tryOpenKey first, then the 16-character short form.
	 */
	public final static boolean acceptKey(String key, byte seed) {
		if (key == null || FAILED_ATTEMPTS > 5)
			return false;

		// For this key with seed 0x20, only EXTRA_LIMIT is set; LICENSE_FLAGS is not touched and
		// the result is false.
		if (key.equals(OPENKEY) && seed == 0x20) {
			EXTRA_LIMIT = Integer.MAX_VALUE;
			return false;
		}

		LICENSE_FLAGS = 0;
		tryOpenKey(key, seed);
		if (LICENSE_FLAGS == 0) {
			// For example, short-key flags 0x01 become 0x05 once FLAG_SHORT_KEY is added.
			LICENSE_FLAGS = decodeShortKey(key, seed, CHECK_SEED, KEY_MULTIPLIER);
			if (LICENSE_FLAGS != 0)
				LICENSE_FLAGS |= FLAG_SHORT_KEY;
		}
		
		if (LICENSE_FLAGS != 0) {
			FAILED_ATTEMPTS = 0;
			return true;
		}
		
		backOff();
		return false;
	}

	/**
	 * Takes 16 hex characters as 8 bytes and decrypts them with an RC4 key derived from
	 * multiplier, seed and licenseFlags. Byte 3 must equal the seed and byte 4 the given flags.
	 * Bytes 6 and 7 times multiplier seed a generator that skips nLicenseFlags values; the low 24
	 * bits of its next long must equal bytes 0 to 2 read big-endian. The result is the flags from
	 * byte 5, or 0 on any mismatch.
	 */
	private final static int decodeShortKey(String key, byte seed, byte licenseFlags, int multiplier) {
		if (key.length() != 16)
			return 0;		
		
		final long keyDate = ((long) multiplier << 16) | ((seed & 0xFF) << 8) | licenseFlags;
		final Random keyGenerator = new Random(keyDate);
		for (int i = 0; i < WARMUP_ROUNDS; i++)
			keyGenerator.nextLong();
		
		final long cipherKeyLong = keyGenerator.nextLong();
		
		// Splits the long into 8 bytes, most significant first.
		final byte[] dateKey = {
				(byte) ((cipherKeyLong & 0xff00000000000000L) >> 56),
				(byte) ((cipherKeyLong & 0x00ff000000000000L) >> 48),
				(byte) ((cipherKeyLong & 0x0000ff0000000000L) >> 40),
				(byte) ((cipherKeyLong & 0x000000ff00000000L) >> 32),
				(byte) ((cipherKeyLong & 0x00000000ff000000L) >> 24),
				(byte) ((cipherKeyLong & 0x0000000000ff0000L) >> 16),
				(byte) ((cipherKeyLong & 0x000000000000ff00L) >> 8),
				(byte) ((cipherKeyLong & 0x00000000000000ffL)),
		};

		RC4Cipher cipher = new RC4Cipher(dateKey, 0, 8);		

		byte[] decodedKey = new byte[8];
		// Character pairs at offsets 0, 14, 4, 12, 2, 10, 6 and 8 become bytes 0 to 7. A non-hex
		// pair makes parseInt throw, and nothing here or in acceptKey catches it.
		decodedKey[0] = (byte) Integer.parseInt(key.substring(0, 2), 16);
		decodedKey[1] = (byte) Integer.parseInt(key.substring(14, 16), 16);
		decodedKey[2] = (byte) Integer.parseInt(key.substring(4, 6), 16);
		decodedKey[3] = (byte) Integer.parseInt(key.substring(12, 14), 16);
		decodedKey[4] = (byte) Integer.parseInt(key.substring(2, 4), 16);
		decodedKey[5] = (byte) Integer.parseInt(key.substring(10, 12), 16);
		decodedKey[6] = (byte) Integer.parseInt(key.substring(6, 8), 16);
		decodedKey[7] = (byte) Integer.parseInt(key.substring(8, 10), 16);
		cipher.transform(decodedKey, decodedKey);

		// Verify the seed and license flags
		if (seed != decodedKey[3])
			return 0;
		if (licenseFlags != decodedKey[4])
			return 0;
		
		// Get the license flags
		byte nLicenseFlags = decodedKey[5];
		
		// Now generate the check value and verify it.
		
		int encodedValue = (toUnsigned(decodedKey[6]) << 8) + toUnsigned(decodedKey[7]);
		// Computed in int, so the product may wrap before widening, as in tryOpenKey.
		long addr = encodedValue * multiplier;
		final Random dateGenerator = new Random(addr);
		for (int i = 0; i < toUnsigned(nLicenseFlags); i++)
			dateGenerator.nextLong();
		
		long checkDate = dateGenerator.nextLong();
		checkDate &= 0xFFFFFF;
		
		long seedDate = (decodedKey[0] & 0xFF) << 16;
		seedDate += (decodedKey[1] & 0xFF) << 8;
		seedDate += (decodedKey[2] & 0xFF);
		
		if (seedDate != checkDate)
			return 0;
		
		return toUnsigned(nLicenseFlags);
	}
	
	/**
	 * Reads as many bytes as HEADER_NAME has (15) into a discarded array without comparing them,
	 * then gunzips the rest and decodes it with the platform default charset.
	 */
	static public String readKeyFile(File inputFile) throws IOException {
		InputStream inStream = new BufferedInputStream(new FileInputStream(inputFile));
		inStream.read(KeyInfoLabels.HEADER_NAME.getBytes());
		
		InputStream inGzipStream = new GZIPInputStream(inStream);

		InputStreamReader inReader = new InputStreamReader(inGzipStream);

		char[] block = new char[512];
		StringBuffer buff = new StringBuffer();
		
		int read = 0;
		while ((read = inReader.read(block)) != -1)
			buff.append(block, 0, read);
		
		inReader.close();
		inGzipStream.close();

		return buff.toString();
	}
}
