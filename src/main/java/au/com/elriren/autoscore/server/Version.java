/*
 * Holds the release label and build time as compile-time string constants.
 */
package au.com.elriren.autoscore.server;

public final class Version {
	public static final String pomversion = "MK4_V3.2_RELEASE";
	public static final String build_time = "";
}
