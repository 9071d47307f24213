/*
 * Shows a loaded PDF as a scrolling stack of PageView components, with a toolbar for page, zoom
 * and rotation, and an optional sidebar with bookmark and layer tabs. Each loadDocument variant
 * builds a PdfDocument and passes it to setDocument, which rebuilds the pages, layer check boxes,
 * bookmark tree and sidebar, then registers the panel as the document's listener. All toolbar
 * buttons share one ActionListener that branches on the command string in onAction, zoom combo
 * changes go through onZoomChanged to setZoom, and scrolling keeps the page field current through
 * a binary search over page positions. The page field's text serves as the current page number for
 * navigation, rotation and getCurrentPage. The sidebar is shown by moving the page scroll pane
 * into a split pane, and hidden by moving it back.
 */
package com.solvalio.viewer;

import com.solvalio.render.actions.Action;
import com.solvalio.render.actions.GoToAction;
import com.solvalio.render.actions.GoToRemoteAction;
import com.solvalio.render.actions.LaunchAction;
import com.solvalio.render.actions.UriAction;
import com.solvalio.document2.PdfDocument;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.IPasswordHandler;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.document.Document2;
import com.solvalio.pdf.parser.DebugSettings;
import com.solvalio.pdf.parser.FileChooser;
import com.solvalio.pdf.parser.NumberUtil;
import com.solvalio.pdf.parser.OutlineNode;
import com.solvalio.pdf.parser.PasswordDialog;
import com.solvalio.pdf.parser.ResourceUtil;
import com.solvalio.pdf.parser.SystemUtils;
import com.solvalio.pdf.parser.TabHeader;
import com.solvalio.pdf.parser.WrapLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessControlException;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Basic implementation of a viewer component for Java. This viewer will display
 * PDF documents in a scrolling component, and also provides a toolbar for
 * selecting the magnification, and for scrolling through the pages of the
 * document.
 * 
 * The viewer also supports scrolling the document by dragging the mouse, as
 * well as viewing bookmarks and layers defined for the document (if
 * applicable).
 */
public class PdfViewerPanel extends JPanel implements IPasswordHandler, IDocumentListener {
	/**
	 * 
	 * FIELDS
	 * 
	 */
	/**
	 * Document that is being displayed in the viewer panel
	 */
	private Document2 document;

	/**
	 * Scroll containing pagesPanel
	 */
	private JScrollPane pageScroll;

	/**
	 * Panel display the pages as a vertical stack of PageViews.
	 */
	private JPanel pagesPanel;

	/**
	 * SplitPane containing pageScroll.
	 */
	private JSplitPane splitPane;

	/**
	 * Panel containing layer check boxes.
	 */
	private JPanel layersPanel;

	/**
	 * Scroll containing tree of bookmarks
	 */
	private JScrollPane bookmarkScroll;

	/**
	 * Tree control with bookmarks
	 */
	private JTree bookmarkTree;

	/**
	 * Tab panel containing Bookmarks and Layers tabs
	 */
	private JTabbedPane sideTabs;

	/**
	 * Toolbar containing text field for the page number, zoom box, and buttons.
	 */
	private PageToolBar toolBar = null;

	/**
	 * Settings relevant to printing
	 */
	private PrintSettings printSettings = new PrintSettings(true, false, false, false);

	/**
	 * File the displayed document was loaded from
	 */
	private File documentFile;

	/**
	 * Rotation to apply to all pages.
	 */
	private int rotation = 0;

	/**
	 * Last point of the current drag.
	 */
	private Point dragPoint;

	/**
	 * Object used to retrieve user password for encrypted documents
	 */
	private IPasswordHandler passwordHandler;

	/**
	 * 
	 * CONSTANTS
	 * 
	 */
	/**
	 * Title of the viewer
	 */
	private static final String APP_TITLE = "jPDFViewer v3.11";

	/**
	 * Title of the viewer used when running in demo mode
	 */
	private static final String DEMO_TITLE = "jPDFViewer v3.11 - Demo Version";

	/**
	 * Margin to leave around each PageView
	 */
	private static final int PAGE_MARGIN = 5;

	/**
	 * Margin to leave between PageViews
	 */
	private static final int PAGE_GAP = 5;

	/**
	 * Action commands
	 */
	private static final String PRINT_COMMAND = "print";
	/**
	 * onAction compares these strings by reference, which matches because getToolBar sets each
	 * control's command from these same constants.
	 */
	private static final String OPEN_COMMAND = "open";
	private static final String ZOOM_OUT_COMMAND = "magless";
	private static final String ZOOM_IN_COMMAND = "magmore";
	private static final String SET_PAGE_COMMAND = "setpage";
	private static final String NEXT_PAGE_COMMAND = "pagemore";
	private static final String PREV_PAGE_COMMAND = "pageless";
	private static final String LAST_PAGE_COMMAND = "pagelast";
	private static final String FIRST_PAGE_COMMAND = "pagefirst";
	private static final String ROTATE_CCW_COMMAND = "rotateccw";
	private static final String ROTATE_CW_COMMAND = "rotatecw";

	/**
	 * Client property key under which each layer check box holds its Layer, read back in
	 * onLayerToggle.
	 */
	private static final String LAYER_PROPERTY_KEY = "Layer";

	/**
	 * Constants for visibility modes of sidebar
	 */
	public static final int SIDEBAR_AUTO = 0;
	/**
	 * SHOW and HIDE force the sidebar on or off, while AUTO shows it only when a Bookmarks or
	 * Layers tab exists (see updateSidebar).
	 */
	public static final int SIDEBAR_SHOW = 1;
	public static final int SIDEBAR_HIDE = 2;

	/**
	 * Visibility setting for sidebar
	 */
	private int sidebarMode = SIDEBAR_AUTO;

	/**
	 * 
	 * LISTENERS
	 * 
	 */
	private ActionListener commandListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// The page field and every toolbar button share this listener, and onAction tells them
			// apart by action command.
			onAction(e);
		}
	};

	private ItemListener zoomListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			// Registered only after getToolBar selects the initial 100, so that first selection
			// does not call setZoom.
			onZoomChanged(e);
		}
	};

	private AdjustmentListener scrollListener = new AdjustmentListener() {
		public void adjustmentValueChanged(AdjustmentEvent e) {
			// Fires on every vertical scroll change, including those made by goToPage and
			// dragging, so the page field follows the view.
			updateCurrentPage(e);
		}
	};

	private MouseMotionAdapter dragListener = new MouseMotionAdapter() {
		public void mouseDragged(MouseEvent e) {
			// Dragging and pressing share one handler, which tells them apart by event id.
			onDragMouse(e);
		}
	};

	private MouseListener pressListener = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			// Press records the drag start, and release ends the drag.
			onDragMouse(e);
		}

		public void mouseReleased(MouseEvent e) {
			onDragMouse(e);
		}
	};

	private ChangeListener checkListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			// Fires on every change of the check box model, not only on selection.
			onLayerToggle(e);
		}
	};

	private TreeSelectionListener treeListener = new TreeSelectionListener() {
		public void valueChanged(TreeSelectionEvent e) {
			// Runs the selected bookmark's destinations.
			onBookmarkSelected(e);
		}
	};

	/**
	 * Constructs an empty PdfViewerPanel.
	 * 
	 */
	public PdfViewerPanel() {
		// By default encrypted documents ask this panel for a password through getPassword, until
		// setPasswordHandler replaces it.
		this.passwordHandler = this;

		setLayout(new BorderLayout(0, 0));

		pagesPanel = new JPanel();
		pagesPanel.setLayout(new WrapLayout(FlowLayout.LEFT, PAGE_GAP, PAGE_GAP));
		Cursor handCursor = ResourceUtil.loadCursor("/images/hand.gif");
		pagesPanel.setCursor(handCursor);
		// Press and release bracket a drag, and motion events between them scroll the view.
		pagesPanel.addMouseListener(pressListener);
		pagesPanel.addMouseMotionListener(dragListener);

		bookmarkTree = new JTree();
		bookmarkTree.setRootVisible(false);
		bookmarkTree.setShowsRootHandles(true);
		((DefaultTreeCellRenderer) bookmarkTree.getCellRenderer()).setLeafIcon(ResourceUtil.loadIcon("/images/bkleaf.gif"));
		((DefaultTreeCellRenderer) bookmarkTree.getCellRenderer()).setClosedIcon(ResourceUtil.loadIcon("/images/bkparent.gif"));
		((DefaultTreeCellRenderer) bookmarkTree.getCellRenderer()).setOpenIcon(ResourceUtil.loadIcon("/images/bkparent.gif"));
		((DefaultTreeCellRenderer) bookmarkTree.getCellRenderer()).setCursor(ResourceUtil.loadCursor("/images/point.gif"));
		bookmarkTree.addTreeSelectionListener(treeListener);

		bookmarkScroll = new JScrollPane();
		// A zero minimum size lets the split pane divider collapse the sidebar completely.
		bookmarkScroll.setMinimumSize(new Dimension(0, 0));
		bookmarkScroll.setBorder(new BevelBorder(BevelBorder.LOWERED, Color.lightGray, Color.gray, Color.gray, Color.darkGray));
		bookmarkScroll.setBackground(Color.white);
		bookmarkScroll.setViewportView(bookmarkTree);

		layersPanel = new JPanel();
		layersPanel.setMinimumSize(new Dimension(0, 0));
		layersPanel.setBorder(new BevelBorder(BevelBorder.LOWERED, Color.lightGray, Color.gray, Color.gray, Color.darkGray));
		layersPanel.setLayout(new WrapLayout(FlowLayout.LEADING, PAGE_GAP, PAGE_GAP));
		layersPanel.setBackground(Color.white);

		/*
		 * We want to change the layout of the tabs temporarily - store their
		 * values and put them back when handled.
		 */
		Insets tabInsets = UIManager.getInsets("TabbedPane.tabInsets"); //$NON-NLS-1$
		Object textIconGapVal = UIManager.get("TabbedPane.textIconGap"); //$NON-NLS-1$

		UIManager.put("TabbedPane.textIconGap", new Integer(1)); //$NON-NLS-1$
		// Insets takes top, left, bottom, right, so passing left, top, right, bottom swaps top
		// with left and bottom with right for these side-placed tabs.
		UIManager.put("TabbedPane.tabInsets", new Insets(tabInsets.left, tabInsets.top, tabInsets.right, tabInsets.bottom)); //$NON-NLS-1$
		// The tabbed pane's look-and-feel delegate reads these defaults when it is created, so
		// construction must sit between the change and the restore.
		sideTabs = new JTabbedPane(JTabbedPane.LEFT);
		// Putting the old values back leaves other tabbed panes in the application unaffected.
		UIManager.put("TabbedPane.textIconGap", textIconGapVal); //$NON-NLS-1$
		UIManager.put("TabbedPane.tabInsets", tabInsets); //$NON-NLS-1$

		sideTabs.setFont(new Font("dialog", Font.PLAIN, 10)); //$NON-NLS-1$

		pageScroll = new JScrollPane(pagesPanel);
		pageScroll.getVerticalScrollBar().setUnitIncrement(10);
		// Keeps the page field in step with scrolling through updateCurrentPage.
		pageScroll.getVerticalScrollBar().addAdjustmentListener(scrollListener);
		pageScroll.setMinimumSize(new Dimension(25, 25));
		pageScroll.setBorder(new BevelBorder(BevelBorder.LOWERED, Color.lightGray, Color.gray, Color.darkGray, Color.gray));

		// The split pane is not added to the panel here; setSidebarVisible attaches it when the
		// sidebar is shown.
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false, sideTabs, pageScroll);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(0);
		// With the divider at 0 the sidebar starts collapsed, and a last location of 100 gives
		// setSidebarExpanded a width to restore.
		splitPane.setLastDividerLocation(100);
		splitPane.setBorder(null);

		add(pageScroll, BorderLayout.CENTER);
		// Must run in the constructor because setDocument reads the toolBar field directly.
		add(getToolBar(), BorderLayout.NORTH);
	}

	/**
	 * Replaces the displayed document, or clears the viewer when newDoc is null. Detaches from the
	 * old document first so its events no longer reach this panel, resets rotation to 0 and
	 * removes all PageViews before rebuilding. Pages, layers, bookmarks and sidebar are rebuilt in
	 * that order, and the panel listens to the new document only after all of that is done.
	 */
	public void setDocument(Document2 newDoc) {
		if (document != null) {
			document.removeDocumentListener(this);
		}

		document = newDoc;

		rotation = 0;
		pagesPanel.removeAll();

		String countstr = ""; //$NON-NLS-1$
		if (document != null) {
			// For example, a 12-page document gives "of 12".
			countstr = new StringBuffer("of ").append(document.getPageCount()).toString(); //$NON-NLS-1$
		}

		toolBar.getPageCountField().setText(countstr);

		FontMetrics fm = toolBar.getPageCountField().getFontMetrics(toolBar.getPageCountField().getFont());
		Insets insets = toolBar.getPageCountField().getBorder().getBorderInsets(toolBar.getPageCountField());
		// Width fits the text exactly: border insets 2 + 2 and a text 30 pixels wide give 36.
		// Height matches the page field so both sit level, and an empty string shrinks the field
		// to insets plus 2.
		Dimension calcsize = new Dimension(insets.left + insets.right + fm.stringWidth(countstr) + 2, (int) toolBar.getPageField().getPreferredSize().getHeight());

		// Setting preferred, minimum, maximum and current size together pins the field, so the
		// toolbar layout cannot stretch or squeeze it.
		toolBar.getPageCountField().setPreferredSize(calcsize);
		toolBar.getPageCountField().setMinimumSize(calcsize);
		toolBar.getPageCountField().setMaximumSize(calcsize);
		toolBar.getPageCountField().setSize(calcsize);

		toolBar.revalidate();
		toolBar.repaint();

		if (document != null) {
			for (int i = 0; i < document.getPageCount(); i++) {
				PageView pv = new PageView(this, document.getPage(i));
				// Each new page takes the current zoom as a factor, for example "125" gives 1.25.
				pv.setScale(NumberUtil.parseInt(getToolBar().getZoomCombo().getSelectedItem()) / 100.0);
				pagesPanel.add(pv);
			}

			// Layers and bookmarks must come first because AUTO mode in updateSidebar decides from
			// whether their tabs are present.
			updateLayers();
			updateBookmarks();
			updateSidebar();
			goToPage(1);

			// Added last, once the panel is fully rebuilt for the new document.
			document.addDocumentListener(this);
		} else {
			getToolBar().getPageField().setText(""); //$NON-NLS-1$
			// With no document the sidebar is hidden whatever sidebarMode says.
			setSidebarVisible(false);
		}

		pagesPanel.revalidate();
		pagesPanel.repaint();
		layersPanel.revalidate();
		layersPanel.repaint();
		bookmarkScroll.revalidate();
		bookmarkScroll.repaint();
	}

	/**
	 * Rebuilds the check boxes with one per layer, each starting from the layer's visibility and
	 * tagged with its Layer. The Layers tab is removed when there are no layers and added only
	 * when absent, so repeated calls from documentChanged do not duplicate it.
	 */
	private void updateLayers() {
		layersPanel.removeAll();
		for (int i = 0; i < document.getLayerCount(); i++) {
			Layer layer = document.getLayer(i);
			JCheckBox check = new JCheckBox(layer.getName());
			check.setOpaque(false);
			check.setSelected(layer.isVisible());
			check.putClientProperty(LAYER_PROPERTY_KEY, layer);
			check.addChangeListener(checkListener);
			check.setBorder(new LineBorder(Color.black, 1));
			layersPanel.add(check);
			layersPanel.revalidate();
			layersPanel.repaint();
		}

		if (document.getLayerCount() == 0) {
			sideTabs.remove(layersPanel);
		} else if (sideTabs.indexOfComponent(layersPanel) == -1) {
			sideTabs.addTab(null, new TabHeader(sideTabs, "Layers", false), layersPanel); //$NON-NLS-1$
			layersPanel.setVisible(true);
		}
	}

	/**
	 * Shows the outline tree when the catalog root has children, otherwise drops the tab. The
	 * constructor hides the root, so top-level bookmarks appear as the first level.
	 */
	private void updateBookmarks() {
		OutlineNode cat = document.getCatalog();
		if (cat == null || cat.getChildCount() == 0) {
			sideTabs.remove(bookmarkScroll);
		} else {
			bookmarkTree.setModel(new DefaultTreeModel(cat));
			if (sideTabs.indexOfComponent(bookmarkScroll) == -1) {
				sideTabs.addTab(null, new TabHeader(sideTabs, "Bookmarks", false), bookmarkScroll); //$NON-NLS-1$
				bookmarkScroll.setVisible(true);
			}
		}
	}

	/**
	 * In AUTO, a tab removed from sideTabs or never added has no parent, so both parents being
	 * null means there is nothing to show.
	 */
	private void updateSidebar() {
		if (sidebarMode == SIDEBAR_SHOW) {
			setSidebarVisible(true);
		} else if (sidebarMode == SIDEBAR_HIDE) {
			setSidebarVisible(false);
		} else {
			/*
			 * Auto
			 */
			if (layersPanel.getParent() == null && bookmarkScroll.getParent() == null) {
				setSidebarVisible(false);
				return;
			}

			setSidebarVisible(true);
		}
	}

	/**
	 * Dispatches on the action's type, and any other type is ignored.
	 */
	public void executeAction(Action action) {
		if (action instanceof GoToAction) {
			int pg = ((GoToAction) action).getPageIndex();
			// Page indices here are zero-based and -1 means no target page, while goToPage is
			// one-based: index 0 goes to page 1.
			if (pg != -1) {
				goToPage(pg + 1);
			}
		} else if (action instanceof GoToRemoteAction) {
			GoToRemoteAction rem = (GoToRemoteAction) action;
			try {
				// The name is resolved against the current document's folder before that document
				// is replaced. If loading fails, the old document stays, since setDocument runs
				// only after the new one parses.
				loadDocument(resolvePath(rem.getFileName()));
				if (rem.getPageIndex() != -1) {
					goToPage(rem.getPageIndex() + 1);
				}
			} catch (PDFException e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		} else if (action instanceof UriAction) {
			String uri = ((UriAction) action).getUri();
			try {
				SystemUtils.openUrl(uri);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage());
			}
		} else if (action instanceof LaunchAction) {
			String file = resolvePath(((LaunchAction) action).getFileName());
			// A file named by the document opens only after confirmation, and any answer but Yes,
			// including closing the dialog, cancels.
			int answer = JOptionPane.showConfirmDialog(this, new StringBuffer("The document wants to open ").append(file).append(". Open it?").toString(), getTitle(), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$
			if (answer != JOptionPane.YES_OPTION) {
				return;
			}
			try {
				SystemUtils.openFile(new File(file));
			} catch (PDFException ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage());
			} catch (Exception e) {
				// Failures other than PDFException get a generic message naming the file.
				JOptionPane.showMessageDialog(this, new StringBuffer("Error launching ").append(file).toString()); //$NON-NLS-1$
			}
		}

	}

	/**
	 * A leading '/' is taken as absolute. Otherwise the name resolves against the folder of a file
	 * loaded with loadDocument(String): with /home/u/a.pdf, "b.pdf" becomes /home/u/b.pdf. URL and
	 * stream loads leave documentFile null, so the first file system root is used instead.
	 */
	private String resolvePath(String file) {
		if (file.charAt(0) == '/') {
			// absolute path
			return file;
		} else if (documentFile != null && documentFile.getParentFile() != null) {
			return new File(documentFile.getParentFile(), file).getAbsolutePath();
		} else {
			return new File(File.listRoots()[0], file).getAbsolutePath();
		}
	}

	public Document2 getDocument2() {
		return document;
	}

	/**
	 * A PDFException passes through unchanged, and any other Throwable, Errors included, is
	 * printed and wrapped as "Error loading PDF: " plus its message. documentFile is cleared, so
	 * relative paths from this document resolve against the file system root.
	 */
	public void loadDocument(URL url) throws PDFException {
		try {
			Document2 newDoc = new PdfDocument(url, passwordHandler);
			setDocument(newDoc);
			documentFile = null;
		} catch (PDFException pe) {
			throw pe;
		} catch (Throwable t) {
			t.printStackTrace();
			throw new PDFException(new StringBuffer("Error loading PDF: ").append(t.getMessage()).toString()); //$NON-NLS-1$
		}
	}

	/**
	 * Clears the PDF Document from this viewer.
	 */
	public void closeDocument() {
		setDocument(null);
	}

	/**
	 * Same contract as the URL variant, including the cleared documentFile.
	 */
	public void loadDocument(InputStream in) throws PDFException {
		try {
			Document2 newDoc = new PdfDocument(in, passwordHandler);
			setDocument(newDoc);
			documentFile = null;
		} catch (PDFException pe) {
			throw pe;
		} catch (Throwable t) {
			t.printStackTrace();
			throw new PDFException(new StringBuffer("Error loading PDF: ").append(t.getMessage()).toString()); //$NON-NLS-1$
		}
	}

	/**
	 * documentFile is set only after setDocument succeeds, so relative action paths from this
	 * document resolve against its folder.
	 */
	public void loadDocument(String file) throws PDFException {
		try {
			Document2 newDoc = new PdfDocument(file, passwordHandler);
			setDocument(newDoc);
			documentFile = new File(file);
		} catch (PDFException pe) {
			throw pe;
		} catch (Throwable t) {
			t.printStackTrace();
			throw new PDFException(new StringBuffer("Error loading PDF: ").append(t.getMessage()).toString()); //$NON-NLS-1$
		}
	}

	/**
	 * Takes the zoom in percent, and a non-positive value picks the last combo entry, "10" as
	 * filled by getToolBar. Rescales every page while keeping the content point at the viewport
	 * centre in place.
	 */
	public void setZoom(int zoomValue) {
		if (zoomValue > 0) {
			// When the selection changes, the combo's listener re-enters setZoom with the same
			// value; that inner call finds the item already selected, so no further event fires.
			getToolBar().getZoomCombo().setSelectedItem(Integer.toString(zoomValue));
		} else {
			getToolBar().getZoomCombo().setSelectedIndex(getToolBar().getZoomCombo().getItemCount() - 1);
			zoomValue = NumberUtil.parseInt(getToolBar().getZoomCombo().getSelectedItem());
		}

		// The viewport centre in content coordinates, taken before the pages change size.
		int midY = pageScroll.getVerticalScrollBar().getValue() + pageScroll.getViewport().getHeight() / 2;
		int midX = pageScroll.getHorizontalScrollBar().getValue() + pageScroll.getViewport().getWidth() / 2;
		int lastHMax = pageScroll.getHorizontalScrollBar().getMaximum();
		int lastVMax = pageScroll.getVerticalScrollBar().getMaximum();

		for (int i = 0; i < pagesPanel.getComponentCount(); i++) {
			PageView pv = (PageView) pagesPanel.getComponent(i);
			pv.setScale(zoomValue / 100.0);
		}

		pagesPanel.revalidate();
		// Lays out now so the scroll bar maxima read below reflect the new page sizes.
		pageScroll.getViewport().doLayout();

		// Scales the centre by the content growth: value 400 and viewport 200 give midY 500, and a
		// maximum going from 2000 to 4000 moves it to 1000, so the value becomes 900.
		midY *= ((double) pageScroll.getVerticalScrollBar().getMaximum() / lastVMax);
		midX *= ((double) pageScroll.getHorizontalScrollBar().getMaximum() / lastHMax);

		pageScroll.getVerticalScrollBar().setValue(midY - pageScroll.getViewport().getHeight() / 2);
		pageScroll.getHorizontalScrollBar().setValue(midX - pageScroll.getViewport().getWidth() / 2);

		pagesPanel.repaint();
	}

	public int getZoom() {
		return NumberUtil.parseInt(getToolBar().getZoomCombo().getSelectedItem());
	}

	/**
	 * Creates and wires the toolbar on first call. The zoom entries are listed in descending
	 * order, which stepZoom relies on.
	 */
	public PageToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new PageToolBar();
			toolBar.getZoomCombo().addItem("1600"); //$NON-NLS-1$
			toolBar.getZoomCombo().addItem("800"); //$NON-NLS-1$
			toolBar.getZoomCombo().addItem("400"); //$NON-NLS-1$
			toolBar.getZoomCombo().addItem("200"); //$NON-NLS-1$
			toolBar.getZoomCombo().addItem("150"); //$NON-NLS-1$
			toolBar.getZoomCombo().addItem("125"); //$NON-NLS-1$
			toolBar.getZoomCombo().addItem("100"); //$NON-NLS-1$
			toolBar.getZoomCombo().addItem("75"); //$NON-NLS-1$
			toolBar.getZoomCombo().addItem("50"); //$NON-NLS-1$
			toolBar.getZoomCombo().addItem("25"); //$NON-NLS-1$
			toolBar.getZoomCombo().addItem("10"); //$NON-NLS-1$
			toolBar.getZoomCombo().setSelectedItem("100"); //$NON-NLS-1$
			toolBar.getZoomCombo().addItemListener(zoomListener);

			// Stays zero-sized until setDocument sizes it to the page count text.
			toolBar.getPageCountField().setPreferredSize(new Dimension(0, 0));
			toolBar.getPageCountField().setSize(0, 0);
			toolBar.getPageField().setActionCommand(SET_PAGE_COMMAND);
			toolBar.getPageField().addActionListener(commandListener);

			toolBar.getOpenButton().setActionCommand(OPEN_COMMAND);
			toolBar.getOpenButton().addActionListener(commandListener);

			toolBar.getPrintButton().setActionCommand(PRINT_COMMAND);
			toolBar.getPrintButton().addActionListener(commandListener);

			toolBar.getZoomOutButton().setActionCommand(ZOOM_OUT_COMMAND);
			toolBar.getZoomOutButton().addActionListener(commandListener);

			toolBar.getZoomInButton().setActionCommand(ZOOM_IN_COMMAND);
			toolBar.getZoomInButton().addActionListener(commandListener);

			toolBar.getPreviousPageButton().setActionCommand(PREV_PAGE_COMMAND);
			toolBar.getPreviousPageButton().addActionListener(commandListener);

			toolBar.getNextPageButton().setActionCommand(NEXT_PAGE_COMMAND);
			toolBar.getNextPageButton().addActionListener(commandListener);

			toolBar.getLastPageButton().setActionCommand(LAST_PAGE_COMMAND);
			toolBar.getLastPageButton().addActionListener(commandListener);

			toolBar.getFirstPageButton().setActionCommand(FIRST_PAGE_COMMAND);
			toolBar.getFirstPageButton().addActionListener(commandListener);

			toolBar.getRotateCcwButton().setActionCommand(ROTATE_CCW_COMMAND);
			toolBar.getRotateCcwButton().addActionListener(commandListener);

			toolBar.getRotateCwButton().setActionCommand(ROTATE_CW_COMMAND);
			toolBar.getRotateCwButton().addActionListener(commandListener);
		}
		return toolBar;
	}

	/**
	 * The combo fires DESELECTED for the old item and SELECTED for the new one, and only the
	 * latter acts. A non-integer item resets the selection to "100", which fires another SELECTED
	 * event that applies 100.
	 */
	private void onZoomChanged(ItemEvent event) {
		if (event.getStateChange() == ItemEvent.SELECTED) {
			Object item = event.getItem();

			if (!NumberUtil.isInteger(item)) {
				toolBar.getZoomCombo().setSelectedItem("100");
			} else {
				setZoom(NumberUtil.parseInt(item));
			}
		}
	}

	/**
	 * Page commands read the current page from the page field and rely on goToPage clamping, so
	 * Previous on page 1 stays on page 1. Print does nothing without a document.
	 */
	private void onAction(ActionEvent e) {
		if (e.getActionCommand() == OPEN_COMMAND) {
			try {
				promptOpenFile();
			} catch (PDFException pe) {
				JOptionPane.showMessageDialog(this, pe.getMessage());
			}
		} else if (e.getActionCommand() == PRINT_COMMAND) {
			try {
				if (document != null) {
					document.print(printSettings);
				}
			} catch (PrinterException pe) {
				JOptionPane.showMessageDialog(this, new StringBuffer("Error printing document: ").append(pe.getMessage()).toString()); //$NON-NLS-1$
			}
		} else if (e.getActionCommand() == ZOOM_OUT_COMMAND) {
			stepZoom(-1);
		} else if (e.getActionCommand() == ZOOM_IN_COMMAND) {
			stepZoom(1);
		} else if (e.getActionCommand() == PREV_PAGE_COMMAND) {
			goToPage(NumberUtil.parseInt(getToolBar().getPageField().getText()) - 1);
		} else if (e.getActionCommand() == NEXT_PAGE_COMMAND) {
			goToPage(NumberUtil.parseInt(getToolBar().getPageField().getText()) + 1);
		} else if (e.getActionCommand() == SET_PAGE_COMMAND) {
			goToPage(NumberUtil.parseInt(getToolBar().getPageField().getText()));
		} else if (e.getActionCommand() == LAST_PAGE_COMMAND) {
			goToPage(pagesPanel.getComponentCount());
		} else if (e.getActionCommand() == FIRST_PAGE_COMMAND) {
			goToPage(1);
		} else if (e.getActionCommand() == ROTATE_CCW_COMMAND) {
			applyRotation(rotation - 90);
		} else if (e.getActionCommand() == ROTATE_CW_COMMAND) {
			applyRotation(rotation + 90);
		}
	}

	/**
	 * Records the current page before pages change size so it can scroll back to it. The angle is
	 * normalised into 0..359: -90 becomes 270 and 450 becomes 90.
	 */
	private void applyRotation(int rot) {
		int pageNum = NumberUtil.parseInt(getToolBar().getPageField().getText());

		rotation = rot;

		while (rotation < 0) {
			rotation += 360;
		}

		rotation %= 360;

		for (int i = 0; i < pagesPanel.getComponentCount(); i++) {
			PageView pv = (PageView) pagesPanel.getComponent(i);

			pv.setRotation(rotation);
		}

		pagesPanel.revalidate();
		// Both layouts run now so goToPage reads the pages' new positions.
		pageScroll.getViewport().doLayout();

		pagesPanel.doLayout();

		goToPage(pageNum);
	}

	public int getRotation() {
		return rotation;
	}

	/**
	 * Accepts any angle and normalises it as applyRotation does.
	 */
	public void setRotation(int r) {
		applyRotation(r);
	}

	public void rotateClockwise() {
		applyRotation(rotation + 90);
	}

	public void rotateCounterClockwise() {
		applyRotation(rotation - 90);
	}

	/**
	 * Takes a one-based page number and clamps it to 1..page count, doing nothing when no pages
	 * exist. Scrolls so the page's top, less PAGE_MARGIN, meets the viewport top: a page at y 1605
	 * gives the value 1600.
	 */
	private void goToPage(int page) {
		if (pagesPanel.getComponentCount() == 0) {
			return;
		}

		if (page <= 0) {
			page = 1;
		}

		if (page > pagesPanel.getComponentCount()) {
			page = pagesPanel.getComponentCount();
		}

		getToolBar().getPageField().setText(Integer.toString(page));

		PageView pv = (PageView) pagesPanel.getComponent(page - 1);

		pageScroll.getVerticalScrollBar().setValue(pv.getY() - PAGE_MARGIN);
	}

	/**
	 * Because entries are in descending order, zooming out takes the first entry below the current
	 * zoom scanning from the top, and zooming in takes the first above it scanning from the
	 * bottom. From 100 that gives 75 and 125, and from 110 it gives 100 and 125. At either end
	 * nothing changes. The new selection fires the zoom listener, which applies it.
	 */
	private void stepZoom(int dir) {
		int currZoom = NumberUtil.parseInt(getToolBar().getZoomCombo().getSelectedItem());

		if (dir < 0) {
			for (int i = 0; i < getToolBar().getZoomCombo().getItemCount(); i++) {
				if (NumberUtil.parseInt(getToolBar().getZoomCombo().getItemAt(i)) < currZoom) {
					getToolBar().getZoomCombo().setSelectedIndex(i);
					return;
				}
			}
		} else {
			for (int i = getToolBar().getZoomCombo().getItemCount() - 1; i >= 0; i--) {
				if (NumberUtil.parseInt(getToolBar().getZoomCombo().getItemAt(i)) > currZoom) {
					getToolBar().getZoomCombo().setSelectedIndex(i);
					return;
				}
			}
		}
	}

	/**
	 * A null file means the user cancelled. An AccessControlException from the security manager
	 * becomes a PDFException.
	 */
	private void promptOpenFile() throws PDFException {
		try {
			String file = FileChooser.chooseFile(this, null, true, FileChooser.OPEN_MODE, new String[] { "pdf" }, "pdf"); //$NON-NLS-1$
			if (file != null) {
				loadDocument(file);
			}
		} catch (AccessControlException ae) {
			throw new PDFException("Security violation."); //$NON-NLS-1$
		}
	}

	/**
	 * Acts only on events carrying button 1. Moving the mouse by some amount scrolls the other way
	 * by that amount, so the content follows the pointer. Scroll values are clamped to at least 0
	 * and at most the bar's maximum.
	 */
	private void onDragMouse(MouseEvent e) {

		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0) {
			if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
				if (dragPoint != null) {
					int y = pageScroll.getVerticalScrollBar().getValue();

					int newY = y + (int) (dragPoint.getY() - e.getY());

					newY = Math.max(0, newY);
					newY = Math.min(newY, pageScroll.getVerticalScrollBar().getMaximum());

					pageScroll.getVerticalScrollBar().setValue(newY);

					int x = pageScroll.getHorizontalScrollBar().getValue();

					int newX = x + (int) (dragPoint.getX() - e.getX());

					newX = Math.max(0, newX);
					newX = Math.min(newX, pageScroll.getHorizontalScrollBar().getMaximum());

					pageScroll.getHorizontalScrollBar().setValue(newX);

					dragPoint = e.getPoint();
					// Event points are in pagesPanel coordinates, which shift when the view
					// scrolls. With dragPoint.y 300, pointer at 280 and value 100, newY is 120 and
					// dragPoint becomes 280 + 20 = 300, so the next delta is measured from the
					// pointer's true spot.
					dragPoint.translate(newX - x, newY - y);
				}
			} else if (e.getID() == MouseEvent.MOUSE_PRESSED) {
				dragPoint = e.getPoint();
			} else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
				dragPoint = null;
			}
		}
	}

	/**
	 * Skips an invalid panel, whose page positions are stale until layout, and an empty one. The
	 * search treats each page as starting at its y minus PAGE_MARGIN and finds the last page
	 * starting at or above currY.
	 */
	private void updateCurrentPage(AdjustmentEvent e) {
		if (!pagesPanel.isValid() || pagesPanel.getComponentCount() == 0) {
			return;
		}

		int currY = pageScroll.getVerticalScrollBar().getValue();

		int min = 0, max = pagesPanel.getComponentCount() - 1;

		// binary search for the page at the top of the viewport
		while (max - min > 1) {
			int test = min + (max - min) / 2;

			PageView pv = (PageView) pagesPanel.getComponent(test);

			if (pv.getY() - PAGE_MARGIN > currY) {
				max = test;
			} else if (pv.getY() - PAGE_MARGIN < currY) {
				min = test;
			} else {
				getToolBar().getPageField().setText(Integer.toString(test + 1));
				return;
			}
		}

		// The loop leaves min and max adjacent, or equal for one page. With tops 0, 800 and 1600
		// and currY 1000, min ends at 1 and max at 2, and since 1600 > 1000 the field shows page
		// 2.
		if (((PageView) pagesPanel.getComponent(max)).getY() - PAGE_MARGIN <= currY) {
			getToolBar().getPageField().setText(Integer.toString(max + 1));
		} else {
			getToolBar().getPageField().setText(Integer.toString(min + 1));
		}
	}

	public int getCurrentPage() {
		return NumberUtil.parseInt(getToolBar().getPageField().getText());
	}

	/**
	 * Page numbers are one-based, and any number out of range gives null.
	 */
	public PageView getPage(int pageNum) {
		if (pageNum < 1 || pageNum > pagesPanel.getComponentCount()) {
			return null;
		}

		return (PageView) pagesPanel.getComponent(pageNum - 1);
	}

	public int getPageCount() {
		if (document != null) {
			return document.getPageCount();
		} else {
			return 0;
		}
	}

	/**
	 * Called through IPasswordHandler while PdfDocument is being constructed, when this panel is
	 * the handler. Walks up to the nearest JFrame ancestor, and with none the dialog gets a null
	 * owner and keeps its default position. Returns the dialog's password once show returns.
	 */
	public byte[] getPassword() {
		Container parent = this.getParent();
		while (!(parent instanceof JFrame) && parent != null) {
			parent = parent.getParent();
		}

		PasswordDialog pwdialog = new PasswordDialog((JFrame) parent);
		if (parent != null) {
			pwdialog.setLocation(parent.getWidth() / 2 - pwdialog.getWidth() / 2, parent.getHeight() / 2 - pwdialog.getHeight() / 2);
		}
		pwdialog.show();
		return pwdialog.getPassword();
	}

	/**
	 * Sends the PDF document to the printer.
	 * 
	 * @throws PrinterException
	 */
	public void printDocument(PrintSettings ps) throws PrinterException {
		document.print(ps);
	}

	/**
	 * Set the default page setup settings.
	 * 
	 * @param ps
	 *            PrintSettings object containing settings to use for printing
	 *            the document.
	 */
	public void setPrintSettings(PrintSettings ps) {
		// These settings are the ones the toolbar Print button uses.
		printSettings = new PrintSettings(ps);
	}

	/**
	 * Sends the PDF document to the printer using the PrinterJob provided as
	 * first argument.
	 * 
	 * @param job
	 *            PrinterJob to print with.
	 * @throws PrinterException
	 */
	public void printDocument(PrinterJob job, PrintSettings ps) throws PrinterException {
		// Both print methods expect a loaded document.
		document.print(job, ps);
	}

	/**
	 * Public entry to goToPage with the same one-based clamping.
	 */
	public void jumpToPage(int pagenum) {
		goToPage(pagenum);
	}

	/**
	 * Gives the demo title when DebugSettings.isSuppressed() is true, and is also the title of the
	 * launch confirmation dialog.
	 */
	public static String getTitle() {
		return DebugSettings.isSuppressed() ? DEMO_TITLE : APP_TITLE;
	}

	/**
	 * The handler is passed to PdfDocument when loading, so it must be set before a load to apply
	 * to that document.
	 */
	public void setPasswordHandler(IPasswordHandler handler) {
		this.passwordHandler = handler;
	}

	/**
	 * Passes the key to DebugSettings, whose state getTitle reads.
	 */
	public static void registerLicense(String licensekey) {
		DebugSettings.applyKey(licensekey);
	}

	private static boolean isLicensed() {
		return !DebugSettings.isSuppressed();
	}

	/**
	 * Showing moves pageScroll out of this panel into the split pane's right side, with the
	 * divider at 20% of the current width (1000 gives 200). Hiding puts pageScroll back at index
	 * 0. A call for the current state changes nothing but still revalidates.
	 */
	public void setSidebarVisible(boolean visible) {
		if (visible && !isSidebarVisible()) {
			remove(pageScroll);
			add(splitPane, 0);
			splitPane.setRightComponent(pageScroll);
			splitPane.setDividerLocation((int) (getWidth() * 0.2));
		} else if (!visible && isSidebarVisible()) {
			remove(splitPane);
			add(pageScroll, 0);
		}

		revalidate();
		repaint();
	}

	/**
	 * The split pane has a parent only while setSidebarVisible has it attached.
	 */
	public boolean isSidebarVisible() {
		return splitPane.getParent() != null;
	}

	/**
	 * A divider at 10 pixels or less counts as collapsed, the same threshold setSidebarExpanded
	 * uses.
	 */
	public boolean isSidebarExpanded() {
		return isSidebarVisible() && splitPane.getDividerLocation() > 10;
	}

	/**
	 * Expanding restores the last divider location when it is over 10 (100 from the constructor at
	 * first), otherwise 20% of the pane. Collapsing sets 0, and neither changes whether the
	 * sidebar is attached.
	 */
	public void setSidebarExpanded(boolean expanded) {
		if (expanded && splitPane.getDividerLocation() <= 10) {
			if (splitPane.getLastDividerLocation() > 10) {
				splitPane.setDividerLocation(splitPane.getLastDividerLocation());
			} else {
				splitPane.setDividerLocation(.2);
			}
		} else if (!expanded) {
			splitPane.setDividerLocation(0);
		}
	}

	/**
	 * Copies the check box state to its Layer and repaints the pages. Rollover and press changes
	 * reapply the same value.
	 */
	private void onLayerToggle(ChangeEvent e) {
		if (e.getSource() instanceof JCheckBox) {
			JCheckBox box = (JCheckBox) e.getSource();
			Layer attachedLayer = (Layer) box.getClientProperty(LAYER_PROPERTY_KEY);
			if (attachedLayer != null) {
				attachedLayer.setVisible(box.isSelected());
				pagesPanel.repaint();
			}
		}
	}

	/**
	 * Runs each destination in order, and a GoToRemoteAction among them can replace the document.
	 * Selecting the already selected node fires no event.
	 */
	private void onBookmarkSelected(TreeSelectionEvent e) {
		TreePath selectedPath = bookmarkTree.getSelectionPath();

		if (selectedPath != null) {
			OutlineNode node = (OutlineNode) selectedPath.getLastPathComponent();
			Vector dests = node.getDestinations();
			if (dests != null) {
				for (int i = 0; i < dests.size(); i++) {
					executeAction((Action) dests.get(i));
				}
			}
		}
	}

	/**
	 * INSERT_LAYER rebuilds the check boxes, adding the Layers tab for a first layer, and
	 * PAGE_CHANGED repaints. Other event types are ignored.
	 */
	public void documentChanged(DocumentEvent event) {
		if (event.getEventType() == DocumentEvent.INSERT_LAYER) {
			updateLayers();
		} else if (event.getEventType() == DocumentEvent.PAGE_CHANGED) {
			repaint();
		}
	}

	public JScrollPane getPageScrollPane() {
		return pageScroll;
	}

	public JTree getBookmarkTree() {
		return bookmarkTree;
	}

	public JTabbedPane getSideTabs() {
		return sideTabs;
	}

	public JSplitPane getSplitPane() {
		return splitPane;
	}

	public int getSidebarMode() {
		return sidebarMode;
	}

	/**
	 * Reapplies only when the mode changes. A value other than SIDEBAR_SHOW or SIDEBAR_HIDE falls
	 * into updateSidebar's AUTO branch.
	 */
	public void setSidebarMode(int sidebarMode) {
		if (sidebarMode != this.sidebarMode) {
			this.sidebarMode = sidebarMode;
			updateSidebar();
		}
	}
}
