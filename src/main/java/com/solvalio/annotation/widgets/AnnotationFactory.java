/*
 * Builds annotation model objects from parsed PDF annotation dictionaries, resolving each one
 * against the document catalog, its page and a render context. createAnnotation dispatches on
 * Subtype to a per-kind builder, then applies shared settings: border width from Border or BS,
 * bounds moved to a top-down origin relative to the page bounding box, appearance forms, actions,
 * color and flags. The line, square, circle and ink builders turn their BS dictionary into a
 * BasicStroke through createStroke, and line and ink points get the same y flip as the bounds.
 * Appearance forms are loaded through the render context's form cache.
 */
package com.solvalio.annotation.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.ButtonField;
import com.solvalio.pdf.annotation.ChoiceField;
import com.solvalio.pdf.annotation.CircleAnnotation;
import com.solvalio.pdf.annotation.FormField;
import com.solvalio.pdf.annotation.FreeTextAnnotation;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.annotation.LineAnnotation;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.SoundAnnotation;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.annotation.TextAnnotation;
import com.solvalio.pdf.annotation.TextField;
import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.parser.DebugSettings;
import com.solvalio.pdf.parser.NumberUtil;
import com.solvalio.document2.FormContent;
import com.solvalio.document2.RenderContext;
import com.solvalio.b.colors.CmykConverter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioFormat.Encoding;
import javax.swing.SwingConstants;

public class AnnotationFactory {
	/**
	 * Create an Annotation object given the dictionary representing it.
	 */
	static public Annotation createAnnotation(PdfDictionary annotDict, PdfDictionary docCatalog, Page page, RenderContext renderContext) throws PDFException{
		// Stays null for Widget and, outside debug mode, for unknown subtypes; the shared setup
		// below is then skipped and null is returned.
		Annotation annotation = null;
		PdfName subtype = (PdfName)annotDict.get("Subtype");
		//Check the subtype of the annotation and treat it accordingly
		if (subtype.isName("Link")){
			annotation = createLinkAnnotation(annotDict, docCatalog);
		}else if (subtype.isName("Text")){
			annotation = createTextAnnotation(annotDict, docCatalog);
		}else if (subtype.isName("FreeText")){
			annotation = createFreeTextAnnotation(annotDict, docCatalog);
		}else if (subtype.isName("Sound")){
			annotation = createSoundAnnotation(annotDict, docCatalog);
		}else if (subtype.isName("Line")){
			annotation = createLineAnnotation(annotDict, docCatalog, page);
		}else if (subtype.isName("Square")){
			annotation = createSquareAnnotation(annotDict, docCatalog);
		}else if (subtype.isName("Circle")){
			annotation = createCircleAnnotation(annotDict, docCatalog);
		}else if (subtype.isName("Ink")){
			annotation = createInkAnnotation(annotDict, docCatalog, page);
		}else if (!subtype.isName("Widget")){
			// Unknown subtypes only raise an exception in debug mode; otherwise they are quietly
			// dropped.
			if (DebugSettings.isDebug())
				throw new PDFException("Unsupported annotation type: " + subtype.getName());
		}
		
		if (annotation != null){
			// Index 2 of the Border array is the border width, the first two entries being corner
			// radii.
			PdfObject border =  annotDict.get("Border");
			if (border != null)
				annotation.setBorderWidth(NumberUtil.toInt(((PdfArray)PdfObject.resolve(annotDict.get("Border"))).get(2)));

			// Shape annotations keep the Border width here because their builders already turned
			// BS into a stroke; for all other kinds a BS width overrides the Border width.
			if ((!(annotation instanceof LineAnnotation)) &&
				(!(annotation instanceof SquareAnnotation)) &&
				(!(annotation instanceof CircleAnnotation)) &&
				(!(annotation instanceof InkAnnotation))){
				PdfDictionary bs = (PdfDictionary)PdfObject.resolve(annotDict.get("BS"));
				if (bs != null)
					annotation.setBorderWidth(NumberUtil.toInt(bs.get("W")));
			}
			
			//Adjust the annotations' bounds to have the same orientation as that it in the viewer
			Rectangle2D bounds = NumberUtil.toRectangle((PdfArray)PdfObject.resolve(annotDict.getIgnoreCase("Rect")));
			
			// Flips PDF's bottom-up y into a top-down y measured from the page box; e.g. box at
			// (0,0) with height 792 and a Rect at (100,700) sized 50×20 gives x 100, y 792−700−20
			// = 72, size 50×20 grown by the border width.
			annotation.setBounds(new Rectangle2D.Double(bounds.getX() - page.getBoundingBox().getX(),
																									page.getBoundingBox().getHeight() - bounds.getY() - bounds.getHeight() + page.getBoundingBox().getY(),
																									bounds.getWidth() + annotation.getBorderWidth(),																																					
																									bounds.getHeight() + annotation.getBorderWidth()));
			
			//Add the annotation's action (Appearance)
			PdfDictionary ap = (PdfDictionary)annotDict.getIgnoreCase("AP");

			if (ap != null){
				// createAppearance needs an N reference in the AP dictionary; the resulting holder
				// is stored through setAction.
				annotation.setAction(createAppearance(ap, renderContext));
			}

			PdfDictionary a = (PdfDictionary)PdfObject.resolve(annotDict.get("A"));
			if (a != null){
				// The vector is filled by Destinations.addOutlineItems from the A dictionary and
				// stored on the annotation as its points.
				Vector actions = new Vector();
				Destinations.addOutlineItems(docCatalog, a, actions);
				annotation.setPoints(actions);
			}

			PdfArray c = (PdfArray)annotDict.get("C");
			if (c != null){
				// The component count picks the color space: one value is gray, three are RGB,
				// four are CMYK converted by CmykConverter; any other count leaves the color
				// unset. Values must lie in 0..1 or the Color constructor throws
				// IllegalArgumentException.
				if (c.size() == 1){
					float grayColor = NumberUtil.toFloat(c.get(0));
					annotation.setColor(new Color(grayColor, grayColor, grayColor));
				}else if (c.size() == 3){
					annotation.setColor(new Color(NumberUtil.toFloat(c.get(0)),
												 NumberUtil.toFloat(c.get(1)),
												 NumberUtil.toFloat(c.get(2))));
				}else if (c.size() == 4){
					annotation.setColor(new CmykConverter().toColor(new float[]{NumberUtil.toFloat(c.get(0)),
																				NumberUtil.toFloat(c.get(1)),
																				NumberUtil.toFloat(c.get(2)),
																				NumberUtil.toFloat(c.get(3))}));
				}
			}

			annotation.setFlags(NumberUtil.toInt(annotDict.getIgnoreCase("F")));
		}

		return annotation;
	}
	
	/**
	 * Creates a BasicStroke for the given BS dictionary
	 */
	static private BasicStroke createStroke(PdfDictionary bs){
		// A missing BS dictionary gives a solid stroke of width 1, and a BS without W also uses
		// width 1.
		if (bs != null){
			float width = 1;
			
			if (bs.getIgnoreCase("W") != null)
				width = NumberUtil.toFloat(bs.getIgnoreCase("W"));
			
			// Only the dashed style S = D yields a dash pattern; every other style gives a solid
			// stroke.
			if ((bs.getIgnoreCase("S") != null) && (((PdfName)bs.getIgnoreCase("S")).isName("D"))){				
				PdfArray d = (PdfArray)bs.getIgnoreCase("D");
				// Without D the dash array is the default [3].
				float[] dash = (d == null) ? new float[]{3} : new float[d.size()];
				for (int i = 0; d != null && i < d.size(); ++i){
					dash[i] = NumberUtil.toFloat(d.get(i));
				}				

				// For example D = [2 1] gives dash {2, 1}, drawn with square caps, miter joins
				// (limit 10) and phase 0.
				return new BasicStroke(width, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, dash, 0);				
			}else{
				return new BasicStroke(width);
			}			
		}else{
			return new BasicStroke(1);
		}
	}

	/**
	 * Create a linked annotation originating from the dictionary with the given properties.
	 */
	static private LinkAnnotation createLinkAnnotation(PdfDictionary annotDict, PdfDictionary docCatalog) throws PDFException{
		// A Dest entry is resolved into a one-element vector; without Dest the points stay unset,
		// and an A action is handled later in createAnnotation.
		LinkAnnotation la = new LinkAnnotation();
		PdfObject dest = annotDict.get("Dest");
		if (dest != null){
			Vector destVec = new Vector();
			destVec.add(Destinations.resolveDestination(dest, docCatalog));
			la.setPoints(destVec);
		}

		return la;
	}

	/**
	 * Create a TextAnnotation given the annotation dictionary annotDict.
	 */
	static private TextAnnotation createTextAnnotation(PdfDictionary annotDict, PdfDictionary docCatalog) {
		// Contents must be present here, since the cast result is dereferenced; the ink builder is
		// the only one that allows it to be absent.
		String contents = ((PdfString)annotDict.getIgnoreCase("Contents")).getString();
		boolean opened = NumberUtil.toBoolean(annotDict.getIgnoreCase("Open"));
		String name = null;
		if (annotDict.getIgnoreCase("Name") != null)
			name = ((PdfName)annotDict.getIgnoreCase("Name")).getName();
		
		return new TextAnnotation(contents, opened, name);
	}
	
	/**
	 * Create a FreeTextAnnotation given the annotation dictionary annotDict.
	 */
	static private FreeTextAnnotation createFreeTextAnnotation(PdfDictionary annotDict, PdfDictionary docCatalog) {
		String contents = ((PdfString)annotDict.getIgnoreCase("Contents")).getString();
		return new FreeTextAnnotation(contents);
	}
	
	/**
	 * Creates a SoundAnnotation from the given dictionary.
	 */
	static private SoundAnnotation createSoundAnnotation(PdfDictionary annotDict, PdfDictionary docCatalog) throws PDFException{
		// The sound stream's R, C, B and E entries give sample rate, channels, bits per sample and
		// encoding; a zero or missing C becomes 1, B becomes 8, and a missing E counts as Raw.
		PdfStream sound = (PdfStream)PdfObject.resolve(annotDict.getIgnoreCase("Sound"));
		float rate = NumberUtil.toFloat(sound.getIgnoreCase("R"));
		int channel = NumberUtil.toInt(sound.getIgnoreCase("C"));			
		if (channel == 0) channel = 1;			
		int bits = NumberUtil.toInt(sound.getIgnoreCase("B"));			
		if (bits == 0) bits = 8;
		
		PdfName encodingName = (PdfName)sound.getIgnoreCase("E");
		if (encodingName == null)
			encodingName = new PdfName("Raw");
				
		Encoding encoding;
		if (encodingName.isName("Raw"))
			encoding = Encoding.PCM_UNSIGNED;
		else if (encodingName.isName("Signed"))
			encoding = Encoding.PCM_SIGNED;
		else if (encodingName.isName("muLaw"))
			encoding = Encoding.ULAW;
		else if (encodingName.isName("ALaw"))
			encoding = Encoding.ALAW;
		else
			throw new PDFException("Unsupported audio format: " + encodingName);
		// Frame size is channels × bits / 8, truncated: 2 channels at 16 bits give 4 bytes, 1
		// channel at 8 bits gives 1; frame rate equals the sample rate and samples are big-endian.
		AudioFormat format = new AudioFormat(encoding, rate,bits, channel, (int)((channel * bits)/8.0), rate, true);			

		return new SoundAnnotation(format, sound.getDecodedData());
	}

	/**
	 * Creates a LineAnnotation from the given dictionary.
	 */
	static private LineAnnotation createLineAnnotation(PdfDictionary annotDict, PdfDictionary docCatalog, Page page) {
		String contents = ((PdfString)annotDict.getIgnoreCase("Contents")).getString();

		// L holds x1 y1 x2 y2; each point is shifted and flipped like Rect, so with box height 792
		// and origin (0,0) a y of 700 becomes 92.
		PdfArray l = (PdfArray)annotDict.getIgnoreCase("L");
		double x1 = NumberUtil.toDouble(l.get(0)) - page.getBoundingBox().getX();
		double y1 = page.getBoundingBox().getHeight() - NumberUtil.toDouble(l.get(1)) + page.getBoundingBox().getY();
		double x2 = NumberUtil.toDouble(l.get(2)) - page.getBoundingBox().getX();
		double y2 = page.getBoundingBox().getHeight() - NumberUtil.toDouble(l.get(3)) + page.getBoundingBox().getY();
		LineAnnotation line = new LineAnnotation(contents, x1, y1, x2, y2);

		line.setStroke(createStroke((PdfDictionary)annotDict.getIgnoreCase("BS")));

		return line;
	}
	
	/**
	 * Creates a SquareAnnotation from the given dictionary.
	 */
	static private SquareAnnotation createSquareAnnotation(PdfDictionary annotDict, PdfDictionary docCatalog) {
		String contents = ((PdfString)annotDict.getIgnoreCase("Contents")).getString();
		SquareAnnotation square = new SquareAnnotation(contents);
		square.setStroke(createStroke((PdfDictionary)annotDict.getIgnoreCase("BS")));
		return square;
	}
	
	/**
	 * Creates a CircleAnnotation from the given dictionary.
	 */
	static private CircleAnnotation createCircleAnnotation(PdfDictionary annotDict, PdfDictionary docCatalog) {
		String contents = ((PdfString)annotDict.getIgnoreCase("Contents")).getString();
		CircleAnnotation circle = new CircleAnnotation(contents);
		circle.setStroke(createStroke((PdfDictionary)annotDict.getIgnoreCase("BS")));
		return circle;
	}
	
	/**
	 * Creates a InkAnnotation from the given dictionary.
	 */
	static private InkAnnotation createInkAnnotation(PdfDictionary annotDict, PdfDictionary docCatalog, Page page) throws PDFException {
		// Contents is optional for ink annotations and stays null when absent.
		String contents = null;
		if (annotDict.getIgnoreCase("Contents") != null)
			contents = ((PdfString)annotDict.getIgnoreCase("Contents")).getString();

		float[][] paths;
		PdfArray inklist = (PdfArray)annotDict.getIgnoreCase("InkList");
		Vector<Float> path = new Vector<>();
		// One float array per InkList entry, each holding alternating x, y values.
		paths = new float[inklist.size()][];
		for (int j = 0; j < inklist.size(); ++j){
			PdfArray list = (PdfArray)inklist.get(j);
			// An odd trailing number is dropped, so a list of 5 numbers gives two points. The points
			// get the same flip as Rect and L.
			paths[j] = new float[list.size() - (list.size() % 2)];

			for(int i = 0; i + 1 < paths[j].length; i += 2){
				paths[j][i] = (float)(NumberUtil.toFloat(list.get(i)) - page.getBoundingBox().getX());
				paths[j][i + 1] = (float)(page.getBoundingBox().getHeight() - NumberUtil.toFloat(list.get(i + 1)) + page.getBoundingBox().getY());

			}
		}

		InkAnnotation ink = new InkAnnotation(contents, paths);
		ink.setStroke(createStroke((PdfDictionary)PdfObject.resolve(annotDict.getIgnoreCase("BS"))));
		return ink;
	}

	/**
	 * Creates a Widget Annotation from the given dictionary.
	 */
	static private FormField createWidget(PdfDictionary annotDict, PdfDictionary docCatalog, RenderContext renderContext) throws PDFException {
		FormField formField;
		PdfName ft = (PdfName)annotDict.getIgnoreCase("FT");
		if (ft.isName("Btn")){
			formField = new ButtonField();
		}else if (ft.isName("Tx")){
			formField = new TextField();
			PdfString v = (PdfString)PdfObject.resolve(annotDict.getIgnoreCase("V"));

			if (v != null)
				((TextField)formField).setValue(v.getString());

			PdfString dv = (PdfString)annotDict.getIgnoreCase("DV");
			if (dv != null)
				((TextField)formField).setDefaultValue(dv.getString());

			// Q = 1 centers and Q = 2 right-aligns the text; any other value leaves the
			// justification unchanged.
			int quadding = NumberUtil.toInt(annotDict.getIgnoreCase("Q"));
			if (quadding == 1)
				((TextField)formField).setJustification(SwingConstants.CENTER);
			else if (quadding == 2)
				((TextField)formField).setJustification(SwingConstants.RIGHT);

			((TextField)formField).setMaxLength(NumberUtil.toInt(annotDict.getIgnoreCase("MaxLen")));
		}else if (ft.isName("Ch")){
			formField = new ChoiceField();
		}else{
			throw new PDFException("Unsupported widget type: " + ft.getName());
		}

		// T, TU and TM are optional strings; each is stored only when present.
		PdfString t = (PdfString)annotDict.getIgnoreCase("T");

		if (t != null)
			formField.setPartialName(t.getString());

		PdfString tu = (PdfString)annotDict.getIgnoreCase("TU");
		if (tu != null)
			formField.setMappingName(tu.getString());

		PdfString tm = (PdfString)annotDict.getIgnoreCase("TM");
		if (tm != null)
			formField.setAlternateName(tm.getString());
		
		// The Ff value is stored as a plain integer of field flags.
		formField.setFormFieldFlags(NumberUtil.toInt(annotDict.getIgnoreCase("Ff")));

		// Highlighting mode: I = none, O = outline, P = push, T = toggle
		int highlightMode = FormField.HIGHLIGHT_NONE;
		PdfName h = (PdfName)annotDict.getIgnoreCase("H");
		if (h != null){
			if (h.isName("I"))
				highlightMode = FormField.HIGHLIGHT_NONE;
			else if (h.isName("O"))
				highlightMode = FormField.HIGHLIGHT_OUTLINE;
			else if (h.isName("P"))
				highlightMode = FormField.HIGHLIGHT_PUSH;
			else if (h.isName("T"))
				highlightMode = FormField.HIGHLIGHT_TOGGLE;
		}
		// The chosen H mode, none unless H names O, P or T, is passed to setFieldIndex.
		formField.setFieldIndex(highlightMode);
		
		return formField;
	}

	/**
	 * Create the set of appearances (Normal, on-hover, and pressed) given the appearance stream
	 * dictionary. 
	 */
	static private ReferenceHolder createAppearance(PdfDictionary aps, RenderContext renderContext) throws PDFException{
		// The normal appearance N is loaded first and required, since it seeds the holder; R goes
		// to setCurrent and D to setSource only when present.
		PdfReference ref = (PdfReference)aps.getIgnoreCase("N");
		FormContent form = renderContext.getFormCache().loadForm(ref, renderContext);

		ReferenceHolder appearances = new ReferenceHolder(form);

		ref = (PdfReference)aps.getIgnoreCase("R");
		if (ref != null)
			appearances.setCurrent(renderContext.getFormCache().loadForm(ref, renderContext));
		ref = (PdfReference)aps.getIgnoreCase("D");
		if (ref != null)
			appearances.setSource(renderContext.getFormCache().loadForm(ref, renderContext));

		return appearances;
	}
}
