/*
 * Puts one print icon with a popup menu into the desktop system tray when the platform supports
 * one. All setup happens in the constructor: it loads the image, builds four menu items whose
 * listeners open folders in Windows Explorer or exit the process, and then adds the icon to the
 * tray. useSystemTray ends up true only when that add succeeds, and isSupported and setIcon both
 * depend on it. Callers can therefore construct the object on any machine, and icon changes are
 * simply skipped where there is no tray.
 */
package au.com.elriren;

import au.com.elriren.autoscore.server.GASConstants;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.log4j.Logger;

public class ElrirenTrayIcon {
	
	/**
	 * Set to true only after tray.add succeeds; every later icon operation checks it first.
	 */
	protected boolean useSystemTray;
	protected static final String PRINT_ICON = "/images/gas_print.png";
    protected static final String PRINT_TOOL_NAME = "ElriRen Printing"; 
	
	protected Image printIcon;
    protected TrayIcon trayIcon;
	
	public ElrirenTrayIcon() {
        useSystemTray = false;

        if (SystemTray.isSupported()) {
        	LOGGER.info("SystemTray is supported");
            final SystemTray tray = SystemTray.getSystemTray();
            // The class-relative lookup finds the image on the classpath or inside the jar. A null
            // URL makes the code fall back to using the same path as a filesystem filename.
            URL printIconURL = getClass().getResource(PRINT_ICON);

            if (printIconURL != null) {
            	LOGGER.info("Loading images by URL");
                printIcon = Toolkit.getDefaultToolkit().getImage(printIconURL);
            } else {
            	LOGGER.info("Loading images by filename");
                printIcon = Toolkit.getDefaultToolkit().getImage(PRINT_ICON);
            }

            if (printIcon != null) {
                PopupMenu popup = new PopupMenu();

                MenuItem viewStartup = new MenuItem("Open Startup dir");
                popup.add(viewStartup);

                MenuItem viewInstall = new MenuItem("Open GAS dir");
                popup.add(viewInstall);

                MenuItem viewLogs = new MenuItem("View Logs");
                popup.add(viewLogs);

                popup.addSeparator();

                MenuItem exitItem = new MenuItem("Exit");
                popup.add(exitItem);

                viewStartup.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            // Builds the current user's Startup folder path from the APPDATA
                            // environment variable and opens it in Explorer. If the launch fails,
                            // the exception is only printed.
                            String startFolder = System.getenv("APPDATA") + "\\Microsoft\\Windows\\Start Menu\\Programs\\Startup";
                            Runtime.getRuntime().exec("explorer.exe " + startFolder);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                });

                viewInstall.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            Runtime.getRuntime().exec("explorer.exe C:\\golfautoscore");
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                });

                viewLogs.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            // The /select, switch makes Explorer open the folder that holds the
                            // configured log file, with that file highlighted.
                            Runtime.getRuntime().exec("explorer.exe /select," + GASConstants.LOG_FILE);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                });

                exitItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Removes the icon before exiting so it does not linger in the tray.
                        // System.exit then runs any registered shutdown hooks.
                        tray.remove(trayIcon);
                        System.exit(0);
                    }
                });

                String toolTip = PRINT_TOOL_NAME + "\nVersion: MK4_V3.2_RELEASE\nBuilt: 2017-11-28T07:57:59Z";

                trayIcon = new TrayIcon(printIcon, toolTip);
                // Scales the image to whatever size the tray uses.
                trayIcon.setImageAutoSize(true);

                trayIcon.setPopupMenu(popup);

                try {
                	LOGGER.info("Adding tray icon");
                    tray.add(trayIcon);
                    // Reached only if add did not throw, so a tray that rejects the icon leaves
                    // useSystemTray false.
                    useSystemTray = true;
                } catch (AWTException e) {
                	LOGGER.error(e.getMessage());
                    e.printStackTrace();
                }

            } else {
            	LOGGER.error("Could not load icon images");
            	LOGGER.info(new File(PRINT_ICON).getAbsolutePath());
            }
        } else {
        	LOGGER.info("SystemTray is not supported");
        }
	}

	public boolean isSupported() {
        return useSystemTray;
    }
	
    protected void setIcon(Image iconImage) {
        // Does nothing when the icon was never added, since trayIcon may be null in that case.
        if (useSystemTray) {
            trayIcon.setImage(iconImage);
        }
    }

	public static void removeTrayIcons() {
	}

    /**
     * Because this field is static, it is set when the class loads, before the constructor above
     * first logs with it.
     */
    protected static Logger LOGGER = Logger.getLogger(ElrirenTrayIcon.class);

}
