/*
 * Turns an annotation model into a PDF annotation dictionary. Every y value is flipped against
 * pageHeight, and rectangle and line points are also shifted by the crop box origin. Link actions
 * become a chain of action dictionaries, and GoTo targets are found by walking the page tree that
 * holds pageDict. Sound data becomes a separate stream that the dictionary refers to.
 */
package com.solvalio.annot;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.CircleAnnotation;
import com.solvalio.pdf.annotation.FreeTextAnnotation;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.annotation.LineAnnotation;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.NamedAnnotation;
import com.solvalio.pdf.annotation.SoundAnnotation;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.annotation.TextAnnotation;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReal;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.parser.NumberUtil;
import com.solvalio.render.actions.Action;
import com.solvalio.render.actions.GoToAction;
import com.solvalio.render.actions.GoToRemoteAction;
import com.solvalio.render.actions.LaunchAction;
import com.solvalio.render.actions.UriAction;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;

/**
 * Writes an annotation model object as an annotation dictionary, the inverse of
 * AnnotationFactory. The model is in top-down page space, the dictionary in PDF's bottom-up space.
 */
public final class AnnotationWriter {

	/**
	 * pageHeight is the height of the crop box, whose origin is read from the page dictionary.
	 */
	public static PdfDictionary buildAnnotation(Annotation ann, PdfDictionary pageDict, double pageHeight) throws PDFException {
		String subtype = ann.getSubtype();
		// Only NamedAnnotation, LinkAnnotation and SoundAnnotation instances get past this check.
		// Any other type throws before any part of the dictionary is built.
		if (!(ann instanceof NamedAnnotation || ann instanceof LinkAnnotation || ann instanceof SoundAnnotation)) {
			throw new PDFException("Unsupported annotation type: " + subtype);
		}

		double cx = 0, cy = 0;
		// When toRectangle gives null, the crop origin stays at 0,0 and coordinates are only
		// flipped.
		Rectangle2D crop = NumberUtil.toRectangle((PdfArray) PdfObject.resolve(pageDict.getIgnoreCase("CropBox")));
		if (crop != null) {
			cx = crop.getX();
			cy = crop.getY();
		}

		PdfDictionary dict = new PdfDictionary();
		dict.put("Type", new PdfName("Annot"));
		dict.put("Subtype", new PdfName(subtype));

		Rectangle2D b = ann.getBounds();
		// Rect is [llx lly urx ury] in bottom-up space. With pageHeight 792, y 100, height 50 and
		// crop origin 0,0, the lower y is 792 - 100 - 50 = 642 and the upper y is 692.
		dict.put("Rect", reals(new double[] { b.getX() + cx, pageHeight - b.getY() - b.getHeight() + cy,
				b.getX() + b.getWidth() + cx, pageHeight - b.getY() + cy }));

		PdfArray border = new PdfArray();
		// Border is [horizontal radius, vertical radius, width]. Both radii are 0, so the corners
		// are square.
		border.add(new PdfNumber(0));
		border.add(new PdfNumber(0));
		border.add(new PdfNumber(ann.getBorderWidth()));
		dict.put("Border", border);

		Color c = ann.getColor();
		if (c != null) {
			// Each 0-255 component is scaled to 0..1. For example, 255 becomes 1.0 and 128 becomes
			// about 0.502.
			dict.put("C", reals(new double[] { c.getRed() / 255.0, c.getGreen() / 255.0, c.getBlue() / 255.0 }));
		}

		// Each flag adds its own bit value. For example, a printable read-only annotation gives 4
		// + 64 = 68.
		int flags = (ann.isInvisible() ? 1 : 0) + (ann.isHidden() ? 2 : 0) + (ann.isPrint() ? 4 : 0)
				+ (ann.isNoZoom() ? 8 : 0) + (ann.isNoRotate() ? 16 : 0) + (ann.isNoView() ? 32 : 0)
				+ (ann.isReadOnly() ? 64 : 0);
		dict.put("F", new PdfNumber(flags));

		if (ann instanceof NamedAnnotation) {
			String name = ((NamedAnnotation) ann).getName();
			// Every reader but Ink's requires Contents.
			if (name != null) {
				dict.put("Contents", new PdfString(name.toCharArray()));
			} else if (!(ann instanceof InkAnnotation)) {
				// A missing name still writes an empty Contents string, except on ink annotations.
				dict.put("Contents", new PdfString(new char[0]));
			}
		}

		if (ann instanceof TextAnnotation) {
			TextAnnotation text = (TextAnnotation) ann;
			dict.put("Open", new PdfBoolean(text.isOpen()));
			if (text.getIconName() != null) {
				dict.put("Name", new PdfName(text.getIconName()));
			}
		} else if (ann instanceof FreeTextAnnotation) {
			// Sets a fixed default appearance: 12-point Helv with black fill.
			dict.put("DA", new PdfString("/Helv 12 Tf 0 g".toCharArray()));
		} else if (ann instanceof LineAnnotation) {
			LineAnnotation line = (LineAnnotation) ann;
			// Line ends are single points, so y is flipped as pageHeight - y with no height
			// subtracted.
			dict.put("L", reals(new double[] { line.getStartX() + cx, pageHeight - line.getStartY() + cy,
					line.getEndX() + cx, pageHeight - line.getEndY() + cy }));
			dict.put("BS", borderStyle(line.getStroke()));
		} else if (ann instanceof SquareAnnotation) {
			dict.put("BS", borderStyle(((SquareAnnotation) ann).getStroke()));
		} else if (ann instanceof CircleAnnotation) {
			dict.put("BS", borderStyle(((CircleAnnotation) ann).getStroke()));
		} else if (ann instanceof InkAnnotation) {
			InkAnnotation ink = (InkAnnotation) ann;
			float[][] paths = ink.getPaths();
			PdfArray inkList = new PdfArray();
			for (int i = 0; i < paths.length; i++) {
				double[] path = new double[paths[i].length];
				for (int j = 0; j < path.length; j++) {
					// Even entries are x and are copied unchanged. Odd entries are y and become
					// pageHeight - y, so [10, 20] on a 792 page becomes [10, 772].
					path[j] = (j % 2 == 0) ? paths[i][j] : pageHeight - paths[i][j];
				}
				inkList.add(reals(path));
			}
			dict.put("InkList", inkList);
			dict.put("BS", borderStyle(ink.getStroke()));
		} else if (ann instanceof SoundAnnotation) {
			// The sound is written as its own stream object, and Sound holds a reference to it.
			dict.put("Sound", buildSound((SoundAnnotation) ann).createReference());
		} else if (ann instanceof LinkAnnotation) {
			// For a link, getPoints holds its actions. A is left out when none of them can be
			// written.
			PdfDictionary action = buildActions(ann.getPoints(), pageDict);
			if (action != null) {
				dict.put("A", action);
			}
		}

		return dict;
	}

	private static PdfArray reals(double[] values) {
		PdfArray array = new PdfArray();
		for (int i = 0; i < values.length; i++) {
			array.add(new PdfReal(values[i]));
		}
		return array;
	}

	private static PdfDictionary borderStyle(BasicStroke stroke) {
		PdfDictionary bs = new PdfDictionary();
		bs.put("W", new PdfReal(stroke.getLineWidth()));
		float[] dash = stroke.getDashArray();
		// A null dash array gives solid style S. Otherwise style D is written with the dash
		// lengths as its D array.
		if (dash == null) {
			bs.put("S", new PdfName("S"));
		} else {
			bs.put("S", new PdfName("D"));
			PdfArray d = new PdfArray();
			for (int i = 0; i < dash.length; i++) {
				d.add(new PdfReal(dash[i]));
			}
			bs.put("D", d);
		}
		return bs;
	}

	private static PdfStream buildSound(SoundAnnotation sound) throws PDFException {
		AudioFormat format = sound.getFormat();
		AudioFormat.Encoding encoding = format.getEncoding();
		String e;
		if (AudioFormat.Encoding.PCM_UNSIGNED.equals(encoding)) {
			e = "Raw";
		} else if (AudioFormat.Encoding.PCM_SIGNED.equals(encoding)) {
			e = "Signed";
		} else if (AudioFormat.Encoding.ULAW.equals(encoding)) {
			e = "muLaw";
		} else if (AudioFormat.Encoding.ALAW.equals(encoding)) {
			e = "ALaw";
		} else {
			throw new PDFException("Unsupported audio format: " + encoding);
		}

		// The samples are cloned so that the byte swap below leaves the annotation's own data
		// unchanged.
		byte[] data = sound.getData().clone();
		// 8-bit samples give 1 here and skip the swap. 16-bit samples give 2.
		int bytesPerSample = format.getSampleSizeInBits() / 8;
		// The reader takes the samples as big-endian.
		if (!format.isBigEndian() && bytesPerSample > 1) {
			// Reverses the bytes of each whole sample in place, so 0x34 0x12 becomes 0x12 0x34.
			// Trailing bytes shorter than one sample are left as they are.
			for (int i = 0; i + bytesPerSample <= data.length; i += bytesPerSample) {
				for (int j = 0; j < bytesPerSample / 2; j++) {
					byte t = data[i + j];
					data[i + j] = data[i + bytesPerSample - 1 - j];
					data[i + bytesPerSample - 1 - j] = t;
				}
			}
		}

		PdfStream stream = new PdfStream();
		stream.put("Type", new PdfName("Sound"));
		stream.put("R", new PdfReal(format.getSampleRate()));
		stream.put("C", new PdfNumber(format.getChannels()));
		stream.put("B", new PdfNumber(format.getSampleSizeInBits()));
		stream.put("E", new PdfName(e));
		stream.setRawData(data);
		return stream;
	}

	/**
	 * Builds one action dictionary per action, chained by Next in order. Returns null when there
	 * is none to write.
	 */
	private static PdfDictionary buildActions(Vector actions, PdfDictionary pageDict) throws PDFException {
		PdfDictionary first = null;
		PdfDictionary last = null;
		// A null vector is treated as empty, which makes the result null.
		for (int i = 0; actions != null && i < actions.size(); i++) {
			PdfDictionary action = buildAction((Action) actions.get(i), pageDict);
			// A skipped action does not break the chain: the next written action is linked from
			// the last written one.
			if (action == null) {
				continue;
			}
			if (last == null) {
				first = action;
			} else {
				// For actions [Uri, Null, GoTo], the Uri dictionary is returned with Next set to
				// the GoTo dictionary.
				last.put("Next", action);
			}
			last = action;
		}
		return first;
	}

	private static PdfDictionary buildAction(Action action, PdfDictionary pageDict) throws PDFException {
		PdfDictionary dict = new PdfDictionary();
		if (action instanceof UriAction) {
			dict.put("S", new PdfName("URI"));
			dict.put("URI", new PdfString(((UriAction) action).getUri().toCharArray()));
		} else if (action instanceof LaunchAction) {
			dict.put("S", new PdfName("Launch"));
			dict.put("F", new PdfString(((LaunchAction) action).getFileName().toCharArray()));
		} else if (action instanceof GoToRemoteAction) {
			GoToRemoteAction goTo = (GoToRemoteAction) action;
			dict.put("S", new PdfName("GoToR"));
			dict.put("F", new PdfString(goTo.getFileName().toCharArray()));
			// A remote target can't be referenced as an object, so the page number goes into the
			// destination instead.
			dict.put("D", destination(new PdfNumber(goTo.getPageIndex())));
		} else if (action instanceof GoToAction) {
			PdfDictionary target = findPage(pageDict, ((GoToAction) action).getPageIndex());
			// A GoTo whose page cannot be found in this tree is dropped, just like an unsupported
			// action.
			if (target == null) {
				return null;
			}
			dict.put("S", new PdfName("GoTo"));
			dict.put("D", destination(new PdfReference(target)));
		} else {
			// NullAction: the reader has nothing to read it back as.
			return null;
		}
		return dict;
	}

	private static PdfArray destination(PdfObject page) {
		PdfArray d = new PdfArray();
		d.add(page);
		// Fit shows the whole page in the window.
		d.add(new PdfName("Fit"));
		return d;
	}

	/**
	 * Finds the page at the index in the page tree the page belongs to, or null when the page is
	 * in no tree yet or the index is outside it.
	 */
	private static PdfDictionary findPage(PdfDictionary pageDict, int index) throws PDFException {
		// A page with no Parent belongs to no tree yet.
		PdfDictionary root = (PdfDictionary) PdfObject.resolve(pageDict.getIgnoreCase("Parent"));
		if (root == null || index < 0) {
			return null;
		}
		PdfDictionary parent;
		// Climbs the Parent links up to the root of the page tree.
		while ((parent = (PdfDictionary) PdfObject.resolve(root.getIgnoreCase("Parent"))) != null) {
			root = parent;
		}
		// A one-element array lets every recursive call share a single countdown.
		int[] remaining = { index };
		return findLeaf(root, remaining);
	}

	private static PdfDictionary findLeaf(PdfDictionary node, int[] remaining) throws PDFException {
		PdfArray kids = (PdfArray) PdfObject.resolve(node.getIgnoreCase("Kids"));
		if (kids == null) {
			// A node without Kids is a page. Leaves count down in document order, so for index 2
			// the first two leaves take the count to 1 and then 0, and the third leaf is returned.
			return remaining[0]-- == 0 ? node : null;
		}
		// Searches depth-first through the kids in order and stops at the first match.
		for (int i = 0; i < kids.size(); i++) {
			PdfDictionary found = findLeaf((PdfDictionary) PdfObject.resolve(kids.get(i)), remaining);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
