/*
 * Draws one PDF page as a Swing component at a chosen scale and quarter-turn rotation, and adds a
 * child widget for each annotation type it handles. The constructor applies the page's own
 * rotation. setScale and setRotation both end in updateSize, which sets the preferred size from
 * the page bounding box and passes the scale to BaseWidget children. paint draws the border, then
 * renders the page through a rotated, scaled and translated copy of the graphics, then paints the
 * children on top.
 */
package com.solvalio.viewer;

import com.solvalio.annotation.widgets.BaseWidget;
import com.solvalio.annotation.widgets.PointWidget;
import com.solvalio.annotation.widgets.SoundWidget;
import com.solvalio.annotation.widgets.TextWidget;
import com.solvalio.annotation.widgets.ShapeAnnotationView;
import com.solvalio.annotation.widgets.PopupWidget;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.CircleAnnotation;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.annotation.SoundAnnotation;
import com.solvalio.pdf.annotation.FreeTextAnnotation;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.annotation.LineAnnotation;
import com.solvalio.pdf.annotation.TextAnnotation;
import com.solvalio.pdf.document.Page;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.border.LineBorder;

public class PageView extends JComponent {
	private double scale;
	private double rotation = 0;
	private double offsetX = 0, offsetY = 0;
	private Page page;
	private PdfViewerPanel owner;
	private boolean renderErrorShown;
	
	public PageView (PdfViewerPanel owner, Page page) {
		super();
		
		this.owner = owner;
		this.page = page;
		this.scale = 1;
		this.setBorder(new LineBorder (Color.black, 1));
		
		this.setRotation(page.getRotation());
		
		addPageComponents();
	}//PageView
	
	protected void setScale(double scale){
		this.scale = scale;
		updateSize();
	}//setScale
	
	
	protected void setRotation(int rotation) {
		// Only 0, 90, 180 and 270 change the offsets; any other angle keeps the previous ones. The
		// offsets are in unscaled page units because paint applies them before scaling. For 90, a
		// page point with y between 0 and the height H moves to between -H and 0, and the quarter
		// turn maps that back to screen x from H down to 0.
		this.rotation = Math.toRadians(rotation);
		
		// Shift the page so that it stays in the visible area after rotating
		if (rotation == 0){
			offsetY = 0;
			offsetX = 0;
		}
		else if (rotation == 90){
			offsetY = -page.getBoundingBox().getHeight();
			offsetX = 0;
		}
		else if (rotation== 180){
			offsetY = -page.getBoundingBox().getHeight();
			offsetX = -page.getBoundingBox().getWidth();
		}
		else if (rotation == 270){
			offsetY = 0;
			offsetX = -page.getBoundingBox().getWidth();
		}
		updateSize();
	}//setRotation
	
	private void updateSize(){
		//check rotation
		int width = ((int) (page.getBoundingBox().getWidth() * scale)) + 2;
		int height = ((int) (page.getBoundingBox().getHeight() * scale)) + 2;
		
		// At 0 and a half turn the preferred width is the crop box width and the height its
		// height. Other angles swap them.
		if ( rotation == 0 || rotation == Math.PI){
			this.setPreferredSize(new Dimension (width, height));
		}
		else
			this.setPreferredSize(new Dimension (height, width));
		
		//Update Child Components
		for(int i = 0; i < this.getComponentCount(); i++){
			Component c = this.getComponent(i);
			if (c instanceof BaseWidget)
				((BaseWidget) c).setScale(scale);
		}//for
		
	}//updateSize
	
	
	public final void paint (Graphics g) {
		// Paint border
		this.paintBorder(g);
		// The copy's origin and clip start inside the 1-pixel border. Disposing the copy
		// afterwards keeps the rotation and scale from reaching the children, which are painted on
		// the original g.
		Graphics2D g2d= (Graphics2D) g.create(1, 1, 
				this.getWidth()-2, this.getHeight()-2);
		g2d.rotate(rotation);
		g2d.scale(scale, scale);
		g2d.translate(offsetX, offsetY);
		
		try {
			// The error flag is never reset, so a later render failure on this view shows no
			// dialog.
			page.render(g2d);
		} catch (PDFException e) {
			// Shown once: closing the dialog repaints the page, which would fail again.
			if (!renderErrorShown) {
				renderErrorShown = true;
				JOptionPane.showMessageDialog(this, new StringBuffer("Error painting page: ").append(e.getMessage()).toString());
			}
		}
		g2d.dispose();
		
		this.paintChildren(g);
    }//paint
	
	private void addPageComponents () {
		// If reading the annotations throws, the exception is dropped. The view keeps any widgets
		// added before the failure, and annotation types not matched below get no widget.
		try {
			Vector annotations = page.getAnnotations();
			if(annotations != null){
				for(int i = 0; i < annotations.size(); i++){
					Annotation annotation = (Annotation)annotations.get(i);
					if(annotation instanceof LinkAnnotation){					
						this.add(new PointWidget((LinkAnnotation)annotation, this.owner, this.page));
					}
					else if(annotation instanceof SoundAnnotation){
						this.add(new SoundWidget((SoundAnnotation)annotation));
					}
					else if (annotation instanceof LineAnnotation || annotation instanceof SquareAnnotation ||
							 annotation instanceof CircleAnnotation || annotation instanceof InkAnnotation){
						this.add (new ShapeAnnotationView (annotation));
					}
					else if (annotation instanceof TextAnnotation) {
						this.add (new PopupWidget (annotation));
					}
					else if (annotation instanceof FreeTextAnnotation){
						//Try to Display Free Text Annotation
						this.add(new TextWidget(annotation));
					}
				}
			}
		} catch (PDFException e) {}
	}//addPageComponents
	
	protected Page getPage(){
		return this.page;
	}//getPage


}//PageView
