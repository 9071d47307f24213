/*
 * Command-line logic for subclasses, which pass in product details. dispatch picks one of three
 * actions from the arguments: write a key-request file describing this machine, validate a key, or
 * print server information. Any other input prints usage. The request file holds an XML document
 * of host, JVM, OS, CPU and network-interface details. It is gzip-compressed after a fixed
 * uncompressed text marker. Validation and system info are delegated to LicenseValidator.
 */
package com.solvalio.keyinfo;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class KeyInfoTool {
	private static final String genKeyRequestFlag = "-genkeyreq";
	private static final String validateKeyFlag = "-validatekey";
	private static final String serverInfoFlag = "-serverinfo";
	
	/**
	 * Flags match without regard to case. -genkeyreq and -serverinfo need exactly one argument and
	 * -validatekey exactly two. Anything else, including a null or empty array, prints usage.
	 */
	protected void dispatch(String[] iArgs, String productName, byte proid, String licFileName, String className){
		if (iArgs == null || iArgs.length == 0)
		{
			printUsage(className);
			return;
		}

		if (iArgs.length == 1)
		{
			if (genKeyRequestFlag.equalsIgnoreCase(iArgs[0]))
				writeKeyInfo(productName, proid, licFileName);
			else if (serverInfoFlag.equalsIgnoreCase(iArgs[0]))
				printServerInfo(productName);
			else
				printUsage(className);
		}
		else if (iArgs.length == 2 && validateKeyFlag.equalsIgnoreCase(iArgs[0]))
		{
			String key = null;
			if (iArgs[1] != null)
				key = iArgs[1].toString();
			// A null second argument reaches validation as a null key.
			validateKey(key, proid, productName);
		}
		else
			printUsage(className);
	}
	
	private void printUsage(String className)
	{
		System.out.println("Usage:   java -jar " + className + " " + genKeyRequestFlag);
		System.out.println("         java -jar " + className + " " + validateKeyFlag + " <key>");
		System.out.println("         java -jar " + className + " " + serverInfoFlag);
	}
	
	/**
	 * Static cache of the NetworkInterface class, shared by all instances and filled on the first
	 * key request.
	 */
	static Class networkInterfaceClass;
	private void writeKeyInfo(String productName, byte proid, String licFileName)
	{
		try {
			Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = xml.createElement("root");
			xml.appendChild(root);
			// If the local host name cannot be resolved, the outer handler prints the error and no
			// file is opened.
			root.setAttribute("Pri_Host_Name", InetAddress.getLocalHost().getHostName());
			root.setAttribute("Java_Version", System.getProperty("java.version"));
			root.setAttribute("OS_Name", System.getProperty("os.name"));
			root.setAttribute("OS_Version", System.getProperty("os.version"));
			root.setAttribute("CPU_Cores",Integer.toString(Runtime.getRuntime().availableProcessors()));
			
			root.setAttribute("Product_Name", productName);
			Enumeration engi;
			
			// getHardwareAddress is looked up reflectively; MAC addresses are skipped when it is unavailable
			Method getHardwareAddress = null;
			// Any failure here, including the NoClassDefFoundError thrown below, is swallowed and
			// leaves getHardwareAddress null.
			try {
				Class c = networkInterfaceClass;
				
				if (c == null) {
					try {
						c = Class.forName("java.net.NetworkInterface");
					} 
					catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					networkInterfaceClass = c;
				}
				
				getHardwareAddress = c.getMethod("getHardwareAddress", (Class[]) null);
			} catch (Throwable t) {}
			
			// Each interface becomes one Net_Interface element, with one Inet_Address child per
			// address.
			for(engi = NetworkInterface.getNetworkInterfaces(); engi.hasMoreElements();) {
				Element netInt = xml.createElement("Net_Interface");
				root.appendChild(netInt);
				NetworkInterface netiface = (NetworkInterface)engi.nextElement();
				netInt.setAttribute("Net_Int_Name", netiface.getName());
				
				for(Enumeration  iEnum = netiface.getInetAddresses(); iEnum.hasMoreElements();) {
					Element iface = xml.createElement("Inet_Address");
					netInt.appendChild(iface);
					InetAddress ip = (InetAddress)iEnum.nextElement();
					// getHostName may perform a reverse lookup for each address.
					iface.setAttribute("Host_Name", ip.getHostName());
					iface.setAttribute("IP", ip.getHostAddress());
				}
				
				if (getHardwareAddress != null) {
					try {
						byte[] macAddress = (byte[])getHardwareAddress.invoke(netiface, (Object[]) null);
						if (macAddress != null) {
							StringBuffer macString = new StringBuffer();
							// Each byte is masked to 0..255 before hex conversion, and parts are
							// joined by colons, so six bytes give six colon-separated parts.
							for (int i = 0; i < macAddress.length; i++) {
								macString.append(LicenseValidator.toHexByte(((int)macAddress[i]) & 0xFF));
								if (i < macAddress.length - 1)
									macString.append(":");
							}
							
							netInt.setAttribute("MAC_Addr", macString.toString());
						}
					} catch (Throwable t) {}
				}
			}
			
			OutputStream fos = new BufferedOutputStream(new FileOutputStream(licFileName));
			// The marker is written raw before the gzip stream starts, so a reader must skip these
			// bytes before decompressing.
			fos.write("SolvalioKeyInfo".getBytes());
			
			OutputStream destination = new GZIPOutputStream(fos);
			Source source = new DOMSource(xml);
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			Result result = new StreamResult(destination);
			xformer.transform(source, result);
			destination.flush();
			// Closing the gzip stream writes its trailer and also closes the underlying file
			// stream.
			destination.close();
		} 
		catch (Exception e) {
			// Failures are only printed; the method returns normally either way.
			e.printStackTrace();
		}
		
	}

	/**
	 * Validate lic key.
	 */
	private void validateKey(String lick, byte proid, String productName) {
		LicenseValidator.validateAndReport(lick, proid, productName);
	}

	/**
	 * Print product name and server attributes to console.
	 */
	private void printServerInfo(String productName) {
		System.out.println();
		System.out.println(new StringBuffer().append("Product: ").append(productName).toString());
		// Uses print, not println, so the validator's text ends the output exactly as returned.
		System.out.print(LicenseValidator.getSystemInfo());
	}
}
