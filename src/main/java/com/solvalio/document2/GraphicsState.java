/*
 * Keeps the mutable drawing state of one content-stream level: transform, fill and stroke paints
 * and colour converters, line stroke, current path, font name, clip operator, and a GraphicsState2
 * of text parameters. clone makes the copy that GraphicsStateStack saves. The text setters replace
 * renderParams with a modified clone instead of changing it in place.
 */
package com.solvalio.document2;

import com.solvalio.b.colors.ColorConverter;
import com.solvalio.b.colors.RgbConverter;
import com.solvalio.font.Font2;
import com.solvalio.render.document.PageGraphicsState;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class GraphicsState implements Cloneable, PageGraphicsState {

	private AffineTransform transform;
	
	private Paint fillPaint;
	private Paint strokePaint;
	
	private ColorConverter fillSpace;
	private ColorConverter strokeSpace;
	
	private BasicStroke stroke;
	
	private GeneralPath path;
	
	private String fontName;
	
	private String clipOperator;
	
	private GraphicsState2 renderParams;
	
	/**
	 * Defaults are an identity transform, black fill and stroke, RGB converters and a default
	 * BasicStroke of width 1.
	 */
	public GraphicsState(){
		transform = new AffineTransform();
		strokePaint = Color.black;
		fillPaint = Color.black;
		fillSpace = new RgbConverter();
		strokeSpace = new RgbConverter();
		stroke = new BasicStroke();
		renderParams = new GraphicsState2();
	}
	
	/**
	 * The transform is copied and renderParams cloned, while paints, converters and stroke are
	 * shared; path, fontName and clipOperator are not carried over and start null in the copy.
	 */
	public Object clone() {
		GraphicsState t = new GraphicsState();
		t.transform = (AffineTransform) transform.clone();
		t.strokePaint = this.strokePaint;
		t.fillPaint = this.fillPaint;
		t.fillSpace = this.fillSpace;
		t.strokeSpace = this.strokeSpace;
		t.stroke = this.stroke;
		t.renderParams = (GraphicsState2) this.renderParams.clone();
		return t;
	}


	/**
	 * Returns the live object, so changes made through it alter this state; a clone made earlier
	 * keeps its own copy.
	 */
	public AffineTransform getTransform() {
		return transform;
	}
	
	public ColorConverter getFillSpace() {
		return fillSpace;
	}

	public void setFillSpace(ColorConverter space) {
		this.fillSpace = space;
	}

	public ColorConverter getStrokeSpace() {
		return strokeSpace;
	}

	public void setStrokeSpace(ColorConverter space) {
		this.strokeSpace = space;
	}

	/**
	 * Same as setFillSpace; setStrokeColorSpace and setRise below likewise forward to
	 * setStrokeSpace and setTextRise.
	 */
	public void setFillColorSpace(ColorConverter space) {
		setFillSpace(space);
	}

	public void setStrokeColorSpace(ColorConverter space) {
		setStrokeSpace(space);
	}

	public BasicStroke getStroke() {
		return stroke;
	}

	public void setStroke(BasicStroke stroke) {
		this.stroke = stroke;
	}

	public GraphicsState2 getRenderParams() {
		return renderParams;
	}
	
	public void setFont(Font2 font){
		// Copy-on-write: a GraphicsState2 fetched earlier through getRenderParams keeps its
		// values, and an unchanged value skips the clone and keeps the same object.
		if (font != renderParams.getFont()){
			renderParams = (GraphicsState2) renderParams.clone();
			renderParams.setFont(font);
		}
	}

	public void setHorizontalScaling(double scale){
		// Values are compared with !=, so only an exactly equal double avoids the copy.
		if (scale != renderParams.getHorizontalScale()){
			renderParams = (GraphicsState2) renderParams.clone();
			renderParams.setHorizontalScale(scale);
		}
	}
	
	public void setCharSpacing(double size){
		if (size != renderParams.getCharSpacing()){
			renderParams = (GraphicsState2) renderParams.clone();
			renderParams.setCharSpacing(size);
		}
	}
	
	public void setWordSpacing(double size){
		if (size != renderParams.getWordSpacing()){
			renderParams = (GraphicsState2) renderParams.clone();
			renderParams.setWordSpacing(size);
		}
	}
	
	public void setLeading(double leading){
		if (leading != renderParams.getLeading()){
			renderParams = (GraphicsState2) renderParams.clone();
			renderParams.setLeading(leading);
		}
	}
	
	public void setTextRise(double rise){
		if (rise != renderParams.getTextRise()){
			renderParams = (GraphicsState2) renderParams.clone();
			renderParams.setTextRise(rise);
		}
	}
	
	public void setRenderingMode(int renderingMode){
		if (renderingMode != renderParams.getRenderMode()){
			renderParams = (GraphicsState2) renderParams.clone();
			renderParams.setRenderMode(renderingMode);
		}
	}
	
	public void setRise(double rise){
		setTextRise(rise);
	}
	
	/**
	 * Updates the transform inside renderParams, not the transform field that getTransform
	 * returns; an equal matrix leaves renderParams untouched.
	 */
	public void setTransform(AffineTransform t){
		if (!t.equals(renderParams.getTransform())){
			renderParams = (GraphicsState2) renderParams.clone();
			renderParams.setTransform(t);
		}
	}

	public GeneralPath getPath() {
		return path;
	}

	public void setPath(GeneralPath path) {
		this.path = path;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public String getClipOperator() {
		return clipOperator;
	}

	public void setClipOperator(String clipOperator) {
		this.clipOperator = clipOperator;
	}

	public Paint getFillPaint() {
		return fillPaint;
	}

	public void setFillPaint(Paint fillPaint) {
		this.fillPaint = fillPaint;
	}

	public Paint getStrokePaint() {
		return strokePaint;
	}

	public void setStrokePaint(Paint strokePaint) {
		this.strokePaint = strokePaint;
	}

}
