/*
 * Builds a TLS SSLContext from a keystore found by trying, in order, the classpath resource as a
 * plain file, GASConstants.KEYSTORE_FILE, GASConstants.ALT_KEYSTORE_FILE, and last the classpath
 * resource as a stream, which also reaches one packed in a jar. One password constant unlocks both
 * the store and its keys. With no keystore it logs an error and returns null.
 */
package au.com.elriren.autoscore.server.gasWriter.httpWriter;

import au.com.elriren.autoscore.server.GASConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.log4j.Logger;

/*
*  Creates the security context for the HTTPS server.
*/
class SecureContext 
{

     static SSLContext createContext() throws Exception 
     {
    	 LOGGER.info("Loading SSL Context");
        KeyStore jks = null;
        SSLContext sc = null;
        InputStream is ;
        
        Thread.currentThread().getContextClassLoader().getClass();
        
        URL url = SecureContext.class.getClassLoader().getResource("keystore/local.jks");
        File keyStoreFile = null;
        String keyStoreFileLocation = "";
        if (url != null)
        {
        	// URL.getFile gives a usable path only for a resource on disk; inside a jar the isFile
        	// checks below fail and the later options are tried.
        	keyStoreFileLocation = url.getFile();
        	keyStoreFile = new File(keyStoreFileLocation);
        }
        if (keyStoreFile == null || !keyStoreFile.isFile())
        {
        	keyStoreFile = new File(GASConstants.KEYSTORE_FILE);
        }
        if (!keyStoreFile.isFile())
        {
        	
        	keyStoreFile = new File(GASConstants.ALT_KEYSTORE_FILE);
        	
        	
        }
        
        if (keyStoreFile.isFile())
        {
        	LOGGER.info("Keystore Path: " + keyStoreFileLocation);
        				
          is = new FileInputStream(keyStoreFile);
        }
        else
        {
        	is = SecureContext.class.getClassLoader().getResourceAsStream("keystore/local.jks");
        }
         
        if (is != null )
        { 
        	LOGGER.info("Keystore file found");
        	// KeyStore.getDefaultType follows the JVM's keystore.type setting.
        	jks = KeyStore.getInstance( KeyStore.getDefaultType() );
            jks.load( is, GASConstants.KEYSTORE_PASSWORD.toCharArray() );
         
            KeyManagerFactory kmf = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
            kmf.init( jks, GASConstants.KEYSTORE_PASSWORD.toCharArray() );
         
            sc = SSLContext.getInstance( "TLS" );
            // Null trust managers and random source mean the JVM defaults; the key managers supply
            // this server's certificate.
            sc.init( kmf.getKeyManagers(), null, null );
        }
        else
        {
        	LOGGER.error("Keystore not found");
        }
         
        return sc;
     }
     private static final Logger LOGGER = Logger.getLogger(SecureContext.class);
}
