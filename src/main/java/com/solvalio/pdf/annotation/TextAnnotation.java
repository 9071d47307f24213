/*
 * Named annotation of subtype Text, with an open state and an icon name fixed at construction and
 * yellow as its starting colour.
 */
package com.solvalio.pdf.annotation;

import java.awt.Color;

public class TextAnnotation extends NamedAnnotation {
	private boolean open;

	public final static String ICON_NOTE = "Note";
	public final static String ICON_COMMENT = "Comment";
	public final static String ICON_KEY = "Key";
	public final static String ICON_HELP = "Help";
	public final static String ICON_NEW_PARAGRAPH = "NewParagraph";
	public final static String ICON_PARAGRAPH = "Paragraph";
	public final static String ICON_INSERT = "Insert";

	public final static String DEFAULT_ICON = ICON_NOTE;

	/**
	 * The constructor always overwrites this default with its argument, so passing null leaves no
	 * icon name rather than DEFAULT_ICON.
	 */
	private String iconName = DEFAULT_ICON;

	public TextAnnotation(String name, boolean open, String iconName) {
		super(name);
		this.open = open;
		this.iconName = iconName;
		this.color = Color.yellow;
	}

	public String getSubtype() {
		return "Text";
	}

	public String getIconName() {
		return iconName;
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * Reports no-zoom whatever the flag word holds, so setFlags cannot turn it off.
	 */
	public boolean isNoZoom() {
		return true;
	}
}
