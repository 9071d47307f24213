package com.solvalio.document;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Runs Debian's poppler-utils on written files. */
public final class Poppler {
	/** Runs a poppler tool and returns its standard output; fails on a non-zero exit. */
	public static String run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = p.getInputStream()) {
			in.transferTo(out);
		}
		String text = out.toString("UTF-8");
		if (p.waitFor() != 0) {
			throw new AssertionError(Arrays.toString(command) + " failed: " + text);
		}
		return text;
	}

	public static String text(File pdf, String... options) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList("pdftotext", "-layout"));
		cmd.addAll(Arrays.asList(options));
		cmd.add(pdf.getPath());
		cmd.add("-");
		return run(cmd.toArray(new String[0]));
	}

	/** Page one at 72 dpi, so a pixel is a point. */
	public static BufferedImage render(File pdf) throws Exception {
		File png = new File(pdf.getPath() + ".png");
		run("pdftoppm", "-r", "72", "-f", "1", "-singlefile", "-png", pdf.getPath(), pdf.getPath());
		return ImageIO.read(png);
	}

	public static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}
}
