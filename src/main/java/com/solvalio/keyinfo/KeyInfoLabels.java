/*
 * Holds the string constants for a key-info file: a header name and the labels for host, Java,
 * operating system, CPU-core, product and network fields. LicenseValidator.readKeyFile uses the
 * length of HEADER_NAME to skip the start of a key file.
 */
package com.solvalio.keyinfo;

public interface KeyInfoLabels {
	
	final static String HEADER_NAME = "SolvalioKeyInfo";
	
	final static String PRIMARY_HOST_LABEL = "Pri_Host_Name";
	
	final static String JAVA_VERSION_LABEL = "Java_Version";
	
	final static String OS_NAME_LABEL = "OS_Name";
	
	final static String OS_VERSION_LABEL = "OS_Version";
	
	final static String CPU_CORES_LABEL = "CPU_Cores";
	
	final static String PRODUCT_NAME_LABEL = "Product_Name";

	final static String NET_INTERFACE_LABEL = "Net_Interface";

	final static String NET_INT_NAME_LABEL = "Net_Int_Name";
	
	final static String INET_ADDRESS_LABEL = "Inet_Address";
	
	final static String HOST_NAME_LABEL = "Host_Name";

	final static String IP_LABEL = "IP";
	
	final static String MAC_ADDRESS_LABEL = "MAC_Addr";

}
