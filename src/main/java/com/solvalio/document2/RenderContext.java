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
	private ImageDecoder imageDecoder;
	private FontFactory fontFactory;
	private PatternPaintFactory patternPaintFactory;
	private FunctionFactory functionFactory;
	
	private LayerRegistry layerRegistry;
	
	/**
	 * Leaves every field null; each getter creates its object on first call.
	 */
	public RenderContext() throws PDFException{
		
	}
	
	/**
	 * A null registry is replaced by a new one on the first getLayerRegistry call.
	 */
	public RenderContext(LayerRegistry layerRegistry){
		this.layerRegistry = layerRegistry;
	}
	
	public FormCache getFormCache() {
		// Later calls return the same FormCache, so forms loaded through this context are shared.
		if (formCache == null){
			formCache = new FormCache();
		}
		return formCache;
	}

	public LayerRegistry getLayerRegistry() {
		if (layerRegistry == null){
			layerRegistry = new LayerRegistry(); 
		}
		return layerRegistry;
	}

	public ImageDecoder getImageDecoder() {
		if (imageDecoder == null){
			imageDecoder = new ImageDecoder(); 
		}
		return imageDecoder;
	}

	public FontFactory getFontFactory() {
		if (fontFactory == null){
			fontFactory = new FontFactory(); 
		}
		return fontFactory;
	}

	public PatternPaintFactory getPatternPaintFactory() {
		if (patternPaintFactory == null){
			patternPaintFactory = new PatternPaintFactory(); 
		}
		return patternPaintFactory;
	}

	public FunctionFactory getFunctionFactory() {
		if (functionFactory == null){
			functionFactory = new FunctionFactory(); 
		}
		return functionFactory;
	}
}
