/*
 * Shows a tray icon with a popup menu, which can switch between a normal image and an error image,
 * when the platform has a system tray. The constructor loads both images, builds the same four
 * menu actions, and adds the icon showing the error image. useSystemTray becomes true only when
 * that add succeeds. setNormalIcon and setErrorIcon then swap the image and record the current
 * choice in activeIcon, so repeated calls do nothing. Every change is skipped on machines without
 * a working tray.
 */
package au.com.elriren.autoscore.server;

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

public class GASTrayIcon {

    private boolean useSystemTray;
    /**
     * Starts at GAS_NO_ICON_ACTIVE even though the error image is shown first, so the first call
     * to either setter always takes effect and logs.
     */
    private int activeIcon = GAS_NO_ICON_ACTIVE;
    private static final int GAS_NO_ICON_ACTIVE = 0;
    private static final int GAS_NORMAL_ICON_ACTIVE = 1;
    private static final int GAS_ERROR_ICON_ACTIVE = 2;
    private static final String GAS_NORMAL_ICON = "/images/gas.png";
    private static final String GAS_ERROR_ICON = "/images/gas_error.png";
    private static final String GAS_TOOL_NAME = "Golf AutoScore";

    private Image normalIcon;
    private Image errorIcon;
    private TrayIcon trayIcon;

    public GASTrayIcon() {
        useSystemTray = false;

        if (SystemTray.isSupported()) {
            LOGGER.info("SystemTray is supported");
            final SystemTray tray = SystemTray.getSystemTray();
            URL normalIconURL = getClass().getResource(GAS_NORMAL_ICON);
            URL errorIconURL = getClass().getResource(GAS_ERROR_ICON);

            // Both resources must resolve by URL. If either is missing, both images are loaded by
            // filename instead, so the pair always comes from the same source.
            if (normalIconURL != null && errorIconURL != null) {
                LOGGER.info("Loading images by URL");
                normalIcon = Toolkit.getDefaultToolkit().getImage(normalIconURL);
                errorIcon = Toolkit.getDefaultToolkit().getImage(errorIconURL);

            } else {
                LOGGER.info("Loading images by filename");
                normalIcon = Toolkit.getDefaultToolkit().getImage(GAS_NORMAL_ICON);
                errorIcon = Toolkit.getDefaultToolkit().getImage(GAS_ERROR_ICON);
            }

            if (normalIcon != null && errorIcon != null) {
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
                            // Opens the current user's Startup folder, built from the APPDATA
                            // environment variable, in Explorer. If the launch fails, the
                            // exception is only printed.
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
                            // Opens Explorer with the configured log file selected, using the
                            // /select, switch.
                            Runtime.getRuntime().exec("explorer.exe /select," + GASConstants.LOG_FILE);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                });

                exitItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // The icon is removed before exit so it does not stay in the tray.
                        // System.exit also runs shutdown hooks, such as the one registered in
                        // Startup.
                        tray.remove(trayIcon);
                        System.exit(0);
                    }
                });

                String toolTip = GAS_TOOL_NAME + "\nVersion: MK4_V3.2_RELEASE\nBuilt: 2017-11-28T07:57:59Z";

                // The error image stays until a caller calls setNormalIcon.
                trayIcon = new TrayIcon(errorIcon, toolTip);
                trayIcon.setImageAutoSize(true);

                trayIcon.setPopupMenu(popup);

                try {
                    LOGGER.info("Adding tray icon");
                    tray.add(trayIcon);
                    // Reached only when add does not throw; otherwise the setters below do
                    // nothing.
                    useSystemTray = true;
                } catch (AWTException e) {
                    LOGGER.error(e.getMessage());
                    e.printStackTrace();
                }

            } else {
                LOGGER.error("Could not load icon images");
                LOGGER.info(new File(GAS_NORMAL_ICON).getAbsolutePath());
            }
        } else {
            LOGGER.info("SystemTray is not supported");
        }
    }

    public boolean isSupported() {
        return useSystemTray;
    }

    public void setNormalIcon() {
        // Skips both the image swap and the log line when the normal image is already active; for
        // example, two calls in a row change the image once.
        if (useSystemTray && activeIcon != GAS_NORMAL_ICON_ACTIVE) {
            LOGGER.info("Setting SystemTray icon to normal icon");
            setIcon(normalIcon);

            activeIcon = GAS_NORMAL_ICON_ACTIVE;
        }
    }

    public void setErrorIcon() {
        // The same guard for the error image, so repeated errors do not repeat the swap or the log
        // line.
        if (useSystemTray && activeIcon != GAS_ERROR_ICON_ACTIVE) {
            LOGGER.info("Setting SystemTray icon to error icon");
            setIcon(errorIcon);

            activeIcon = GAS_ERROR_ICON_ACTIVE;
        }
    }

    private void setIcon(Image iconImage) {
        // Protects against a null trayIcon when the tray was unsupported or the images failed to
        // load.
        if (useSystemTray) {
            trayIcon.setImage(iconImage);
        }
    }

    public static void removeTrayIcons() {
    }

    /**
     * Package-private static logger, set when the class loads, before any constructor logs with
     * it.
     */
    static Logger LOGGER = Logger.getLogger(GASTrayIcon.class);

}
