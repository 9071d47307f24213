/*
 * Builds one shared fixture in setUp: a three-page letter PDF in a temp file with one outline
 * entry per page, two optional-content layers and three annotations, plus one JFrame holding a
 * PdfViewerPanel. Every test runs its Swing work through onEdt, which blocks until the event
 * thread finishes the step and rethrows its failure in the test thread. Most tests reload the file
 * through load, so each starts at 100 % on page 1 whatever ran before. The checks cover page
 * count, sidebar, layers, bookmarks, the password prompt, toolbar navigation, zoom and rotation
 * sizes, annotation widgets and link following.
 */
package com.solvalio.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfLayer;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfWriter;
import com.solvalio.annotation.widgets.PointWidget;
import com.solvalio.annotation.widgets.PopupWidget;
import com.solvalio.annotation.widgets.TextWidget;
import com.solvalio.pdf.parser.PasswordDialog;

/**
 * The viewer control on a 3-page letter PDF with bookmarks, two layers and, on page 3, a link to
 * page 1, a text note and a FreeText box. Needs a display (CI runs Xvfb).
 */
public class PdfViewerPanelTest {
	/**
	 * Static because setUp builds these once and every test shares the same file, frame and
	 * viewer.
	 */
	private static File pdf;
	private static JFrame frame;
	private static PdfViewerPanel viewer;

	/**
	 * Like Runnable, but may throw checked exceptions, so loading and assertions can run inside a
	 * step.
	 */
	interface Step {
		void run() throws Exception;
	}

	private static void onEdt(final Step step) throws Exception {
		// invokeAndWait cannot pass the step's throwables back, so these one-slot arrays carry
		// them out. AssertionError is an Error, which is why Errors are caught and rethrown as
		// well.
		final Exception[] failure = new Exception[1];
		final Error[] error = new Error[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					step.run();
				} catch (Exception e) {
					failure[0] = e;
				} catch (Error e) {
					error[0] = e;
				}
			}
		});
		if (failure[0] != null)
			throw failure[0];
		if (error[0] != null)
			throw error[0];
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// When no display is available, JUnit skips the class instead of failing it. frame and pdf
		// then stay null, which tearDown checks.
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		pdf = File.createTempFile("viewer", ".pdf");
		Document doc = new Document(PageSize.LETTER);
		PdfWriter w = PdfWriter.getInstance(doc, new FileOutputStream(pdf));
		// Optional-content layers are a PDF 1.5 feature.
		w.setPdfVersion(PdfWriter.VERSION_1_5);
		doc.open();
		for (int p = 1; p <= 3; p++) {
			if (p > 1)
				doc.newPage();
			doc.add(new Paragraph("Page " + p));
			new PdfOutline(w.getRootOutline(), new PdfDestination(PdfDestination.FIT), "Chapter " + p);
		}
		PdfContentByte cb = w.getDirectContent();
		// Drawn on direct content after the loop, so both rectangles land on page 3, 100 units
		// apart.
		PdfLayer one = new PdfLayer("Layer One", w), two = new PdfLayer("Layer Two", w);
		cb.beginLayer(one);
		cb.rectangle(100, 100, 50, 50);
		cb.fill();
		cb.endLayer();
		cb.beginLayer(two);
		cb.rectangle(200, 100, 50, 50);
		cb.fill();
		cb.endLayer();
		// The link Rect spans 100..300 by 600..650 with a GoTo to page 1, and
		// showsAnnotationsAndFollowsTheLink checks its pixel bounds.
		w.addAnnotation(new PdfAnnotation(w, 100, 600, 300, 650, PdfAction.gotoLocalPage(1, new PdfDestination(PdfDestination.FIT), w)));
		// The \r in the contents splits the note into two lines, which the tooltip later shows as
		// a <br>.
		w.addAnnotation(PdfAnnotation.createText(w, new Rectangle(400, 700, 420, 720), "Note", "A note\rsecond line", false, "Comment"));
		w.addAnnotation(PdfAnnotation.createFreeText(w, new Rectangle(300, 300, 500, 360), "Free text in a box", new PdfContentByte(w)));
		doc.close();

		// Swing components are created on the event thread.
		onEdt(new Step() {
			public void run() {
				frame = new JFrame(PdfViewerPanel.getTitle());
				viewer = new PdfViewerPanel();
				frame.getContentPane().add(viewer);
				frame.setSize(1000, 800);
				frame.setVisible(true);
			}
		});
	}

	@AfterClass
	public static void tearDown() throws Exception {
		if (frame != null)
			frame.dispose();
		if (pdf != null)
			pdf.delete();
	}

	/** Loads the test file at 100 % and lays the frame out, so pages have their positions. */
	private static void load() throws Exception {
		// Zoom is reset here because tests share the viewer and showsAnnotationsAndFollowsTheLink
		// leaves it at 200 %.
		viewer.setZoom(100);
		viewer.loadDocument(pdf.getPath());
		frame.validate();
	}

	@Test
	public void loadsPagesSidebarAndDemoTitle() throws Exception {
		onEdt(new Step() {
			public void run() throws Exception {
				load();
				assertEquals(3, viewer.getPageCount());
				assertEquals(1, viewer.getCurrentPage());
				assertTrue(PdfViewerPanel.getTitle().endsWith("Demo Version"));

				assertTrue(viewer.isSidebarVisible());
				assertEquals(2, viewer.getSideTabs().getTabCount());
				assertEquals(3, viewer.getBookmarkTree().getModel().getChildCount(viewer.getBookmarkTree().getModel().getRoot()));

				// Tab 0 is the layer panel, with one check box per layer in document order.
				JPanel layers = (JPanel) viewer.getSideTabs().getComponentAt(0);
				assertEquals(2, layers.getComponentCount());
				JCheckBox box = (JCheckBox) layers.getComponent(0);
				assertEquals("Layer One", box.getText());
				assertTrue(viewer.getDocument2().getLayer(0).isVisible());
				// Unchecking the box switches layer 0 off in the document model itself.
				box.setSelected(false);
				assertFalse(viewer.getDocument2().getLayer(0).isVisible());

				// a bookmark runs its GoTo action
				viewer.getBookmarkTree().setSelectionRow(1);
				assertEquals(2, viewer.getCurrentPage());
			}
		});
	}

	@Test
	public void asksForThePasswordOfAnEncryptedFile() throws Exception {
		final File enc = File.createTempFile("viewer-enc", ".pdf");
		Document doc = new Document(PageSize.LETTER);
		PdfWriter w = PdfWriter.getInstance(doc, new FileOutputStream(enc));
		w.setEncryption("user".getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128);
		doc.open();
		doc.add(new Paragraph("Secret"));
		doc.close();

		// types the password into the modal dialog that the panel opens
		final Timer typist = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window win : Window.getWindows()) {
					if (win instanceof PasswordDialog && win.isShowing()) {
						// Child 1 of the dialog's content pane is taken to be the password field.
						// postActionEvent fires its action as pressing Enter would.
						JPasswordField field = (JPasswordField) ((JComponent) ((PasswordDialog) win).getContentPane()).getComponent(1);
						field.setText("user");
						field.postActionEvent();
					}
				}
			}
		});
		onEdt(new Step() {
			public void run() throws Exception {
				typist.start();
				try {
					viewer.loadDocument(enc.getPath());
				} finally {
					// Stopping in finally keeps the timer from firing into later tests, and the
					// temp file is removed whether or not loading succeeds.
					typist.stop();
					enc.delete();
				}
				assertEquals(1, viewer.getPageCount());
			}
		});
	}

	@Test
	public void navigatesWithTheToolbar() throws Exception {
		onEdt(new Step() {
			public void run() throws Exception {
				load();
				PageToolBar bar = viewer.getToolBar();
				bar.getLastPageButton().doClick();
				assertEquals(3, viewer.getCurrentPage());
				// past the last page stays on it
				bar.getNextPageButton().doClick();
				assertEquals(3, viewer.getCurrentPage());
				bar.getPreviousPageButton().doClick();
				assertEquals(2, viewer.getCurrentPage());
				// Going back to page 2 scrolls the page pane down from the top.
				assertTrue(viewer.getPageScrollPane().getVerticalScrollBar().getValue() > 0);
				// text that is no number goes to the first page
				bar.getPageField().setText("x");
				bar.getPageField().postActionEvent();
				assertEquals(1, viewer.getCurrentPage());
			}
		});
	}

	@Test
	public void zoomAndRotationResizeThePages() throws Exception {
		onEdt(new Step() {
			public void run() throws Exception {
				load();
				// a portrait letter page, 1 px border on each side
				assertEquals(new Dimension(614, 794), viewer.getPage(1).getPreferredSize());
				viewer.getToolBar().getZoomInButton().doClick();
				// One zoom-in step from 100 reaches 125.
				assertEquals(125, viewer.getZoom());
				viewer.setZoom(200);
				// At 200 %: 612 × 2 + 2 = 1226 and 792 × 2 + 2 = 1586.
				assertEquals(new Dimension(1226, 1586), viewer.getPage(2).getPreferredSize());
				viewer.setZoom(0);
				// Zero is raised to the lowest allowed zoom, 10.
				assertEquals(10, viewer.getZoom());
				viewer.getToolBar().getZoomCombo().setSelectedItem("abc");
				// A combo entry that is no number sets zoom back to 100.
				assertEquals(100, viewer.getZoom());

				viewer.rotateClockwise();
				assertEquals(90, viewer.getRotation());
				// A quarter turn swaps width and height.
				assertEquals(new Dimension(794, 614), viewer.getPage(1).getPreferredSize());
				viewer.rotateCounterClockwise();
				viewer.rotateCounterClockwise();
				// From 90, two counter-clockwise turns go 90 → 0 → 270, wrapping below zero.
				assertEquals(270, viewer.getRotation());
			}
		});
	}

	@Test
	public void showsAnnotationsAndFollowsTheLink() throws Exception {
		onEdt(new Step() {
			public void run() throws Exception {
				load();
				viewer.setZoom(200);
				frame.validate();
				viewer.jumpToPage(3);
				assertEquals(3, viewer.getCurrentPage());
				PageView page = viewer.getPage(3);
				PointWidget link = null;
				PopupWidget note = null;
				TextWidget text = null;
				for (Component c : page.getComponents()) {
					if (c instanceof PointWidget)
						link = (PointWidget) c;
					else if (c instanceof PopupWidget)
						note = (PopupWidget) c;
					else if (c instanceof TextWidget)
						text = (TextWidget) c;
				}
				assertNotNull(link);
				assertNotNull(note);
				assertNotNull(text);

				// Rect [100 600 300 650] on a 792 high page, at 200 % inside the 1 px border
				assertEquals(new java.awt.Rectangle(201, 285, 400, 100), link.getBounds());
				// a note icon keeps its size at any zoom
				assertEquals(new Dimension(18, 21), note.getSize());
				assertEquals("<html>A note<br>second line</html>", note.getToolTipText());

				// the FreeText box draws its text (black; the watermark is grey)
				BufferedImage img = new BufferedImage(page.getWidth(), page.getHeight(), BufferedImage.TYPE_INT_RGB);
				page.paint(img.getGraphics());
				boolean black = false;
				// Scans the FreeText widget's interior, inset 4 px on each side, and stops at the
				// first pure black pixel; the mask drops the alpha byte.
				for (int x = text.getX() + 4; x < text.getX() + text.getWidth() - 4 && !black; x++)
					for (int y = text.getY() + 4; y < text.getY() + text.getHeight() - 4 && !black; y++)
						black = (img.getRGB(x, y) & 0xffffff) == 0;
				assertTrue(black);

				// A single left click at (5, 5), inside the link, runs its GoTo to page 1.
				link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				assertEquals(1, viewer.getCurrentPage());
			}
		});
	}
}
