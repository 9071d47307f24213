/*
 * Builds a fixed-height Swing toolbar of viewer controls: open and print, first/previous/next/last
 * page buttons around an editable page field and a read-only count field, a zoom group, and two
 * rotate buttons. Each child is made lazily by its getter on the first call and cached in a field.
 * Each one gets equal minimum, preferred and maximum sizes, all 21 pixels high, so the toolbar
 * cannot stretch or shrink it. The constructor runs initLayout, which calls every getter in
 * display order. After that, the public getters return the same instances already on the bar, so
 * other code can attach listeners and read or set values. No behaviour is wired here; the private
 * spacers and vertical separators only group the controls.
 */
package com.solvalio.viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class PageToolBar extends JToolBar {
	/**
	 * Every field below starts null and is filled by its getter. initLayout calls all twenty
	 * getters, so after construction none of them is null.
	 */
	private JComboBox zoomCombo = null;
	private JButton openButton = null;
	private JButton printButton = null;
	private JButton zoomInButton = null;
	private JButton zoomOutButton = null;
	private JTextField pageField = null;
	private JButton nextPageButton = null;
	private JButton previousPageButton = null;
	private JPanel spacer1 = null;
	private JButton lastPageButton = null;
	private JButton firstPageButton = null;
	private JTextField pageCountField = null;
	private JSeparator separator1 = null;
	private JSeparator separator2 = null;
	private JPanel spacer2 = null;
	private JPanel spacer3 = null;
	private JButton rotateCcwButton = null;
	private JButton rotateCwButton = null;
	private JSeparator separator3 = null;
	private JPanel spacer4 = null;

	public PageToolBar() {
		super();
		// Running the layout here means each getter's creation branch runs once, during
		// construction. Later calls only return the cached child.
		initLayout();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initLayout() {
		// The children's fixed widths add up to 441 pixels, which leaves 18 of the preferred 459.
		// The height is 25, which leaves 4 pixels above the 21-pixel-high children.
		this.setPreferredSize(new Dimension(459, 25));
		this.setSize(459, 25);
		// The order of these add calls is the left-to-right order on the bar. Each group after the
		// file buttons is set off by a 7-pixel spacer panel followed by a 9-pixel separator, and
		// one more spacer closes the bar.
		this.add(getOpenButton());
		this.add(getPrintButton());
		this.add(getSpacer2());
		this.add(getSeparator2());
		this.add(getFirstPageButton());
		this.add(getPreviousPageButton());
		this.add(getPageField());
		this.add(getPageCountField());
		this.add(getNextPageButton());
		this.add(getLastPageButton());
		this.add(getSpacer3());
		this.add(getSeparator1());
		this.add(getZoomOutButton());
		this.add(getZoomCombo());
		this.add(getZoomInButton());
		this.add(getSpacer1());
		this.add(getSeparator3());
		this.add(getRotateCwButton());
		this.add(getRotateCcwButton());
		this.add(getSpacer4());

	}

	/**
	 * This method initializes zoomCombo
	 * 
	 * @return javax.swing.JComboBox
	 */
	public JComboBox getZoomCombo() {
		// Editable, so a zoom value can be typed as well as picked. No items are added here, so
		// the list is empty until other code fills it. Width 75 is the widest fixed child on the
		// bar.
		if(zoomCombo == null) {
			zoomCombo = new JComboBox();
			zoomCombo.setPreferredSize(new Dimension(75, 21));
			zoomCombo.setEditable(true);
			zoomCombo.setFont(new Font("Lucida Sans", Font.PLAIN, 11));
			zoomCombo.setMinimumSize(new Dimension(75, 21));
			zoomCombo.setMaximumSize(new Dimension(75, 21));
		}
		return zoomCombo;
	}

	/**
	 * This method initializes openButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getOpenButton() {
		if (openButton == null) {
			openButton = new JButton();
			// The image path is resolved from the classpath root. If the resource is absent,
			// getResource returns null and the ImageIcon cannot be built from it, so constructing
			// the toolbar fails. The same holds for every icon loaded below.
			openButton.setIcon(new ImageIcon(getClass().getResource("/images/open.gif")));
			// Setting minimum, preferred and maximum to the same 24 by 21 pins the button to that
			// size under the toolbar's layout.
			openButton.setPreferredSize(new Dimension(24, 21));
			openButton.setMaximumSize(new Dimension(24, 21));
			openButton.setMinimumSize(new Dimension(24, 21));
			openButton.setToolTipText("Open");
			// With focus painting off, no focus outline is drawn over the icon when the button is
			// clicked.
			openButton.setFocusPainted(false);
		}
		return openButton;
	}

	/**
	 * This method initializes printButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getPrintButton() {
		if (printButton == null) {
			printButton = new JButton();
			printButton.setIcon(new ImageIcon(getClass().getResource("/images/print.gif")));
			printButton.setPreferredSize(new Dimension(24, 21));
			printButton.setMaximumSize(new Dimension(24, 21));
			printButton.setMinimumSize(new Dimension(24, 21));
			printButton.setToolTipText("Print");
			printButton.setFocusPainted(false);
		}
		return printButton;
	}

	/**
	 * This method initializes zoomInButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getZoomInButton() {
		if (zoomInButton == null) {
			zoomInButton = new JButton();
			// Empty text leaves the button icon-only, so its width is set by the icon and margin
			// within the fixed 23 pixels.
			zoomInButton.setText("");
			zoomInButton.setPreferredSize(new Dimension(23, 21));
			// A 2-pixel margin on every side limits the padding around the magnifier icon inside
			// the 23 by 21 button.
			zoomInButton.setMargin(new Insets(2, 2, 2, 2));
			zoomInButton.setMaximumSize(new Dimension(23, 21));
			zoomInButton.setMinimumSize(new Dimension(23, 21));
			zoomInButton.setIcon(new ImageIcon(getClass().getResource("/images/magmore.gif")));
			zoomInButton.setFocusPainted(false);
		}
		return zoomInButton;
	}

	/**
	 * This method initializes zoomOutButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getZoomOutButton() {
		if (zoomOutButton == null) {
			zoomOutButton = new JButton();
			zoomOutButton.setText("");
			// Sized and padded the same as the zoom-in button, so the zoom combo sits between two
			// buttons of equal width.
			zoomOutButton.setPreferredSize(new Dimension(23, 21));
			zoomOutButton.setMargin(new Insets(2, 2, 2, 2));
			zoomOutButton.setMaximumSize(new Dimension(23, 21));
			zoomOutButton.setMinimumSize(new Dimension(23, 21));
			zoomOutButton.setIcon(new ImageIcon(getClass().getResource("/images/magless.gif")));
			zoomOutButton.setFocusPainted(false);
		}
		return zoomOutButton;
	}

	/**
	 * This method initializes pageField
	 * 
	 * @return javax.swing.JTextField
	 */
	public JTextField getPageField() {
		if (pageField == null) {
			pageField = new JTextField();
			// Holds the current page as free text. Nothing here limits input to digits or to the
			// page range, so any parsing must cope with blank or non-numeric text.
			pageField.setFont(new Font("Lucida Sans", Font.PLAIN, 11));
			pageField.setPreferredSize(new Dimension(45, 21));
			pageField.setMinimumSize(new Dimension(45, 21));
			pageField.setMaximumSize(new Dimension(45, 21));
			// The margin pads the text 2 pixels from the left and right edges and adds no top or
			// bottom padding, so the text fits the 21-pixel height.
			pageField.setMargin(new Insets(0, 2, 0, 2));
		}
		return pageField;
	}

	/**
	 * This method initializes nextPageButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getNextPageButton() {
		if (nextPageButton == null) {
			nextPageButton = new JButton();
			nextPageButton.setText("");
			// The font has no visible effect while the text is empty; the icon carries the button.
			nextPageButton.setFont(new Font("Lucida Sans", Font.PLAIN, 11));
			nextPageButton.setIcon(new ImageIcon(getClass().getResource("/images/pmore.gif")));
			nextPageButton.setPreferredSize(new Dimension(24, 21));
			nextPageButton.setMaximumSize(new Dimension(24, 21));
			nextPageButton.setMinimumSize(new Dimension(24, 21));
			nextPageButton.setToolTipText("Next Page");
			nextPageButton.setFocusPainted(false);
		}
		return nextPageButton;
	}

	/**
	 * This method initializes previousPageButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getPreviousPageButton() {
		if (previousPageButton == null) {
			previousPageButton = new JButton();
			previousPageButton.setText("");
			previousPageButton.setFont(new Font("Lucida Sans", Font.PLAIN, 11));
			previousPageButton.setIcon(new ImageIcon(getClass().getResource("/images/pless.gif")));
			previousPageButton.setPreferredSize(new Dimension(24, 21));
			previousPageButton.setMaximumSize(new Dimension(24, 21));
			previousPageButton.setMinimumSize(new Dimension(24, 21));
			previousPageButton.setToolTipText("Previous Page");
			previousPageButton.setFocusPainted(false);
		}
		return previousPageButton;
	}

	/**
	 * This method initializes spacer1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getSpacer1() {
		if(spacer1 == null) {
			spacer1 = new JPanel();
			// An empty 7-pixel panel that acts as a fixed gap. Here it separates the zoom-in
			// button from the rotation group's separator.
			spacer1.setMinimumSize(new Dimension(7, 21));
			spacer1.setMaximumSize(new Dimension(7, 21));
			spacer1.setPreferredSize(new Dimension(7, 21));
		}
		return spacer1;
	}

	/**
	 * This method initializes lastPageButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getLastPageButton() {
		if (lastPageButton == null) {
			lastPageButton = new JButton();
			lastPageButton.setIcon(new ImageIcon(getClass().getResource("/images/plast.gif")));
			lastPageButton.setPreferredSize(new Dimension(24, 21));
			lastPageButton.setMaximumSize(new Dimension(24, 21));
			lastPageButton.setMinimumSize(new Dimension(24, 21));
			lastPageButton.setToolTipText("Last Page");
			lastPageButton.setFocusPainted(false);
		}
		return lastPageButton;
	}

	/**
	 * This method initializes firstPageButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getFirstPageButton() {
		if (firstPageButton == null) {
			firstPageButton = new JButton();
			firstPageButton.setIcon(new ImageIcon(getClass().getResource("/images/pfirst.gif")));
			firstPageButton.setPreferredSize(new Dimension(24, 21));
			firstPageButton.setMaximumSize(new Dimension(24, 21));
			firstPageButton.setMinimumSize(new Dimension(24, 21));
			firstPageButton.setToolTipText("First Page");
			firstPageButton.setFocusPainted(false);
		}
		return firstPageButton;
	}

	/**
	 * This method initializes pageCountField
	 * 
	 * @return javax.swing.JTextField
	 */
	public JTextField getPageCountField() {
		if (pageCountField == null) {
			pageCountField = new JTextField();
			// An empty border, with 2 pixels left and right, and no opaque background make the
			// field look like a plain label beside the page field.
			pageCountField.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
			pageCountField.setOpaque(false);
			pageCountField.setText("");
			// Neither editable nor enabled, so it cannot be typed into or focused. It starts empty
			// until other code sets the count.
			pageCountField.setEditable(false);
			pageCountField.setEnabled(false);
			// A disabled text field normally greys its text; black keeps the count readable as
			// ordinary text.
			pageCountField.setDisabledTextColor(Color.black);
			pageCountField.setPreferredSize(new Dimension(30, 21));
			pageCountField.setMinimumSize(new Dimension(30, 21));
			pageCountField.setMaximumSize(new Dimension(30, 21));
		}
		return pageCountField;
	}

	/**
	 * This method initializes separator1
	 * 
	 * @return javax.swing.JSeparator
	 */
	private JSeparator getSeparator1() {
		if(separator1 == null) {
			separator1 = new JSeparator();
			// A JSeparator is horizontal by default, which in a horizontal bar would not show as a
			// divider between groups.
			separator1.setOrientation(JSeparator.VERTICAL);
			separator1.setPreferredSize(new Dimension(9, 21));
			separator1.setMinimumSize(new Dimension(9, 21));
			separator1.setMaximumSize(new Dimension(9, 21));
		}
		return separator1;
	}

	/**
	 * This method initializes separator2
	 * 
	 * @return javax.swing.JSeparator
	 */
	private JSeparator getSeparator2() {
		if(separator2 == null) {
			separator2 = new JSeparator();
			separator2.setMinimumSize(new Dimension(9, 21));
			separator2.setPreferredSize(new Dimension(9, 21));
			separator2.setMaximumSize(new Dimension(9, 21));
			// Setting the orientation after the sizes gives the same vertical 9 by 21 divider as
			// the other separators. The order of these setters does not change the result.
			separator2.setOrientation(JSeparator.VERTICAL);
		}
		return separator2;
	}

	/**
	 * This method initializes spacer2
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getSpacer2() {
		if(spacer2 == null) {
			spacer2 = new JPanel();
			spacer2.setMinimumSize(new Dimension(7, 21));
			spacer2.setPreferredSize(new Dimension(7, 21));
			spacer2.setMaximumSize(new Dimension(7, 21));
		}
		return spacer2;
	}

	/**
	 * This method initializes spacer3
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getSpacer3() {
		if(spacer3 == null) {
			spacer3 = new JPanel();
			spacer3.setMinimumSize(new Dimension(7, 21));
			spacer3.setPreferredSize(new Dimension(7, 21));
			spacer3.setMaximumSize(new Dimension(7, 21));
		}
		return spacer3;
	}

	/**
	 * This method initializes rotateCcwButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getRotateCcwButton() {
		if (rotateCcwButton == null) {
			rotateCcwButton = new JButton();
			// initLayout adds this button after the clockwise one, so it is the last button before
			// the closing spacer.
			rotateCcwButton.setMaximumSize(new Dimension(23, 21));
			rotateCcwButton.setMinimumSize(new Dimension(23, 21));
			rotateCcwButton.setPreferredSize(new Dimension(23, 21));
			rotateCcwButton.setIcon(new ImageIcon(getClass().getResource("/images/rotccw.gif")));
			// Unlike the other icon buttons, neither rotate button changes focus painting or
			// margin, so both keep Swing's defaults within the fixed 23 by 21.
			rotateCcwButton.setToolTipText("Rotate Counter-Clockwise");
		}
		return rotateCcwButton;
	}

	/**
	 * This method initializes rotateCwButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getRotateCwButton() {
		if (rotateCwButton == null) {
			rotateCwButton = new JButton();
			rotateCwButton.setPreferredSize(new Dimension(23, 21));
			rotateCwButton.setMaximumSize(new Dimension(23, 21));
			rotateCwButton.setMinimumSize(new Dimension(23, 21));
			rotateCwButton.setIcon(new ImageIcon(getClass().getResource("/images/rotcw.gif")));
			rotateCwButton.setToolTipText("Rotate Clockwise");
		}
		return rotateCwButton;
	}

	/**
	 * This method initializes separator3
	 * 
	 * @return javax.swing.JSeparator
	 */
	private JSeparator getSeparator3() {
		if(separator3 == null) {
			separator3 = new JSeparator();
			separator3.setMinimumSize(new Dimension(9, 21));
			separator3.setMaximumSize(new Dimension(9, 21));
			separator3.setPreferredSize(new Dimension(9, 21));
			separator3.setOrientation(JSeparator.VERTICAL);
		}
		return separator3;
	}

	/**
	 * This method initializes spacer4
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getSpacer4() {
		if(spacer4 == null) {
			spacer4 = new JPanel();
			spacer4.setMinimumSize(new Dimension(7, 21));
			spacer4.setMaximumSize(new Dimension(7, 21));
			// The trailing spacer keeps a 7-pixel gap after the rotate buttons at the right end of
			// the bar.
			spacer4.setPreferredSize(new Dimension(7, 21));
		}
		return spacer4;
	}

}
