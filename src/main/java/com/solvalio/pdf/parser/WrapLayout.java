package com.solvalio.pdf.parser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JViewport;

/**
 * A FlowLayout that reports the size of its wrapped rows. A plain FlowLayout reports one long row,
 * so a panel inside a scroll pane would never scroll vertically.
 */
public class WrapLayout extends FlowLayout {

	public WrapLayout(int align, int hgap, int vgap) {
		super(align, hgap, vgap);
	}

	public Dimension preferredLayoutSize(Container target) {
		return layoutSize(target, true);
	}

	public Dimension minimumLayoutSize(Container target) {
		Dimension d = layoutSize(target, false);
		// A little narrower than the rows, so the container can still shrink.
		d.width -= getHgap() + 1;
		return d;
	}

	private Dimension layoutSize(Container target, boolean preferred) {
		synchronized (target.getTreeLock()) {
			// The rows wrap at the width available to the target: the viewport inside a scroll pane,
			// else the target itself or its parent.
			Container parent = target.getParent();
			int targetWidth = parent instanceof JViewport ? parent.getWidth() : target.getWidth();
			if (targetWidth == 0 && parent != null)
				targetWidth = parent.getWidth();
			if (targetWidth == 0)
				targetWidth = Integer.MAX_VALUE;

			int hgap = getHgap();
			int vgap = getVgap();
			Insets insets = target.getInsets();
			int maxWidth = targetWidth - (insets.left + insets.right + hgap * 2);

			int width = 0, height = 0, rowWidth = 0, rowHeight = 0;
			for (int i = 0; i < target.getComponentCount(); i++) {
				Component c = target.getComponent(i);
				if (!c.isVisible())
					continue;
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				if (rowWidth > 0 && rowWidth + hgap + d.width > maxWidth) {
					width = Math.max(width, rowWidth);
					height += rowHeight + vgap;
					rowWidth = 0;
					rowHeight = 0;
				}
				rowWidth += (rowWidth > 0 ? hgap : 0) + d.width;
				rowHeight = Math.max(rowHeight, d.height);
			}
			width = Math.max(width, rowWidth);
			height += rowHeight;

			return new Dimension(width + insets.left + insets.right + hgap * 2, height + insets.top + insets.bottom + vgap * 2);
		}
	}
}
