package com.solvalio.b.colors;

import java.awt.Color;

// Forwards all conversions to its delegate; falls back to defaults while the delegate is null
public class DelegatingConverter implements ColorConverter {

	/**
	 * May be null; each method then returns a fixed default: black, one component, and 0 from
	 * toRGB, which is a fully transparent value, not opaque black.
	 */
	private ColorConverter delegate;

	public DelegatingConverter(ColorConverter delegate) {
		this.delegate = delegate;
	}

	@Override
	public Color toColor(float[] input) {
		if (delegate != null) {
			return delegate.toColor(input);
		}
		
		return Color.black;
	}

	@Override
	public int getNumComponents() {
		if (delegate != null) {
			return delegate.getNumComponents();
		}
			
		return 1;
	}

	@Override
	public int toRGB(int[] input) {
		if (delegate != null) {
			return delegate.toRGB(input);
		}
		
		return 0;
	}
}
