package com.solvalio.pdf.parser;

import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads cursors and icons from the classpath. A missing image never throws: cursors fall back to
 * a predefined one and icons to null.
 */
public class ResourceUtil {

	public static Cursor loadCursor(String path) {
		boolean hand = path.endsWith("hand.gif");
		try {
			URL url = ResourceUtil.class.getResource(path);
			if (url != null && !GraphicsEnvironment.isHeadless()) {
				Toolkit tk = Toolkit.getDefaultToolkit();
				Image image = new ImageIcon(url).getImage();
				// The hand grabs the page at its centre; other cursors point with their top-left corner.
				Point hotSpot = hand ? new Point(image.getWidth(null) / 2, image.getHeight(null) / 2) : new Point(0, 0);
				return tk.createCustomCursor(image, hotSpot, path);
			}
		} catch (Exception e) {
			// fall back below
		}
		return Cursor.getPredefinedCursor(hand ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR);
	}

	public static Icon loadIcon(String path) {
		URL url = ResourceUtil.class.getResource(path);
		return url == null ? null : new ImageIcon(url);
	}
}
