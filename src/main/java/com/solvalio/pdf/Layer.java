/*
 * Holds a named layer and its visibility. The constructor sets both the initial and the current
 * visibility, and only the current flag changes afterwards.
 */
package com.solvalio.pdf;

public class Layer {
	public static final int STATE_OFF = 0;
	public static final int STATE_ON = 1;
	private boolean initiallyVisible;
	private boolean visible;
	private String name;
	
	public Layer(String name, int state) {
		this.name = name;
		// Any state other than STATE_ON starts the layer hidden, not just STATE_OFF.
		initiallyVisible = visible = (state == STATE_ON);
	}

	public String getName() {
		return name;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
