/*
 * Converts a single tint component. The colorant name "all" gives inverted gray, so tint 1 is
 * black, and "none" gives a fully transparent color. Any other name evaluates the tint transform
 * into the alternate color space and converts the result with the alternate converter. If the
 * transform throws a PDFException, black is returned.
 */
package com.solvalio.b.colors;

import com.solvalio.render.functions.Function;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.parser.NumberUtil;

import java.awt.Color;

public class SeparationConverter implements ColorConverter {

	private String colorants;
	private ColorConverter alternateConverter;
	private Function tintTransform;

	public SeparationConverter(String colorants, ColorConverter alternateConverter, Function tintTransform) {
		this.colorants = colorants;
		this.alternateConverter = alternateConverter;
		this.tintTransform = tintTransform;
		
		if (NumberUtil.isEqual(colorants, ALL_VALUE)) {
			mode = MODE_ALL;
		} else if (NumberUtil.isEqual(colorants, NONE_VALUE)) {
			mode = MODE_NONE;
		}
		
		// getNumComponents is called on the alternate converter here, so a null converter fails at
		// construction.
		this.alternateBuffer = new float[this.alternateConverter.getNumComponents()];
		// Each toRGB call reuses this one buffer instead of allocating, so all calls on an
		// instance share it.
		this.tintBuffer = new float[1];
	}
	
	private static final String ALL_VALUE = "all";
	private static final String NONE_VALUE = "none";

	private static final int MODE_DEFAULT = 0;
	private static final int MODE_ALL = 1;
	private static final int MODE_NONE = 2;

	private int mode = MODE_DEFAULT;
	private float[] alternateBuffer;
	private float[] tintBuffer;

	@Override
	public Color toColor(float[] input) {
		if (mode == MODE_ALL) {
			return new Color(1 - input[0], 1 - input[0], 1 - input[0]);
		} else if (mode == MODE_NONE) {
			// The int 0 is promoted, so the four-float constructor makes the color fully
			// transparent.
			return new Color(1- input[0], 1- input[0], 1 - input[0], 0);
		} else {
			try {
				float[] converted = tintTransform.evaluate(input);
				return alternateConverter.toColor(converted);
			} catch (PDFException e) {
			}
		}
		
		return Color.black;
	}
	
	@Override
	public int getNumComponents() {
		return 1;
	}

	@Override
	public int toRGB(int[] input) {
		// The 0–255 tint is scaled to 0–1, so 255 becomes 1.0.
		tintBuffer[0] = (float)(input[0] / 255d);
		return toColor(tintBuffer).getRGB();
	}
}
