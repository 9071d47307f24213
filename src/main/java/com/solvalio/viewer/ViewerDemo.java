package com.solvalio.viewer;

import com.solvalio.pdf.PDFException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Example host for the viewer control: shows a PdfViewerPanel in a frame and opens the PDF file
 * named on the command line (or none; the toolbar's Open button picks one).
 */
public final class ViewerDemo {
	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame(PdfViewerPanel.getTitle());
				PdfViewerPanel viewer = new PdfViewerPanel();
				frame.getContentPane().add(viewer);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setSize(1000, 800);
				// Shown first, so the sidebar opens at a fifth of the panel's width.
				frame.setVisible(true);
				if (args.length > 0) {
					try {
						viewer.loadDocument(args[0]);
					} catch (PDFException e) {
						JOptionPane.showMessageDialog(frame, e.getMessage());
					}
				}
			}
		});
	}
}
