/*
 * Holds process-wide static switches: debug and echo flags read once from system properties when
 * the class loads, an active flag, and a suppressed flag that starts true. applyKey and
 * checkDateKey set suppressed from a hexadecimal key code, tested against an arithmetic rule, a
 * value derived from the host's addresses or a date-seeded value; isSuppressed reports what the
 * latest call left.
 */
package com.solvalio.pdf.parser;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.GregorianCalendar;
import java.util.Random;

public final class DebugSettings {
	private static boolean suppressed = true;
	private static long modulus = 42458;
	private static long offset = 237251252677059L;

	private static final String DEBUG_PROPERTY = "Debug";
	/**
	 * NumberUtil.toBoolean decides how the property text, or its absence, maps to a boolean; the
	 * field is public, so code can also assign it directly.
	 */
	public static boolean debug = NumberUtil.toBoolean(System.getProperty(DEBUG_PROPERTY));
	private static final String ECHO_PROPERTY = "EchoContent";
	public static boolean echoContent = NumberUtil.toBoolean(System.getProperty(ECHO_PROPERTY));
	private static boolean active = true;

	/**
	 * Returns whether the Debug system property was set to true.
	 */
	public static final boolean isDebug() {
		return debug;
	}

	/**
	 * Returns whether both the Debug and EchoContent system properties were
	 * set to true.
	 */
	public static final boolean isDebugAndEcho() {
		if (debug && echoContent) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Parses the key as a base-16 long; a null key, a parse failure or a nonzero remainder after
	 * subtracting offset all give false, since any throwable is caught.
	 */
	private static final boolean isValidKey(String keyCode) {
		try {
			if (keyCode != null && ((Long.parseLong(keyCode, 16) - offset) % modulus) == 0)
				return true;
		} catch (Throwable th) {
		}

		return false;
	}
	
	public static final void applyKey(String keyCode) {
		// Resets to suppressed first, so a rejected key undoes any earlier acceptance.
		suppressed = true;

		if (isValidKey(keyCode)) {
			suppressed = false;
		} else if (matchesHostKey(keyCode)) {
			suppressed = false;
		}
	}
	
	public static final void checkDateKey(String keyCode) {
		// For a null key this sets suppressed; Long.parseLong then throws and the catch leaves it
		// set.
		if (keyCode == null) {
			suppressed = true;
		}
		
		// For a non-null key that fails to parse, the exception is swallowed and suppressed keeps
		// whatever value it had before.
		try {
			
			// The seed combines the current year and day of year, and ten values are skipped
			// before the one compared; if today's value fails, the previous day is tried, so a
			// code is still accepted one day later.
			GregorianCalendar gcal = new GregorianCalendar();

			long seed = 1000L * gcal.get(GregorianCalendar.YEAR);
			seed += gcal.get(GregorianCalendar.DAY_OF_YEAR);
			Random random = new Random(seed);
			for (int i = 0; i < 10; i++)
				random.nextInt();

			if (((Long.parseLong(keyCode, 16) - random.nextInt() - offset) % modulus) == 0) {
				suppressed = false;
			} else {
				
				gcal.add(GregorianCalendar.DAY_OF_YEAR, -1);

				seed = 1000L * gcal.get(GregorianCalendar.YEAR);
				seed += gcal.get(GregorianCalendar.DAY_OF_YEAR);
				random = new Random(seed);
				for (int i = 0; i < 10; i++)
					random.nextInt();

				if (((Long.parseLong(keyCode, 16) - random.nextInt() - offset) % modulus) == 0) {
					suppressed = false;
				} else {
					suppressed = true;
				}
			}
		} catch (Throwable th) {
		}
	}

	/**
	 * Compares the key with a value derived from each address the local host name resolves to; a
	 * host that cannot be resolved gives false.
	 */
	private static final boolean matchesHostKey(String keyCode) {
		if (keyCode != null) {
			try {
				InetAddress local = InetAddress.getLocalHost();
				InetAddress[] hosts = InetAddress.getAllByName(local.getHostName());
				for (int i = 0; i < hosts.length; i++) {
					if (keyCode.equals(hostKeyFromAddress(hosts[i].getAddress()))) {
						return true;
					}
				}
			} catch (UnknownHostException uhe) {
			}
		}

		return false;
	}
	
	/**
	 * Builds a seed from the first four address bytes, read unsigned, and returns in hex the value
	 * drawn after skipping ten; an address shorter than four bytes throws.
	 */
	private static final String hostKeyFromAddress(byte[] address) {
		long seed = unsignedByte(address[0]) << 24;
		seed |= unsignedByte(address[1]) << 16;
		seed |= unsignedByte(address[2]) << 8;
		seed |= unsignedByte(address[3]);

		Random lightGenerator = new Random(seed);
		for (int i = 0; i < 10; i++)
			lightGenerator.nextLong();

		return Long.toHexString(lightGenerator.nextLong());
	}
	
	private static int unsignedByte(byte b) {
		return 0xFF & b;
	}

	public static final boolean isSuppressed() {
		return suppressed;
	}
	
	/**
	 * Stores the flag that isActive returns; it has no effect on suppressed.
	 */
	public static void setActive(boolean active) {
		DebugSettings.active = active;
	}
	
	public static boolean isActive() {
		return DebugSettings.active;
	}
}
