package com.solvalio.pdf.parser;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Asks the user for a file to open or save.
 */
public class FileChooser {
	public static final int OPEN_MODE = 0;
	public static final int SAVE_MODE = 1;

	/**
	 * The last folder a file was chosen in, used when no start path is given.
	 */
	private static File lastFolder;

	/**
	 * Shows the dialog and returns the absolute path of the chosen file, or null if the user
	 * cancels. With allFiles set, the "All Files" filter is offered next to the extension filter.
	 */
	public static String chooseFile(Component parent, String startPath, boolean allFiles, int mode, String[] extensions, String description) {
		JFileChooser chooser = new JFileChooser(startPath != null ? new File(startPath) : lastFolder);
		chooser.setAcceptAllFileFilterUsed(allFiles);
		if (extensions != null && extensions.length > 0) {
			chooser.setFileFilter(new FileNameExtensionFilter(description, extensions));
		}

		int result = mode == OPEN_MODE ? chooser.showOpenDialog(parent) : chooser.showSaveDialog(parent);
		if (result != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
			return null;
		}
		lastFolder = chooser.getSelectedFile().getParentFile();
		return chooser.getSelectedFile().getAbsolutePath();
	}
}
