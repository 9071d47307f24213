/*
 * Lets a content node have its stroke and fill paints replaced after it has been constructed.
 */
package com.solvalio.content;

import java.awt.Paint;

public interface PaintTarget {
	public void setPaints(Paint strokePaint, Paint fillPaint);
}
