package com.solvalio.annotation.widgets;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import com.solvalio.content.ContentNode;
import com.solvalio.content.GraphicsState;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.FormField;
import com.solvalio.pdf.annotation.TextField;

/**
 * Draws the content of a form field. Unless the lowest bit of the field's
 * flags (ReadOnly) is set, a click opens a text box over the field.
 */
public class TextFieldWidget extends BaseWidget {

	public TextFieldWidget(Annotation annot) {
		super(annot);
		TextField fld = (TextField) annot;

		// set the bounds and border
		setBounds((int) annot.getBounds().getX(), (int) annot.getBounds().getY(),
                (int) annot.getBounds().getWidth(), (int) annot.getBounds().getHeight());

		// Click handling and the text cursor are added only when the lowest bit of the field flags
		// is clear. Otherwise the widget ignores clicks.
		if ((fld.getFormFieldFlags() & FormField.FLAG_READ_ONLY) == 0){
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
			addMouseListener(this);
		}

		setBorder(new LineBorder(annot.getColor(), annot.getBorderWidth()));
	}

	public void paint(Graphics g) {

		// paint assumes the annotation is a FormField, whose action supplies the content to draw.
		FormField fld = (FormField) annotation;
		Graphics2D g2 = (Graphics2D)g;

		//apply the scale ... and draw the field content
		if (!annotation.isNoZoom() && scale != 1.0){
			g2.scale(scale, scale);
		}
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_ON);

		// One state, clipped to the current clip, is placed on a new stack. Every node then gets
		// both the state and the stack.
		GraphicsState gs = new GraphicsState(g2.getClip());
		Stack gss = new Stack();
		gss.push(gs);

		// get the content to render
		Vector nodes = fld.getAction().getContent().getContents();
		for (int i = 0; i < nodes.size(); i++) {
			((ContentNode) nodes.elementAt(i)).render(gs, gss, g2);
		}
	}

	public void mouseClicked(MouseEvent e) {
		// Only a single left click opens an edit box. Each such click adds a new JTextField to the
		// parent.
		if (e.getButton() == MouseEvent.BUTTON1) {
			int clicks = e.getClickCount();
			if (clicks == 1) {
				JTextField editBox = new JTextField();
				// Using the widget's own bounds makes the edit box cover the field exactly.
				editBox.setBounds(getBounds());
				editBox.setVisible(true);

				getParent().add(editBox);
				getParent().repaint();
				editBox.grabFocus();
			}
		}
	}
}
