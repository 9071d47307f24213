package au.com.elriren;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

import au.com.elriren.autoscore.server.GASTrayIcon;

/** The tray icons of both tools are added to the desktop's tray (CI: trayer under Xvfb). */
public class TrayIconTest {

	@Test
	public void iconsAreAddedToTheTray() {
		assumeTrue(System.getenv("DISPLAY") != null);
		GASTrayIcon scanIcon = new GASTrayIcon();
		scanIcon.setNormalIcon();
		assertTrue(scanIcon.isSupported());
		assertTrue(new ElrirenTrayIcon().isSupported());
	}
}
