/*
 * Holds the state shared by every PDF annotation kind: a bounding rectangle, an optional point
 * list, a border width, a colour, an action reference and a bit set of flags. Subclasses supply
 * getSubtype, and some override setBounds to keep bounds they derive themselves, or isNoZoom to
 * force its answer. Each isX query tests one bit of flags, which setFlags replaces as a whole.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.annotation.widgets.ReferenceHolder;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public abstract class Annotation {
	protected Rectangle2D bounds;
	/**
	 * Null until setPoints is called; getPoints returns the stored Vector itself, so a change made
	 * through either reference is seen through the other.
	 */
	protected Vector points;
	protected int borderWidth = 0;
	/**
	 * Bit set tested by the isX methods; 0 means no FLAG_ bit is set. Example: 6 makes isHidden
	 * and isPrint true and the other tests false.
	 */
	protected int flags = 0;
	protected Color color = Color.black;
	private ReferenceHolder action;

	public final static int FLAG_INVISIBLE = 1;
	public final static int FLAG_HIDDEN = 2;
	public final static int FLAG_PRINT = 4;
	public final static int FLAG_NOZOOM = 8;
	public final static int FLAG_NOROTATE = 16;
	public final static int FLAG_NOVIEW = 32;
	public final static int FLAG_READONLY = 64;
	public final static int FLAG_LOCKED = 128;

	public abstract String getSubtype();

	public Rectangle2D getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle2D rect) {
		this.bounds = rect;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int width) {
		this.borderWidth = width;
	}

	public Vector getPoints() {
		return points;
	}

	public void setPoints(Vector pts) {
		this.points = pts;
	}

	/**
	 * Replaces every bit at once; to add a single flag, pass the current value OR'ed with the
	 * constant.
	 */
	public void setFlags(int flags) {
		this.flags = flags;
	}

	public boolean isInvisible() {
		if ((flags & FLAG_INVISIBLE) != 0)
			return true;
		else
			return false;
	}

	public boolean isHidden() {
		if ((flags & FLAG_HIDDEN) != 0)
			return true;
		else
			return false;
	}

	public boolean isPrint() {
		if ((flags & FLAG_PRINT) != 0)
			return true;
		else
			return false;
	}

	public boolean isNoZoom() {
		if ((flags & FLAG_NOZOOM) != 0)
			return true;
		else
			return false;
	}

	public boolean isNoRotate() {
		if ((flags & FLAG_NOROTATE) != 0)
			return true;
		else
			return false;
	}

	public boolean isNoView() {
		if ((flags & FLAG_NOVIEW) != 0)
			return true;
		else
			return false;
	}

	public boolean isReadOnly() {
		if ((flags & FLAG_READONLY) != 0)
			return true;
		else
			return false;
	}

	public Color getColor() {
		return this.color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public ReferenceHolder getAction() {
		return action;
	}

	public void setAction(ReferenceHolder action) {
		this.action = action;
	}
}
