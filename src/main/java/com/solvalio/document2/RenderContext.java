package com.solvalio.document2;

import com.solvalio.pdf.PDFException;
import com.solvalio.font.FontFactory;
import com.solvalio.render.functions.FunctionFactory;
import com.solvalio.render.image.ImageDecoder;
import com.solvalio.paint.PatternPaintFactory;

/**
 * Holds the caches and the layer registry used while content streams are
 * interpreted. Each of them is created on first use.
 */
public class RenderContext {

	private FormCache formCache;
	private ImageDecoder fontCache;
	private FontFactory patternCache;
	private PatternPaintFactory shadingCache;
	private FunctionFactory imageCache;
	
	private LayerRegistry resources;
	
	/**
	 * Leaves every field null; each getter creates its object on first call.
	 */
	public RenderContext() throws PDFException{
		
	}
	
	/**
	 * A null registry is replaced by a new one on the first getResources call.
	 */
	public RenderContext(LayerRegistry resources){
		this.resources = resources;
	}
	
	public FormCache getFormCache() {
		// Later calls return the same FormCache, so forms loaded through this context are shared.
		if (formCache == null){
			formCache = new FormCache();
		}
		return formCache;
	}

	public LayerRegistry getResources() {
		if (resources == null){
			resources = new LayerRegistry(); 
		}
		return resources;
	}

	public ImageDecoder getFontCache() {
		if (fontCache == null){
			fontCache = new ImageDecoder(); 
		}
		return fontCache;
	}

	public FontFactory getPatternCache() {
		if (patternCache == null){
			patternCache = new FontFactory(); 
		}
		return patternCache;
	}

	public PatternPaintFactory getShadingCache() {
		if (shadingCache == null){
			shadingCache = new PatternPaintFactory(); 
		}
		return shadingCache;
	}

	public FunctionFactory getImageCache() {
		if (imageCache == null){
			imageCache = new FunctionFactory(); 
		}
		return imageCache;
	}
}
