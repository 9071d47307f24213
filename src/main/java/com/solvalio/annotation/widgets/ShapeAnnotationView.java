/*
 * Swing widget that draws a line, square, circle or ink annotation within its own bounds. The
 * constructor converts the annotation's page coordinates into component-local ones by subtracting
 * the bounds origin as it stands after the BaseWidget constructor, takes the stroke, and picks a
 * spot for a flag icon. A popup menu exists only when there is tooltip text; a double-click shows
 * it and an action event hides it. paint scales the drawing unless the annotation is no-zoom, then
 * restores the transform so the icon keeps its size while its position scales.
 */
package com.solvalio.annotation.widgets;

import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.CircleAnnotation;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.annotation.LineAnnotation;
import com.solvalio.pdf.annotation.SquareAnnotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.border.LineBorder;

public class ShapeAnnotationView extends BaseWidget{


	/**
	 * Held in unscaled, component-local coordinates; scaling is applied only while painting.
	 */
	private Shape shape;
	private BasicStroke stroke;
	private JPopupMenu popupMenu;
	/**
	 * Icon position in unscaled local coordinates, multiplied by scale when painted.
	 */
	private int iconX;
	private int iconY;
	private static final Icon icon = new ShapeIcon(ShapeIcon.flagPath, ShapeIcon.tabPath, Color.black, Color.yellow);

	public ShapeAnnotationView(Annotation a){
		super(a);
		
		setBorder(new LineBorder(a.getColor(), a.getBorderWidth()));
		
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		if (a instanceof LineAnnotation){
			LineAnnotation line = (LineAnnotation)a;
			double x1 = line.getStartX() - getBounds().getX();
			double x2 = line.getEndX() - getBounds().getX();
			double y1 = line.getStartY() - getBounds().getY();
			double y2 = line.getEndY() - getBounds().getY();
			shape = new Line2D.Double(x1, y1, x2, y2);
			stroke = line.getStroke();
			// Places the icon at the midpoint of the line's extent, e.g. x1 = 10 and x2 = 30 give
			// 20.
			iconX = (int)(Math.min(x1, x2) + Math.abs(x1 - x2) / 2.0);
			iconY = (int)(Math.min(y1, y2) + Math.abs(y1 - y2) / 2.0);
			setToolTipText(formatText(line.getName()));
		}else if (a instanceof SquareAnnotation){
			shape = new Rectangle2D.Double(0, 0, getBounds().getWidth(), getBounds().getHeight());
			stroke = ((SquareAnnotation)a).getStroke();		
			setToolTipText(formatText(((SquareAnnotation)a).getName()));
			// Puts the icon in the top-right corner, inset by the stroke width.
			iconX = (int)(getBounds().getWidth() - icon.getIconWidth() - stroke.getLineWidth());
			iconY = (int)(stroke.getLineWidth());
		}else if (a instanceof CircleAnnotation){
			CircleAnnotation circle = (CircleAnnotation)a;
			stroke = circle.getStroke();
			double lw = stroke.getLineWidth();
			// Insets the ellipse by the line width on every side so the stroke stays inside, e.g.
			// width 100 and lw 2 give a 96-wide ellipse starting at 2.
			Rectangle2D.Double ellipse = new Rectangle2D.Double(lw, lw, getBounds().getWidth() - 2*lw, getBounds().getHeight() - 2*lw);			
			// A full 360-degree arc yields a complete ellipse.
			shape = new Arc2D.Double(ellipse, 0,360, Arc2D.CHORD);
			setToolTipText(formatText(circle.getName()));
			iconX = (int)(getBounds().getWidth() - icon.getIconWidth() - stroke.getLineWidth());
			iconY = (int)stroke.getLineWidth();
		}else if (a instanceof InkAnnotation){
			InkAnnotation ink = (InkAnnotation)a;
			stroke = ink.getStroke();
			shape = new GeneralPath();
			for (int i = 0; i < ink.getPaths().length; ++i){
				float[] line = ink.getPaths()[i];
				// Paths with fewer than two numbers have no point and are skipped.
				if (line.length < 2)
					continue;
				GeneralPath pth = new GeneralPath();
				pth.moveTo((float)(line[0] - getBounds().getX()), (float)(line[1] - getBounds().getY()));
				for (int j = 2 ; j + 1 < line.length; j += 2){ 
					pth.lineTo((float)(line[j] - getBounds().getX()), (float)(line[j + 1] - getBounds().getY()));
				}
				((GeneralPath)shape).append(pth, false);
			}

			// Only ink annotations check for a blank name; the other shapes set the tooltip
			// unconditionally.
			if (ink.getName() != null && ink.getName().trim().length() > 0)
				setToolTipText(formatText(ink.getName()));
			
			// Puts the icon at the first point of the first path, clamped so it does not run past
			// the right or bottom edge.
			iconX = (int)Math.min(ink.getPaths()[0][0] - getBounds().getX(), getBounds().getWidth()  - icon.getIconWidth());
			iconY = (int)Math.min(ink.getPaths()[0][1] - getBounds().getY(), getBounds().getHeight()  - icon.getIconHeight());
		}
		
		// Tooltip text gates the popup, which in turn gates both icon drawing and the double-click
		// menu.
		if (getToolTipText() != null){
			popupMenu = createPopupMenu(a, getToolTipText());			
		}
		
		addMouseListener(this);
	}
	
	public void paint(Graphics g){
		Graphics2D g2d = (Graphics2D)g;
		
		AffineTransform at = g2d.getTransform();		

		// No-zoom annotations are drawn at their natural size.
		if (!annotation.isNoZoom() && scale != 1)
			g2d.scale(scale, scale);		
		
		paintBorder(g2d);
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		
		g2d.setColor(annotation.getColor());
		g2d.setStroke(stroke);
		g2d.draw(shape);
		
		//Draw the icon if there is a popupMenu
		if (popupMenu != null){
			// Restoring the saved transform keeps the icon unscaled; only its position is
			// multiplied by scale.
			g2d.setTransform(at);			
			icon.paintIcon(this, g, (int)(iconX * scale), (int)(iconY * scale));
		}			
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2 && popupMenu != null){
			popupMenu.show(this, e.getX(), e.getY());
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		popupMenu.setVisible(false);
	}
}
